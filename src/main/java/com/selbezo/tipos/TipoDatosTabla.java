package com.selbezo.tipos;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabla de un fichero de traducciones y sus campos, en orden.
 */
public class TipoDatosTabla {

	private String nombreTabla;
	private List<TipoDatosCampos> campos = new ArrayList<TipoDatosCampos>();

	public TipoDatosTabla(String nombreTabla) {
		this.nombreTabla = nombreTabla;
	}

	public String getNombreTabla() {
		return nombreTabla;
	}

	public List<TipoDatosCampos> getCampos() {
		return campos;
	}
}
