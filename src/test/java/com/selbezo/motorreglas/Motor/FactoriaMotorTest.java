/*
 * Checks how FactoriaMotor builds an engine: from the model folder, from a jar of the same files,
 * and from a properties file that lists the configuration files through
 * ParametrosGestorConfiguracion. Each successful engine must expose the data tree DECLARACION →
 * PERCEPTOR → DETALLE and is then freed. A model without a level-0 table must give no engine plus
 * an error mentioning it. The error listener is removed after every test.
 */
package com.selbezo.motorreglas.Motor;

import static org.junit.jupiter.api.Assertions.*;

import com.selbezo.Utilidades.NodoArbol;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FactoriaMotorTest {

	static final String MODELO = new File("src/test/resources/modelo").getAbsolutePath();

	/**
	 * Recoge los errores que muestra el motor.
	 */
	static class Mensajes implements IEventosMensajes {
		/**
		 * Filled by the engine while this listener is registered. Read after the call to check the
		 * reported messages.
		 */
		List<String> errores = new ArrayList<String>();
		public void mostrarError(String mensaje) { errores.add(mensaje); }
		public void mostrarAviso(String mensaje) { }
		public void mostrarInfoDebug(String mensaje) { }
	}

	@TempDir
	Path temporal;

	@AfterEach
	void quitaMensajes() {
		FactoriaMotor.removeEventosMensajes();
	}

	/**
	 * Checks only the first child at each level: the root, its first table, and that table's first
	 * child.
	 */
	static void comprobarArbol(IMotor motor) {
		NodoArbol arbol = motor.getArbolDatos();
		assertEquals("DECLARACION", arbol.getNombreNodo());
		assertEquals("PERCEPTOR", arbol.getHijo(0).getNombreNodo());
		assertEquals("DETALLE", arbol.getHijo(0).getHijo(0).getNombreNodo());
	}

	@Test
	void creaMotorDesdeCarpeta() {
		IMotor motor = FactoriaMotor.crearMotor(MODELO, "jdbc:derby:memory:carpeta;create=true");
		assertNotNull(motor);
		comprobarArbol(motor);
		motor.liberaMemoria();
	}

	@Test
	void creaMotorDesdeJar() throws Exception {
		File jar = temporal.resolve("modelo.jar").toFile();
		// Each model file becomes one entry at the jar root, so the jar holds the same layout as
		// the folder.
		JarOutputStream salida = new JarOutputStream(new FileOutputStream(jar));
		for (File fichero : new File(MODELO).listFiles()) {
			salida.putNextEntry(new ZipEntry(fichero.getName()));
			salida.write(Files.readAllBytes(fichero.toPath()));
			salida.closeEntry();
		}
		salida.close();
		IMotor motor = FactoriaMotor.crearMotor(jar.getAbsolutePath(), "jdbc:derby:memory:jar;create=true");
		assertNotNull(motor);
		comprobarArbol(motor);
		motor.liberaMemoria();
	}

	Path copiaModelo(String nombre) throws Exception {
		// Copies into a named subfolder of the temporary folder, so a test can rewrite files
		// without touching src/test/resources.
		Path modelo = Files.createDirectories(temporal.resolve(nombre));
		for (File fichero : new File(MODELO).listFiles()) {
			Files.copy(fichero.toPath(), modelo.resolve(fichero.getName()));
		}
		return modelo;
	}

	@Test
	void configuracionPorParametros() throws Exception {
		Path modelo = copiaModelo("parametros");
		List<String> ficheros = new ArrayList<String>();
		for (String nombre : new String[] {"Tablas.xml", "Entradas.xml", "Relacionadas.xml"}) {
			// Backslashes become slashes so the list reads the same on every platform. The entries
			// are joined with ';'.
			ficheros.add(modelo.resolve(nombre).toString().replace('\\', '/'));
		}
		// The file is replaced, not appended to, so these two keys are the whole content.
		Files.writeString(modelo.resolve("Clases.properties"), "ParametrosGestorConfiguracion=" + String.join(";", ficheros)
				+ "\nClaseCodigoReglas=com.selbezo.modelo.ReglasModelo\n");
		IMotor motor = FactoriaMotor.crearMotor(modelo.toString(), "jdbc:derby:memory:parametros;create=true");
		comprobarArbol(motor);
		motor.liberaMemoria();
	}

	@Test
	void sinTablaDeNivelCeroNoHayMotor() throws Exception {
		Path modelo = copiaModelo("sinraiz");
		// The only table is at level 1, so crearMotor must return null and report an error
		// containing "nivel 0".
		Files.writeString(modelo.resolve("Tablas.xml"), "<Tablas><Tabla id=\"PERCEPTOR\" nivel=\"1\"/></Tablas>");
		Mensajes mensajes = new Mensajes();
		FactoriaMotor.addEventosMensajes(mensajes);
		assertNull(FactoriaMotor.crearMotor(modelo.toString(), "jdbc:derby:memory:sinraiz;create=true"));
		assertTrue(mensajes.errores.stream().anyMatch(m -> m.contains("nivel 0")), mensajes.errores.toString());
	}
}
