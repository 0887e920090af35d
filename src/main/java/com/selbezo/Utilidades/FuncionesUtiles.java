package com.selbezo.Utilidades;

import com.selbezo.GestionFicheros.GestorTraducciones.BOE.GestorTraduccionesBOE;
import com.selbezo.Puente.TablaMotorEntrada;
import com.selbezo.motorreglas.Motor.IEventosMensajes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Funciones de uso general del motor: mensajes, ficheros, cadenas y números.
 */
public final class FuncionesUtiles {

	private static FuncionesUtiles funcionesUtiles = null;

	private FuncionesUtiles() {
	}

	public static synchronized FuncionesUtiles getFuncionesUtiles() {
		if (funcionesUtiles == null) {
			funcionesUtiles = new FuncionesUtiles();
		}
		return funcionesUtiles;
	}

	/** Receptor de los mensajes; si es null los mensajes van a la salida de error */
	private IEventosMensajes eventosMensajes = null;

	/**
	 * Texto de una excepción: el mensaje de las propias del motor, la clase y el mensaje del resto.
	 */
	private String textoExcepcion(Exception e) {
		if (e == null) {
			return "";
		}
		if (e instanceof ExceptionMotor) {
			return e.getMessage();
		}
		return e.toString();
	}

	public void muestraError(Exception e) {
		muestraError(textoExcepcion(e));
	}

	public void muestraError(Exception e, String texto) {
		muestraError(texto + ": " + textoExcepcion(e));
	}

	public void muestraError(String texto) {
		IEventosMensajes receptor = eventosMensajes;
		if (receptor != null) {
			receptor.mostrarError(texto);
		} else {
			System.err.println("ERROR: " + texto);
		}
	}

	public void muestraAviso(Exception e) {
		muestraAviso(textoExcepcion(e));
	}

	public void muestraAviso(String texto) {
		IEventosMensajes receptor = eventosMensajes;
		if (receptor != null) {
			receptor.mostrarAviso(texto);
		} else {
			System.err.println("AVISO: " + texto);
		}
	}

	public void muestraInfoDebug(Exception e) {
		muestraInfoDebug(textoExcepcion(e));
	}

	public void muestraInfoDebug(String texto) {
		IEventosMensajes receptor = eventosMensajes;
		if (receptor != null) {
			receptor.mostrarInfoDebug(texto);
		} else {
			System.err.println("DEBUG: " + texto);
		}
	}

	/**
	 * Registra el receptor de los mensajes (sustituye al anterior).
	 * @return true si queda registrado
	 */
	public boolean addEventosMensajes(IEventosMensajes eventosMensajes) {
		this.eventosMensajes = eventosMensajes;
		return eventosMensajes != null;
	}

	/**
	 * Quita el receptor de los mensajes; desde entonces van a la salida de error.
	 */
	public boolean removeEventosMensajes() {
		this.eventosMensajes = null;
		return true;
	}

	public boolean fileExists(String ruta) { return new File(ruta).exists(); }

	public File creaArchivoTemporal() {
		return creaArchivoTemporal("MOTOR", ".tmp");
	}

	/**
	 * Crea un fichero temporal vacío en el directorio temporal del sistema.
	 * @return el fichero o null si no se pudo crear
	 */
	public File creaArchivoTemporal(String prefijo, String sufijo) {
		try {
			return File.createTempFile(prefijo, sufijo);
		} catch (Exception ex) {
			muestraError(ex);
			return null;
		}
	}

	public boolean ficheroEscribible(String ruta) {
		File fichero = new File(ruta);
		return fichero.isFile() && fichero.canWrite();
	}

	/**
	 * Copia el contenido del stream al fichero (que se sobrescribe) y cierra ambos.
	 * @return true si la copia termina
	 */
	public boolean copyFile(InputStream origen, File destino) {
		try (InputStream is = origen; OutputStream os = new FileOutputStream(destino)) {
			is.transferTo(os);
			return true;
		} catch (Exception ex) {
			muestraError(ex);
			return false;
		}
	}

	/**
	 * Sella cada línea (terminada en CR LF) de un fichero de exportación de ancho fijo: en la
	 * posición indicada (desde 0) escribe un dígito de control y detrás caracterFinal. El dígito es
	 * la suma de los códigos de los caracteres de la línea, sin contar las dos posiciones del sello,
	 * módulo 10. Las líneas más cortas se completan con blancos hasta el sello; las vacías no se sellan.
	 * @return true si el fichero queda sellado
	 */
	public boolean selloPos(String fichero, int posicion, char caracterFinal) {
		try {
			String contenido;
			try (InputStream is = new FileInputStream(fichero)) {
				contenido = new String(is.readAllBytes(), StandardCharsets.ISO_8859_1);
			}
			String[] lineas = contenido.split("\r\n", -1);
			StringBuilder resultado = new StringBuilder();
			for (int i = 0; i < lineas.length; i++) {
				String linea = lineas[i];
				if (linea.length() > 0) {
					linea = rellena(linea, ' ', posicion + 2);
					String resto = linea.substring(0, posicion) + linea.substring(posicion + 2);
					int suma = 0;
					for (int j = 0; j < resto.length(); j++) {
						suma += resto.charAt(j);
					}
					linea = linea.substring(0, posicion) + (char) ('0' + suma % 10) + caracterFinal + linea.substring(posicion + 2);
				}
				if (i > 0) {
					resultado.append("\r\n");
				}
				resultado.append(linea);
			}
			try (OutputStream os = new FileOutputStream(fichero)) {
				os.write(resultado.toString().getBytes(StandardCharsets.ISO_8859_1));
			}
			return true;
		} catch (Exception ex) {
			muestraError(ex);
			return false;
		}
	}

	/**
	 * Texto de un double sin notación exponencial y siempre con punto decimal: 1.0E10 da
	 * "10000000000.0" y 1.5E-7 da "0.00000015".
	 */
	public String doubleToString(double valor) {
		if (Double.isNaN(valor) || Double.isInfinite(valor)) {
			return String.valueOf(valor);
		}
		String texto = BigDecimal.valueOf(valor).toPlainString();
		if (texto.indexOf('.') == -1) {
			texto += ".0";
		}
		return texto;
	}

	/**
	 * @return true si la cadena es un número (signo, dígitos y punto decimal)
	 */
	public boolean esNumerico(String cadena) {
		try {
			new BigDecimal(cadena);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Ajusta la cadena a la longitud: con '0' rellena por la izquierda (números), con cualquier otro
	 * carácter por la derecha (textos). Una cadena que ya alcanza la longitud se devuelve sin cambios.
	 */
	public String rellena(String cadena, char relleno, int longitud) {
		StringBuilder resultado = new StringBuilder(cadena);
		while (resultado.length() < longitud) {
			if (relleno == '0') {
				resultado.insert(0, relleno);
			} else {
				resultado.append(relleno);
			}
		}
		return resultado.toString();
	}

	public String object2String(Object valor) { return valor == null ? "" : valor.toString(); }

	/**
	 * Compara dos valores: si numerico, por su valor numérico (0.0 y 0.00 son iguales; un texto que
	 * no es un número se compara como texto); si no, por su texto. Dos null son iguales y un null no
	 * es igual a ningún valor.
	 */
	public boolean sonIguales(boolean numerico, Object valor1, Object valor2) {
		if (valor1 == null || valor2 == null) {
			return valor1 == valor2;
		}
		if (numerico && esNumerico(valor1.toString()) && esNumerico(valor2.toString())) {
			return new BigDecimal(valor1.toString()).compareTo(new BigDecimal(valor2.toString())) == 0;
		}
		return valor1.toString().equals(valor2.toString());
	}

	/**
	 * Quita de una cadena los caracteres de control (saltos de línea, tabuladores...). Otros
	 * valores se devuelven sin cambios.
	 */
	public Object limpiaCadenaDeCaracteresDeControl(Object valor) {
		if (!(valor instanceof String)) {
			return valor;
		}
		StringBuilder resultado = new StringBuilder();
		String cadena = (String) valor;
		for (int i = 0; i < cadena.length(); i++) {
			if (!Character.isISOControl(cadena.charAt(i))) {
				resultado.append(cadena.charAt(i));
			}
		}
		return resultado.toString();
	}

	/**
	 * Codificación reversible (porcentaje, ISO-8859-1) para guardar una constante en los ficheros
	 * de traducciones: letras y dígitos quedan igual, ':' y '=' pasan a %3A y %3D, el blanco a '+'.
	 */
	public String codificaCadena(String cadena) {
		try {
			return URLEncoder.encode(cadena, StandardCharsets.ISO_8859_1);
		} catch (Exception ex) {
			muestraError(ex);
			return "";
		}
	}

	public String desCodificaCadena(String cadena) {
		try {
			return URLDecoder.decode(cadena, StandardCharsets.ISO_8859_1);
		} catch (Exception ex) {
			muestraError(ex);
			return "";
		}
	}

	/**
	 * Comprime el texto (sus bytes en la codificación) con Deflater. Cada byte comprimido va en un
	 * carácter de 0 a 255, así que con ISO-8859-1 el fichero guarda tal cual los bytes comprimidos.
	 * La codificación debe representar esos caracteres (ISO-8859-1, UTF-8, UTF-16).
	 */
	public String comprimeCadena(String cadena, Charset codificacion) {
		try {
			Deflater compresor = new Deflater(Deflater.BEST_COMPRESSION);
			compresor.setInput(cadena.getBytes(codificacion));
			compresor.finish();
			ByteArrayOutputStream salida = new ByteArrayOutputStream();
			byte[] trozo = new byte[4096];
			while (!compresor.finished()) {
				salida.write(trozo, 0, compresor.deflate(trozo));
			}
			compresor.end();
			return new String(salida.toByteArray(), StandardCharsets.ISO_8859_1);
		} catch (Exception ex) {
			muestraError(ex);
			return "";
		}
	}

	/**
	 * Inversa de comprimeCadena.
	 */
	public String desComprimeCadena(String cadena, Charset codificacion) {
		try {
			Inflater descompresor = new Inflater();
			descompresor.setInput(cadena.getBytes(StandardCharsets.ISO_8859_1));
			ByteArrayOutputStream salida = new ByteArrayOutputStream();
			byte[] trozo = new byte[4096];
			while (!descompresor.finished()) {
				int leidos = descompresor.inflate(trozo);
				if (leidos == 0 && !descompresor.finished() && (descompresor.needsInput() || descompresor.needsDictionary())) {
					throw new ExceptionMotor("Datos comprimidos incompletos");
				}
				salida.write(trozo, 0, leidos);
			}
			descompresor.end();
			return new String(salida.toByteArray(), codificacion);
		} catch (Exception ex) {
			muestraError(ex);
			return "";
		}
	}

	/**
	 * @return los valores del mapa en una lista, o null si el mapa es null
	 */
	public List<TablaMotorEntrada> hashMap2ArrayListTablaMotorEntrada(Map<String, TablaMotorEntrada> mapa) {
		if (mapa == null) {
			return null;
		}
		return new ArrayList<TablaMotorEntrada>(mapa.values());
	}

	/**
	 * Propiedades de un campo del trans BOE tal como se aplican al registro que se está componiendo.
	 * Se devuelve una copia, así que lo que se cambie en ella no pasa a la definición del campo.
	 * SUSTITUCION lleva el valor que sustituye al guardado con el nombre del campo ("" si no hay
	 * ninguno): el valor guardado en el registro con el nombre de LOCALIZADORUNICOCAMPO o, si no lo
	 * hay, con el de la partida de VALOR; con TIPODATO ORDINALCASILLAS_A,B,... es el ordinal (desde 1)
	 * de la primera casilla de la lista marcada en el registro (ni vacía, ni 0, ni false), 0 si no hay
	 * ninguna, y el campo pasa a ser de tipo Num.
	 * @param propiedades propiedades del campo en el trans
	 * @param gestor gestor del trans
	 * @param registro valores del registro, por nombre de partida en mayúsculas
	 * @return las propiedades traducidas
	 */
	public Map<String, String> traducirTipoCampo(Map<String, String> propiedades, GestorTraduccionesBOE gestor, Map<String, TablaMotorEntrada> registro) {
		Map<String, String> traducidas = new java.util.HashMap<String, String>(propiedades);
		String sustitucion = "";
		String referencia = traducidas.get("LOCALIZADORUNICOCAMPO") != null ? traducidas.get("LOCALIZADORUNICOCAMPO") : traducidas.get("VALOR");
		if (referencia != null && registro.get(referencia.toUpperCase()) != null) {
			sustitucion = object2String(registro.get(referencia.toUpperCase()).getValor());
		}
		if (traducidas.get("TIPODATO") != null && traducidas.get("TIPODATO").toUpperCase().startsWith("ORDINALCASILLAS_")) {
			String[] casillas = traducidas.get("TIPODATO").substring(16).toUpperCase().split(",");
			sustitucion = "0";
			for (int i = 0; i < casillas.length; i++) {
				String valor = registro.get(casillas[i]) == null ? "" : object2String(registro.get(casillas[i]).getValor());
				if (valor.length() > 0 && !valor.equals("0") && !valor.equalsIgnoreCase("false")) {
					sustitucion = String.valueOf(i + 1);
					break;
				}
			}
			traducidas.put("TIPODATO", "Num");
		}
		traducidas.put("SUSTITUCION", sustitucion);
		return traducidas;
	}
}
