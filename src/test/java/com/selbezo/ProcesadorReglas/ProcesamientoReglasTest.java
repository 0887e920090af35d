/*
 * Tests how the default rule processor runs the rules of the test model. Before each test, a fresh
 * engine is built from src/test/resources/modelo on its own in-memory Derby database, and the
 * static EJECUTADAS and OBSERVADO collections that ReglasModelo fills are cleared. Each test
 * changes or checks entries through the engine. It then compares the list of rule numbers that
 * ran, the resulting values and the errors the engine recorded. The engine is freed after each
 * test.
 */
package com.selbezo.ProcesadorReglas;

import static org.junit.jupiter.api.Assertions.*;

import com.selbezo.Configuracion.RegError;
import com.selbezo.ProcesadorReglas.GestionReglas.TipoValidacionReglas;
import com.selbezo.modelo.ReglasModelo;
import com.selbezo.motorreglas.Motor.FactoriaMotor;
import com.selbezo.motorreglas.Motor.IEventosMensajes;
import com.selbezo.motorreglas.Motor.IMotorGestionFicheros;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Ejecución de las reglas del modelo de pruebas (ReglasModelo) por el procesador por defecto.
 */
class ProcesamientoReglasTest {

	/**
	 * Static, so it keeps counting across the separate instance JUnit creates for each test
	 * method. Each engine therefore gets a new database name (reglas1, reglas2, …) and never
	 * reuses data left by an earlier test.
	 */
	private static int motores = 0;
	private IMotorGestionFicheros motor;

	@BeforeEach
	void creaMotor() {
		motor = (IMotorGestionFicheros) FactoriaMotor.crearMotor(new File("src/test/resources/modelo").getAbsolutePath(),
				"jdbc:derby:memory:reglas" + (++motores) + ";create=true");
		// ReglasModelo writes to static collections shared by every engine, so leftovers from a
		// previous test would break the list comparisons.
		ReglasModelo.EJECUTADAS.clear();
		ReglasModelo.OBSERVADO.clear();
	}

	@AfterEach
	void liberaMotor() {
		motor.liberaMemoria();
	}

	/**
	 * Adds a PERCEPTOR record and sets its IMPORTE. Rule 2 sums IMPORTE over all records, so calls
	 * with 600 and 500 give a TOTAL of 1100.
	 */
	private void perceptor(double importe) {
		motor.anniadirRegistro("PERCEPTOR");
		motor.establecerPartida("IMPORTE", importe);
	}

	private double total() {
		// TOTAL is read as text and parsed, so the assertions compare doubles (for example 1100.0)
		// whatever format the engine stores.
		return Double.parseDouble(motor.obtenerPartidaString("TOTAL"));
	}

	@Test
	void partidaModificadaEjecutaPorNumeroYDisparaLosDestinos() {
		perceptor(600);
		perceptor(500);
		// 600 + 500 = 1100. That is above 1000, so rule 3 sets COMPLEMENTARIA to true after TOTAL
		// changes.
		assertTrue(motor.partidaModificada("IMPORTE", null));
		// 1 y 2 por número (Reglas.xml declara la 2 antes); TOTAL cambia y dispara la 3
		assertEquals(Arrays.asList(1, 2, 3), ReglasModelo.EJECUTADAS);
		assertEquals(1100.0, total());
		assertEquals("true", motor.obtenerPartidaString("COMPLEMENTARIA"));
		assertTrue(motor.getListaErroresEnReglas().isEmpty());
	}

	@Test
	void reglaQueFallaCortaLaCadenaYDejaSuError() {
		// With -5, rule 1 calls the error function and fails. Rules 2 and 3 never run, TOTAL keeps
		// 0.0, and exactly one non-warning error remains, tied to rule 1 and IMPORTE.
		perceptor(-5);
		assertFalse(motor.partidaModificada("IMPORTE", null));
		assertEquals(Arrays.asList(1), ReglasModelo.EJECUTADAS);
		assertEquals(0.0, total());
		List<RegError> errores = motor.getListaErroresEnReglas();
		assertEquals(1, errores.size());
		assertEquals(1, errores.get(0).getIdRegla());
		assertEquals("IMPORTE", errores.get(0).getPartida());
		assertEquals("Importe negativo", errores.get(0).getMensaje());
		assertFalse(errores.get(0).isAviso());
	}

	@Test
	void dentroDeUnaReglaSeVeLaEjecucion() {
		// Read before any rule runs. Rule 3 later sees this same value as TOTAL's previous state,
		// while rule 2 moves the current state to 1.
		int estadoInicial = motor.obtenerEstadoPartida("TOTAL");
		perceptor(40);
		assertTrue(motor.partidaModificada("IMPORTE", null));
		// la regla 3 la disparó TOTAL, que la regla 2 cambió de 0 a 40 y de estado a 1
		assertEquals("TOTAL", ReglasModelo.OBSERVADO.get("partida"));
		assertEquals(0.0, Double.parseDouble(ReglasModelo.OBSERVADO.get("valorAnterior").toString()));
		assertEquals(estadoInicial, ReglasModelo.OBSERVADO.get("estadoAnterior"));
		assertEquals(Boolean.TRUE, ReglasModelo.OBSERVADO.get("ejecutando"));
		assertEquals(1, motor.obtenerEstadoPartida("TOTAL"));
		// Once the run is over, the engine still reports which entry triggered rule 1, but no
		// longer says that rules are executing.
		assertEquals("IMPORTE", motor.partidaQueHizoSaltarRegla(1));
		assertFalse(motor.getEjecutandoReglas());
	}

	@Test
	void ejecutaReglasDePartidaYChequear() {
		perceptor(100);
		assertTrue(motor.ejecutaReglasDePartida("IMPORTE"));
		assertEquals(100.0, total());
		ReglasModelo.EJECUTADAS.clear();
		// TOTAL ya no cambia: no se dispara la regla 3
		assertTrue(motor.chequear("IMPORTE"));
		assertEquals(Arrays.asList(1, 2), ReglasModelo.EJECUTADAS);

		// el chequeo normal no hace las comprobaciones contra los ficheros auxiliares
		motor.establecerPartida("PROVINCIA", "99");
		// With the single-argument form, 99 passes. With false as the second argument, rule 9's
		// lookup in PROVINCIAS counts: 99 is missing and fails with its message, while 28 is
		// present and passes.
		assertTrue(motor.chequear("PROVINCIA"));
		assertFalse(motor.chequear("PROVINCIA", false));
		assertEquals("Provincia desconocida", motor.getListaErroresEnReglas().get(0).getMensaje());
		motor.establecerPartida("PROVINCIA", "28");
		assertTrue(motor.chequear("PROVINCIA", false));
	}

	@Test
	void discriminanteYTiposDeBusquedaEligenLasReglas() {
		motor.anniadirRegistro("PERCEPTOR");
		// sin discriminante ni tipo: las V de todos los tipos y después las O
		assertTrue(motor.partidaModificada("CLAVE", null));
		// Without a discriminant or search type, only rule 8 (all types) and then rule 5 (letter
		// O) match CLAVE.
		assertEquals(Arrays.asList(8, 5), ReglasModelo.EJECUTADAS);

		ReglasModelo.EJECUTADAS.clear();
		motor.setDiscriminante("0001");
		motor.setTipoReglaBusqueda(1);
		assertTrue(motor.partidaModificada("CLAVE", null));
		// Discriminant 0001 adds rule 4 and search type 1 adds rule 6. These run ahead of 8 and 5.
		assertEquals(Arrays.asList(4, 6, 8, 5), ReglasModelo.EJECUTADAS);

		ReglasModelo.EJECUTADAS.clear();
		motor.setDiscriminante("0002");
		motor.setListaTipoReglasBusqueda(Arrays.asList(2, 1));
		assertTrue(motor.partidaModificada("CLAVE", null));
		// One pass per listed type, in list order: type 2 gives 7, 8, 5 and type 1 gives 6, 8, 5.
		// Afterwards the current search type is 1, the last in the list.
		assertEquals(Arrays.asList(7, 8, 5, 6, 8, 5), ReglasModelo.EJECUTADAS);
		assertEquals(1, motor.getTipoReglaBusqueda());

		// un tipo de validación distinto de TODAS sólo ejecuta las reglas de su letra
		ReglasModelo.EJECUTADAS.clear();
		((AbstractProcesadorReglas) motor.getProcesadorReglas()).setTipoValidacionReglas(TipoValidacionReglas.OTRAS);
		assertTrue(motor.partidaModificada("CLAVE", null));
		// OTRAS keeps only the letter-O rule, so rule 5 runs once for each of the two listed
		// types.
		assertEquals(Arrays.asList(5, 5), ReglasModelo.EJECUTADAS);
	}

	@Test
	void establecerDatosExportacionPartidaNoEjecutaReglas() {
		// Loading export data stores values without running any rule. EJECUTADAS stays empty and
		// TOTAL stays 0.0, even though the loaded amounts add up to 100.
		assertTrue(motor.establecerDatosExportacionPartida("NOMBRE", "EMPRESA SA", false));
		assertEquals("EMPRESA SA", motor.obtenerPartidaString("NOMBRE"));

		List<Map<String, Object>> registros = Arrays.asList(Map.of("NIFPERCEPTOR", "12345678Z", "IMPORTE", 70.0),
				Map.of("NIFPERCEPTOR", "X1234567L", "IMPORTE", 30.0));
		// Each map becomes one PERCEPTOR record. The value read back belongs to the last record
		// loaded.
		assertTrue(motor.establecerDatosExportacionPartida("PERCEPTOR", registros, true));
		assertEquals(2, motor.recordCount("PERCEPTOR"));
		assertEquals("X1234567L", motor.obtenerPartidaString("NIFPERCEPTOR"));
		assertEquals(0.0, total());
		assertTrue(ReglasModelo.EJECUTADAS.isEmpty());
	}

	@Test
	void codigoDeReglasPorReflexion(@TempDir Path modelo) throws Exception {
		// Copies the model to a temporary folder and appends a ClaseCodigoReglas entry naming the
		// reflection-based class. The engine is then rebuilt from that copy after freeing the one
		// from setup.
		for (File fichero : new File("src/test/resources/modelo").listFiles())
			Files.copy(fichero.toPath(), modelo.resolve(fichero.getName()));
		Files.writeString(modelo.resolve("Clases.properties"), "\nClaseCodigoReglas=com.selbezo.modelo.ReglasModeloReflexion\n",
				StandardOpenOption.APPEND);
		motor.liberaMemoria();
		motor = (IMotorGestionFicheros) FactoriaMotor.crearMotor(modelo.toString(), "jdbc:derby:memory:reflexion;create=true");
		List<String> errores = new ArrayList<String>();
		// Captures engine error messages. The listener is removed in finally so it does not leak
		// into other tests.
		FactoriaMotor.addEventosMensajes(new IEventosMensajes() {
			public void mostrarError(String mensaje) { errores.add(mensaje); }
			public void mostrarAviso(String mensaje) { }
			public void mostrarInfoDebug(String mensaje) { }
		});
		try {
			// regla1 returns false for -1, so the chain stops before regla2. TOTAL stays 0.0, and
			// this class reports no message.
			perceptor(-1);
			assertFalse(motor.partidaModificada("IMPORTE", null));
			assertEquals(0.0, total());
			assertTrue(errores.isEmpty(), errores.toString());
			// la regla 2 cambia TOTAL, que dispara la 3, que esta clase no tiene
			motor.establecerPartida("IMPORTE", 5);
			assertFalse(motor.partidaModificada("IMPORTE", null));
			assertEquals(5.0, total());
			assertTrue(errores.stream().anyMatch(m -> m.contains("regla3")), errores.toString());
		} finally {
			FactoriaMotor.removeEventosMensajes();
		}
	}
}
