package com.selbezo.Utilidades;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Opciones del modelo (ClaseGestorOpciones).
 * Formato del fichero: elementos anidados bajo la raiz; la ruta de una opcion son los nombres de
 * los elementos desde la raiz (sin incluirla) unidos por '/', y sus valores los textos de los
 * elementos finales con esa ruta:
 * <pre>
 * &lt;Opciones&gt;
 *   &lt;Impresion&gt;&lt;Formato&gt;PDF&lt;/Formato&gt;&lt;Formato&gt;HTML&lt;/Formato&gt;&lt;/Impresion&gt;
 * &lt;/Opciones&gt;
 * </pre>
 * obtiene para "Impresion/Formato" la lista [PDF, HTML]. Las rutas se comparan sin distinguir
 * mayusculas. Todos los ficheros de opciones se suman.
 */
public class GestorDatosXmldeOpciones extends GestorDatosBase {

	// ruta -> valores, en el orden del fichero
	private Map<String, List<String>> opciones = new HashMap<String, List<String>>();

	@Override
	protected void cargar(Element raiz, boolean general) {
		cargar(raiz, "");
	}

	private void cargar(Element elemento, String ruta) {
		boolean tieneHijos = false;
		NodeList hijos = elemento.getChildNodes();
		for (int i = 0; i < hijos.getLength(); i++) {
			if (hijos.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element hijo = (Element) hijos.item(i);
				cargar(hijo, (ruta.length() == 0 ? "" : ruta + "/") + hijo.getTagName().toUpperCase());
				tieneHijos = true;
			}
		}
		if (!tieneHijos && ruta.length() > 0) {
			opciones.computeIfAbsent(ruta, k -> new ArrayList<String>()).add(elemento.getTextContent().trim());
		}
	}

	/**
	 * Devuelve los valores de la opcion situada en la ruta solicitada.
	 * @param ruta Nombres de los elementos unidos por '/'.
	 * @return List de String con los valores; vacia si no hay ninguno.
	 */
	public List<?> getOpcion(String ruta) {
		List<String> valores = opciones.get(ruta.toUpperCase());
		return valores == null ? new ArrayList<String>() : new ArrayList<String>(valores);
	}
}
