/*
 * Exercises file utilities inside a JUnit temporary folder: round trips through the compressed
 * output and input streams, the intermediate copies kept by FicherosIntermedios,
 * ZipInputStreamCache, LectorFicheroJar and FileWriterAEAT. The intermediate-file test also scans
 * the system temp folder for files starting with MOTOR. It picks out its own files by a random
 * UUID written into their content, and checks that deleting the virtual files removes every one of
 * them.
 */
package com.selbezo.Utilidades;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FicherosTest {

	@TempDir
	Path dir;

	/**
	 * The euro sign has no ISO-8859-1 code. Wherever this text is encoded as ISO-8859-1, getBytes
	 * replaces it with '?', as the expectation of the first read-back assertion shows.
	 */
	private static final String TEXTO = "Línea con Ñ y €uro\r\n";

	/**
	 * Writes the text through the compressed writer and reads it back through a reader using the
	 * same charset. A UUID file name lets one test call this several times without collisions.
	 */
	private String comprimeYLee(String texto, java.nio.charset.Charset cs) throws Exception {
		File f = dir.resolve("c" + UUID.randomUUID()).toFile();
		FileOutputStreamCompressed fo = new FileOutputStreamCompressed(f);
		fo.setCodificacion(cs);
		fo.write(texto);
		fo.close();
		FileInputStreamCompressed fi = new FileInputStreamCompressed(f);
		fi.setCodificacion(cs);
		try (BufferedReader br = new BufferedReader(new java.io.InputStreamReader(fi, cs))) {
			StringBuilder sb = new StringBuilder();
			int c;
			while ((c = br.read()) != -1) sb.append((char) c);
			return sb.toString();
		}
	}

	@Test
	void comprimidoSeLeeIgualYOcupaMenos() throws Exception {
		// Each line is 36 characters, so 200 lines make 7200 characters. The compressed file must
		// stay below 720 bytes.
		String texto = "DECLARACION;PERCEPTOR;0000012345;Ñ\r\n".repeat(200);
		assertEquals(texto, comprimeYLee(texto, StandardCharsets.ISO_8859_1));
		File f = dir.resolve("tam").toFile();
		FileOutputStreamCompressed fo = new FileOutputStreamCompressed(f.getPath());
		fo.write(texto);
		fo.close();
		assertTrue(f.length() < texto.length() / 10, "tamaño " + f.length());
	}

	@Test
	void comprimidoEnOtrasLecturasYCodificaciones() throws Exception {
		// texto mayor que el buffer de los lectores: lecturas con desplazamiento
		String grande = new StringBuilder().append(UUID.randomUUID()).toString().repeat(1000);
		File f = dir.resolve("g").toFile();
		FileOutputStreamCompressed fo = new FileOutputStreamCompressed(f);
		fo.write(grande.getBytes(StandardCharsets.ISO_8859_1));
		fo.write(TEXTO.getBytes(StandardCharsets.ISO_8859_1)); // write(byte[]) en la codificación del fichero
		fo.close();
		try (InputStream fi = new FileInputStreamCompressed(f)) {
			assertEquals(grande + TEXTO.replace('€', '?'), new String(fi.readAllBytes(), StandardCharsets.ISO_8859_1));
		}
		try (InputStream fi = new FileInputStreamCompressed(f)) {
			// One single-byte read followed by a five-byte read must continue from index 1, giving
			// characters 1 to 5.
			byte[] b = new byte[5];
			assertEquals(grande.charAt(0), (char) fi.read());
			assertEquals(5, fi.read(b));
			assertEquals(grande.substring(1, 6), new String(b, StandardCharsets.ISO_8859_1));
		}
		assertEquals(TEXTO, comprimeYLee(TEXTO, StandardCharsets.UTF_8));
		// Empty input must round-trip to an empty string, not null or an error.
		assertEquals("", comprimeYLee("", StandardCharsets.ISO_8859_1));
	}

	private static String lee(Reader r) throws Exception {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = r.read()) != -1) sb.append((char) c);
		return sb.toString();
	}

	/**
	 * Only files containing this test's UUID are returned, so temp files from other runs or
	 * processes are ignored.
	 */
	private static Set<File> temporalesCon(String marca) throws Exception {
		Set<File> res = new HashSet<File>();
		File[] fs = new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.startsWith("MOTOR"));
		for (File f : fs) {
			if (new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).contains(marca)) res.add(f);
		}
		return res;
	}

	@Test
	void ficherosIntermedios() throws Exception {
		String marca = UUID.randomUUID().toString();
		File real = dir.resolve("real.txt").toFile();
		Files.write(real.toPath(), (marca + " AÑO\r\n").getBytes(StandardCharsets.ISO_8859_1));
		FicherosIntermedios fi = new FicherosIntermedios();

		// The reader works on a temporary copy. Overwriting the real file afterwards does not
		// change what it returns.
		Reader r = fi.abrirFichero(real.getPath());
		Files.write(real.toPath(), "cambiado".getBytes()); // se lee la copia, no el real
		assertEquals(marca + " AÑO\r\n", lee(r));
		// A line written with false does not change what a later open returns: that still yields
		// the original content.
		assertTrue(fi.nuevaLinea(marca + " sin virtual", false));
		assertTrue(fi.cerrarFichero());
		assertEquals(marca + " AÑO\r\n", lee(fi.abrirFichero(real.getPath())));

		// With true the line goes to the virtual copy, and saltoDeLinea adds the CRLF. Reopening
		// returns that line instead of the real file.
		assertTrue(fi.nuevaLinea(marca + " Ñ1", true));
		assertTrue(fi.saltoDeLinea(false));
		fi.cerrarFichero();
		assertEquals(marca + " Ñ1\r\n", lee(fi.abrirFichero(real.getPath())));
		fi.cerrarFichero();

		Files.write(real.toPath(), (marca + " real2").getBytes(StandardCharsets.ISO_8859_1));
		FicherosIntermedios forzado = new FicherosIntermedios();
		forzado.abrirFichero(real.getPath());
		// Once forced, even a line written with false goes to the virtual copy. It has no line
		// break because saltoDeLinea is not called.
		forzado.forzarAUsarElVirtual();
		forzado.nuevaLinea(marca + " forzado", false);
		forzado.cerrarFichero();
		assertEquals(marca + " forzado", lee(forzado.abrirFichero(real.getPath())));
		forzado.cerrarFichero();

		// Both instances' copies carry the marker. Deleting both virtual files must leave none
		// behind.
		assertTrue(temporalesCon(marca).size() >= 5);
		assertTrue(fi.eliminarFicheroVirtual());
		assertTrue(forzado.eliminarFicheroVirtual());
		assertEquals(Set.of(), temporalesCon(marca));

		// tras borrar los temporales, o si no se pudo copiar, el real se vuelve a copiar al abrirlo
		assertEquals(marca + " real2", lee(fi.abrirFichero(real.getPath())));
		fi.cerrarFichero();
		File nuevo = dir.resolve("nuevo.txt").toFile();
		// A path that does not exist yields null. Once the file is created, the same call
		// succeeds.
		assertNull(fi.abrirFichero(nuevo.getPath()));
		Files.write(nuevo.toPath(), (marca + " nuevo").getBytes());
		assertEquals(marca + " nuevo", lee(fi.abrirFichero(nuevo.getPath())));
		fi.cerrarFichero();
		assertTrue(fi.eliminarFicheroVirtual());
		assertEquals(Set.of(), temporalesCon(marca));
	}

	/**
	 * Arguments alternate: entry name, then content, encoded as ISO-8859-1.
	 */
	private static byte[] zip(String... nombresYContenidos) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(bos)) {
			for (int i = 0; i < nombresYContenidos.length; i += 2) {
				zos.putNextEntry(new ZipEntry(nombresYContenidos[i]));
				zos.write(nombresYContenidos[i + 1].getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return bos.toByteArray();
	}

	@Test
	void zipInputStreamCache() throws Exception {
		byte[] datos = zip("Tablas.xml", "<Tablas/>", "dir/Reglas.xml", "<Reglas/>");
		ZipInputStreamCache cache = new ZipInputStreamCache();
		assertArrayEquals(datos, cache.getClonedInputStream(new ByteArrayInputStream(datos)).readAllBytes());

		// Entries come back in the order written, and null after the last one.
		ZipInputStream zis = cache.getZipInputStream(new ByteArrayInputStream(datos));
		assertEquals("Tablas.xml", zis.getNextEntry().getName());
		assertEquals("<Tablas/>", new String(zis.readAllBytes(), StandardCharsets.ISO_8859_1));
		assertEquals("dir/Reglas.xml", zis.getNextEntry().getName());
		assertNull(zis.getNextEntry());
	}

	@Test
	void lectorFicheroJar() throws Exception {
		File jar = dir.resolve("modelo.jar").toFile();
		Files.write(jar.toPath(), zip("Clases.properties", "a=b", "dir/Reglas.xml", "<Reglas/>"));
		LectorFicheroJar lfj = new LectorFicheroJar(jar.getPath());
		// A leading slash is accepted. A bare name does not find an entry inside a subfolder, and
		// a missing jar gives null rather than an exception.
		assertEquals("<Reglas/>", new String(lfj.getInputStream("/dir/Reglas.xml").readAllBytes()));
		assertEquals("a=b", new String(lfj.getInputStream("Clases.properties").readAllBytes()));
		assertNull(lfj.getInputStream("Reglas.xml"));
		assertNull(new LectorFicheroJar(dir.resolve("no.jar").toString()).getInputStream("x"));
	}

	@Test
	void fileWriterAEATEscribeIsoConCrLf() throws Exception {
		File f = dir.resolve("aeat.txt").toFile();
		FileWriterAEAT fw = new FileWriterAEAT(f.getPath());
		// Ñ is 0xD1 in ISO-8859-1 and each writeln adds CR LF. The bytes must already be on disk
		// before close.
		fw.write("Ñ");
		fw.writeln();
		fw.writeln("b");
		// cada línea llega al fichero sin cerrarlo (el log privado no se cierra)
		assertArrayEquals(new byte[] { (byte) 0xD1, '\r', '\n', 'b', '\r', '\n' }, Files.readAllBytes(f.toPath()));
		fw.close();
	}
}
