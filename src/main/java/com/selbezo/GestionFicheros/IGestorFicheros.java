package com.selbezo.GestionFicheros;

import com.selbezo.Configuracion.RegError;

import java.util.List;

/**
 * Gestor de los ficheros que se exportan o importan: su fichero de traducciones, el avance del
 * proceso y los errores y avisos encontrados.
 */
public interface IGestorFicheros {

	public String getFicheroGestorTraducciones();

	public Object getGestorTraducciones();

	public void setGestorTraducciones(Object gestorTraducciones);

	public void fireProgressEvent();

	public void fireProgressEvent(int pasos);

	public void fireProgressEvent(int pasoActual, int totalPasos);

	public int getPasoActual();

	public int getTotalPasos();

	public void errClear();

	public void addRegistroLeido(String nombreTabla);

	public List<RegError> getListaErrores();

	public List<RegError> getListaWarning();
}
