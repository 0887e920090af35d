package com.selbezo.Utilidades;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilidades de cadenas.
 */
public final class StringUtility {

	private static StringUtility stringUtility = null;

	private StringUtility() {
	}

	public static synchronized StringUtility getStringUtility() {
		if (stringUtility == null) {
			stringUtility = new StringUtility();
		}
		return stringUtility;
	}

	/**
	 * Parte la cadena por el separador, tomado como texto literal. Se conservan todos los trozos,
	 * también los vacíos: "a;;b;" da "a", "", "b" y "".
	 */
	public String[] split(String cadena, String separador) {
		List<String> trozos = new ArrayList<String>();
		int inicio = 0;
		int posicion = cadena.indexOf(separador);
		while (posicion != -1) {
			trozos.add(cadena.substring(inicio, posicion));
			inicio = posicion + separador.length();
			posicion = cadena.indexOf(separador, inicio);
		}
		trozos.add(cadena.substring(inicio));
		return trozos.toArray(new String[trozos.size()]);
	}

	/**
	 * Texto de un double sin notación exponencial (ver FuncionesUtiles.doubleToString).
	 */
	public String doubleToString(Double valor) {
		return FuncionesUtiles.getFuncionesUtiles().doubleToString(valor.doubleValue());
	}
}
