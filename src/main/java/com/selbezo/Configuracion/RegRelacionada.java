package com.selbezo.Configuracion;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabla del modelo y las tablas que cuelgan de ella.
 */
public class RegRelacionada {

	private String idTabla;
	private List<String> tablaRelacionada = new ArrayList<String>();

	public RegRelacionada(String idTabla) {
		this.idTabla = idTabla;
	}

	public String getIdTabla() {
		return idTabla;
	}

	public List<String> getTablaRelacionada() {
		return tablaRelacionada;
	}
}
