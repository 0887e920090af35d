/*
 * Calls the engine's named rule functions through f and checks their results, the engine state
 * they change and the messages they send. Each test gets an engine on the test model with its own
 * in-memory Derby database, numbered by a static counter, plus a listener that gathers error
 * messages. Teardown removes the listener and frees the engine. Results come back as boxed
 * Objects, so each expected value must match their type: true as Boolean, 1 as Integer, a
 * BigDecimal with its scale.
 */
package com.selbezo.ProcesadorReglas;

import static org.junit.jupiter.api.Assertions.*;

import com.selbezo.Configuracion.RegError;
import com.selbezo.motorreglas.Motor.FactoriaMotor;
import com.selbezo.motorreglas.Motor.IEventosMensajes;
import com.selbezo.motorreglas.Motor.IMotor;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Las funciones que las reglas ejecutan por nombre (getInterfazParaEjecutarFunciones().ejecutarFuncion).
 */
class FuncionesReglasTest {

	private static final String MODELO = new File("src/test/resources/modelo").getAbsolutePath();
	/**
	 * Incremented for every engine created, including the one a test rebuilds, so no two engines
	 * in a run share a database name.
	 */
	private static int motores = 0;
	private IMotor motor;
	private List<String> errores = new ArrayList<String>();

	/**
	 * The listener is added only after the engine exists, so only messages raised by later calls
	 * reach errores.
	 */
	@BeforeEach
	void creaMotor() {
		motor = crea(MODELO);
		FactoriaMotor.addEventosMensajes(new IEventosMensajes() {
			public void mostrarError(String mensaje) { errores.add(mensaje); }
			public void mostrarAviso(String mensaje) { }
			public void mostrarInfoDebug(String mensaje) { }
		});
	}

	@AfterEach
	void liberaMotor() {
		FactoriaMotor.removeEventosMensajes();
		motor.liberaMemoria();
	}

	private static IMotor crea(String modelo) {
		return FactoriaMotor.crearMotor(modelo, "jdbc:derby:memory:funciones" + (++motores) + ";create=true");
	}

	/**
	 * Functions are looked up by name and the arguments are passed as given, so each test picks
	 * Integer, Double, BigDecimal or String on purpose.
	 */
	private Object f(String nombre, Object... args) {
		return motor.getInterfazParaEjecutarFunciones().ejecutarFuncion(nombre, args);
	}

	@Test
	void nifNieYCif() {
		// Each function is checked with a value it accepts and one it rejects; the first rejected
		// NIF differs from the accepted one only in its last character.
		assertEquals(true, f("nifValido", "12345678Z"));
		assertEquals(false, f("nifValido", "12345678A"));
		assertEquals(true, f("nifValido", "K1234567L"));
		assertEquals(true, f("nifFisica", "X1234567L"));
		assertEquals(false, f("nifFisica", "A58818501"));
		assertEquals(true, f("nifJuridica", "A58818501"));
		// A lleva dígito de control y Q letra, aunque la otra forma sea la del mismo cálculo
		assertEquals(false, f("nifJuridica", "A5881850A"));
		assertEquals(true, f("nifJuridica", "Q2826000H"));
		assertEquals(false, f("nifJuridica", "Q28260008"));
		// dameTipoNif answers F or J depending on the form of the NIF, and an empty string for an
		// eight-character value.
		assertEquals("F", f("dameTipoNif", "Y1234567X"));
		assertEquals("J", f("dameTipoNif", "B12345674"));
		assertEquals("", f("dameTipoNif", "1234567Z"));
		assertEquals(true, f("nifRegimenAtribucionRentas", "E12345674"));
		assertEquals(false, f("nifRegimenAtribucionRentas", "B12345674"));
	}

	@Test
	void nombres() {
		// Accented letters, commas and dots are accepted, while a leading space, two spaces in a
		// row and the @ sign are rejected.
		assertEquals(true, f("nombreValido", "GARCÍA PEÑA, S.L."));
		assertEquals(false, f("nombreValido", " GARCIA"));
		assertEquals(false, f("nombreValido", "GARCIA  PEÑA"));
		assertEquals(false, f("nombreValido", "GARCIA @"));
		// A single word is not accepted as an individual's full name, whereas three words are.
		assertEquals(true, f("comprobarNombreFisica", "GARCIA LOPEZ JUAN"));
		assertEquals(false, f("comprobarNombreFisica", "GARCIA"));
		// The name is checked against the kind of NIF: a company name passes with a legal-entity
		// NIF and fails with an individual's.
		assertEquals(true, f("nombreyNif", "EMPRESA", "A58818501"));
		assertEquals(false, f("nombreyNif", "EMPRESA", "12345678Z"));
		assertEquals(false, f("nombreyNif", "GARCIA JUAN", "12345678A"));
		// Both functions receive the partida name and read its value from the engine. A name
		// containing digits passes the format check but not the check for an individual.
		motor.establecerPartida("NOMBRE", "ACME 2000 SL");
		assertEquals(true, f("formatoNombreCorrecto", "NOMBRE"));
		assertEquals(false, f("nombreFisicoCorrecto", "NOMBRE"));
	}

	@Test
	void fechas() {
		// The default pattern is dd/MM/yyyy, and 29 February is accepted only in a leap year. An
		// extra argument supplies another pattern.
		assertEquals(true, f("validarFecha", "29/02/2024"));
		assertEquals(false, f("validarFecha", "29/02/2023"));
		assertEquals(true, f("validarFecha", "20240229", "yyyyMMdd"));
		// The result is 1, 0 or -1 when the first date is later, equal or earlier, and null when a
		// date does not exist.
		assertEquals(1, f("compararFecha", "01/01/2024", "31/12/2023"));
		assertEquals(0, f("compararFecha", "01/01/2024", "01/01/2024"));
		assertEquals(-1, f("compararFecha", "20231231", "20240101", "yyyyMMdd"));
		assertNull(f("compararFecha", "31/02/2024", "01/01/2024"));
	}

	@Test
	void codigosPostalesYCuentas() {
		// A four-digit value fails on length, and the two rejected five-digit values show that the
		// digits themselves are checked as well.
		assertEquals(true, f("validarCodigoPostal", "52001"));
		assertEquals(false, f("validarCodigoPostal", "53001"));
		assertEquals(false, f("validarCodigoPostal", "00123"));
		assertEquals(false, f("validarCodigoPostal", "2800"));
		// The 20-digit account passes, but changing its tenth digit or its last digit makes it
		// fail. valCntaPCampos takes the same number split into 4 + 4 + 2 + 10 digits.
		assertEquals(true, f("valCntaPCadena", "21000418450200051332"));
		assertEquals(false, f("valCntaPCadena", "21000418460200051332"));
		assertEquals(false, f("valCntaPCadena", "21000418450200051333"));
		assertEquals(true, f("valCntaPCampos", "2100", "0418", "45", "0200051332"));
	}

	@Test
	void justificante() {
		// The variant keeps the first twelve characters and swaps the thirteenth digit d for (d +
		// 1) % 7, which never equals d for 0 to 9: 6 gives 0, 9 gives 3. The valid number yields
		// header 190, the variant an empty string.
		String numero = f("generaNumeroJustificante", "190", "", "2024").toString();
		assertEquals(true, f("comprobarNumeroJustificante", numero));
		String otroControl = numero.substring(0, 12) + (numero.charAt(12) - '0' + 1) % 7;
		assertEquals(false, f("comprobarNumeroJustificante", otroControl));
		assertEquals(true, f("compNumJust", numero, "190"));
		assertEquals(false, f("compNumJust", numero, "111"));
		assertEquals("190", f("cabeceraNumeroJustificante", numero));
		assertEquals("", f("cabeceraNumeroJustificante", otroControl));
	}

	@Test
	void redondeoYValorAbsoluto() {
		// rnd keeps the argument's type and rounds the half away from zero on both: the double
		// 2.345 gives 2.35, and the BigDecimal -2.345 gives -2.35.
		assertEquals(2.35, f("rnd", 2.345, 2));
		assertEquals(new BigDecimal("-2.35"), f("rnd", new BigDecimal("-2.345"), 2));
		// valorAbsoluto keeps the type and the scale, so 1.50 stays 1.50. abs also accepts a
		// string and returns a double.
		assertEquals(3, f("valorAbsoluto", -3));
		assertEquals(new BigDecimal("1.50"), f("valorAbsoluto", new BigDecimal("-1.50")));
		assertEquals(1.5, f("abs", "-1.5"));
	}

	@Test
	void estadosDePartidas() {
		// setst sets state 7 on every partida in the semicolon-separated list.
		// comprobarEstadodePartida is true only while each listed partida still has that state, so
		// moving NOMBRE to HABILITADO turns it false.
		assertEquals(true, f("setst", "TOTAL;NOMBRE", 7));
		assertEquals(7, motor.obtenerEstadoPartida("NOMBRE"));
		assertEquals(true, f("comprobarEstadodePartida", "TOTAL;NOMBRE", 7));
		motor.establecerEstado("NOMBRE", IMotor.HABILITADO);
		assertEquals(false, f("comprobarEstadodePartida", "TOTAL;NOMBRE", 7));
	}

	@Test
	void comprobarRegistroYSusFormas() {
		// This creates two PERCEPTOR records, with IMPORTE set on the first one only.
		motor.anniadirRegistro("PERCEPTOR");
		motor.establecerPartida("IMPORTE", 10.0);
		motor.anniadirRegistro("PERCEPTOR");
		List<RegError> lista = motor.getListaErroresEnReglas();

		// A failing check returns false and appends one entry carrying the partida and the
		// message. The list fetched once above grows with later checks, so the asserted sizes
		// count every entry added since.
		assertEquals(true, f("comprobarRegistro", "PERCEPTOR", "IMPORTE", "H", 0, "Importe nulo"));
		assertEquals(false, f("comprobarRegistro", "PERCEPTOR", "IMPORTE", "G", 0, "Importe nulo"));
		assertEquals(1, lista.size());
		assertEquals("IMPORTE", lista.get(0).getPartida());
		assertEquals("Importe nulo", lista.get(0).getMensaje());
		assertFalse(lista.get(0).isAviso());

		// The warning form returns true even though the same check failed, and the entry it adds
		// is marked as a warning.
		assertEquals(true, f("comprobarRegistroWarning", "PERCEPTOR", "IMPORTE", "G", 0, "Importe nulo"));
		assertTrue(lista.get(1).isAviso());

		// The discriminant form checks only when the engine's discriminant equals the first
		// argument. Before setDiscriminante, nothing is added and the result is true.
		assertEquals(true, f("comprobarRegistroConDiscriminante", "0001", "PERCEPTOR", "IMPORTE", "G", 0, "Importe nulo"));
		assertEquals(2, lista.size());
		motor.setDiscriminante("0001");
		assertEquals(false, f("comprobarRegistroConDiscriminante", "0001", "PERCEPTOR", "IMPORTE", "G", 0, "Importe nulo"));
		assertEquals(3, lista.size());
	}

	@Test
	void validarContraFicheroAuxiliar() {
		// The value is looked up in column CODIGO of the model's auxiliary table PROVINCIAS.
		assertEquals(true, f("validarContraFicheroAuxiliar", "PROVINCIAS", "CODIGO", "41"));
		assertEquals(false, f("validarContraFicheroAuxiliar", "PROVINCIAS", "CODIGO", "53"));
	}

	@Test
	void funcionDesconocidaVaAlValidadorDelModelo(@TempDir Path temporal) throws Exception {
		// sin ClaseValidador: null y el error a la vista
		assertNull(f("ejercicioActual", 2026));
		assertTrue(errores.stream().anyMatch(m -> m.contains("ejercicioActual")), errores.toString());

		// The model is copied and a ClaseValidador line is appended to the copy's
		// Clases.properties; the leading newline keeps that entry on its own line. An engine built
		// from the copy then passes ejercicioActual to that class.
		for (File fichero : new File(MODELO).listFiles())
			Files.copy(fichero.toPath(), temporal.resolve(fichero.getName()));
		Files.writeString(temporal.resolve("Clases.properties"), "\nClaseValidador=com.selbezo.modelo.ValidadorModelo\n",
				java.nio.file.StandardOpenOption.APPEND);
		// The first engine is freed before it is replaced, and teardown frees the new one.
		motor.liberaMemoria();
		motor = crea(temporal.toString());
		assertEquals(true, f("ejercicioActual", 2026));
		assertEquals(false, f("ejercicioActual", 2025));
	}
}
