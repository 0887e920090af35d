package com.selbezo.ProcesadorReglas.GestionReglas;

/**
 * Tipos de validación de las reglas y la letra de las reglas que ejecuta cada uno.
 */
public final class TipoValidacionReglas {

	/**
	 * Todas las reglas: primero las "V" y después las "O".
	 */
	public static final int TODAS = 0;

	/**
	 * Sólo las reglas de validación ("V").
	 */
	public static final int VALIDACION = 1;

	/**
	 * Sólo las reglas "O".
	 */
	public static final int OTRAS = 2;

	private TipoValidacionReglas() {
	}

	/**
	 * @return la letra de las reglas del tipo indicado, o "" si el tipo no tiene letra propia
	 */
	public static String getLetraCorrespondencia(int tipo) {
		switch (tipo) {
		case VALIDACION:
			return "V";
		case OTRAS:
			return "O";
		default:
			return "";
		}
	}
}
