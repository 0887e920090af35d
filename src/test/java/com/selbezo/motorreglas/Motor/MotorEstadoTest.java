/*
 * Exercises a running rules engine over a per-test in-memory Derby database: transactions opened
 * through the bridge, batched inserts, field and table listeners, saved and frozen states, named
 * pointers and engine options. Each test gets a fresh database named after its method, so no data
 * carries over between tests. A message receiver registered in setup collects the errors that
 * several tests count. The helper perceptoresEnBaseDeDatos opens a second engine on the same URL
 * to see what the database actually holds, not what the first engine keeps in memory. Teardown
 * unregisters the receiver and frees the engine.
 */
package com.selbezo.motorreglas.Motor;

import static org.junit.jupiter.api.Assertions.*;

import com.selbezo.Utilidades.FreezerMotor;
import com.selbezo.modelo.PersistenciaModelo;
import com.selbezo.tipos.TipoDatosCampoValor;
import com.selbezo.tipos.TipoDatosCriteriosOrdenacion;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.io.TempDir;

/**
 * Transacciones, lotes, escuchadores, estados guardados y punteros de un motor en marcha.
 */
class MotorEstadoTest {

	/**
	 * Engine under test, rebuilt before each test; IMotorGestionFicheros is a subtype of IMotor,
	 * since the proxy below that implements only it is cast to IMotor.
	 */
	IMotorGestionFicheros motor;
	/**
	 * Kept so perceptoresEnBaseDeDatos can open a second engine on the same database.
	 */
	String url;
	/**
	 * Gathers errors the engine reports while registered; tests clear it and compare its size with
	 * the number of failing calls.
	 */
	FactoriaMotorTest.Mensajes mensajes = new FactoriaMotorTest.Mensajes();

	/**
	 * JUnit temporary directory, used only by the persistence test to hold an editable copy of the
	 * model.
	 */
	@TempDir
	Path temporal;

	/**
	 * Apunta lo que recibe.
	 */
	static class Escuchador implements IPartidaModificada {
		/**
		 * Each notice is stored as text so a whole sequence can be checked with one assertEquals:
		 * a field change as NAME(idInf-id)=value/state, an added record as +TABLE(idInf-id), a
		 * removed one as -TABLE(idInf-id).
		 */
		List<String> avisos = new ArrayList<String>();
		public void refrescaPartida(String partida, long idInf, long id, String valor, int estado) {
			avisos.add(partida + "(" + idInf + "-" + id + ")=" + valor + "/" + estado);
		}
		public void registroAniadido(String tabla, long idInf, long id) {
			avisos.add("+" + tabla + "(" + idInf + "-" + id + ")");
		}
		public void registroEliminado(String tabla, long idInf, long id) {
			avisos.add("-" + tabla + "(" + idInf + "-" + id + ")");
		}
	}

	@BeforeEach
	void creaMotor(TestInfo info) {
		// The method name gives each test its own empty database, for example
		// jdbc:derby:memory:estadolotesDeRegistros;create=true.
		url = "jdbc:derby:memory:estado" + info.getTestMethod().get().getName() + ";create=true";
		motor = (IMotorGestionFicheros) FactoriaMotor.crearMotor(FactoriaMotorTest.MODELO, url);
		FactoriaMotor.addEventosMensajes(mensajes);
	}

	@AfterEach
	void liberaMotor() {
		// The receiver is registered through a static call on FactoriaMotor, so it is removed here
		// to keep it from reaching later tests.
		FactoriaMotor.removeEventosMensajes();
		if (motor != null) {
			motor.liberaMemoria();
		}
	}

	/**
	 * Número de perceptores que ve otro motor sobre la misma base de datos.
	 */
	long perceptoresEnBaseDeDatos() {
		// A separate engine reads the rows back from the database, so records the first engine
		// rolled back or has not yet sent are not counted.
		IMotor otro = FactoriaMotor.crearMotor(FactoriaMotorTest.MODELO, url);
		long cuantos = otro.recordCount("PERCEPTOR");
		// Frees the extra engine at once so only the engine under test stays open.
		otro.liberaMemoria();
		return cuantos;
	}

	@Test
	void transaccionesDelPuente() {
		motor.anniadirRegistro("PERCEPTOR");
		// Without a begun transaction, commit and rollback both return false, yet the record added
		// above is still stored: the count after the next commit is 2.
		assertFalse(motor.commitDataBase());
		assertFalse(motor.rollbackDataBase());
		assertTrue(motor.getPuente().beginTrans());
		motor.anniadirRegistro("PERCEPTOR");
		assertTrue(motor.commitDataBase());
		assertEquals(2, perceptoresEnBaseDeDatos());
		// Key and field value are taken before the second transaction to check that rollback
		// restores the cursor and the data.
		long segundo = motor.obtenerClaveActiva("PERCEPTOR");
		motor.establecerPartida("NIFPERCEPTOR", "ANTES");
		assertTrue(motor.getPuente().beginTrans());
		motor.establecerPartida("NIFPERCEPTOR", "DESPUES");
		motor.anniadirRegistro("PERCEPTOR");
		// Rollback discards the third record and the change to DESPUES, and the database still
		// holds two perceptors.
		assertTrue(motor.rollbackDataBase());
		assertEquals(2, perceptoresEnBaseDeDatos());
		// El motor vuelve a donde estaba antes de beginTrans
		assertEquals(segundo, motor.obtenerClaveActiva("PERCEPTOR"));
		assertEquals("ANTES", motor.obtenerPartidaString("NIFPERCEPTOR"));
		// After the rollback the field can still be written.
		assertTrue(motor.establecerPartida("NIFPERCEPTOR", "OTRO"));
		assertEquals("OTRO", motor.obtenerPartidaString("NIFPERCEPTOR"));
	}

	@Test
	void lotesDeRegistros() {
		// Committing with nothing queued returns false.
		assertFalse(motor.batchCommit());
		assertTrue(motor.batchAnniadirRegistro("PERCEPTOR", Arrays.asList(new TipoDatosCampoValor("NIFPERCEPTOR", "L1"), new TipoDatosCampoValor("IMPORTE", "5"))));
		assertTrue(motor.batchAnniadirRegistro("PERCEPTOR", Arrays.asList(new TipoDatosCampoValor("NIFPERCEPTOR", "L2"))));
		// The unknown table is rejected and not queued; its error is cleared so the count of four
		// below covers only the calls made while the batch is pending.
		assertFalse(motor.batchAnniadirRegistro("NOEXISTE", Arrays.asList(new TipoDatosCampoValor("NIFPERCEPTOR", "INTRUSO"))));
		mensajes.errores.clear();
		// While rows are queued, navigation, reading, deleting and flushing are all refused, each
		// with one error; the first error mentions batch_.
		assertEquals(-1, motor.moveFirst("PERCEPTOR"));
		assertNull(motor.obtenerRegistroDatosTabla("PERCEPTOR"));
		assertFalse(motor.borrarRegistros("PERCEPTOR"));
		assertFalse(motor.flush("PERCEPTOR"));
		assertEquals(4, mensajes.errores.size());
		assertTrue(mensajes.errores.get(0).contains("batch_"));
		assertTrue(motor.batchCommit());
		assertEquals(2, perceptoresEnBaseDeDatos());
		motor.moveFirst("PERCEPTOR");
		assertEquals("L1", motor.obtenerPartidaString("NIFPERCEPTOR"));
		// The text "5" stored in IMPORTE reads back as "5.0" after conversion to the field's type.
		assertEquals("5.0", motor.obtenerPartidaString("IMPORTE"));
		motor.moveLast("PERCEPTOR");
		assertEquals("L2", motor.obtenerPartidaString("NIFPERCEPTOR"));
	}

	@Test
	void escuchadoresDePartidasYTablas() {
		Escuchador partida = new Escuchador();
		Escuchador tabla = new Escuchador();
		motor.refrescarPartidaModificadaListeners(); // aún sin escuchadores: no hace nada
		// The listener is registered with a lower-case name, yet its notices carry the name
		// NIFPERCEPTOR.
		assertTrue(motor.addPartidaModificadaListener(partida, "nifperceptor"));
		assertTrue(motor.addTablaModificadaListener(tabla, "PERCEPTOR"));
		long id = motor.anniadirRegistro("PERCEPTOR");
		motor.establecerPartida("NIFPERCEPTOR", "N1");
		// Setting the same value again sends no notice: the two expected entries come from the
		// first set (state 255) and from disabling the field (state 254).
		motor.establecerPartida("NIFPERCEPTOR", "N1");
		motor.establecerEstado("NIFPERCEPTOR", false);
		assertEquals(Arrays.asList("NIFPERCEPTOR(1-" + id + ")=N1/255", "NIFPERCEPTOR(1-" + id + ")=N1/254"), partida.avisos);
		// The table listener gets one notice when the record is added and one when it is removed.
		assertEquals("+PERCEPTOR(1-" + id + ")", tabla.avisos.get(0));
		motor.borrarRegistro("PERCEPTOR");
		assertEquals("-PERCEPTOR(1-" + id + ")", tabla.avisos.get(tabla.avisos.size() - 1));
		motor.anniadirRegistro("PERCEPTOR");
		partida.avisos.clear();
		// With a new record active, a refresh sends the field with an empty value and 0 as both
		// keys.
		motor.refrescarPartidaModificadaListeners();
		assertEquals(Arrays.asList("NIFPERCEPTOR(0-0)=/255"), partida.avisos);
		// While listeners are disabled, setting N2 adds nothing, so the list keeps its single
		// entry.
		motor.enablePartidayTablasListeners(false);
		motor.establecerPartida("NIFPERCEPTOR", "N2");
		assertEquals(1, partida.avisos.size());
		motor.enablePartidayTablasListeners(true);
		// Removal uses the upper-case name, while registration used the lower-case one.
		assertTrue(motor.removePartidaModificadaListener(partida, "NIFPERCEPTOR"));
		assertTrue(motor.removeTablaModificadaListener(tabla, "PERCEPTOR"));
		int avisosTabla = tabla.avisos.size();
		// After removal, neither field changes nor added records reach the listeners.
		motor.establecerPartida("NIFPERCEPTOR", "N3");
		motor.anniadirRegistro("PERCEPTOR");
		assertEquals(1, partida.avisos.size());
		assertEquals(avisosTabla, tabla.avisos.size());
	}

	@Test
	void guardaYRecuperaElEstadoDelMotor() {
		long primero = motor.anniadirRegistro("PERCEPTOR");
		motor.establecerPartida("NIFPERCEPTOR", "ANTES");
		motor.anniadirRegistro("PERCEPTOR");
		motor.moveFirst("PERCEPTOR");
		// Saves the position on the first record; moving to the last and loading the state brings
		// the active key back to it.
		assertTrue(motor.saveMotorStatus());
		motor.moveLast("PERCEPTOR");
		assertTrue(motor.loadMotorStatus());
		assertEquals(primero, motor.obtenerClaveActiva("PERCEPTOR"));
		// freezeCompleto stores both the position and the data, so unfreeze undoes the later
		// change to DESPUES and the move to the last record.
		assertTrue(motor.getFreezer().freezeCompleto());
		motor.establecerPartida("NIFPERCEPTOR", "DESPUES");
		motor.moveLast("PERCEPTOR");
		assertTrue(motor.getFreezer().unfreeze());
		assertEquals(primero, motor.obtenerClaveActiva("PERCEPTOR"));
		assertEquals("ANTES", motor.obtenerPartidaString("NIFPERCEPTOR"));
		// Reloading from the data source, for one table or for all, keeps the active key.
		assertTrue(motor.recargaDatosdelOrigendeDatos("PERCEPTOR"));
		assertTrue(motor.recargaDatosdelOrigendeDatos());
		assertEquals(primero, motor.obtenerClaveActiva("PERCEPTOR"));

		// si falla la restauración de los datos, el motor sigue congelado y un nuevo unfreeze restaura
		boolean[] falla = { true };
		// The proxy passes every call to the real engine except restauraDocumento, which returns
		// false while falla[0] is true, so a failed data restore can be simulated.
		IMotorGestionFicheros real = motor;
		FreezerMotor freezer = new FreezerMotor((IMotor) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IMotorGestionFicheros.class },
				(p, m, args) -> m.getName().equals("restauraDocumento") && falla[0] ? Boolean.FALSE : m.invoke(real, args)));
		assertTrue(freezer.freezeCompleto());
		assertFalse(freezer.unfreeze());
		// Once the restore succeeds, the second unfreeze returns the engine to the first record
		// even though it was moved to the last.
		falla[0] = false;
		motor.moveLast("PERCEPTOR");
		assertTrue(freezer.unfreeze());
		assertEquals(primero, motor.obtenerClaveActiva("PERCEPTOR"));
	}

	@Test
	void punterosConPosicionPropia() {
		long primero = motor.anniadirRegistro("PERCEPTOR");
		long segundo = motor.anniadirRegistro("PERCEPTOR");
		motor.moveFirst("PERCEPTOR");
		// Creating a pointer makes it current.
		assertTrue(motor.createPtr("OTRO", "PERCEPTOR"));
		assertEquals("OTRO", motor.getCurrentPtr());
		// A lower-case name finds the pointer OTRO.
		assertTrue(motor.existsPtr("otro"));
		assertEquals(segundo, motor.moveLast("PERCEPTOR"));
		// Crear de nuevo el mismo puntero no deja su nombre repetido
		assertTrue(motor.createPtr("otro", "PERCEPTOR"));
		// Going back to DEFAULT shows the first record, although OTRO was moved to the last, so
		// each pointer keeps its own position.
		assertTrue(motor.setCurrentPtr("DEFAULT"));
		assertEquals(primero, motor.obtenerClaveActiva("PERCEPTOR"));
		// The default pointer cannot be removed.
		assertFalse(motor.removePtr("DEFAULT"));
		assertTrue(motor.removePtr("OTRO"));
		assertFalse(motor.existsPtr("OTRO"));
		// A removed pointer can no longer be selected.
		assertFalse(motor.setCurrentPtr("OTRO"));
		// El rollback devuelve el árbol a su estado
		assertTrue(motor.getPuente().beginTrans());
		motor.moveLast("PERCEPTOR");
		assertTrue(motor.rollbackDataBase());
		assertEquals(primero, motor.obtenerClaveActiva("PERCEPTOR"));
	}

	@Test
	void opcionesDelMotor() {
		motor.setModoTransacciones(Connection.TRANSACTION_SERIALIZABLE);
		assertEquals(Connection.TRANSACTION_SERIALIZABLE, motor.getModoTransacciones());
		// An unknown table, and an unknown field inside a comma-separated field list, are each
		// rejected with one error, two in all.
		assertFalse(motor.establecerCriterioOrdenacion(Arrays.asList(new TipoDatosCriteriosOrdenacion("NOEXISTE", "NIF"))));
		assertFalse(motor.establecerCriterioOrdenacion(Arrays.asList(new TipoDatosCriteriosOrdenacion("PERCEPTOR", "IMPORTE,NOEXISTE"))));
		assertEquals(2, mensajes.errores.size());
		// With the plain test model, getDatos gives null, setDatos fails and there is no
		// previous-year manager; the last test adds classes to get the opposite results.
		assertNull(motor.getDatos());
		assertFalse(motor.setDatos("x"));
		assertNull(motor.getGestorBBDDAnioAnterior());
		motor.anniadirRegistro("PERCEPTOR");
		// While the engine is disabled, establecerPartida still returns true but stores nothing,
		// so the field reads back empty after re-enabling.
		motor.setEnabled(false);
		assertTrue(motor.establecerPartida("NIFPERCEPTOR", "NO"));
		motor.setEnabled(true);
		assertEquals("", motor.obtenerPartidaString("NIFPERCEPTOR"));
	}

	@Test
	void persistenciaYAnnioAnteriorDelModelo() throws Exception {
		// The model is copied so that Clases.properties can be extended without changing the
		// shared model used by the other tests.
		Path modelo = Files.createDirectories(temporal.resolve("modelo"));
		for (File fichero : new File(FactoriaMotorTest.MODELO).listFiles()) {
			Files.copy(fichero.toPath(), modelo.resolve(fichero.getName()));
		}
		// Appends entries naming PersistenciaModelo as both the persistence class and the
		// previous-year manager; the leading newline keeps the first entry off the file's last
		// line.
		Files.writeString(modelo.resolve("Clases.properties"), "\nClasePersistencia=com.selbezo.modelo.PersistenciaModelo"
				+ "\nClaseGestorAnnioAnterior=com.selbezo.modelo.PersistenciaModelo\n", java.nio.file.StandardOpenOption.APPEND);
		IMotor conPersistencia = FactoriaMotor.crearMotor(modelo.toString(), "jdbc:derby:memory:persistencia;create=true");
		conPersistencia.establecerPartida("NIF", "12345678Z");
		assertEquals("12345678Z", conPersistencia.getDatos());
		assertTrue(conPersistencia.setDatos("datos"));
		// The static field datosRecibidos of PersistenciaModelo holds what setDatos handed over.
		assertEquals("datos", PersistenciaModelo.datosRecibidos);
		assertTrue(conPersistencia.getGestorBBDDAnioAnterior() instanceof PersistenciaModelo);
		conPersistencia.liberaMemoria();
	}
}
