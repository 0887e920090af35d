package com.selbezo.Puente;

import java.util.HashMap;
import java.util.Map;

/**
 * Búsqueda de los nodos del árbol de un puntero por el nombre de su tabla, con caché.
 */
public class BusquedaNodos {

	/**
	 * Tabla sobre la que se creó el puntero ("" para DEFAULT).
	 */
	private String nombreTablaPuntero;

	private Map<String, TablaMotor> cache = new HashMap<String, TablaMotor>();

	public BusquedaNodos(String tablaPuntero) {
		this.nombreTablaPuntero = tablaPuntero;
	}

	public String getNombreTablaPuntero() {
		return nombreTablaPuntero;
	}

	public void clearCache() {
		cache.clear();
	}

	/**
	 * Busca la tabla en el árbol que cuelga de raiz, sin distinguir mayúsculas.
	 * @return el nodo o null si no está
	 */
	public TablaMotor buscarNodo(String nombre, TablaMotor raiz) {
		if (nombre == null || raiz == null) {
			return null;
		}
		String clave = nombre.toUpperCase();
		TablaMotor nodo = cache.get(clave);
		if (nodo == null) {
			nodo = buscar(clave, raiz);
			// Solo se guardan los encontrados: una tabla aún no enganchada puede estarlo luego
			if (nodo != null) {
				cache.put(clave, nodo);
			}
		}
		return nodo;
	}

	private TablaMotor buscar(String nombre, TablaMotor nodo) {
		if (nodo == null) {
			return null;
		}
		if (nodo.getNombre().equalsIgnoreCase(nombre)) {
			return nodo;
		}
		ListaTablaMotor hijos = nodo.getRelacionadas();
		for (int i = 0; hijos != null && i < hijos.count(); i++) {
			TablaMotor encontrado = buscar(nombre, hijos.get(i));
			if (encontrado != null) {
				return encontrado;
			}
		}
		return null;
	}

	/**
	 * Indica cómo toma un puntero la tabla hija de su raíz desde el árbol DEFAULT.
	 * @return 0 si la tabla no está en DEFAULT, 2 si la tabla del puntero es ella o cuelga de
	 *         ella (se clona para que se mueva por su cuenta) y 1 en otro caso (se comparte)
	 */
	public int tablaAnteriorATabla(TablaMotor raizDefault, String tabla, String tablaPuntero) {
		TablaMotor nodo = buscar(tabla.toUpperCase(), raizDefault);
		if (nodo == null) {
			return 0;
		}
		if (tablaPuntero != null && buscar(tablaPuntero.toUpperCase(), nodo) != null) {
			return 2;
		}
		return 1;
	}
}
