/*
 * Holds the two lists of file paths an export produces, main files and auxiliary ones. Both lists
 * are stored as passed in, so the caller and this object share them.
 */
package com.selbezo.tipos;

import java.util.List;

/**
 * Ficheros que genera una exportación: los principales y los auxiliares.
 */
public class TipoDatosFicherosResultado {

	private List<String> listaFicheros;
	private List<String> listaFicherosAuxiliares;

	public TipoDatosFicherosResultado(List<String> listaFicheros, List<String> listaFicherosAuxiliares) {
		this.listaFicheros = listaFicheros;
		this.listaFicherosAuxiliares = listaFicherosAuxiliares;
	}

	public List<String> getListaFicheros() {
		return listaFicheros;
	}

	public List<String> getListaFicherosAuxiliares() {
		return listaFicherosAuxiliares;
	}
}
