/*
 * Extends the engine contract with operations on stored tables and the database: flushing a table,
 * committing or rolling back, reading and replacing the principal table node, notifying modified
 * partidas and tables, and copying or replacing the principal node list. Every member is abstract,
 * so call order and shared state are up to the implementing class.
 */
package com.selbezo.motorreglas.Motor;

import com.selbezo.ProcesadorReglas.IProcesadorReglas;
import com.selbezo.ProcesadorReglas.PartidaModificada;
import com.selbezo.Puente.PuenteOperacionesConDatos;
import com.selbezo.Puente.TablaMotor;

import java.util.List;
import java.util.Map;

public interface IMotorGestionFicheros extends IMotor {
	// -----------------------------------------------------------------
	// Metodos para registros y tablas aqui :
	// -----------------------------------------------------------------
	public boolean flush(String nombreTabla);
	
	public boolean flushActualizarRegistro(String nombreTabla);
	
	public boolean commitDataBase();
	
	public boolean rollbackDataBase();
	
	/**
	 * Same signature as in IMotor, so one implementing method satisfies both interfaces.
	 */
	public String getDiscriminante();
	 
	public long obtenerClaveActiva(String nombreTabla);
	 
	public boolean chequear(String partida, boolean modoAuditoriaActivo);

	public TablaMotor getNodoPrincipal();

	public void setNodoPrincipal(TablaMotor nodoPrincipal);

	public boolean forzarEscrituraRsDatosRsEstadosalOD(String nombreTabla);

	public void setIgnorarRegistrosDeEstados(boolean ignorarRegistrosDeEstados);

	public boolean getIgnorarRegistrosDeEstados();
	 
	/* anadir registro con un indice concreto */ 
	public long anniadirRegistro(String nombreTabla, long index);
	
	public IProcesadorReglas getMotorReglas();

	public boolean notificarPartidasModificadas(Map<String,PartidaModificada> arregloMapPartidas, boolean anterior);
	 

	public boolean notificarTablasModificadas(Map<String, List<PuenteOperacionesConDatos.regTablaModificada>>  arregloMapTablas);


	public void addPartidaQueHizoSaltarRegla(int indiceRegla,String IdPartida) ;
	 

	/**
	 * Reconstruye el arbol, incluyendo cargar tablas del origen de datos
	 * 
	 * @param recargarDatosDalOD
	 */
	public void construirArbol(boolean recargarDatosDalOD);
	 

	/**
	 * Both methods use Object, so the compiler does not check that a value passed to
	 * overwriteListaNodosPrincipales has the form an implementation expects.
	 */
	public Object cloneListaNodosPrincipales();

	public boolean overwriteListaNodosPrincipales(Object listaNuevosNodosPrincipales);

	 
	 
}
