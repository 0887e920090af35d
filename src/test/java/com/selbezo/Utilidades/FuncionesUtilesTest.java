/*
 * Checks the helper functions reached through the FuncionesUtiles singleton and related classes:
 * receipt numbers with a mod-7 check digit, padding, value comparison, reversible string encoding,
 * number formatting, splitting, the per-line stamp written by selloPos, and construction or
 * invocation of classes by reflection, including loading one that exists only in a jar built
 * during the test.
 */
package com.selbezo.Utilidades;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FuncionesUtilesTest {

	private final FuncionesUtiles fu = FuncionesUtiles.getFuncionesUtiles();

	@Test
	void numeroJustificanteEmpiezaPorLaReferenciaYAcabaEnSuDigitoMod7() {
		// The number is the reference 190 plus ten digits, and the last digit is (7 − rest mod 7)
		// mod 7. For example, if the rest leaves remainder 3, the digit is 4; remainder 0 gives 0.
		String numero = FuncionesUtilesExportacion.getFuncionesUtilesExportacion().generaNumeroJustificante(new Object[] { "190", "", "2024" });
		assertTrue(numero.matches("190\\d{10}"), numero);
		String resto = numero.substring(0, numero.length() - 1);
		int control = (7 - new BigInteger(resto).mod(BigInteger.valueOf(7)).intValue()) % 7;
		assertEquals(control, numero.charAt(numero.length() - 1) - '0');
	}

	@Test
	void textosYNumeros() {
		// números con ceros por la izquierda, textos con blancos por la derecha; lo que sobra no se corta
		assertEquals("00042", fu.rellena("42", '0', 5));
		assertEquals("AB   ", fu.rellena("AB", ' ', 5));
		assertEquals("ABCDEF", fu.rellena("ABCDEF", ' ', 3));
		assertEquals("***", fu.rellena("", '*', 3));

		// With true, values compare as numbers, so "0.0" equals "0.00" and 1 equals 1.0. With
		// false they compare as text. Null never equals 0, but two nulls are equal.
		assertTrue(fu.sonIguales(true, "0.0", "0.00"));
		assertTrue(fu.sonIguales(true, 1, 1.0));
		assertFalse(fu.sonIguales(false, "0.0", "0.00"));
		assertFalse(fu.sonIguales(true, null, 0));
		assertTrue(fu.sonIguales(false, null, null));

		String constante = "A=B: c%+ñ";
		// The encoded form contains no ':' or '='. Alphanumeric text is left unchanged, and
		// decoding restores the original.
		String codificada = fu.codificaCadena(constante);
		assertTrue(codificada.indexOf(':') == -1 && codificada.indexOf('=') == -1, codificada);
		assertEquals("ABC123", fu.codificaCadena("ABC123"));
		assertEquals(constante, fu.desCodificaCadena(codificada));

		// Numbers are written without exponent notation, in both large and small cases.
		assertEquals("10000000000.0", fu.doubleToString(1.0E10));
		assertEquals("0.00000015", StringUtility.getStringUtility().doubleToString(1.5E-7));
		// Empty fields are kept, including the trailing one, so "a;;b.c;" gives four parts.
		assertArrayEquals(new String[] { "a", "", "b.c", "" }, StringUtility.getStringUtility().split("a;;b.c;", ";"));
		assertEquals("AB", fu.limpiaCadenaDeCaracteresDeControl("A\r\n\tB"));
		assertTrue(fu.esNumerico("-12.5"));
		assertFalse(fu.esNumerico("12a"));
	}

	@Test
	void selloPosEnCadaLinea(@TempDir Path dir) throws Exception {
		File f = dir.resolve("boe.txt").toFile();
		Files.write(f.toPath(), "1190ABCDE  XYZ\r\n2190\r\n".getBytes(StandardCharsets.ISO_8859_1));
		// For each line, position 10 gets 'M' and position 9 gets a digit: the sum of the other
		// characters' codes mod 10. The short "2190" line is padded with blanks up to the stamp,
		// and the final CRLF is kept.
		assertTrue(fu.selloPos(f.getPath(), 9, 'M'));
		String[] lineas = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).split("\r\n", -1);
		assertEquals(3, lineas.length);
		assertEquals("", lineas[2]);
		for (String linea : new String[] { lineas[0], lineas[1] }) {
			assertEquals('M', linea.charAt(10));
			String resto = linea.substring(0, 9) + linea.substring(11);
			assertEquals('0' + resto.chars().sum() % 10, linea.charAt(9));
		}
		assertTrue(lineas[0].startsWith("1190ABCDE") && lineas[0].endsWith("XYZ") && lineas[0].length() == 14);
		assertEquals("2190     ", lineas[1].substring(0, 9));
	}

	@Test
	void clasesPorNombreYReflexion(@TempDir Path dir) throws Exception {
		// Looks up a constructor matching the given arguments. Integer has no no-argument
		// constructor, so it gives null. One int argument matches StringBuilder's one-parameter
		// constructor.
		assertNotNull(GeneradorDinamicoClases.clasesConstructor(StringBuilder.class, new Object[0]));
		assertNull(GeneradorDinamicoClases.clasesConstructor(Integer.class, new Object[0]));
		assertEquals(1, GeneradorDinamicoClases.clasesConstructor(StringBuilder.class, new Object[] { 5 }).getParameterCount());
		assertEquals("abc", GeneradorDinamicoClases.ejecutaMetodoDeClase(new StringBuilder("ab"), "append",
				new Class[] { String.class }, new Object[] { "c" }).toString());
		// Invokes a method by name and parameter types. A missing method gives null.
		assertNull(GeneradorDinamicoClases.ejecutaMetodoDeClase("x", "noExiste", new Class[0], new Object[0]));

		// una clase que solo está en un jar del modelo
		Path fuente = dir.resolve("Modelo.java");
		Files.writeString(fuente, "package ext; public class Modelo { public String toString() { return \"del jar\"; } }");
		// Compiles the source with the JDK's system compiler, so this test needs a JDK rather than
		// a bare runtime. Exit code 0 means success.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), fuente.toString()));
		File jar = dir.resolve("modelo.jar").toFile();
		try (JarOutputStream jos = new JarOutputStream(Files.newOutputStream(jar.toPath()))) {
			jos.putNextEntry(new JarEntry("ext/Modelo.class"));
			jos.write(Files.readAllBytes(dir.resolve("ext/Modelo.class")));
		}
		// An instance of a class found only in the jar is returned. JDK classes still resolve, and
		// an unknown name gives null.
		assertEquals("del jar", GeneradorDinamicoClases.loadClassFromJarFile(jar.getPath(), "ext.Modelo").toString());
		assertTrue(GeneradorDinamicoClases.loadClassFromJarFile(jar.getPath(), "java.util.ArrayList") instanceof List);
		assertNull(GeneradorDinamicoClases.loadClassFromJarFile(jar.getPath(), "ext.NoExiste"));
	}
}
