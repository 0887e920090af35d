package com.selbezo.Utilidades;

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

	// PENDIENTE (issue 2): cuerpos reales
	public String[] split(String cadena, String separador) { return cadena.split(java.util.regex.Pattern.quote(separador)); }
	public String doubleToString(Double valor) { return String.valueOf(valor); }
}
