package com.selbezo.Utilidades;

import java.io.IOException;

/**
 * Escritura de ficheros de texto en ISO-8859-1; writeln termina la línea con CR LF.
 */
public class FileWriterAEAT {

	public FileWriterAEAT(String fichero) throws IOException {
	}

	// PENDIENTE (issue 2): cuerpos reales
	public void write(String texto) throws IOException { }
	public void writeln() throws IOException { }
	public void writeln(String texto) throws IOException { }
	public void close() throws IOException { }
}
