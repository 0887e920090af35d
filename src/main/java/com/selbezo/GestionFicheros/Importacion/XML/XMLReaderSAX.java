package com.selbezo.GestionFicheros.Importacion.XML;

import com.selbezo.GestionFicheros.GestorTraducciones.XML.GestorTraduccionesXML;
import com.selbezo.Utilidades.NodoArbol;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Lector SAX de un fichero de datos XML que avisa al ISaxEventsListener de sus tablas y campos.
 * <p>
 * Un elemento que el fichero de traducción declara como tabla es un registro: addTable al abrirse,
 * checkField con el texto de cada uno de sus campos (elementos declarados como campo) y endOfTable
 * al cerrarse, o antes, cuando se abre la primera tabla que contiene (los campos de una tabla van
 * antes que sus tablas hijas; los que vengan después no se entregan). Los demás elementos solo
 * agrupan. Al final del documento, endOfFile.
 * <p>
 * Con tablas de prelectura (nombres de elementos en mayúsculas), al empezar el documento se lee el
 * fichero una primera vez entregando solo esas tablas, y después el resto de tablas sin ellas.
 * <p>
 * Si endOfTable responde false la lectura se detiene con una SAXException de mensaje
 * ReglasValidacion.LITERAL_STOP_PARSING.
 */
public class XMLReaderSAX extends DefaultHandler {

	/**
	 * Un elemento abierto del fichero.
	 */
	private static final class Elemento {
		private String nombre;
		private boolean esTabla;
		/** Tabla: se entregan sus eventos. Campo: se entrega su valor */
		private boolean entregar;
		/** Tabla ya entregada con endOfTable */
		private boolean cerrada = false;
		private String linea;
		private StringBuilder texto = new StringBuilder();
	}

	private ISaxEventsListener listener = null;
	private GestorTraduccionesXML gestor = null;
	private String fichero = "";
	private Map<String, String> tablasConPrelectura = null;
	private boolean enPrelectura = false;
	private Deque<Elemento> abiertos = new ArrayDeque<Elemento>();
	private Locator locator = null;
	private String lineaFichero = "";

	public XMLReaderSAX(ISaxEventsListener listener, GestorTraduccionesXML gestor, NodoArbol arbol, String fichero) {
		this(listener, gestor, arbol, fichero, null);
	}

	/**
	 * @param arbol               árbol de tablas del motor (las tablas las da el fichero de traducción)
	 * @param tablasConPrelectura tablas (elementos del fichero, en mayúsculas) que se leen antes que
	 *                            las demás; null o vacío si ninguna
	 */
	public XMLReaderSAX(ISaxEventsListener listener, GestorTraduccionesXML gestor, NodoArbol arbol, String fichero, Map<String, String> tablasConPrelectura) {
		this.listener = listener;
		this.gestor = gestor;
		this.fichero = fichero;
		this.tablasConPrelectura = tablasConPrelectura;
	}

	/**
	 * Abre el fichero de datos.
	 * @return el flujo del fichero, que cierra el parser al terminar
	 * @throws IOException si no se puede abrir
	 */
	public InputStream getInputStream() throws IOException {
		return new FileInputStream(fichero);
	}

	/**
	 * @return la línea del fichero en la que empieza el registro que se está leyendo, "" si ninguno
	 */
	public String getLineaFichero() {
		return lineaFichero;
	}

	@Override
	public void setDocumentLocator(Locator locator) {
		this.locator = locator;
	}

	/**
	 * Con tablas de prelectura, las lee antes de seguir con el resto del documento.
	 */
	@Override
	public void startDocument() throws SAXException {
		if (enPrelectura || tablasConPrelectura == null || tablasConPrelectura.isEmpty()) {
			return;
		}
		Locator locatorLectura = this.locator;
		enPrelectura = true;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// No se resuelven entidades externas del fichero de entrada
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.newSAXParser().parse(getInputStream(), this);
		} catch (SAXException e) {
			throw e;
		} catch (Exception e) {
			throw new SAXException(e);
		} finally {
			enPrelectura = false;
			locator = locatorLectura;
			abiertos.clear();
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atributos) throws SAXException {
		Elemento elemento = new Elemento();
		elemento.nombre = qName;
		elemento.linea = locator == null ? "" : String.valueOf(locator.getLineNumber());
		if (gestor.getTabla(qName) != null) {
			elemento.esTabla = true;
			// En la prelectura solo se entregan las tablas de prelectura; después, todas las demás.
			elemento.entregar = enPrelectura == (tablasConPrelectura != null && tablasConPrelectura.containsKey(qName.toUpperCase()));
			if (elemento.entregar) {
				// El registro de la tabla que la contiene queda completo.
				for (Elemento abierto : abiertos) {
					if (abierto.esTabla && abierto.entregar && !abierto.cerrada) {
						finTabla(abierto);
					}
				}
				lineaFichero = elemento.linea;
				listener.addTable(qName);
			}
		} else {
			// Un campo se entrega si su tabla se entrega y aún no está completa.
			Elemento tabla = tablaAbierta();
			elemento.entregar = gestor.getCampo(qName) != null && tabla != null && tabla.entregar && !tabla.cerrada;
		}
		abiertos.push(elemento);
	}

	@Override
	public void characters(char[] caracteres, int inicio, int longitud) {
		Elemento elemento = abiertos.peek();
		if (elemento != null && !elemento.esTabla && elemento.entregar) {
			elemento.texto.append(caracteres, inicio, longitud);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		Elemento elemento = abiertos.pop();
		if (elemento.esTabla) {
			if (elemento.entregar && !elemento.cerrada) {
				finTabla(elemento);
			}
		} else if (elemento.entregar) {
			lineaFichero = tablaAbierta().linea;
			listener.checkField(qName, elemento.texto.toString());
		}
	}

	@Override
	public void endDocument() {
		if (!enPrelectura) {
			listener.endOfFile();
		}
	}

	/**
	 * @return la tabla abierta más interior, null si no hay ninguna
	 */
	private Elemento tablaAbierta() {
		for (Elemento abierto : abiertos) {
			if (abierto.esTabla) {
				return abierto;
			}
		}
		return null;
	}

	private void finTabla(Elemento tabla) throws SAXException {
		tabla.cerrada = true;
		lineaFichero = tabla.linea;
		if (!listener.endOfTable(tabla.nombre)) {
			throw new SAXException(ReglasValidacion.LITERAL_STOP_PARSING);
		}
	}
}
