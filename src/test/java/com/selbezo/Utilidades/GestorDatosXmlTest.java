/*
 * Checks how auxiliary tables and options are loaded and queried, both through an engine built
 * from the test model and directly through GestorDatosXml and GestorDatosXmldeOpciones. The tests
 * cover general files versus separately kept specific files, filtered and keyed lookups, and
 * option paths whose values add up across files. Failing loads are expected to report through an
 * error listener registered with FactoriaMotor. Each test removes that listener in finally.
 */
package com.selbezo.Utilidades;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.selbezo.motorreglas.Motor.FactoriaMotor;
import com.selbezo.motorreglas.Motor.IEventosMensajes;
import com.selbezo.motorreglas.Motor.IMotor;

class GestorDatosXmlTest {

	private static final String MODELO = new File("src/test/resources/modelo").getAbsolutePath();

	private static IMotor crearMotor(String nombre) {
		IMotor motor = FactoriaMotor.crearMotor(MODELO, "jdbc:derby:memory:" + nombre + ";create=true");
		assertNotNull(motor);
		return motor;
	}

	private static ByteArrayInputStream xml(String texto) {
		return new ByteArrayInputStream(texto.getBytes(StandardCharsets.UTF_8));
	}

	/** Errores mostrados por el motor mientras dura la prueba. */
	private static List<String> capturarErrores() {
		// The listener stays registered until FactoriaMotor.removeEventosMensajes is called, so
		// every caller removes it in finally.
		List<String> errores = new ArrayList<String>();
		FactoriaMotor.addEventosMensajes(new IEventosMensajes() {
			public void mostrarError(String mensaje) { errores.add(mensaje); }
			public void mostrarAviso(String mensaje) { }
			public void mostrarInfoDebug(String mensaje) { }
		});
		return errores;
	}

	@Test
	void cargaFicherosAlCrearYDespues() {
		IMotor motor = crearMotor("auxCarga");
		// Al crear: Auxiliares.xml general, AuxiliaresEspecifico.xml aparte, Opciones.xml
		assertEquals(4, motor.getTablaFicherosAuxiliares("PROVINCIAS").size());
		assertEquals(2, motor.getTablaFicherosAuxiliares("PAISES", false).size());
		assertTrue(motor.getTablaFicherosAuxiliares("PAISES").isEmpty());
		assertEquals(List.of("PDF", "HTML"), motor.obtenerOpcion("Impresion/Formato"));

		// Despues: el especifico queda aparte de los generales; el especifico anterior sigue
		assertTrue(motor.setFicherosAuxiliaresEspecifico("AuxiliaresMas.xml"));
		assertEquals(List.of(List.of("EUR", "EURO")), motor.getTablaFicherosAuxiliares("MONEDAS", false));
		assertTrue(motor.getTablaFicherosAuxiliares("MONEDAS").isEmpty());
		assertEquals(2, motor.getTablaFicherosAuxiliares("PAISES", false).size());
		assertTrue(motor.setFicherosAuxiliares("AuxiliaresMas.xml"));
		assertEquals(List.of(List.of("EUR", "EURO")), motor.getTablaFicherosAuxiliares("MONEDAS"));

		List<String> errores = capturarErrores();
		try {
			// A missing file makes both loaders return false and report at least one error.
			assertFalse(motor.setFicherosAuxiliares("NoExiste.xml"));
			assertFalse(motor.setFicherosAuxiliaresEspecifico("NoExiste.xml"));
			assertFalse(errores.isEmpty());
		} finally {
			FactoriaMotor.removeEventosMensajes();
		}
	}

	@Test
	void consultasDeTablasRegistrosYOpciones() {
		IMotor motor = crearMotor("auxConsultas");
		assertEquals(List.of(List.of("28", "MADRID")), motor.getTablaFiltradaFicherosAuxiliares("PROVINCIAS", "CODIGO", "28"));
		// Lowercase table and column names still match SEVILLA in this call.
		assertEquals(List.of(List.of("41", "SEVILLA")), motor.getTablaFiltradaFicherosAuxiliares("provincias", "nombre", "SEVILLA", true));
		assertEquals(List.of(List.of("FR", "FRANCIA")), motor.getTablaFiltradaFicherosAuxiliares("PAISES", "CODIGO", "FR", false));
		assertTrue(motor.getTablaFiltradaFicherosAuxiliares("PROVINCIAS", "CODIGO", "99").isEmpty());
		assertEquals("2024", motor.getRegistroFicherosAuxiliares("PARAMETROS", "EJERCICIO"));
		assertEquals(List.of("1.0"), motor.obtenerOpcion("VERSION"));
		// A path that leads to child elements rather than values gives an empty list.
		assertTrue(motor.obtenerOpcion("Impresion").isEmpty());
	}

	@Test
	void ficherosAuxiliaresErroneosYEspecificosSeparados() {
		GestorDatosXml gestor = new GestorDatosXml();
		List<String> errores = capturarErrores();
		try {
			// Malformed XML, a wrong root element and a missing file all fail. Queries on the
			// still-empty manager give an empty table and a null record, and five messages are
			// collected in all.
			assertFalse(gestor.setInputStream(xml("<FicheroAuxiliar><Tabla>"), true));
			assertFalse(gestor.setInputStream(xml("<Opciones/>"), true));
			assertFalse(gestor.setFichero("NoExiste.xml"));
			assertTrue(gestor.getTabla("PAISES").isEmpty());
			assertNull(gestor.getRegistro("PARAMETROS", "EJERCICIO"));
			assertEquals(5, errores.size());
		} finally {
			FactoriaMotor.removeEventosMensajes();
		}
		// Por ruta; el especifico mas reciente responde por su tabla, los anteriores por las suyas
		assertTrue(gestor.setFichero(MODELO + "/Auxiliares.xml"));
		assertTrue(gestor.setFichero(MODELO + "/AuxiliaresEspecifico.xml", false));
		assertTrue(gestor.setInputStream(xml("<FicheroAuxiliar><Tabla nombre=\"PAISES\"><Registro>"
				+ "<Campo nombre=\"CODIGO\">PT</Campo></Registro></Tabla></FicheroAuxiliar>"), false));
		assertEquals(List.of(List.of("PT")), gestor.getTabla("PAISES", false));
		assertNull(gestor.getRegistro("PARAMETROS", "NOEXISTE"));
		assertEquals("190", gestor.getRegistro("PARAMETROS", "MODELO"));
		assertTrue(gestor.getTabla("PROVINCIAS", false).isEmpty());
	}

	@Test
	void opcionesAnidadasSumanFicheros() {
		GestorDatosXmldeOpciones gestor = new GestorDatosXmldeOpciones();
		// Option values add up across loaded files, and a root other than Opciones is accepted.
		// The path ignores case and leaves out the root element, and an intermediate node gives
		// nothing.
		assertTrue(gestor.setInputStream(xml("<Opciones><A><B><C>1</C></B><B><C>2</C></B></A></Opciones>")));
		assertTrue(gestor.setInputStream(xml("<Otras><A><B><C>3</C></B></A></Otras>")));
		assertEquals(List.of("1", "2", "3"), gestor.getOpcion("a/b/c"));
		assertTrue(gestor.getOpcion("A/B").isEmpty());
		assertTrue(gestor.getOpcion("Opciones/A/B/C").isEmpty());
		assertFalse(gestor.setInputStream(xml("<Opciones>")));
	}
}
