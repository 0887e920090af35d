package com.selbezo.tipos;

import java.util.HashMap;
import java.util.Map;

/**
 * Campo de una tabla de un fichero de traducciones y sus propiedades.
 */
public class TipoDatosCampos {

	private String nombreCampo = "";
	private Map<String, String> propiedadesCampos = new HashMap<String, String>();

	public String getNombreCampo() {
		return nombreCampo;
	}

	public void setNombreCampo(String nombreCampo) {
		this.nombreCampo = nombreCampo;
	}

	public Map<String, String> getPropiedadesCampos() {
		return propiedadesCampos;
	}
}
