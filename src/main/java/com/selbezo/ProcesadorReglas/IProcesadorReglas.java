package com.selbezo.ProcesadorReglas;

import com.selbezo.Configuracion.RegError;
import com.selbezo.IAop;

import java.util.List;

/**
 * Procesador de las reglas del modelo (ClaseProcesadorReglas).
 */
public interface IProcesadorReglas extends IAop {

	/**
	 * Ejecuta las reglas que dispara la partida modificada.
	 * @return false si alguna regla no se cumple
	 */
	public boolean partidaModificada(String nombrePartida, Object datoOrigen);

	public boolean ejecutaReglasDePartida(String nombrePartida);

	public boolean chequear(String nombrePartida, boolean normal);

	public List<RegError> getListaErroresEnReglas();

	public void setTipoReglaBusqueda(int tipo);

	public int getTipoReglaBusqueda();

	public List<Integer> getListaTipoReglasBusqueda();

	public void setListaTipoReglasBusqueda(List<Integer> lista);

	public String getDiscriminante();

	public void setDiscriminante(String discriminante);

	public boolean establecerDatosExportacionPartida(String nombrePartida, Object valorDefecto, boolean exportar);

	public boolean getEjecutandoReglas();
}
