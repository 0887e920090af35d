/*
 * Immutable pair of a field name and its value, both fixed by the constructor and only read
 * afterwards.
 */
package com.selbezo.tipos;

/**
 * Nombre de un campo y su valor.
 */
public class TipoDatosCampoValor {

	private String nombreCampo;
	private String valor;

	public TipoDatosCampoValor(String nombreCampo, String valor) {
		this.nombreCampo = nombreCampo;
		this.valor = valor;
	}

	public String getNombreCampo() {
		return nombreCampo;
	}

	public String getValor() {
		return valor;
	}
}
