package com.selbezo.Utilidades;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Escritura de ficheros de texto en ISO-8859-1; writeln termina la línea con CR LF y la deja
 * escrita en el fichero (el log privado de la exportación sólo se cierra al cambiar de fichero).
 */
public class FileWriterAEAT {

	private static final String FIN_DE_LINEA = "\r\n";

	private Writer escritor;

	/**
	 * Crea (o vacía) el fichero.
	 */
	public FileWriterAEAT(String fichero) throws IOException {
		escritor = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fichero), StandardCharsets.ISO_8859_1));
	}

	public void write(String texto) throws IOException {
		escritor.write(texto);
	}

	public void writeln() throws IOException {
		escritor.write(FIN_DE_LINEA);
		escritor.flush();
	}

	public void writeln(String texto) throws IOException {
		escritor.write(texto);
		writeln();
	}

	public void close() throws IOException {
		escritor.close();
	}
}
