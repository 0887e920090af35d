package com.selbezo.GestionFicheros.Importacion.XML;

import com.selbezo.GestionFicheros.GestorTraducciones.XML.GestorTraduccionesXML;
import com.selbezo.Utilidades.NodoArbol;

import java.io.InputStream;
import java.util.Map;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Lector SAX de un fichero de datos XML que avisa al ISaxEventsListener de sus tablas y campos.
 */
public class XMLReaderSAX extends DefaultHandler {

	public XMLReaderSAX(ISaxEventsListener listener, GestorTraduccionesXML gestor, NodoArbol arbol, String fichero) {
	}

	public XMLReaderSAX(ISaxEventsListener listener, GestorTraduccionesXML gestor, NodoArbol arbol, String fichero, Map<String, String> tablasConPrelectura) {
	}

	// PENDIENTE (issue 8): cuerpos reales
	public InputStream getInputStream() { return null; }
	public String getLineaFichero() { return ""; }
}
