/*
 * Checks the engine version against the Version.properties resource, and checks how messages are
 * routed. FactoriaMotor holds the receiver and FuncionesUtiles sends errors, warnings and debug
 * text to it. Once it is removed, errors go to System.err instead. Teardown removes the receiver.
 */
package com.selbezo.motorreglas.Motor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.selbezo.Utilidades.ExceptionMotor;
import com.selbezo.Utilidades.FuncionesUtiles;

class VersionYMensajesTest {

	/**
	 * Each message is stored with a prefix for its kind: E: for errors, A: for warnings, D: for
	 * debug text.
	 */
	private final List<String> recibidos = new ArrayList<String>();

	private final IEventosMensajes receptor = new IEventosMensajes() {
		public void mostrarError(String mensaje) { recibidos.add("E:" + mensaje); }
		public void mostrarAviso(String mensaje) { recibidos.add("A:" + mensaje); }
		public void mostrarInfoDebug(String mensaje) { recibidos.add("D:" + mensaje); }
	};

	@AfterEach
	void quitaReceptor() {
		FactoriaMotor.removeEventosMensajes();
	}

	@Test
	void versionDelRecurso() throws Exception {
		Properties p = new Properties();
		try (InputStream is = getClass().getResourceAsStream("/com/selbezo/Motor/Version.properties")) {
			p.load(is);
		}
		assertNotNull(p.getProperty("Version"));
		assertEquals(p.getProperty("Version"), FactoriaMotor.getVersionMotor());
	}

	@Test
	void losErroresLleganAlReceptorHastaQuitarlo() {
		assertTrue(FactoriaMotor.addEventosMensajes(receptor));
		// A missing model gives a null engine and an error naming Clases.properties.
		assertNull(FactoriaMotor.crearMotor("no/existe/modelo", "jdbc:derby:memory:versionYMensajes;create=true"));
		assertTrue(recibidos.stream().anyMatch(m -> m.startsWith("E:") && m.contains("Clases.properties")), recibidos.toString());

		recibidos.clear();
		assertTrue(FactoriaMotor.removeEventosMensajes());
		// System.err is swapped for a buffer and restored in finally, so the capture never
		// outlives the call.
		PrintStream err = System.err;
		ByteArrayOutputStream capturado = new ByteArrayOutputStream();
		System.setErr(new PrintStream(capturado, true));
		try {
			FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor("sin receptor"));
		} finally {
			System.setErr(err);
		}
		assertTrue(recibidos.isEmpty());
		assertTrue(capturado.toString().contains("sin receptor"));
	}

	@Test
	void cadaTipoDeMensajeVaASuMetodo() {
		FactoriaMotor.addEventosMensajes(receptor);
		FuncionesUtiles fu = FuncionesUtiles.getFuncionesUtiles();
		// The extra argument is put in front as "tabla: ", and an exception other than
		// ExceptionMotor is shown with its class name.
		fu.muestraError(new ExceptionMotor("uno"), "tabla");
		fu.muestraError(new IllegalStateException("dos"));
		fu.muestraAviso(new ExceptionMotor("tres"));
		fu.muestraInfoDebug("cuatro");
		assertEquals(List.of("E:tabla: uno", "E:java.lang.IllegalStateException: dos", "A:tres", "D:cuatro"), recibidos);
	}
}
