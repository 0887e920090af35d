package com.selbezo.Utilidades;

import java.io.InputStream;

/**
 * Base de los gestores de datos de ficheros del modelo (auxiliares y opciones).
 */
public abstract class GestorDatosBase {

	// PENDIENTE (issue 6): cuerpos reales
	public boolean setFichero(String fichero) { return setFichero(fichero, true); }
	public boolean setFichero(String fichero, boolean general) { return false; }
	public boolean setInputStream(InputStream entrada) { return setInputStream(entrada, true); }
	public boolean setInputStream(InputStream entrada, boolean general) { return false; }
}
