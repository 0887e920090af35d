package com.selbezo.Utilidades;

/**
 * Excepción propia del motor de reglas.
 */
public class ExceptionMotor extends Exception {

	private static final long serialVersionUID = 1L;

	public ExceptionMotor(String mensaje) {
		super(mensaje);
	}
}
