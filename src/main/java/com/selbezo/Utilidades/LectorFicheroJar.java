package com.selbezo.Utilidades;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Lectura de las entradas de un fichero jar.
 */
public class LectorFicheroJar {

	private String rutaJar;

	public LectorFicheroJar(String rutaJar) {
		this.rutaJar = rutaJar;
	}

	/**
	 * Lee una entrada del jar (su nombre dentro del jar, con o sin '/' inicial).
	 * @return el contenido de la entrada en memoria, o null si no está o no se puede leer
	 */
	public InputStream getInputStream(String entrada) {
		String nombre = entrada.startsWith("/") ? entrada.substring(1) : entrada;
		ZipInputStreamCache cache = new ZipInputStreamCache();
		try (InputStream is = new FileInputStream(rutaJar)) {
			ZipInputStream zis = cache.getZipInputStream(is);
			if (zis == null) {
				return null;
			}
			ZipEntry elemento = zis.getNextEntry();
			while (elemento != null) {
				if (!elemento.isDirectory() && elemento.getName().equals(nombre)) {
					return cache.getClonedInputStream(zis);
				}
				elemento = zis.getNextEntry();
			}
			throw new ExceptionMotor(entrada + " imposible de encontrar en " + rutaJar);
		} catch (Exception ex) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
			return null;
		}
	}
}
