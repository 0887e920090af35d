/*
 * Loads the model configuration from several XML files and answers the engine's lookups from
 * in-memory maps. Each file is routed by its root element to one kind of record.
 * abrirAlmacenamiento reads every parameter, keeps going past failures and returns false if any
 * file failed. A later file adds to, or overwrites same-key entries of, earlier ones. Names are
 * upper-cased when read and again on lookup, so queries ignore case. getPrimerElemento and
 * getSiguienteElemento share the single recorrido iterator, so only one walk can run at a time;
 * cerrarAlmacenamiento empties all state.
 */
package com.selbezo.Configuracion;

import com.selbezo.Utilidades.ExceptionMotor;
import com.selbezo.Utilidades.FuncionesUtiles;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Gestor de configuración por defecto (ClaseGestorConfiguracion). Lee los ficheros XML del
 * modelo, uno por tipo, que se distinguen por su elemento raíz:
 * <pre>
 * &lt;Tablas&gt;&lt;Tabla id="DECLARACION" nivel="0"/&gt;&lt;/Tablas&gt;
 * &lt;Entradas&gt;&lt;Entrada id="IMPORTE" tabla="PERCEPTOR" tipo="DOBLE" valorInicial="0" estadoInicial="255" decimales="2"/&gt;&lt;/Entradas&gt;
 * &lt;Relacionadas&gt;&lt;Relacionada tabla="DECLARACION"&gt;&lt;Hija tabla="PERCEPTOR"/&gt;&lt;/Relacionada&gt;&lt;/Relacionadas&gt;
 * &lt;Correspondencias&gt;&lt;Correspondencia alias="Importe" ruta="PERCEPTOR/IMPORTE"/&gt;&lt;/Correspondencias&gt;
 * &lt;Reglas&gt;&lt;Regla id="1" partidas="IMPORTE" destinos="TOTAL" letra="V" discriminante="" tipos="0;1"/&gt;&lt;/Reglas&gt;
 * </pre>
 * Los nombres de tablas y partidas se guardan en mayúsculas.
 */
public class GestorConfiguracionXML implements IGestorConfiguracion {

	/**
	 * Insertion order is kept because getTablaNivel returns the first table of a level and
	 * getCamposDeTabla lists fields in file order.
	 */
	private Map<String, RegTabla> tablas = new LinkedHashMap<String, RegTabla>();
	private Map<String, RegEntrada> entradas = new LinkedHashMap<String, RegEntrada>();
	/**
	 * Keyed by parent table; a second Relacionada for the same table replaces the earlier one
	 * instead of merging its children.
	 */
	private Map<String, RegRelacionada> relacionadas = new HashMap<String, RegRelacionada>();
	/**
	 * rutas and alias are inverse maps, each keyed in upper case with the other side stored as
	 * written; a repeated alias or ruta keeps the last one.
	 */
	private Map<String, String> rutas = new HashMap<String, String>();
	private Map<String, String> alias = new HashMap<String, String>();
	/**
	 * Keyed by triggering entry; one RegRegla object is shared by the lists of all entries named
	 * in its partidas.
	 */
	private Map<String, List<RegRegla>> reglas = new HashMap<String, List<RegRegla>>();
	private Iterator<RegTabla> recorrido = null;

	public boolean abrirAlmacenamiento(List<?> parametros) {
		boolean resultado = true;
		for (Object parametro : parametros) {
			try {
				// A caller's stream is closed in the finally block like a file stream; any other
				// parameter is used as a path via toString.
				InputStream is = parametro instanceof InputStream ? (InputStream) parametro : new FileInputStream(parametro.toString());
				try {
					leerFichero(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement());
				} finally {
					is.close();
				}
			} catch (Exception e) {
				FuncionesUtiles.getFuncionesUtiles().muestraError(e, "Fichero de configuración " + parametro);
				resultado = false;
			}
		}
		return resultado;
	}

	private void leerFichero(Element raiz) throws ExceptionMotor {
		String tipo = raiz.getTagName();
		if (tipo.equalsIgnoreCase("Tablas")) {
			for (Element e : elementos(raiz, "Tabla")) {
				// A Tabla without nivel gets level 0, the root level.
				RegTabla tabla = new RegTabla(atributo(e, "id", ""), Integer.parseInt(atributo(e, "nivel", "0")));
				tablas.put(tabla.getIdTabla(), tabla);
			}
		} else if (tipo.equalsIgnoreCase("Entradas")) {
			for (Element e : elementos(raiz, "Entrada")) {
				// valorInicial is read raw, not through atributo, so its case is preserved.
				RegEntrada entrada = new RegEntrada(atributo(e, "id", ""), atributo(e, "tabla", ""), atributo(e, "tipo", "CADENA"),
						e.getAttribute("valorInicial"), Integer.parseInt(atributo(e, "estadoInicial", "255")),
						Integer.parseInt(atributo(e, "decimales", "0")));
				entradas.put(entrada.getIdEntrada(), entrada);
			}
		} else if (tipo.equalsIgnoreCase("Relacionadas")) {
			for (Element e : elementos(raiz, "Relacionada")) {
				RegRelacionada relacionada = new RegRelacionada(atributo(e, "tabla", ""));
				for (Element hija : elementos(e, "Hija")) {
					relacionada.getTablaRelacionada().add(atributo(hija, "tabla", ""));
				}
				relacionadas.put(relacionada.getIdTabla(), relacionada);
			}
		} else if (tipo.equalsIgnoreCase("Correspondencias")) {
			for (Element e : elementos(raiz, "Correspondencia")) {
				rutas.put(e.getAttribute("alias").toUpperCase(), e.getAttribute("ruta"));
				alias.put(e.getAttribute("ruta").toUpperCase(), e.getAttribute("alias"));
			}
		} else if (tipo.equalsIgnoreCase("Reglas")) {
			for (Element e : elementos(raiz, "Regla")) {
				List<Integer> tipos = new ArrayList<Integer>();
				// For example, tipos="0;1" gives [0, 1], and a missing tipos gives an empty list.
				for (String t : lista(e.getAttribute("tipos"))) {
					tipos.add(Integer.valueOf(t));
				}
				String[] partidas = lista(e.getAttribute("partidas"));
				// id has no default, so a Regla without id throws and aborts the rest of that
				// file.
				RegRegla regla = new RegRegla(Integer.parseInt(e.getAttribute("id").trim()), lista(e.getAttribute("destinos")),
						e.getAttribute("discriminante"), atributo(e, "letra", "V"), tipos);
				// For example, partidas="IMPORTE;NIF" files the rule under both entries; empty
				// partidas files it nowhere.
				for (String partida : partidas) {
					if (!reglas.containsKey(partida)) {
						reglas.put(partida, new ArrayList<RegRegla>());
					}
					reglas.get(partida).add(regla);
				}
			}
		} else {
			throw new ExceptionMotor("Fichero de configuración desconocido: " + tipo);
		}
	}

	private static List<Element> elementos(Element padre, String nombre) {
		List<Element> lista = new ArrayList<Element>();
		// getElementsByTagName also matches nested descendants, not only direct children.
		NodeList nodos = padre.getElementsByTagName(nombre);
		for (int i = 0; i < nodos.getLength(); i++) {
			lista.add((Element) nodos.item(i));
		}
		return lista;
	}

	/**
	 * @return el atributo en mayúsculas, o el valor por defecto si no está
	 */
	private static String atributo(Element e, String nombre, String defecto) {
		String valor = e.getAttribute(nombre).trim();
		// For example, " v " gives "V", while a blank value returns the default exactly as passed.
		return valor.length() == 0 ? defecto : valor.toUpperCase();
	}

	/**
	 * @return los elementos no vacíos de una lista separada por ';', en mayúsculas
	 */
	private static String[] lista(String valor) {
		List<String> elementos = new ArrayList<String>();
		// For example, "a; ;b;" gives ["A", "B"].
		for (String elemento : valor.split(";")) {
			if (elemento.trim().length() > 0) {
				elementos.add(elemento.trim().toUpperCase());
			}
		}
		return elementos.toArray(new String[0]);
	}

	public boolean cerrarAlmacenamiento() {
		tablas.clear();
		entradas.clear();
		relacionadas.clear();
		rutas.clear();
		alias.clear();
		reglas.clear();
		recorrido = null;
		return true;
	}

	public RegEntrada getEntrada(String idEntrada) {
		return idEntrada == null ? null : entradas.get(idEntrada.toUpperCase());
	}

	public RegTabla getTabla(String idTabla) {
		return idTabla == null ? null : tablas.get(idTabla.toUpperCase());
	}

	public RegTabla getTablaNivel(int nivel) {
		for (RegTabla tabla : tablas.values()) {
			if (tabla.getNivel() == nivel) {
				return tabla;
			}
		}
		return null;
	}

	public RegRelacionada getRelacionada(String idTabla) {
		// Unlike getEntrada and getTabla, a null id throws here.
		return relacionadas.get(idTabla.toUpperCase());
	}

	public List<String> getCamposDeTabla(String idTabla) {
		List<String> campos = new ArrayList<String>();
		for (RegEntrada entrada : entradas.values()) {
			if (entrada.getIdTabla().equalsIgnoreCase(idTabla)) {
				campos.add(entrada.getIdEntrada());
			}
		}
		return campos;
	}

	public Object getPrimerElemento(String tipo) {
		// Only "TABLAS" starts a walk; any other type clears the iterator, so the result is null.
		recorrido = tipo.equalsIgnoreCase("TABLAS") ? tablas.values().iterator() : null;
		return getSiguienteElemento();
	}

	public Object getSiguienteElemento() {
		return recorrido != null && recorrido.hasNext() ? recorrido.next() : null;
	}

	public String getRuta(String alias) {
		String ruta = rutas.get(alias.toUpperCase());
		return ruta == null ? "" : ruta;
	}

	public String getAlias(String ruta) {
		String resultado = alias.get(ruta.toUpperCase());
		return resultado == null ? "" : resultado;
	}

	public Map<String, List<RegRegla>> getReglasDePartidaClasificadas(String idPartida) {
		List<RegRegla> lista = reglas.get(idPartida.toUpperCase());
		if (lista == null) {
			return null;
		}
		// A fresh map is built on each call; for example, rule 1 with letter V and rule 2 with
		// letter O give {V=[1], O=[2]}.
		Map<String, List<RegRegla>> clasificadas = new HashMap<String, List<RegRegla>>();
		for (RegRegla regla : lista) {
			if (!clasificadas.containsKey(regla.getLetra())) {
				clasificadas.put(regla.getLetra(), new ArrayList<RegRegla>());
			}
			clasificadas.get(regla.getLetra()).add(regla);
		}
		return clasificadas;
	}
}
