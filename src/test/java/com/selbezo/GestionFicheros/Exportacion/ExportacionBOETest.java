/*
 * Builds a small model in an in-memory Derby database and checks what ExportacionBOE writes: line
 * content and order, auxiliary files, volume splitting, stamping, line endings, cancellation, the
 * private log and progress counts. Each test starts from the same record tree built in creaMotor
 * and releases the motor afterwards. Expected files are compared as ISO-8859-1 text.
 * ExportacionVigilada records every temporary file, so tests whose export fails can check that
 * those files were deleted.
 */
package com.selbezo.GestionFicheros.Exportacion;

import static org.junit.jupiter.api.Assertions.*;

import com.selbezo.GestionFicheros.GestorFicheros;
import com.selbezo.GestionFicheros.Exportacion.BOE.ExportacionBOE;
import com.selbezo.GestionFicheros.Exportacion.BOE.GeneradorLineas;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.motorreglas.Motor.FactoriaMotor;
import com.selbezo.motorreglas.Motor.IMotor;
import com.selbezo.tipos.TipoDatosAExportar;
import com.selbezo.tipos.TipoDatosFicherosResultado;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.io.TempDir;

/**
 * Exportación BOE de un motor del modelo de pruebas con el trans de src/test/resources/exportacion.
 */
class ExportacionBOETest {

	/**
	 * Tests that need a modified trans write an edited copy into the temporary folder and leave
	 * this file untouched.
	 */
	static final String TRANS = new File("src/test/resources/exportacion/trans.xml").getAbsolutePath();

	/** Línea de la declaración sin los datos del perceptor que recorre. */
	static final String DECLARANTE = "1202619012345678ZANA   002026013131012026CN00001050";

	/**
	 * Exportación que apunta los ficheros que crea.
	 */
	public static class ExportacionVigilada extends ExportacionBOE {
		/**
		 * Paths returned by getFicheroTemporal, in call order, which comprobarBorrados checks
		 * later.
		 */
		List<String> creados = new ArrayList<String>();

		@Override
		protected String getFicheroTemporal() {
			String fichero = super.getFicheroTemporal();
			creados.add(fichero);
			return fichero;
		}
	}

	IMotor motor;

	@TempDir
	Path temporal;

	@BeforeEach
	void creaMotor(TestInfo info) {
		// The database name includes the test method name, so each test gets its own in-memory
		// database.
		motor = FactoriaMotor.crearMotor(new File("src/test/resources/modelo").getAbsolutePath(), "jdbc:derby:memory:exp" + info.getTestMethod().get().getName() + ";create=true");
		motor.anniadirRegistro("DECLARACION");
		motor.establecerPartida("NIF", "12345678Z");
		motor.establecerPartida("NOMBRE", "ANA");
		motor.establecerPartida("REFERENCIA", "20260131");
		motor.establecerPartida("COMPLEMENTARIA", Boolean.TRUE);
		motor.establecerPartida("TOTAL", Double.valueOf(-10.5));
		// The resulting tree is a declaration with perceptor B1 (importe 12.5, details a1 and a2)
		// and perceptor B2 (importe 0, clave B, detail b1), six records in all.
		perceptor("B1", 12.5);
		motor.anniadirRegistro("DETALLE");
		motor.establecerPartida("CONCEPTO", "a1");
		motor.establecerPartida("CANTIDAD", Integer.valueOf(7));
		motor.anniadirRegistro("DETALLE");
		motor.establecerPartida("CONCEPTO", "a2");
		// CLAVE is set after perceptor adds B2, so it lands on B2, whose lines show B while B1's
		// lines show A.
		perceptor("B2", 0);
		motor.establecerPartida("CLAVE", "B");
		motor.anniadirRegistro("DETALLE");
		motor.establecerPartida("CONCEPTO", "b1");
	}

	@AfterEach
	void liberaMotor() {
		motor.liberaMemoria();
	}

	/**
	 * Adds a PERCEPTOR record and sets its NIF and amount through the following establecerPartida
	 * calls.
	 */
	void perceptor(String nif, double importe) {
		motor.anniadirRegistro("PERCEPTOR");
		motor.establecerPartida("NIFPERCEPTOR", nif);
		motor.establecerPartida("IMPORTE", Double.valueOf(importe));
	}

	/**
	 * The Boolean is the third constructor argument. Tests passing true expect auxiliary files,
	 * and tests passing false expect an empty auxiliary list.
	 */
	ExportacionVigilada exportacion(GestorFicheros gf, boolean auxiliar) {
		return (ExportacionVigilada) FactoriaMotor.getInstancia(ExportacionVigilada.class, new Object[] {motor, gf, Boolean.valueOf(auxiliar)});
	}

	static TipoDatosFicherosResultado exporta(ExportacionBOE exp, String tabla, long id) {
		return exp.exporta(List.of(new TipoDatosAExportar(tabla, id)));
	}

	static String lee(String fichero) throws Exception {
		// ISO-8859-1 maps each byte to one character, so the length checks below count bytes.
		return Files.readString(Path.of(fichero), StandardCharsets.ISO_8859_1);
	}

	static String lineas(String... lineas) {
		// Every line ends in CRLF, including the last, matching the export's default line ending.
		return String.join("\r\n", lineas) + "\r\n";
	}

	static void comprobarBorrados(List<String> ficheros) {
		// Fails on an empty list, so an export that created no files cannot pass unnoticed.
		assertFalse(ficheros.isEmpty());
		for (String fichero : ficheros) {
			assertFalse(new File(fichero).exists(), fichero);
		}
	}

	@Test
	void exportaUnaLineaPorRegistroConLasHijasDetrasDelPadre() throws Exception {
		// The two declaration lines repeat DECLARANTE with each perceptor's suffix. Each perceptor
		// line is then followed by its own details, and 12.5 appears as 00001250.
		TipoDatosFicherosResultado r = exporta(exportacion(new GestorFicheros(TRANS), false), "DECLARACION", 1);
		assertEquals(1, r.getListaFicheros().size());
		assertEquals(lineas(DECLARANTE + "B1       A", DECLARANTE + "B2       B", "2B1       A00001250", "3a1  0071", "3a2  0002",
				"2B2       B00000000", "3b1  0002"), lee(r.getListaFicheros().get(0)));
		assertTrue(r.getListaFicherosAuxiliares().isEmpty());
	}

	@Test
	void lineaDeLongitudDistintaDaNullYBorraLosFicheros() throws Exception {
		Path trans = temporal.resolve("trans.xml");
		// Raising the Detalle length from 9 to 10 makes its lines mismatch. With auxiliary output
		// on, the export must return null and delete every temporary file.
		Files.writeString(trans, Files.readString(Path.of(TRANS)).replace("LONGITUD=\"9\" LITERAL=\"Detalle\"", "LONGITUD=\"10\" LITERAL=\"Detalle\""));
		ExportacionVigilada exp = exportacion(new GestorFicheros(trans.toString()), true);
		assertNull(exporta(exp, "DECLARACION", 1));
		comprobarBorrados(exp.creados);

		// Un campo más corto que su longitud rechaza la línea también sin LONGITUD en la tabla
		Files.writeString(trans, Files.readString(Path.of(TRANS)).replace(" LONGITUD=\"61\"", "").replace("CTE:190", "CTE:19"));
		exp = exportacion(new GestorFicheros(trans.toString()), false);
		assertNull(exporta(exp, "DECLARACION", 1));
		comprobarBorrados(exp.creados);
	}

	@Test
	void siguientesSoloDesdeLaSegundaLineaYSinTocarElTrans() throws Exception {
		Path trans = temporal.resolve("trans.xml");
		// SIGUIENTES on Total should replace that field only on the second declaration line, where
		// N00001050 becomes XXXXXXXXX.
		Files.writeString(trans, Files.readString(Path.of(TRANS)).replace("LITERAL=\"Total\"", "LITERAL=\"Total\" SIGUIENTES=\"CTE:X\""));
		ExportacionBOE exp = exportacion(new GestorFicheros(trans.toString()), false);
		String primera = lee(exporta(exp, "DECLARACION", 1).getListaFicheros().get(0));
		assertTrue(primera.startsWith(lineas(DECLARANTE + "B1       A", DECLARANTE.replace("N00001050", "XXXXXXXXX") + "B2       B")), primera);
		// A second export with the same object must produce the same file, showing the first run
		// left the loaded trans unchanged.
		assertEquals(primera, lee(exporta(exp, "DECLARACION", 1).getListaFicheros().get(0)));
	}

	@Test
	void listaVaciaDaSuFicheroVacio() throws Exception {
		// An empty selection still produces one main file, with no content.
		TipoDatosFicherosResultado r = exportacion(new GestorFicheros(TRANS), false).exporta(new ArrayList<TipoDatosAExportar>());
		assertEquals("", lee(r.getListaFicheros().get(0)));
	}

	@Test
	void lineasAuxiliaresEnFicherosAuxiliares() throws Exception {
		// Exporting only perceptor 2 writes B2 and its detail, and the auxiliary file gets one
		// line for B2.
		TipoDatosFicherosResultado r = exporta(exportacion(new GestorFicheros(TRANS), true), "PERCEPTOR", 2);
		assertEquals(lineas("2B2       B00000000", "3b1  0002"), lee(r.getListaFicheros().get(0)));
		assertEquals(1, r.getListaFicherosAuxiliares().size());
		assertEquals(lineas("AAB2       "), lee(r.getListaFicherosAuxiliares().get(0)));
	}

	@Test
	void volumenesSelladosYSinFinDeLinea() throws Exception {
		for (int i = 3; i <= 14; i++) {
			perceptor("P" + i, i);
		}
		GestorFicheros gf = new GestorFicheros(TRANS);
		ExportacionBOE exp = exportacion(gf, true);
		exp.setTamVolumenes(1);
		TipoDatosFicherosResultado abiertos = exporta(exp, "DECLARACION", 1);
		// 14 líneas de 61 y 14 de 19 más los detalles: dos volúmenes de hasta 1000 caracteres
		assertEquals(2, abiertos.getListaFicheros().size());
		assertEquals(1, abiertos.getListaFicherosAuxiliares().size());
		assertTrue(lee(abiertos.getListaFicheros().get(0)).replace("\r\n", "").length() <= 1000);

		// Stamping at position 5 should give the same result as applying selloPos with position 5
		// and 'M' to the unstamped files afterwards. The auxiliary file stays unstamped.
		exp.setPosicionSello(5);
		TipoDatosFicherosResultado sellados = exporta(exp, "DECLARACION", 1);
		for (int i = 0; i < 2; i++) {
			FuncionesUtiles.getFuncionesUtiles().selloPos(abiertos.getListaFicheros().get(i), 5, 'M');
			assertEquals(lee(abiertos.getListaFicheros().get(i)), lee(sellados.getListaFicheros().get(i)));
		}
		assertEquals(lee(abiertos.getListaFicherosAuxiliares().get(0)), lee(sellados.getListaFicherosAuxiliares().get(0)));

		// With size 0, position -1 and no CRLF, the expected output carries no stamp and its lines
		// run together.
		exp.setTamVolumenes(0);
		exp.setPosicionSello(-1);
		exp.setCrLf(false);
		TipoDatosFicherosResultado seguidos = exporta(exp, "PERCEPTOR", 2);
		assertEquals("2B2       B000000003b1  0002", lee(seguidos.getListaFicheros().get(0)));
		assertEquals("AAB2       ", lee(seguidos.getListaFicherosAuxiliares().get(0)));
	}

	@Test
	void cancelarParaYBorraLosFicheros() {
		// The one-element array lets the anonymous GestorFicheros reach the export, which can only
		// be created after gf exists.
		ExportacionVigilada[] exp = new ExportacionVigilada[1];
		GestorFicheros gf = new GestorFicheros(TRANS) {
			@Override
			public void fireProgressEvent(int pasos) {
				super.fireProgressEvent(pasos);
				// Cancels when the second progress step is reported, so the test expects the count
				// to stop at 2, a null result and every temporary file deleted.
				if (getPasoActual() == 2) {
					exp[0].cancelar();
				}
			}
		};
		exp[0] = exportacion(gf, true);
		assertNull(exporta(exp[0], "DECLARACION", 1));
		assertEquals(2, gf.getPasoActual());
		comprobarBorrados(exp[0].creados);
	}

	@Test
	void logPrivadoConCadaCampo() throws Exception {
		ExportacionBOE exp = exportacion(new GestorFicheros(TRANS), false);
		String log = temporal.resolve("log.txt").toString();
		// The log entries checked below come from exporting perceptor 1 and its details.
		exp.setFicheroLogPrivado(log);
		exporta(exp, "PERCEPTOR", 1);
		String texto = lee(log);
		assertTrue(texto.contains("TABLA Detalle"), texto);
		assertTrue(texto.contains("2 Concepto => [a1  ]"), texto);
		assertTrue(texto.contains("6 Cantidad => [007]"), texto);
		assertTrue(texto.contains("9 Casilla => [1]"), texto);
	}

	@Test
	void progresoTotalYUnPasoPorRegistro() {
		GestorFicheros gf = new GestorFicheros(TRANS);
		exporta(exportacion(gf, false), "DECLARACION", 1);
		// Six steps: the declaration, two perceptors and three details.
		assertEquals(6, gf.getTotalPasos());
		assertEquals(6, gf.getPasoActual());
	}

	@Test
	void dameCampoFormateaComoElTrans() {
		ExportacionBOE exp = exportacion(new GestorFicheros(TRANS), false);
		GeneradorLineas generador = (GeneradorLineas) FactoriaMotor.getInstancia(GeneradorLineas.class, new Object[] {exp});
		// Lowercase table and field names are expected to resolve. 3.456 comes out as 00000346,
		// and TOTAL gives N00000200 for -2 and nine zeros for an empty value.
		assertEquals("00000346", generador.dameCampo("perceptor", "importe", "3.456"));
		assertEquals("N00000200", generador.dameCampo("DECLARACION", "TOTAL", "-2"));
		assertEquals("000000000", generador.dameCampo("DECLARACION", "TOTAL", ""));
		// NOTA is expected to give an empty string.
		assertEquals("", generador.dameCampo("DETALLE", "NOTA", "x"));
	}

	/**
	 * Las posiciones de exporta y del recuento de pasos son las de la tabla bajo su padre, y las
	 * claves de los registros no son posiciones.
	 */
	@Test
	void posicionesYClavesNoSeConfunden() throws Exception {
		GestorFicheros gf = new GestorFicheros(TRANS);
		ExportacionBOE exp = exportacion(gf, false);
		// Perceptor 2 plus its one detail gives two steps.
		exporta(exp, "PERCEPTOR", 2);
		assertEquals(2, gf.getTotalPasos());
		assertEquals(2, gf.getPasoActual());

		// Sin el primer perceptor quedan las claves 2 y 3 en las posiciones 1 y 2
		motor.moveFirst("PERCEPTOR");
		motor.borrarRegistro("PERCEPTOR");
		perceptor("B3", 1);
		// Exporting declaration 1 must list B2 and then B3, each followed by its details. B3 has
		// none and shows clave A.
		TipoDatosFicherosResultado r = exporta(exp, "DECLARACION", 1);
		assertEquals(lineas(DECLARANTE + "B2       B", DECLARANTE + "B3       A", "2B2       B00000000", "3b1  0002", "2B3       A00000100"),
				lee(r.getListaFicheros().get(0)));
		// Four steps: the declaration, B2, its detail b1 and B3.
		assertEquals(4, gf.getTotalPasos());
		assertEquals(4, gf.getPasoActual());
	}
}
