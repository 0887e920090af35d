package com.selbezo.Utilidades;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Base de los gestores de datos de ficheros del modelo (auxiliares y opciones).
 * Los ficheros son XML; cada gestor vuelca en memoria el documento leido.
 * El indicador general distingue los ficheros generales (true) de los especificos (false).
 */
public abstract class GestorDatosBase {

	/**
	 * Carga el fichero XML indicado como fichero general.
	 * @param fichero Ruta del fichero.
	 * @return true si se ha cargado, false en otro caso.
	 */
	public boolean setFichero(String fichero) { return setFichero(fichero, true); }

	/**
	 * Carga el fichero XML indicado.
	 * @param fichero Ruta del fichero.
	 * @param general true si es un fichero general, false si es especifico.
	 * @return true si se ha cargado, false en otro caso (se muestra el error).
	 */
	public boolean setFichero(String fichero, boolean general) {
		try (InputStream entrada = new FileInputStream(fichero)) {
			return setInputStream(entrada, general);
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e, "Imposible abrir fichero " + fichero);
			return false;
		}
	}

	/**
	 * Carga el XML del stream como fichero general. El stream lo cierra quien lo abrio.
	 * @param entrada Stream con el XML.
	 * @return true si se ha cargado, false en otro caso.
	 */
	public boolean setInputStream(InputStream entrada) { return setInputStream(entrada, true); }

	/**
	 * Carga el XML del stream. El stream lo cierra quien lo abrio.
	 * @param entrada Stream con el XML.
	 * @param general true si es un fichero general, false si es especifico.
	 * @return true si se ha cargado, false en otro caso (se muestra el error).
	 */
	public boolean setInputStream(InputStream entrada, boolean general) {
		try {
			Element raiz = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(entrada).getDocumentElement();
			cargar(raiz, general);
			return true;
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			return false;
		}
	}

	/**
	 * Vuelca en memoria el documento leido.
	 * @param raiz Elemento raiz del documento.
	 * @param general true si es un fichero general, false si es especifico.
	 */
	protected abstract void cargar(Element raiz, boolean general) throws ExceptionMotor;
}
