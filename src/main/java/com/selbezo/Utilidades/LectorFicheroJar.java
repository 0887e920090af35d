package com.selbezo.Utilidades;

import java.io.InputStream;

/**
 * Lectura de las entradas de un fichero jar.
 */
public class LectorFicheroJar {

	private String rutaJar;

	public LectorFicheroJar(String rutaJar) {
		this.rutaJar = rutaJar;
	}

	// PENDIENTE (issue 2): cuerpo real
	public InputStream getInputStream(String entrada) { return null; }
}
