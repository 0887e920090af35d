/*
 * Drives XML imports into a rule engine built from the test model and checks what ends up in the
 * engine and in the error lists. Before each test a fresh engine is created on an in-memory Derby
 * database named after the test method, along with a GestorFicheros bound to the shared
 * translation file and a listener that gathers engine error messages into errores. Teardown
 * removes that listener and frees the engine. ReglasValidacion instances come from FactoriaMotor,
 * which receives the file manager, the engine and a list of tables to read ahead. Some tests skip
 * the importer and run XMLReaderSAX directly with a recording listener, to see the order in which
 * table and field events arrive.
 */
package com.selbezo.GestionFicheros.Importacion;

import static org.junit.jupiter.api.Assertions.*;

import com.selbezo.Configuracion.RegError;
import com.selbezo.GestionFicheros.GestorFicheros;
import com.selbezo.GestionFicheros.GestorTraducciones.XML.GestorTraduccionesXML;
import com.selbezo.GestionFicheros.Importacion.XML.ISaxEventsListener;
import com.selbezo.GestionFicheros.Importacion.XML.ReglasValidacion;
import com.selbezo.GestionFicheros.Importacion.XML.XMLReaderSAX;
import com.selbezo.motorreglas.Motor.FactoriaMotor;
import com.selbezo.motorreglas.Motor.IEventosMensajes;
import com.selbezo.motorreglas.Motor.IMotor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXException;

/**
 * Importación de un fichero XML en un motor del modelo de pruebas, bajo validación.
 */
class ReglasValidacionTest {

	/**
	 * Paths are resolved against the working directory, so the tests expect to run from the
	 * project root. DATOS is the seven-record sample file that several tests read.
	 */
	static final String TRADUCCION = new File("src/test/resources/importacion/traduccion.xml").getAbsolutePath();
	static final String DATOS = new File("src/test/resources/importacion/datos.xml").getAbsolutePath();

	/** Errores que muestra el motor */
	List<String> errores = new ArrayList<String>();
	/**
	 * Rebuilt before each test, so no loaded data carries over between tests. Within a single
	 * test, repeated imports add to this same engine.
	 */
	IMotor motor;
	GestorFicheros gf;

	/**
	 * JUnit creates and deletes this directory for each test, and escribe puts the generated XML
	 * files in it.
	 */
	@TempDir
	Path temporal;

	/**
	 * The listener is registered before crearMotor, so messages raised while the engine is built
	 * are collected too. The database name appends the test method name, which gives each test its
	 * own in-memory database.
	 */
	@BeforeEach
	void creaMotor(TestInfo info) {
		FactoriaMotor.addEventosMensajes(new IEventosMensajes() {
			public void mostrarError(String mensaje) { errores.add(mensaje); }
			public void mostrarAviso(String mensaje) { }
			public void mostrarInfoDebug(String mensaje) { }
		});
		motor = FactoriaMotor.crearMotor(new File("src/test/resources/modelo").getAbsolutePath(),
				"jdbc:derby:memory:importacion" + info.getTestMethod().get().getName() + ";create=true");
		gf = new GestorFicheros(TRADUCCION);
	}

	/**
	 * Removing the listener stops later tests from writing into this instance's list. The null
	 * check lets teardown run when no engine was assigned.
	 */
	@AfterEach
	void liberaMotor() {
		FactoriaMotor.removeEventosMensajes();
		if (motor != null) motor.liberaMemoria();
	}

	/**
	 * Reads gf and motor at call time, so reassigning gf first, as the last test does, changes
	 * what the next importer uses. With no arguments the read-ahead list is empty.
	 */
	ReglasValidacion importacion(String... tablasPrelectura) {
		return (ReglasValidacion) FactoriaMotor.getInstancia(ReglasValidacion.class, new Object[] { gf, motor, Arrays.asList(tablasPrelectura) });
	}

	/**
	 * Writes the text into the temporary directory and returns the full path, ready to be passed
	 * as a file name.
	 */
	String escribe(String nombre, String contenido) throws Exception {
		return Files.writeString(temporal.resolve(nombre), contenido).toString();
	}

	@Test
	void cargaElFicheroEnElMotor() {
		ReglasValidacion rv = importacion();
		assertTrue(rv.reglasDeValidacion(DATOS));

		// REFERENCIA is 202601 even though EJERCICIO ends as 2024. The reference is built while
		// EJERCICIO still holds 2026, before Resumen sets it; reading Resumen ahead gives 202401
		// instead.
		assertEquals("12345678Z", motor.obtenerPartidaString("NIF"));
		assertEquals("ANA PEREZ", motor.obtenerPartidaString("NOMBRE"));
		assertEquals("202601", motor.obtenerPartidaString("REFERENCIA"));
		assertEquals("2024", motor.obtenerPartidaString("EJERCICIO"));
		// The value read into EJERCICIO is also kept in the translator's variables map.
		assertEquals("2024", ((GestorTraduccionesXML) gf.getGestorTraducciones()).getVariables().get("EJERCICIO"));
		// There are two PERCEPTOR records. After moveFirst, the partidas read below belong to the
		// first one, and DETALLE counts only the details under it.
		assertEquals(2, motor.recordCount("PERCEPTOR"));
		motor.moveFirst("PERCEPTOR");
		assertEquals("A1", motor.obtenerPartidaString("NIFPERCEPTOR"));
		assertEquals("A", motor.obtenerPartidaString("CLAVE"));
		assertEquals(100.0, Double.parseDouble(motor.obtenerPartidaString("IMPORTE")));
		assertEquals(1, motor.recordCount("DETALLE"));
		// CONCEPTO shows the same effect as REFERENCIA: its translated text took 2026, the
		// EJERCICIO value before Resumen was read.
		assertEquals("dos : 2026", motor.obtenerPartidaString("CONCEPTO"));
		// Read counts are keyed by upper-case table name. IMPORTES is counted on its own even
		// though its data lands in PERCEPTOR records.
		assertEquals(Integer.valueOf(2), gf.getRegistrosLeidos().get("PERCEPTOR"));
		assertEquals(Integer.valueOf(2), gf.getRegistrosLeidos().get("IMPORTES"));

		// The single error is the negative-amount rule. Its line, 15, is where the second Importes
		// record closes, which matches the line reported at that record's endOfTable in the next
		// test.
		List<RegError> lista = rv.getListaErrores();
		assertEquals(1, lista.size());
		assertEquals("Importe negativo", lista.get(0).getMensaje());
		assertEquals("15", lista.get(0).getLinea());
		assertTrue(rv.getListaWarning().isEmpty());
		assertTrue(errores.isEmpty(), errores.toString());
	}

	@Test
	void cuentaLosRegistrosSinCargarlos() throws Exception {
		ReglasValidacion rv = importacion();
		// Counting goes through the seven records listed below and stores the total as the
		// manager's step count. It loads nothing, so the engine and the read counts stay empty.
		assertEquals(7, rv.getNumRegistros(DATOS));
		assertEquals(7, gf.getTotalPasos());
		assertEquals(0, motor.recordCount("PERCEPTOR"));
		assertTrue(gf.getRegistrosLeidos().isEmpty());
		assertEquals("", rv.getLineaFichero());
		assertTrue(errores.isEmpty(), errores.toString());

		// Línea de cada registro mientras se lee
		List<String> lineas = new ArrayList<String>();
		GestorTraduccionesXML gestor = (GestorTraduccionesXML) gf.getGestorTraducciones();
		// A one-element array lets the anonymous listener reach the reader created in the same
		// statement, because a local variable captured by it must be effectively final.
		XMLReaderSAX[] lector = new XMLReaderSAX[1];
		lector[0] = new XMLReaderSAX(new Anotador() {
			public boolean endOfTable(String tabla) { lineas.add(tabla + ":" + lector[0].getLineaFichero()); return true; }
		}, gestor, motor.getArbolDatos(), DATOS);
		// The reader acts as the SAX handler itself and supplies the input stream for its file.
		SAXParserFactory.newInstance().newSAXParser().parse(lector[0].getInputStream(), lector[0]);
		// Each entry pairs a table with the line the reader reports while endOfTable runs for it:
		// one Declaracion, two Perceptor, two Importes, one Detalle and one Resumen.
		assertEquals(Arrays.asList("Declaracion:3", "Perceptor:7", "Importes:10", "Detalle:11", "Perceptor:13", "Importes:15", "Resumen:18"), lineas);
	}

	@Test
	void prelecturaYTablasConPosibilidadDeAgregar() {
		// Read-ahead names are checked when the importer is built. The unknown name produces an
		// error that names it in upper case; the known Resumen produces none.
		ReglasValidacion rv = importacion("Resumen", "NoExiste");
		assertTrue(errores.stream().anyMatch(e -> e.contains("NOEXISTE")), errores.toString());
		assertFalse(errores.stream().anyMatch(e -> e.contains("RESUMEN")), errores.toString());
		assertTrue(rv.reglasDeValidacion(DATOS));
		// Resumen se ha leído antes que la declaración: su ejercicio ya está en la referencia
		assertEquals("202401", motor.obtenerPartidaString("REFERENCIA"));

		// Los perceptores con el mismo NIF se agregan a los que ya hay
		assertTrue(rv.establecerCamposDeTablaConPosibilidadDeAgregar("PERCEPTOR", Arrays.asList("NifPerceptor")));
		// This second import of the same file still leaves two PERCEPTOR records. Each incoming
		// perceptor whose NifPerceptor matches an existing one is merged into it, so the first
		// perceptor now holds its detail from both imports, 1 + 1 = 2.
		assertTrue(rv.reglasDeValidacion(DATOS));
		assertEquals(2, motor.recordCount("PERCEPTOR"));
		motor.moveFirst("PERCEPTOR");
		assertEquals(2, motor.recordCount("DETALLE"));

		// With the merge keys removed, the third import appends both perceptors again, 2 + 2 = 4,
		// which shows that imports add to the engine rather than replace its data.
		assertTrue(rv.borrarCamposDeTablaConPosibilidadDeAgregar());
		assertTrue(rv.reglasDeValidacion(DATOS));
		assertEquals(4, motor.recordCount("PERCEPTOR"));
	}

	@Test
	void paraAlSuperarElMaximoDeErroresYNoLeeXmlMalFormado() throws Exception {
		ReglasValidacion rv = importacion();
		// With a maximum of zero, the first error already exceeds the limit: the import returns
		// false, sets the overflow flag and stops reading.
		rv.setNumeroMaximoErrores(0);
		assertFalse(rv.reglasDeValidacion(DATOS));
		assertTrue(rv.getSuperoNumeroMaximoErrores());
		assertEquals(1, rv.getListaErrores().size());
		// Resumen, después del error, no se ha leído
		assertEquals("2026", motor.obtenerPartidaString("EJERCICIO"));
		// Otra lectura con el mismo objeto empieza sin errores
		assertTrue(rv.reglasDeValidacion(escribe("bien.xml", "<Modelo><Resumen><Ejercicio>2024</Ejercicio></Resumen></Modelo>")));
		assertFalse(rv.getSuperoNumeroMaximoErrores());
		assertTrue(rv.getListaErrores().isEmpty());
		assertEquals("2024", motor.obtenerPartidaString("EJERCICIO"));

		rv = importacion();
		errores.clear();
		// Nif is never closed, so parsing fails. The import returns false without counting it as
		// an overflow, and the listener receives exactly one message, which is not a
		// ClassCastException report.
		assertFalse(rv.reglasDeValidacion(escribe("mal.xml", "<Modelo><Declaracion><Nif>1</Declaracion></Modelo>")));
		assertFalse(rv.getSuperoNumeroMaximoErrores());
		assertEquals(1, errores.size(), errores.toString());
		assertFalse(errores.get(0).contains("ClassCastException"), errores.get(0));

		// The DOCTYPE names a DTD that does not exist and declares an external entity pointing at
		// secreto.txt. The import succeeds with and without Declaracion read ahead, yet NIF stays
		// empty, so the text of that file never reaches the engine.
		escribe("secreto.txt", "SECRETO");
		String conEntidad = escribe("entidad.xml", "<?xml version=\"1.0\"?>\n<!DOCTYPE Modelo SYSTEM \"no.dtd\" [<!ENTITY ext SYSTEM \"secreto.txt\">]>\n"
				+ "<Modelo><Declaracion><Nif>&ext;</Nif></Declaracion></Modelo>");
		assertTrue(importacion().reglasDeValidacion(conEntidad));
		assertTrue(importacion("Declaracion").reglasDeValidacion(conEntidad));
		assertEquals("", motor.obtenerPartidaString("NIF"));
	}

	@Test
	void lectorEntregaCadaRegistroUnaVezYPara() throws Exception {
		// The file places elements outside any record: a Nif directly under Modelo, a Referencia
		// after the nested Perceptor, and a Grupo wrapped around Nombre.
		String fichero = escribe("orden.xml", "<Modelo><Nif>fuera</Nif><Declaracion><Nif>1</Nif><Grupo><Nombre>n</Nombre></Grupo>"
				+ "<Perceptor><NifPerceptor>A</NifPerceptor></Perceptor><Referencia>tarde</Referencia></Declaracion>"
				+ "<Resumen><Ejercicio>2</Ejercicio></Resumen></Modelo>");
		GestorTraduccionesXML gestor = new GestorTraduccionesXML(motor);
		assertTrue(gestor.cargarEstructura(TRADUCCION));
		// In the expected events, the stray Nif and the late Referencia are not delivered. Nombre
		// inside Grupo is reported as a Declaracion field, and the nested Perceptor comes as its
		// own table after Declaracion closes.
		String declaracion = "+Declaracion Nif=1 Nombre=n -Declaracion +Perceptor NifPerceptor=A -Perceptor ";
		String resumen = "+Resumen Ejercicio=2 -Resumen ";

		assertEquals(declaracion + resumen + "fin", lee(gestor, fichero, null, ""));
		// With a read-ahead map naming RESUMEN, Resumen's events come first and Declaracion's
		// follow; each record is still delivered only once.
		assertEquals(resumen + declaracion + "fin", lee(gestor, fichero, Map.of("RESUMEN", "RESUMEN"), ""));
		// Returning false from endOfTable at Perceptor stops the parse, so Resumen and the final
		// fin never appear.
		assertEquals("+Declaracion Nif=1 Nombre=n -Declaracion +Perceptor NifPerceptor=A -Perceptor ", lee(gestor, fichero, null, "Perceptor"));
	}

	/**
	 * Lee el fichero con un listener que anota sus eventos y responde false al final de la tabla indicada.
	 */
	String lee(GestorTraduccionesXML gestor, String fichero, Map<String, String> prelectura, String tablaQuePara) throws Exception {
		StringBuilder eventos = new StringBuilder();
		XMLReaderSAX lector = new XMLReaderSAX(new Anotador() {
			public boolean addTable(String tabla) { eventos.append("+" + tabla + " "); return true; }
			public boolean checkField(String campo, Object valor) { eventos.append(campo + "=" + valor + " "); return true; }
			public boolean endOfTable(String tabla) { eventos.append("-" + tabla + " "); return !tabla.equals(tablaQuePara); }
			public boolean endOfFile() { eventos.append("fin"); return true; }
		}, gestor, motor.getArbolDatos(), fichero, prelectura);
		// Stopping is signalled by a SAXException whose message is LITERAL_STOP_PARSING, and any
		// other SAXException fails the assertion. An empty tablaQuePara matches no table, so the
		// parse runs to the end.
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(lector.getInputStream(), lector);
		} catch (SAXException e) {
			assertEquals(ReglasValidacion.LITERAL_STOP_PARSING, e.getMessage());
		}
		return eventos.toString();
	}

	@Test
	void traduccionYCasosLimiteDeLaImportacion() throws Exception {
		GestorTraduccionesXML gestor = new GestorTraduccionesXML(motor);
		assertTrue(gestor.cargarEstructura(TRADUCCION));
		// Auxiliary tables are looked up by a lower-case name and map to the table that holds
		// their data, here Importes to PERCEPTOR. They are not ordinary table entries.
		assertEquals("PERCEPTOR", gestor.getTablaAuxiliarEntry("importes"));
		assertNull(gestor.getTablaEntry("Importes"));
		// The lower-case ${ejercicio} becomes 2026, while the unknown ${NADA} and the unclosed
		// ${EJERCICIO are left as written.
		assertEquals("a2026-${NADA}-${EJERCICIO", gestor.traduceCadena("a${ejercicio}-${NADA}-${EJERCICIO"));

		// Sin fichero de traducción no hay importación
		gf = new GestorFicheros(temporal.resolve("no-existe.xml").toString());
		// A missing translation file makes the import fail, with an error message that names
		// GestorTraducciones.
		assertFalse(importacion().reglasDeValidacion(DATOS));
		assertTrue(errores.stream().anyMatch(e -> e.contains("GestorTraducciones")), errores.toString());

		// Contar y después importar; una tabla auxiliar sin registro actual lo añade; el máximo de
		// errores no se supera al alcanzarlo
		gf = new GestorFicheros(TRADUCCION);
		ReglasValidacion rv = importacion();
		// A data file that does not exist makes reglasDeValidacion return false.
		assertFalse(rv.reglasDeValidacion(temporal.resolve("no-existe.xml").toString()));
		// The file holds two Importes records; the first has an element the translation does not
		// know and a negative amount.
		assertEquals(2, rv.getNumRegistros(escribe("auxiliar.xml", "<Modelo><Importes><Nada>1</Nada><Importe>-7</Importe></Importes><Importes><Importe>8</Importe></Importes></Modelo>")));
		// With a maximum of one, the single negative-amount error reaches the limit without
		// exceeding it, so the import still returns true.
		rv.setNumeroMaximoErrores(1);
		assertTrue(rv.reglasDeValidacion(temporal.resolve("auxiliar.xml").toString()));
		assertFalse(rv.getSuperoNumeroMaximoErrores());
		// La partida desconocida se anota y el resto del registro se carga
		assertTrue(errores.stream().anyMatch(e -> e.contains("NOEXISTE")), errores.toString());
		assertEquals(1, rv.getListaErrores().size());
		// No PERCEPTOR record existed, so the first Importes adds one and the second writes into
		// that same record. The result is one record whose IMPORTE is 8, the last value written.
		assertEquals(1, motor.recordCount("PERCEPTOR"));
		assertEquals(8.0, Double.parseDouble(motor.obtenerPartidaString("IMPORTE")));
	}

	/**
	 * Listener que no hace nada.
	 */
	static class Anotador implements ISaxEventsListener {
		/**
		 * Every callback answers true so reading continues, which lets tests subclass it and
		 * override only the events they record.
		 */
		public boolean addTable(String tabla) { return true; }
		public boolean checkField(String campo, Object valor) { return true; }
		public boolean endOfTable(String tabla) { return true; }
		public boolean endOfFile() { return true; }
	}
}
