package com.selbezo.GestionFicheros.GestorTraducciones.BOE;

import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.motorreglas.Motor.IMotor;
import com.selbezo.tipos.TipoDatosCampos;
import com.selbezo.tipos.TipoDatosTabla;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Estructura del fichero trans de una exportación BOE: tablas principales y auxiliares, con sus
 * propiedades y sus campos.
 * <p>
 * El fichero es XML. Bajo el elemento raíz, cada tabla principal es un elemento {@code Tabla} y cada
 * tabla auxiliar un {@code TablaAuxiliar}; el atributo {@code nombre} es la tabla del motor y los
 * demás atributos son sus propiedades (CONSTANTE, LONGITUD, LITERAL, PRECEDERPORSALTODELINEA...;
 * CONSTANTE, vacía si la línea no empieza por una, la lleva toda tabla principal; de las auxiliares
 * sólo se usan los campos).
 * Sus elementos {@code Campo}, en el orden de la línea, llevan en {@code nombre} la partida (vacío
 * si el campo no lee ninguna) y en los demás atributos sus propiedades (TIPODATO, LONGITUD,
 * DECIMALES, LITERAL, VALOR, TABLA, MUEVETABLA, SIGUIENTES, NOEXPORTAR, LOCALIZADORUNICOCAMPO,
 * USARMOTOR...). Los nombres de tablas y campos se guardan en mayúsculas.
 * <pre>
 * &lt;TransBOE&gt;
 *   &lt;Tabla nombre="DECLARACION" CONSTANTE="1" LONGITUD="8" LITERAL="Declarante"&gt;
 *     &lt;Campo nombre="EJERCICIO" TIPODATO="Num" LONGITUD="4" LITERAL="Ejercicio"/&gt;
 *     &lt;Campo TIPODATO="CTE:190" LONGITUD="3" LITERAL="Modelo"/&gt;
 *   &lt;/Tabla&gt;
 * &lt;/TransBOE&gt;
 * </pre>
 * La línea auxiliar de un registro (si se generan) sale de la tabla auxiliar con el nombre de su
 * tabla principal, con los valores que cargan los campos de la principal (un campo NOEXPORTAR carga
 * su valor sin escribirlo en la línea principal).
 */
public class GestorTraduccionesBOE {

	private List<TipoDatosTabla> tablas = new ArrayList<TipoDatosTabla>();
	private List<TipoDatosTabla> tablasAuxiliares = new ArrayList<TipoDatosTabla>();
	private Map<String, Map<String, String>> propiedadesTablas = new HashMap<String, Map<String, String>>();

	public GestorTraduccionesBOE(IMotor motor) {
	}

	/**
	 * Lee el fichero trans.
	 * @param fichero ruta del fichero trans
	 * @return true si se ha leído, false en caso contrario
	 */
	public boolean cargarEstructura(String fichero) {
		try {
			for (Element elemento : leerElementos(fichero)) {
				if (elemento.getTagName().equals("Tabla")) {
					leerTabla(elemento, tablas, true);
				} else if (elemento.getTagName().equals("TablaAuxiliar")) {
					leerTabla(elemento, tablasAuxiliares, false);
				}
			}
			return true;
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e, fichero);
			return false;
		}
	}

	private void leerTabla(Element elemento, List<TipoDatosTabla> lista, boolean principal) {
		TipoDatosTabla tabla = new TipoDatosTabla(elemento.getAttribute("nombre").toUpperCase());
		if (principal) {
			propiedadesTablas.put(tabla.getNombreTabla(), leerPropiedades(elemento));
		}
		NodeList campos = elemento.getElementsByTagName("Campo");
		for (int i = 0; i < campos.getLength(); i++) {
			TipoDatosCampos campo = new TipoDatosCampos();
			campo.setNombreCampo(((Element) campos.item(i)).getAttribute("nombre").toUpperCase());
			campo.getPropiedadesCampos().putAll(leerPropiedades((Element) campos.item(i)));
			tabla.getCampos().add(campo);
		}
		lista.add(tabla);
	}

	/**
	 * @return los elementos que cuelgan de la raíz del fichero (también para el fichero de traducción XML)
	 */
	public static List<Element> leerElementos(String fichero) throws Exception {
		List<Element> elementos = new ArrayList<Element>();
		NodeList hijos = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fichero)).getDocumentElement().getChildNodes();
		for (int i = 0; i < hijos.getLength(); i++) {
			if (hijos.item(i).getNodeType() == Node.ELEMENT_NODE) {
				elementos.add((Element) hijos.item(i));
			}
		}
		return elementos;
	}

	/**
	 * @return los atributos del elemento, salvo su nombre (también para el fichero de traducción XML)
	 */
	public static Map<String, String> leerPropiedades(Element elemento) {
		Map<String, String> propiedades = new HashMap<String, String>();
		NamedNodeMap atributos = elemento.getAttributes();
		for (int i = 0; i < atributos.getLength(); i++) {
			if (!atributos.item(i).getNodeName().equals("nombre")) {
				propiedades.put(atributos.item(i).getNodeName(), atributos.item(i).getNodeValue());
			}
		}
		return propiedades;
	}

	/**
	 * @return las tablas principales, en el orden del fichero
	 */
	public List<TipoDatosTabla> getTablas() {
		return tablas;
	}

	/**
	 * @return las tablas auxiliares, en el orden del fichero
	 */
	public List<TipoDatosTabla> getTablasAuxiliares() {
		return tablasAuxiliares;
	}

	/**
	 * @param nombreTabla nombre de la tabla principal (sin distinguir mayúsculas)
	 * @return sus propiedades, null si no está
	 */
	public Map<String, String> getTabla(String nombreTabla) {
		return propiedadesTablas.get(nombreTabla.toUpperCase());
	}
}
