/*
 * Runs the rules engine against the model in ejemplo/modelo in three steps: data and rules, BOE
 * export, and XML import. It first registers a console receiver for engine messages. It then fills
 * a declaration with two recipients and prints the computed TOTAL and the rule errors. Next it
 * exports the declaration to BOE files, printing and deleting each one, and frees the engine.
 * Last, it re-registers the receiver and validates datos.xml into a second engine, then prints the
 * imported NIF, TOTAL, PERCEPTOR records and validation errors.
 */
package com.selbezo.ejemplo;

import com.selbezo.Configuracion.RegError;
import com.selbezo.GestionFicheros.GestorFicheros;
import com.selbezo.GestionFicheros.Exportacion.BOE.ExportacionBOE;
import com.selbezo.GestionFicheros.Importacion.XML.ReglasValidacion;
import com.selbezo.motorreglas.Motor.FactoriaMotor;
import com.selbezo.motorreglas.Motor.IEventosMensajes;
import com.selbezo.motorreglas.Motor.IMotor;
import com.selbezo.tipos.TipoDatosAExportar;
import com.selbezo.tipos.TipoDatosRegistro;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Ejemplo de uso del motor con el modelo de ejemplo/modelo: crea el motor, añade registros y
 * establece partidas (las reglas calculan TOTAL y anotan errores), exporta la declaración a un
 * fichero BOE e importa un fichero XML bajo validación.
 */
public final class Ejemplo {

	/**
	 * The path is resolved against the working directory, so the program must be started from the
	 * folder that contains ejemplo/modelo.
	 */
	private static final String MODELO = new File("ejemplo/modelo").getAbsolutePath();

	private Ejemplo() {
	}

	public static void main(String[] args) throws Exception {
		// Los errores y avisos del motor salen por la salida estándar
		IEventosMensajes mensajes = new IEventosMensajes() {
			public void mostrarError(String mensaje) { System.out.println("  (motor) error: " + mensaje); }
			public void mostrarAviso(String mensaje) { System.out.println("  (motor) aviso: " + mensaje); }
			public void mostrarInfoDebug(String mensaje) { }
		};
		FactoriaMotor.addEventosMensajes(mensajes);

		System.out.println("== Datos y reglas");
		// Derby creates this in-memory database on connect; the import later uses another name,
		// which gives it a database of its own.
		IMotor motor = FactoriaMotor.crearMotor(MODELO, "jdbc:derby:memory:ejemplo;create=true");
		motor.anniadirRegistro("DECLARACION");
		motor.establecerPartida("NIF", "12345678Z");
		// Rule 1 of ReglasEjemplo sums IMPORTE over the recipients, so TOTAL is computed from
		// 1000.50 + 250 = 1250.5.
		perceptor(motor, "00000000T", "28", "1000.50");
		perceptor(motor, "12345678A", "41", "250");
		System.out.println("TOTAL = " + motor.obtenerPartidaString("TOTAL"));
		imprimeErrores(motor.getListaErroresEnReglas());

		System.out.println("== Exportación BOE");
		GestorFicheros gestorExportacion = new GestorFicheros(new File(MODELO, "trans.xml").getPath());
		// The cast relies on getInstancia returning an instance of the class it is given, built
		// from the argument array.
		ExportacionBOE exportacion = (ExportacionBOE) FactoriaMotor.getInstancia(ExportacionBOE.class, new Object[] {motor, gestorExportacion, Boolean.FALSE});
		for (String fichero : exportacion.exporta(List.of(new TipoDatosAExportar("DECLARACION", 1))).getListaFicheros()) {
			// Each line is wrapped in bars so that leading and trailing spaces in the exported
			// record stay visible.
			for (String linea : Files.readAllLines(Path.of(fichero), StandardCharsets.ISO_8859_1)) {
				System.out.println("|" + linea + "|");
			}
			Files.delete(Path.of(fichero));
		}
		motor.liberaMemoria();

		System.out.println("== Importación XML");
		// liberaMemoria quitó el receptor de mensajes
		FactoriaMotor.addEventosMensajes(mensajes);
		IMotor importado = FactoriaMotor.crearMotor(MODELO, "jdbc:derby:memory:importado;create=true");
		GestorFicheros gestorImportacion = new GestorFicheros(new File(MODELO, "traduccion.xml").getPath());
		// Built with the import file manager, the second engine and an empty list, in that
		// argument order.
		ReglasValidacion validacion = (ReglasValidacion) FactoriaMotor.getInstancia(ReglasValidacion.class, new Object[] {gestorImportacion, importado, new ArrayList<String>()});
		System.out.println("Leído hasta el final: " + validacion.reglasDeValidacion(new File(MODELO, "datos.xml").getPath()));
		System.out.println("NIF = " + importado.obtenerPartidaString("NIF") + ", TOTAL = " + importado.obtenerPartidaString("TOTAL"));
		// obtenerTabla yields one list of fields per PERCEPTOR record, in the order the import
		// added them.
		for (List<TipoDatosRegistro> registro : importado.obtenerTabla("PERCEPTOR")) {
			StringBuilder texto = new StringBuilder("PERCEPTOR");
			for (TipoDatosRegistro campo : registro) {
				texto.append(' ').append(campo.getNombre()).append('=').append(campo.getValor());
			}
			System.out.println(texto);
		}
		imprimeErrores(validacion.getListaErrores());
		importado.liberaMemoria();
	}

	/**
	 * Añade un perceptor con sus partidas y ejecuta las reglas de cada una.
	 */
	private static void perceptor(IMotor motor, String nif, String provincia, String importe) {
		motor.anniadirRegistro("PERCEPTOR");
		motor.establecerPartida("NIFPERCEPTOR", nif);
		motor.establecerPartida("PROVINCIA", provincia);
		motor.establecerPartida("IMPORTE", importe);
		// The rules are triggered only after all three entries are set, so each rule reads the
		// recipient's final values.
		for (String partida : new String[] {"NIFPERCEPTOR", "PROVINCIA", "IMPORTE"}) {
			motor.partidaModificada(partida, null);
		}
	}

	private static void imprimeErrores(List<RegError> errores) {
		System.out.println("Errores: " + errores.size());
		for (RegError error : errores) {
			// RegError starts with an empty line, so the line suffix appears only when the import
			// has set one.
			System.out.println("  regla " + error.getIdRegla() + ", " + error.getPartida() + ": " + error.getMensaje()
					+ (error.getLinea().length() > 0 ? " (línea " + error.getLinea() + ")" : ""));
		}
	}
}
