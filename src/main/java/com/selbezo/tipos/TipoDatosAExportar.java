package com.selbezo.tipos;

/**
 * Registro que se exporta: la tabla y su posición (0: el registro activo).
 */
public class TipoDatosAExportar {

	private String tabla;
	private long id;

	public TipoDatosAExportar(String tabla, long id) {
		this.tabla = tabla;
		this.id = id;
	}

	public String getTabla() {
		return tabla;
	}

	public long getId() {
		return id;
	}
}
