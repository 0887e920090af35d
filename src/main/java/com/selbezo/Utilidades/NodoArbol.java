package com.selbezo.Utilidades;

import java.util.ArrayList;
import java.util.List;

/**
 * Nodo de un árbol de nombres (el árbol de tablas del motor).
 */
public class NodoArbol {

	private String nombreNodo;
	private List<NodoArbol> hijos = new ArrayList<NodoArbol>();

	public NodoArbol(String nombreNodo) {
		this.nombreNodo = nombreNodo;
	}

	public String getNombreNodo() {
		return nombreNodo;
	}

	public void appendHijo(NodoArbol hijo) {
		hijos.add(hijo);
	}

	public int numeroHijos() {
		return hijos.size();
	}

	public NodoArbol getHijo(int posicion) {
		return hijos.get(posicion);
	}

	/**
	 * Busca el nodo con ese nombre (sin distinguir mayúsculas) en este nodo y los que cuelgan de él.
	 * @return el nodo o null si no está
	 */
	public NodoArbol buscaHijo(String nombre) {
		if (nombreNodo.equalsIgnoreCase(nombre)) {
			return this;
		}
		for (NodoArbol hijo : hijos) {
			NodoArbol encontrado = hijo.buscaHijo(nombre);
			if (encontrado != null) {
				return encontrado;
			}
		}
		return null;
	}
}
