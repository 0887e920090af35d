package com.selbezo.Configuracion;

/**
 * Tabla del modelo y su nivel en el árbol (0 la raíz).
 */
public class RegTabla {

	private String idTabla;
	private int nivel;

	public RegTabla(String idTabla, int nivel) {
		this.idTabla = idTabla;
		this.nivel = nivel;
	}

	public String getIdTabla() {
		return idTabla;
	}

	public int getNivel() {
		return nivel;
	}
}
