package com.selbezo.GestionFicheros.GestorTraducciones.XML;

import com.selbezo.GestionFicheros.GestorTraducciones.BOE.GestorTraduccionesBOE;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.motorreglas.Motor.IMotor;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Estructura del fichero de traducción de una importación XML: qué elementos son tablas (y
 * tablas auxiliares) y de qué tabla del motor, qué elementos son campos y de qué partida, con sus
 * propiedades, y las variables globales.
 * <p>
 * El fichero es XML. Bajo el elemento raíz:
 * <ul>
 * <li>{@code Tabla}: el atributo {@code nombre} es el elemento del fichero de datos; ENTRADA es la
 * tabla del motor en la que cada elemento es un registro nuevo, AUXILIAR la tabla del motor cuyo
 * registro actual completan sus campos (sin añadir registro).</li>
 * <li>{@code Campo}: {@code nombre} es el elemento del fichero de datos; PARTIDA la partida del motor
 * (si falta, la del mismo nombre), TIPODATO ("CTE:" y la constante codificada con
 * FuncionesUtiles.codificaCadena, o "FUNCION:" y la clase Formateador que da el valor), NOIMPORTAR
 * (presente: el campo no pasa al motor)...</li>
 * <li>{@code Variable}: {@code nombre} es una variable global y {@code valor} su valor inicial; un
 * campo del fichero de datos con ese nombre le da su valor al leerse, y "${NOMBRE}" en una propiedad
 * se sustituye por él (traduceCadena).</li>
 * </ul>
 * Los demás atributos son propiedades, con el nombre tal como se escribe. Los nombres se comparan
 * sin distinguir mayúsculas y se guardan en mayúsculas.
 * <pre>
 * &lt;TraduccionXML&gt;
 *   &lt;Variable nombre="EJERCICIO" valor="2026"/&gt;
 *   &lt;Tabla nombre="Perceptor" ENTRADA="PERCEPTOR"/&gt;
 *   &lt;Tabla nombre="Importes" AUXILIAR="PERCEPTOR"/&gt;
 *   &lt;Campo nombre="Ejercicio" NOIMPORTAR="S"/&gt;
 *   &lt;Campo nombre="Referencia" PARTIDA="REFERENCIA" TIPODATO="CTE:${EJERCICIO}01"/&gt;
 * &lt;/TraduccionXML&gt;
 * </pre>
 */
public class GestorTraduccionesXML {

	private Map<String, Map<String, String>> tablas = new HashMap<String, Map<String, String>>();
	private Map<String, Map<String, String>> campos = new HashMap<String, Map<String, String>>();
	private Map<String, String> variables = new HashMap<String, String>();

	public GestorTraduccionesXML(IMotor motor) {
	}

	/**
	 * Lee el fichero de traducción.
	 * @param fichero ruta del fichero
	 * @return true si se ha leído, false en caso contrario
	 */
	public boolean cargarEstructura(String fichero) {
		try {
			for (Element elemento : GestorTraduccionesBOE.leerElementos(fichero)) {
				String nombre = elemento.getAttribute("nombre").toUpperCase();
				if (elemento.getTagName().equals("Tabla")) {
					tablas.put(nombre, GestorTraduccionesBOE.leerPropiedades(elemento));
				} else if (elemento.getTagName().equals("Campo")) {
					campos.put(nombre, GestorTraduccionesBOE.leerPropiedades(elemento));
				} else if (elemento.getTagName().equals("Variable")) {
					variables.put(nombre, elemento.getAttribute("valor"));
				}
			}
			return true;
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e, fichero);
			return false;
		}
	}

	/**
	 * @param nombreTabla elemento del fichero de datos
	 * @return las propiedades de la tabla (de entradas o auxiliar), null si no es una tabla
	 */
	public Map<String, String> getTabla(String nombreTabla) {
		return tablas.get(nombreTabla.toUpperCase());
	}

	/**
	 * @param nombreCampo elemento del fichero de datos
	 * @return las propiedades del campo, null si no es un campo
	 */
	public Map<String, String> getCampo(String nombreCampo) {
		return campos.get(nombreCampo.toUpperCase());
	}

	/**
	 * @return las variables globales (nombre en mayúsculas y valor), que se actualizan al leer
	 */
	public Map<String, String> getVariables() {
		return variables;
	}

	/**
	 * @param nombreTabla elemento del fichero de datos
	 * @return la tabla del motor en la que el elemento es un registro nuevo, null si no la tiene
	 */
	public String getTablaEntry(String nombreTabla) {
		return propiedadTabla(nombreTabla, "ENTRADA");
	}

	/**
	 * @param nombreTabla elemento del fichero de datos
	 * @return la tabla del motor cuyo registro actual completa el elemento, null si no la tiene
	 */
	public String getTablaAuxiliarEntry(String nombreTabla) {
		return propiedadTabla(nombreTabla, "AUXILIAR");
	}

	private String propiedadTabla(String nombreTabla, String propiedad) {
		Map<String, String> tabla = getTabla(nombreTabla);
		if (tabla == null || tabla.get(propiedad) == null) {
			return null;
		}
		return tabla.get(propiedad).toUpperCase();
	}

	/**
	 * Sustituye en la cadena cada referencia "${NOMBRE}" a una variable global por su valor actual.
	 * Las referencias a nombres que no son variables quedan como están.
	 * @param cadena cadena del fichero de traducción (una propiedad)
	 * @return la cadena traducida
	 */
	public String traduceCadena(String cadena) {
		StringBuilder resultado = new StringBuilder();
		int desde = 0;
		int inicio = cadena.indexOf("${");
		while (inicio >= 0) {
			int fin = cadena.indexOf('}', inicio);
			if (fin < 0) {
				break;
			}
			String valor = variables.get(cadena.substring(inicio + 2, fin).toUpperCase());
			resultado.append(cadena, desde, inicio).append(valor != null ? valor : cadena.substring(inicio, fin + 1));
			desde = fin + 1;
			inicio = cadena.indexOf("${", desde);
		}
		return resultado.append(cadena.substring(desde)).toString();
	}
}
