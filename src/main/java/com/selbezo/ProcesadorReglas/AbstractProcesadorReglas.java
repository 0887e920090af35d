package com.selbezo.ProcesadorReglas;

import com.selbezo.Configuracion.IGestorConfiguracion;
import com.selbezo.Configuracion.RegError;
import com.selbezo.Configuracion.RegRegla;
import com.selbezo.motorreglas.Motor.GestorPrincipal;

import java.util.List;
import java.util.Map;

/**
 * Base de los procesadores de reglas: recibe las partidas modificadas y dispara sus reglas.
 */
public abstract class AbstractProcesadorReglas implements IProcesadorReglas {

	private GestorPrincipal gp = null;
	private String separadorDestinos = ";";

	// PENDIENTE (issue 5): comportamiento real
	protected boolean constructor() { return true; }

	public GestorPrincipal getGp() { return gp; }

	public void setGp(GestorPrincipal gp) { this.gp = gp; }

	public String getSeparadorDestinos() { return separadorDestinos; }

	public void setSeparadorDestinos(String separadorDestinos) { this.separadorDestinos = separadorDestinos; }

	protected IGestorConfiguracion getGestorConfigManager() { return (IGestorConfiguracion) gp.getClass("ClaseGestorConfiguracion"); }

	protected List<RegRegla> ordenaReglas(List<RegRegla> reglas) { return reglas; }

	protected int getTipoValidacionReglas() { return 0; }

	protected void setUltimaReglaProcesada(int idRegla) { }

	protected List<RegError> getReferenciaListaErroresEnReglas() { return null; }

	protected Object obtenerDestino(String destino) { return ""; }

	public boolean partidaModificada(String nombrePartida, Object datoOrigen) { return false; }

	public boolean ejecutaReglasDePartida(String nombrePartida) { return false; }

	public boolean chequear(String nombrePartida, boolean normal) { return false; }

	public List<RegError> getListaErroresEnReglas() { return null; }

	public void setTipoReglaBusqueda(int tipo) { }

	public int getTipoReglaBusqueda() { return 0; }

	public List<Integer> getListaTipoReglasBusqueda() { return null; }

	public void setListaTipoReglasBusqueda(List<Integer> lista) { }

	public String getDiscriminante() { return ""; }

	public void setDiscriminante(String discriminante) { }

	public boolean establecerDatosExportacionPartida(String nombrePartida, Object valorDefecto, boolean exportar) { return false; }

	public boolean getEjecutandoReglas() { return false; }

	protected abstract void resetearParser();

	public abstract boolean procesaRegla(RegRegla regla, String partida);

	protected abstract boolean dispararRegla(String destino);

	protected abstract boolean dispararRegla(String destino, List<Integer> listaTiposDeRegla);

	public abstract boolean procesarReglas(Map<String, List<RegRegla>> listasReglas, String idPartida);
}
