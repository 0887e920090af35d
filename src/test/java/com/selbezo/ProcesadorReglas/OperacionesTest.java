/*
 * Checks number formatting in Formatear and the type-dependent arithmetic and comparisons in
 * Operaciones, without building an engine. Only the division-by-zero test registers a listener,
 * and teardown calls removeEventosMensajes after every test.
 */
package com.selbezo.ProcesadorReglas;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.selbezo.Utilidades.Formatear;
import com.selbezo.motorreglas.Motor.FactoriaMotor;
import com.selbezo.motorreglas.Motor.IEventosMensajes;

class OperacionesTest {

	/**
	 * Filled only after escuchaErrores has registered the listener that writes into it.
	 */
	private final List<String> errores = new ArrayList<String>();

	private void escuchaErrores() {
		FactoriaMotor.addEventosMensajes(new IEventosMensajes() {
			public void mostrarError(String mensaje) { errores.add(mensaje); }
			public void mostrarAviso(String mensaje) { }
			public void mostrarInfoDebug(String mensaje) { }
		});
	}

	@AfterEach
	void quitaReceptor() {
		FactoriaMotor.removeEventosMensajes();
	}

	@Test
	void formatear() {
		Formatear f = Formatear.getFormatear();
		// redondea returns text, and 1234567.891 gives 1234567.89 written in plain digits.
		assertEquals("1234567.89", f.redondea(new BigDecimal("1234567.891"), 2));
		// formatoDoble rounds the half away from zero in decimal terms. 2.675 is stored in binary
		// slightly below that value, yet it still gives 2.68, and -2.675 gives -2.68.
		assertEquals(2.68, f.formatoDoble(2.675, 2));
		assertEquals(-2.68, f.formatoDoble(-2.675, 2));
		assertEquals(130.0, f.formatoDoble(129.999999999, 2)); // acarreo a la parte entera
		assertEquals(130.0, f.formatoDoble(129.999999999, 0));
		assertEquals(-10.0, f.formatoDoble(-9.999999999999998, 2));
		assertEquals(12345678.9, f.formatoDoble(12345678.9, 2));
		assertEquals(123.46, f.formatoDoble(123.456789012, 2));
		// Large values, and values with fewer decimals than requested, come back unchanged. The
		// one-argument form rounds 9.999 to 10.0.
		assertEquals(1.0E10, f.formatoDoble(1.0E10, 2));
		assertEquals(10.0, f.formatoDoble(9.999));
		// truncadouble cuts toward zero after two decimals: 2.999 gives 2.99 and -2.999 gives
		// -2.99.
		assertEquals(2.99, f.truncadouble(2.999));
		assertEquals(-2.99, f.truncadouble(-2.999));
		assertEquals(1.5, f.truncadouble(1.5));
	}

	@Test
	void operacionesPorTipo() {
		// Results keep the operand type: integers stay exact, doubles and BigDecimals are rounded
		// to the given scale, sumar on strings concatenates them, and restar on strings returns
		// null.
		assertEquals(5, Operaciones.sumar(2, 3, 2));
		assertEquals(0.3, Operaciones.sumar(0.1, 0.2, 2));
		assertEquals(new BigDecimal("1.01"), Operaciones.sumar(new BigDecimal("1.005"), BigDecimal.ZERO, 2));
		assertEquals("abcd", Operaciones.sumar("ab", "cd", 2));

		assertEquals(-1, Operaciones.restar((Object) 2, (Object) 3, 2));
		assertEquals(0.1, Operaciones.restar((Object) 0.3, (Object) 0.2, 2));
		assertEquals(new BigDecimal("0.10"), Operaciones.restar(new BigDecimal("0.3"), new BigDecimal("0.2"), 2));
		assertNull(Operaciones.restar("ab", "b", 2));

		assertEquals(6, Operaciones.multiplicar((Object) 2, (Object) 3, 2));
		assertEquals(1.38, Operaciones.multiplicar((Object) 1.25, (Object) 1.1, 2));
		assertEquals(new BigDecimal("1.38"), Operaciones.multiplicar(new BigDecimal("1.25"), new BigDecimal("1.1"), 2));

		// Integer division truncates, so 7 / 2 = 3. BigDecimal division uses the given scale,
		// while realizarDivisionBigDecimal works to eight decimals.
		assertEquals(3, Operaciones.dividir((Object) 7, (Object) 2, 2));
		assertEquals(0.67, Operaciones.dividir((Object) 2.0, (Object) 3.0, 2));
		assertEquals(new BigDecimal("0.3333"), Operaciones.dividir(new BigDecimal("1"), new BigDecimal("3"), 4));
		assertEquals(new BigDecimal("0.33333333"), Operaciones.realizarDivisionBigDecimal(BigDecimal.ONE, new BigDecimal("3")));

		// G and L act as greater-than and less-than, including int against long and int against
		// BigDecimal. Doubles are compared at two decimals, so 1.004 equals 1.0, but BigDecimals
		// at full precision, so 1.234 differs from 1.23. Strings compare regardless of case, and
		// an Integer equals the string "1".
		assertEquals(Boolean.TRUE, Operaciones.evaluarOperacion((Object) 3, (Object) 2, "G"));
		assertEquals(Boolean.TRUE, Operaciones.evaluarOperacion((Object) 3L, (Object) 2, "G"));
		assertEquals(Boolean.TRUE, Operaciones.evaluarOperacion((Object) 2, (Object) 3000000000L, "L"));
		assertEquals(Boolean.TRUE, Operaciones.evaluarOperacion((Object) 1.004, (Object) 1.0, "="));
		assertEquals(Boolean.FALSE, Operaciones.evaluarOperacion(new BigDecimal("1.234"), new BigDecimal("1.23"), "="));
		assertEquals(Boolean.TRUE, Operaciones.evaluarOperacion((Object) 1, (Object) new BigDecimal("1.00"), "="));
		assertEquals(Boolean.TRUE, Operaciones.evaluarOperacion("abc", "ABC", "="));
		assertEquals(Boolean.TRUE, Operaciones.evaluarOperacion("abc", "abd", "L"));
		assertEquals(Boolean.TRUE, Operaciones.evaluarOperacion((Object) 1, (Object) "1", "="));
	}

	@Test
	void divisionPorCeroSeInformaSinExcepcion() {
		escuchaErrores();
		// dividir returns zero in the operand's type and reports nothing.
		// realizarDivisionBigDecimal and realizarDivisionDobles also return zero, but each sends
		// one error to the listener, which makes the two messages.
		assertEquals(0, Operaciones.dividir((Object) 7, (Object) 0, 2));
		assertEquals(0d, Operaciones.dividir((Object) 7.0, (Object) 0.0, 2));
		assertEquals(BigDecimal.ZERO, Operaciones.dividir(BigDecimal.ONE, new BigDecimal("0.00"), 2));
		assertTrue(errores.isEmpty());
		assertEquals(BigDecimal.ZERO, Operaciones.realizarDivisionBigDecimal(BigDecimal.ONE, BigDecimal.ZERO));
		assertEquals(0d, Operaciones.realizarDivisionDobles(1.0, 0.0, 2));
		assertEquals(2, errores.size(), errores.toString());
	}

	@Test
	void comparacionDeDoblesRedondeaComoElMotor() {
		// 2.675 redondea a 2.68 (Formatear), también al comparar con escala 2
		assertEquals(Boolean.TRUE, Operaciones.evaluarOperacion((Object) 2.675, (Object) 2.68, "="));
		// The four-argument form takes the scale explicitly and gives the same result as the
		// default.
		assertEquals(Boolean.TRUE, Operaciones.evaluarOperacion(2.675, 2.68, "=", 2));
		assertEquals(Boolean.FALSE, Operaciones.evaluarOperacion((Object) 2.675, (Object) 2.68, "L"));
		// tipos que no se pueden comparar
		assertEquals(Boolean.FALSE, Operaciones.evaluarOperacion((Object) 1L, (Object) 2L, "L"));
		assertEquals(Boolean.FALSE, Operaciones.evaluarOperacion((Object) 1, (Object) "1", "!"));
	}
}
