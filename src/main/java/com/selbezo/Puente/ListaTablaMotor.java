/*
 * Ordered child tables of a TablaMotor node, kept in an ArrayList. Tree walks read them by index
 * from 0 up to count().
 */
package com.selbezo.Puente;

import java.util.ArrayList;
import java.util.List;

/**
 * Tablas hijas de un nodo TablaMotor, por su posición.
 */
public class ListaTablaMotor {

	private List<TablaMotor> elementos = new ArrayList<TablaMotor>();

	public void anniadirElemento(Integer posicion, TablaMotor tabla) {
		// Inserting shifts later children to the right, and a position past count() throws.
		elementos.add(posicion.intValue(), tabla);
	}

	public int count() {
		return elementos.size();
	}

	public TablaMotor get(int posicion) {
		return elementos.get(posicion);
	}

	public TablaMotor getTablaMotor(Integer posicion) {
		return get(posicion.intValue());
	}
}
