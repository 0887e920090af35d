package com.selbezo.Utilidades;

import java.util.List;

/**
 * Datos de los ficheros auxiliares del modelo (ClaseGestorDatosAuxiliares).
 */
public class GestorDatosXml extends GestorDatosBase {

	// PENDIENTE (issue 6): cuerpos reales
	public List<?> getTabla(String tabla) { return null; }
	public List<?> getTabla(String tabla, boolean buscaEnCache) { return null; }
	public List<?> getTablaFiltrada(String tabla, String campo, String valor, boolean buscaEnCache) { return null; }
	public String getRegistro(String tabla, String registro) { return null; }
}
