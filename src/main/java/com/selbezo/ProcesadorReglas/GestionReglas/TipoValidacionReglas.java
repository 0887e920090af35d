package com.selbezo.ProcesadorReglas.GestionReglas;

/**
 * Tipos de validación de las reglas y la letra de las reglas que ejecuta cada uno.
 */
public final class TipoValidacionReglas {

	private TipoValidacionReglas() {
	}

	/**
	 * @return la letra de las reglas del tipo indicado
	 */
	public static String getLetraCorrespondencia(int tipo) {
		// PENDIENTE (issue 5)
		return "";
	}
}
