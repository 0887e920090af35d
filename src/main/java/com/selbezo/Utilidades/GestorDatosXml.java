package com.selbezo.Utilidades;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Datos de los ficheros auxiliares del modelo (ClaseGestorDatosAuxiliares).
 * Formato del fichero:
 * <pre>
 * &lt;FicheroAuxiliar&gt;
 *   &lt;Tabla nombre="PROVINCIAS"&gt;
 *     &lt;Registro&gt;&lt;Campo nombre="CODIGO"&gt;28&lt;/Campo&gt;&lt;Campo nombre="NOMBRE"&gt;MADRID&lt;/Campo&gt;&lt;/Registro&gt;
 *   &lt;/Tabla&gt;
 * &lt;/FicheroAuxiliar&gt;
 * </pre>
 * Los ficheros generales se suman en un mismo almacen; cada fichero especifico se guarda en un
 * almacen separado. Los nombres de tablas y campos se comparan sin distinguir mayusculas.
 */
public class GestorDatosXml extends GestorDatosBase {

	// tabla -> filas; cada fila: campo -> valor, en el orden del fichero
	private Map<String, List<Map<String, String>>> datosGenerales = new HashMap<String, List<Map<String, String>>>();
	// un almacen por fichero especifico, el ultimo cargado al final
	private List<Map<String, List<Map<String, String>>>> datosEspecificos = new ArrayList<Map<String, List<Map<String, String>>>>();

	@Override
	protected void cargar(Element raiz, boolean general) throws ExceptionMotor {
		if (!raiz.getTagName().equals("FicheroAuxiliar")) {
			throw new ExceptionMotor("Fichero auxiliar no reconocido: " + raiz.getTagName());
		}
		Map<String, List<Map<String, String>>> datos = datosGenerales;
		if (!general) {
			datos = new HashMap<String, List<Map<String, String>>>();
			datosEspecificos.add(datos);
		}
		NodeList tablas = raiz.getElementsByTagName("Tabla");
		for (int i = 0; i < tablas.getLength(); i++) {
			Element tabla = (Element) tablas.item(i);
			List<Map<String, String>> filas = datos.computeIfAbsent(tabla.getAttribute("nombre").toUpperCase(), k -> new ArrayList<Map<String, String>>());
			NodeList registros = tabla.getElementsByTagName("Registro");
			for (int j = 0; j < registros.getLength(); j++) {
				Map<String, String> fila = new LinkedHashMap<String, String>();
				NodeList campos = ((Element) registros.item(j)).getElementsByTagName("Campo");
				for (int k = 0; k < campos.getLength(); k++) {
					Element campo = (Element) campos.item(k);
					fila.put(campo.getAttribute("nombre").toUpperCase(), campo.getTextContent().trim());
				}
				filas.add(fila);
			}
		}
	}

	/**
	 * Filas de la tabla en los ficheros generales (general true) o en el ultimo fichero
	 * especifico que la tenga (general false). Si no la encuentra muestra el error y devuelve null.
	 */
	private List<Map<String, String>> filas(String tabla, boolean general) {
		List<Map<String, String>> filas = null;
		if (general) {
			filas = datosGenerales.get(tabla.toUpperCase());
		} else {
			for (int i = datosEspecificos.size() - 1; i >= 0 && filas == null; i--) {
				filas = datosEspecificos.get(i).get(tabla.toUpperCase());
			}
		}
		if (filas == null) {
			FuncionesUtiles.getFuncionesUtiles().muestraError("Tabla " + tabla + " no encontrada en los ficheros auxiliares");
		}
		return filas;
	}

	/**
	 * Obtiene las filas de una tabla de los ficheros auxiliares generales.
	 * @param tabla Nombre de la tabla.
	 * @return List de List de String con los valores de cada fila; vacia si no existe la tabla.
	 */
	public List<?> getTabla(String tabla) { return getTabla(tabla, true); }

	/**
	 * Obtiene las filas de una tabla de los ficheros auxiliares.
	 * @param tabla Nombre de la tabla.
	 * @param buscaEnCache true: ficheros generales; false: ficheros especificos.
	 * @return List de List de String con los valores de cada fila; vacia si no existe la tabla.
	 */
	public List<?> getTabla(String tabla, boolean buscaEnCache) {
		return getTablaFiltrada(tabla, null, null, buscaEnCache);
	}

	/**
	 * Obtiene las filas de una tabla de los ficheros auxiliares cuyo campo tiene el valor indicado.
	 * @param tabla Nombre de la tabla.
	 * @param campo Nombre del campo (null: todas las filas).
	 * @param valor Valor del campo.
	 * @param buscaEnCache true: ficheros generales; false: ficheros especificos.
	 * @return List de List de String con los valores de cada fila; vacia si no hay ninguna.
	 */
	public List<?> getTablaFiltrada(String tabla, String campo, String valor, boolean buscaEnCache) {
		List<List<String>> resultado = new ArrayList<List<String>>();
		List<Map<String, String>> filas = filas(tabla, buscaEnCache);
		if (filas != null) {
			for (Map<String, String> fila : filas) {
				if (campo == null || valor.equals(fila.get(campo.toUpperCase()))) {
					resultado.add(new ArrayList<String>(fila.values()));
				}
			}
		}
		return resultado;
	}

	/**
	 * Obtiene el valor de un campo en el primer registro de una tabla de los ficheros auxiliares
	 * generales (tablas de un solo registro, como los parametros del modelo).
	 * @param tabla Nombre de la tabla.
	 * @param registro Nombre del campo.
	 * @return El valor; null si no existe la tabla o el campo (se muestra el error).
	 */
	public String getRegistro(String tabla, String registro) {
		List<Map<String, String>> filas = filas(tabla, true);
		if (filas == null) {
			return null;
		}
		if (filas.isEmpty() || !filas.get(0).containsKey(registro.toUpperCase())) {
			FuncionesUtiles.getFuncionesUtiles().muestraError("Registro " + registro + " no encontrado en la tabla auxiliar " + tabla);
			return null;
		}
		return filas.get(0).get(registro.toUpperCase());
	}
}
