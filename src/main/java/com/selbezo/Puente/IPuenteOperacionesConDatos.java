/*
 * Declares what the engine asks of the data layer: opening the data source connection, building
 * the tree of TablaMotor nodes, and moving through and editing the records of a table by name. It
 * also covers reading and writing field values and states, transactions, named pointers and
 * auxiliary files. Node lookup goes through the BusquedaNodos returned by getBusquedaNodos. The
 * field changes of a run are exposed as PartidaModificada values keyed by name.
 */
package com.selbezo.Puente;

import com.selbezo.Configuracion.IGestorConfiguracion;
import com.selbezo.IAop;
import com.selbezo.OrigenDatos.IOrigenDatos;
import com.selbezo.ProcesadorReglas.PartidaModificada;
import com.selbezo.Utilidades.ExceptionMotor;
import com.selbezo.Utilidades.NodoArbol;
import com.selbezo.tipos.TipoDatosRegistro;

import java.util.List;
import java.util.Map;

/**
 * Puente entre el motor y el origen de datos (ClasePuenteOperacionesConDatos).
 */
public interface IPuenteOperacionesConDatos extends IAop {

	public boolean inicializaPuenteOperacionesConDatos(Object datos);

	public boolean abrirConexionOrigenDatos();

	public boolean abrirConexionOrigenDatos(Object param);

	public IOrigenDatos getOrigenDatos();

	public IGestorConfiguracion getGestorXmlConfigManager();

	public boolean construirArbol(boolean forzar, String tablaPuntero);

	public NodoArbol getArbolDatos();

	public TablaMotor getNodoPrincipal();

	public void setNodoPrincipal(TablaMotor nodoPrincipal);

	public TablaMotor obtenerNodoTabla(String nombre);

	/**
	 * The returned BusquedaNodos caches only the nodes it has found, so a table attached to the
	 * tree later is still found on a later call.
	 */
	public BusquedaNodos getBusquedaNodos();

	public String buscarPartidaEnTabla(String nombre);

	public long anniadirRegistro(String nombre, long idPadre);

	public boolean borrarRegistros(String nombre);

	public long borrarRegistro(String nombre);

	public boolean borrarRegistro(String nombre, long id);

	public boolean borrarTodosLosRegistrosDeTabla(String nombre);

	public boolean limpiarRegistro(String nombre);

	public long recordCount(String nombre);

	public long move(String nombre, long posicion);

	public long moveFirst(String nombre);

	public long moveLast(String nombre);

	public long moveNext(String nombre);

	public long movePrevious(String nombre);

	public boolean hasNext(String nombre);

	public long obtenerIdUnicoTabla(String tabla);

	public Object obtenerPartida(String campo);

	public int obtenerEstadoPartida(String campo);

	public Object obtenerValorInicialPartida(String nombre) throws ExceptionMotor;

	public boolean establecerPartida(String partida, Object valor);

	public boolean establecerPartida(String nombre, Object valor, Object valorAnterior);

	public boolean establecerEstado(String nombre, int estado);

	public boolean flush(String tab);

	public Map<String, TablaMotorEntrada> obtenerRegistroDatosTabla(String nombre);

	public List<List<TipoDatosRegistro>> obtenerTabla(String nombre);

	public List<Map<String, TablaMotorEntrada>> obtenerTablaEx(String nombre);

	/**
	 * Each PartidaModificada holds one field's before and after value and state, plus the parent
	 * and active keys of its record.
	 */
	public Map<String, PartidaModificada> getMapaPartidasAfectadasEnUnaEjecucion();

	public void setIgnorarRegistrosDeEstados(boolean valor);

	public boolean getIgnorarRegistrosDeEstados();

	public boolean beginTrans();

	public boolean commitTrans();

	public boolean rollBack();

	public boolean inTrans();

	/**
	 * Returns an opaque Object, and overwriteListaNodosPrincipales takes an Object of the same
	 * declared type.
	 */
	public Object cloneListaNodosPrincipales();

	public boolean overwriteListaNodosPrincipales(Object objeto);

	public boolean createPtr(String ptr, String tablaPuntero);

	public boolean removePtr(String ptr);

	public boolean setCurrentPtr(String ptr);

	public String getCurrentPtr();

	public boolean existsPtr(String ptr);

	public String getRegistroFicherosAuxiliares(String nombreAux, String nombreRegistro);

	public List<?> getTablaFicherosAuxiliares(String nombreFicAux);

	public List<?> getTablaFicherosAuxiliares(String nombreFicAux, boolean buscaEnCache);

	public List<?> getTablaFiltradaFicherosAuxiliares(String nombreFicAux, String nombre, String condicion, boolean buscaEnCache);

	public void liberaMemoria();
}
