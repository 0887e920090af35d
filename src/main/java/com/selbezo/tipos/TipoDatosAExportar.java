package com.selbezo.tipos;

/**
 * Registro que se exporta: la tabla y su posición (0: el registro activo).
 */
public class TipoDatosAExportar {

	private String tabla;
	private long posicion;

	public TipoDatosAExportar(String tabla, long posicion) {
		this.tabla = tabla;
		this.posicion = posicion;
	}

	public String getTabla() {
		return tabla;
	}

	public long getId() {
		return posicion;
	}
}
