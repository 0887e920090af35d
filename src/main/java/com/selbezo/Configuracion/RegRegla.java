package com.selbezo.Configuracion;

import java.util.List;

/**
 * Regla del modelo: número, destinos, discriminante, letra (V u O) y
 * tipos de búsqueda a los que pertenece (vacío: todos).
 */
public class RegRegla {

	private int idRegla;
	private String[] destinos;
	private String discriminante;
	private String letra;
	private List<Integer> tipos;

	public RegRegla(int idRegla, String[] destinos, String discriminante, String letra, List<Integer> tipos) {
		this.idRegla = idRegla;
		this.destinos = destinos;
		this.discriminante = discriminante;
		this.letra = letra;
		this.tipos = tipos;
	}

	public int getIdRegla() {
		return idRegla;
	}

	public String[] getDestinos() {
		return destinos;
	}

	public String getDiscriminante() {
		return discriminante;
	}

	public String getLetra() {
		return letra;
	}

	public List<Integer> getTipos() {
		return tipos;
	}
}
