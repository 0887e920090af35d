package com.selbezo.tipos;

/**
 * Criterio de ordenación de una tabla: sus campos separados por comas.
 */
public class TipoDatosCriteriosOrdenacion {

	private String tabla;
	private String campos;

	public TipoDatosCriteriosOrdenacion(String tabla, String campos) {
		this.tabla = tabla;
		this.campos = campos;
	}

	public String getTabla() {
		return tabla;
	}

	public String getCampos() {
		return campos;
	}
}
