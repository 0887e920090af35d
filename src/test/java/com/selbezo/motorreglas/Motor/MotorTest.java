/*
 * Checks record and field handling of an engine on the test model, each test on its own in-memory
 * Derby database: adding records in child tables, moving through parents with children following,
 * deleting and clearing, typed field values and states, and reading records and whole tables. The
 * model's tables form a chain in which adding a DETALLE creates one DECLARACION and one PERCEPTOR
 * above it. cargaDatos builds the fixture most tests share, and the record keys they assert follow
 * from its order of insertions.
 */
package com.selbezo.motorreglas.Motor;

import static org.junit.jupiter.api.Assertions.*;

import com.selbezo.Puente.PuenteOperacionesConDatos;
import com.selbezo.Puente.TablaMotorEntrada;
import com.selbezo.tipos.TipoDatosRegistro;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.Timeout;

/**
 * Registros, partidas y lectura de tablas de un motor sobre el modelo de pruebas.
 */
class MotorTest {

	/**
	 * Engine under test; losDatosQuedanEnLaBaseDeDatos replaces it so that teardown frees the
	 * replacement.
	 */
	IMotor motor;

	@BeforeEach
	void creaMotor(TestInfo info) {
		motor = FactoriaMotor.crearMotor(FactoriaMotorTest.MODELO, "jdbc:derby:memory:" + info.getTestMethod().get().getName() + ";create=true");
	}

	@AfterEach
	void liberaMotor() {
		// Removes the message receiver that partidaDesconocidaFallaConError registers; otherwise
		// it would stay registered for later tests.
		FactoriaMotor.removeEventosMensajes();
		if (motor != null) {
			motor.liberaMemoria();
		}
	}

	/**
	 * Dos perceptores con dos y un detalle.
	 */
	void cargaDatos() {
		// The first DETALLE creates its parents, so the first perceptor gets details 1 and 2 (a1,
		// a2); the PERCEPTOR added below becomes current, and the next DETALLE, key 3 (b1), falls
		// under it.
		motor.anniadirRegistro("DETALLE");
		motor.establecerPartida("CONCEPTO", "a1");
		motor.anniadirRegistro("DETALLE");
		motor.establecerPartida("CONCEPTO", "a2");
		motor.anniadirRegistro("PERCEPTOR");
		motor.establecerPartida("NIFPERCEPTOR", "B");
		motor.anniadirRegistro("DETALLE");
		motor.establecerPartida("CONCEPTO", "b1");
	}

	@Test
	void anniadirEnHijaCreaLosPadres() {
		long detalle = motor.anniadirRegistro("DETALLE");
		// A new key is positive; an unknown table gives -1 instead, as
		// partidaDesconocidaFallaConError checks.
		assertTrue(detalle > 0);
		assertEquals(1, motor.recordCount("DECLARACION"));
		assertEquals(1, motor.recordCount("PERCEPTOR"));
		assertEquals(motor.obtenerClaveActiva("PERCEPTOR"), motor.obtenerClaveSuperior("DETALLE"));
		assertEquals(detalle, motor.obtenerClaveActiva("DETALLE"));
	}

	@Test
	void navegaYLaHijaSigueAlPadre() {
		cargaDatos();
		assertEquals(2, motor.recordCount("PERCEPTOR"));
		long primero = motor.moveFirst("PERCEPTOR");
		// Moving the perceptor limits DETALLE's count and active values to that perceptor's
		// children.
		assertEquals(2, motor.recordCount("DETALLE"));
		assertEquals("a1", motor.obtenerPartidaString("CONCEPTO"));
		assertTrue(motor.hasNext("PERCEPTOR"));
		long segundo = motor.moveNext("PERCEPTOR");
		assertNotEquals(primero, segundo);
		assertFalse(motor.hasNext("PERCEPTOR"));
		assertEquals(1, motor.recordCount("DETALLE"));
		assertEquals("b1", motor.obtenerPartidaString("CONCEPTO"));
		// El único detalle del segundo perceptor, de clave 3, es el primero y el último
		PuenteOperacionesConDatos puente = (PuenteOperacionesConDatos) motor.getPuente();
		// With a single record, bof and eof are both true.
		assertTrue(puente.bof("DETALLE", 0, 0) && puente.eof("DETALLE", 0, 0));
		assertEquals(segundo, motor.obtenerClaveSuperior("DETALLE"));
		assertEquals(primero, motor.movePrevious("PERCEPTOR"));
		assertEquals(segundo, motor.moveLast("PERCEPTOR"));
		// move with 1 lands on the first perceptor here, and getPosicion and obtenerIdUnicoTabla
		// both report its key.
		assertEquals(primero, motor.move("PERCEPTOR", 1));
		assertEquals(primero, motor.getPosicion("PERCEPTOR"));
		assertEquals(primero, motor.obtenerIdUnicoTabla("PERCEPTOR"));
		// Under the first perceptor again, the last detail is a2.
		motor.moveLast("DETALLE");
		assertEquals("a2", motor.obtenerPartidaString("CONCEPTO"));
	}

	@Test
	void borraRegistros() {
		cargaDatos();
		// Adds detail 4 under the second perceptor, which is still current.
		motor.anniadirRegistro("DETALLE");
		// Bajo el segundo perceptor, los detalles 3 y 4: se borra el que no es el actual
		motor.moveFirst("DETALLE");
		// Deleting by key works on a record that is not active; a missing key returns false.
		assertTrue(motor.borrarRegistro("DETALLE", 4));
		assertFalse(motor.borrarRegistro("DETALLE", 99));
		assertEquals(1, motor.recordCount("DETALLE"));
		assertEquals(3, motor.moveFirst("DETALLE"));
		motor.moveFirst("PERCEPTOR");
		// Deleting the active detail of the first perceptor returns the key of the detail that
		// becomes active, the only one left.
		long restante = motor.borrarRegistro("DETALLE");
		assertEquals(1, motor.recordCount("DETALLE"));
		assertEquals(restante, motor.obtenerClaveActiva("DETALLE"));
		assertTrue(motor.borrarRegistro("DETALLE", restante));
		assertEquals(0, motor.recordCount("DETALLE"));
		// Borrar el perceptor borra también sus detalles
		long segundo = motor.moveLast("PERCEPTOR");
		// Deleting the perceptor by key also removes its detail.
		assertTrue(motor.borrarRegistro("PERCEPTOR", segundo));
		assertEquals(1, motor.recordCount("PERCEPTOR"));
		motor.anniadirRegistro("DETALLE");
		// borrarRegistros empties DETALLE under the current perceptor.
		assertTrue(motor.borrarRegistros("DETALLE"));
		assertEquals(0, motor.recordCount("DETALLE"));
	}

	@Test
	void borraTodosLosRegistrosDeLaTablaBajoCadaPadre() {
		cargaDatos();
		// A third perceptor is added, key 3, so after the first is deleted the keys 2 and 3
		// remain.
		motor.anniadirRegistro("PERCEPTOR");
		motor.moveFirst("PERCEPTOR");
		// El perceptor de clave 2 queda en la primera posición
		assertEquals(2, motor.borrarRegistro("PERCEPTOR"));
		// Removes the details under every perceptor, not only the current one, as the checks on
		// both remaining perceptors show, and leaves the active perceptor unchanged.
		assertTrue(motor.borrarTodosLosRegistrosDeTabla("DETALLE"));
		assertEquals(2, motor.obtenerClaveActiva("PERCEPTOR"));
		motor.moveFirst("PERCEPTOR");
		assertEquals(0, motor.recordCount("DETALLE"));
		motor.moveNext("PERCEPTOR");
		assertEquals(0, motor.recordCount("DETALLE"));
	}

	@Test
	void limpiarTodosLosDatosBorraLaRaizYSuDescendencia() {
		cargaDatos();
		((PuenteOperacionesConDatos) motor.getPuente()).limpiarTodosLosDatos();
		// Clearing removes the root record and everything under it.
		assertEquals(0, motor.recordCount("DECLARACION"));
		assertEquals(0, motor.recordCount("PERCEPTOR"));
	}

	@Test
	@Timeout(10)
	void limpiarRegistroVuelveAlValorYEstadoIniciales() {
		// El segundo perceptor, con su detalle de clave 3
		cargaDatos();
		// Clearing the second perceptor also empties the CONCEPTO of its detail.
		assertTrue(motor.limpiarRegistro("PERCEPTOR"));
		assertEquals("", motor.obtenerPartidaString("NIFPERCEPTOR"));
		assertEquals("", motor.obtenerPartidaString("CONCEPTO"));
		motor.anniadirRegistro("PERCEPTOR");
		motor.establecerPartida("CLAVE", "B");
		// CLAVE is given a value and disabled so the next clear can be seen to restore both its
		// default A and the enabled state.
		motor.establecerEstado("CLAVE", false);
		assertTrue(motor.limpiarRegistro("PERCEPTOR"));
		assertEquals("A", motor.obtenerPartidaString("CLAVE"));
		assertEquals(IMotor.HABILITADO, motor.obtenerEstadoPartida("CLAVE"));
	}

	@Test
	void establecePartidasSegunSuTipo() {
		motor.anniadirRegistro("PERCEPTOR");
		// Decimal fields round to two places, halves going up: 10.005 gives 10.01 and 2.345 gives
		// 2.35.
		assertTrue(motor.establecerPartida("IMPORTE", "10.005"));
		assertEquals("10.01", motor.obtenerPartidaString("IMPORTE"));
		assertTrue(motor.establecerPartida("RETENCION", "2.345"));
		assertEquals("2.35", motor.obtenerPartidaString("RETENCION"));
		// EJERCICIO drops the fraction, so 2025.9 gives 2025.
		assertTrue(motor.establecerPartida("EJERCICIO", "2025.9"));
		assertEquals("2025", motor.obtenerPartidaString("EJERCICIO"));
		assertTrue(motor.establecerPartida("COMPLEMENTARIA", Boolean.TRUE));
		assertEquals("true", motor.obtenerPartidaString("COMPLEMENTARIA"));
		// REFERENCIA starts as "0" and keeps the leading zeros of "0042".
		assertEquals("0", motor.obtenerPartidaString("REFERENCIA"));
		assertTrue(motor.establecerPartida("REFERENCIA", "0042"));
		assertEquals("0042", motor.obtenerPartidaString("REFERENCIA"));
	}

	@Test
	void estadosConElInicialSiNoSeHaEstablecido() {
		motor.anniadirRegistro("PERCEPTOR");
		// TOTAL was never set and reports its initial state, 254.
		assertEquals(254, motor.obtenerEstadoPartida("TOTAL"));
		assertTrue(motor.establecerEstado("TOTAL", IMotor.INVISIBLE));
		assertEquals(IMotor.INVISIBLE, motor.obtenerEstadoPartida("TOTAL"));
		// Passing false gives the DESHABILITADO state.
		assertTrue(motor.establecerEstado("IMPORTE", false));
		assertEquals(IMotor.DESHABILITADO, motor.obtenerEstadoPartida("IMPORTE"));
	}

	@Test
	void caracteristicasDeLasPartidas() throws Exception {
		// A lower-case name is accepted.
		assertEquals("BIGDECIMAL", motor.obtenerTipoPartida("retencion"));
		assertEquals("A", motor.obtenerValorPorDefectoPartida("CLAVE"));
		// The initial value, 2026, is a separate setting from the default value.
		assertEquals(Integer.valueOf(2026), motor.obtenerValorInicialPartida("EJERCICIO"));
		assertEquals(2, motor.obtenerCaracteristicasPartida("IMPORTE").getNumDecimales());
		assertEquals("PERCEPTOR", motor.obtenerCaracteristicasPartida("IMPORTE").getIdTabla());
	}

	@Test
	void partidaDesconocidaFallaConError() {
		FactoriaMotorTest.Mensajes mensajes = new FactoriaMotorTest.Mensajes();
		FactoriaMotor.addEventosMensajes(mensajes);
		motor.anniadirRegistro("PERCEPTOR");
		// Each call with an unknown field or table fails with null, false or -1 and sends an error
		// to the receiver.
		assertNull(motor.obtenerTipoPartida("NOEXISTE"));
		assertNull(motor.obtenerPartidaString("NOEXISTE"));
		assertFalse(motor.getPuente().establecerPartida("NOEXISTE", "1"));
		assertFalse(motor.establecerPartida("NOEXISTE", "1"));
		assertFalse(motor.establecerPartida("NOEXISTE", "1", "0"));
		assertFalse(motor.establecerEstado("NOEXISTE", IMotor.DESHABILITADO));
		assertEquals(-1, motor.anniadirRegistro("NOEXISTE"));
		assertFalse(motor.addPartidaModificadaListener(null, "NOEXISTE"));
		assertFalse(mensajes.errores.isEmpty());
	}

	@Test
	void leeElRegistroActivo() {
		motor.anniadirRegistro("PERCEPTOR");
		// A new record with no values set counts as empty.
		assertTrue(motor.estaVacioRegistroDatosTabla("PERCEPTOR"));
		motor.establecerPartida("NIFPERCEPTOR", "X");
		assertFalse(motor.estaVacioRegistroDatosTabla("PERCEPTOR"));
		Map<String, TablaMotorEntrada> registro = motor.obtenerRegistroDatosTabla("PERCEPTOR");
		assertEquals("X", registro.get("NIFPERCEPTOR").getValor());
		assertEquals(255, registro.get("NIFPERCEPTOR").getEstado());
		// The map and list forms of the active record hold the same number of fields.
		assertEquals(registro.size(), motor.obtenerRegistroDatosTablaArrayList("PERCEPTOR").size());
		List<TipoDatosRegistro> campos = motor.obtenerRegistroTabla("PERCEPTOR");
		TipoDatosRegistro importe = campos.stream().filter(c -> c.getNombre().equals("IMPORTE")).findFirst().get();
		// obtenerRegistroTabla reports type names such as DOBLE and ENTERO, and includes the ID
		// field.
		assertEquals("DOBLE", importe.getTipoDato());
		TipoDatosRegistro id = campos.stream().filter(c -> c.getNombre().equals("ID")).findFirst().get();
		assertEquals("ENTERO", id.getTipoDato());
	}

	@Test
	void leeUnRegistroPorSuClaveSinMoverse() {
		motor.anniadirRegistro("PERCEPTOR");
		motor.establecerPartida("NIFPERCEPTOR", "P1");
		long segundo = motor.anniadirRegistro("PERCEPTOR");
		long tercero = motor.anniadirRegistro("PERCEPTOR");
		motor.establecerPartida("NIFPERCEPTOR", "P3");
		assertTrue(motor.borrarRegistro("PERCEPTOR", segundo));
		long primero = motor.moveFirst("PERCEPTOR");
		// Reads the third perceptor by key while the cursor stays on the first; the deleted key
		// gives null.
		List<TipoDatosRegistro> registro = motor.obtenerRegistroTabla("PERCEPTOR", tercero);
		assertTrue(registro.stream().anyMatch(c -> c.getNombre().equals("NIFPERCEPTOR") && "P3".equals(c.getValor())));
		assertNull(motor.obtenerRegistroTabla("PERCEPTOR", segundo));
		assertEquals(primero, motor.obtenerClaveActiva("PERCEPTOR"));
	}

	@Test
	void obtenerTablaDaCadaRegistroBajoElPadreUnaVez() {
		cargaDatos();
		motor.moveLast("PERCEPTOR");
		// Only the details under the current parent are returned: one, b1, under the second
		// perceptor.
		List<List<TipoDatosRegistro>> tabla = motor.obtenerTabla("DETALLE");
		assertEquals(1, tabla.size());
		assertTrue(tabla.get(0).stream().anyMatch(c -> c.getNombre().equals("CONCEPTO") && "b1".equals(c.getValor())));
		motor.moveFirst("PERCEPTOR");
		List<Map<String, TablaMotorEntrada>> tablaEx = motor.obtenerTablaEx("DETALLE");
		// Under the first perceptor the rows come in insertion order.
		assertEquals(2, tablaEx.size());
		assertEquals("a1", tablaEx.get(0).get("CONCEPTO").getValor());
		assertEquals("a2", tablaEx.get(1).get("CONCEPTO").getValor());
		// The bridge's own obtenerTabla gives the same two rows.
		assertEquals(2, ((PuenteOperacionesConDatos) motor.getPuente()).obtenerTabla("DETALLE", "", false).size());
	}

	@Test
	void losDatosQuedanEnLaBaseDeDatos() {
		// The per-test engine is freed because this test uses a shared URL.
		motor.liberaMemoria();
		String url = "jdbc:derby:memory:persistente;create=true";
		IMotor primero = FactoriaMotor.crearMotor(FactoriaMotorTest.MODELO, url);
		primero.anniadirRegistro("PERCEPTOR");
		primero.establecerPartida("NIFPERCEPTOR", "GUARDADO");
		// After the first engine closes its connection, a new engine on the same URL still reads
		// the value.
		assertTrue(primero.cerrarConexionOrigenDatos());
		motor = FactoriaMotor.crearMotor(FactoriaMotorTest.MODELO, url);
		motor.moveFirst("PERCEPTOR");
		assertEquals("GUARDADO", motor.obtenerPartidaString("NIFPERCEPTOR"));
	}
}
