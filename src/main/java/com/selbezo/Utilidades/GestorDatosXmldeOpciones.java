package com.selbezo.Utilidades;

import java.util.List;

/**
 * Opciones del modelo (ClaseGestorOpciones).
 */
public class GestorDatosXmldeOpciones extends GestorDatosBase {

	// PENDIENTE (issue 6): cuerpo real
	public List<?> getOpcion(String ruta) { return null; }
}
