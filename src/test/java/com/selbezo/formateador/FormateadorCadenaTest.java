/*
 * Checks that FormateadorCadena converts text to uppercase, trims it, collapses runs of blanks to
 * a single space while keeping a tab and Ñ, and returns null for null.
 */
package com.selbezo.formateador;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class FormateadorCadenaTest {

	@Test
	void mayusculasYUnSoloBlanco() {
		Formateador formateador = new FormateadorCadena();
		// Set up with an empty parameter map before use.
		formateador.constructor(new HashMap<String, String>());
		assertEquals("JUAN PEREZ", formateador.formatearHaciaMotor("  juan   perez "));
		assertEquals("PEÑA\tX", formateador.formatearHaciaMotor("peña\tx  "));
		assertNull(formateador.formatearHaciaMotor(null));
	}
}
