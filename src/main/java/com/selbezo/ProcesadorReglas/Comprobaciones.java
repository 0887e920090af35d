package com.selbezo.ProcesadorReglas;

import com.selbezo.Utilidades.FuncionesUtiles;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;

/**
 * Funciones de comprobación que las reglas ejecutan por nombre (ejecutarFuncion). Reciben los
 * valores (no los nombres de las partidas) y devuelven Boolean salvo que se indique otra cosa; un
 * argumento que no se puede leer se muestra como error y da el resultado neutro.
 */
public final class Comprobaciones {

	/**
	 * Letras de control del DNI/NIE: la del resto de dividir el número entre 23.
	 */
	private static final String LETRAS_DNI = "TRWAGMYFPDXBNJZSQVHLCKE";

	/**
	 * Letras de control del CIF, por el dígito de control calculado.
	 */
	private static final String LETRAS_CIF = "JABCDEFGHI";

	/**
	 * Primeras letras de las entidades (CIF).
	 */
	private static final String LETRAS_ENTIDAD = "ABCDEFGHJNPQRSUVW";

	/**
	 * Entidades cuyo carácter de control es siempre una letra / siempre un dígito.
	 */
	private static final String CONTROL_LETRA = "NPQRSW";
	private static final String CONTROL_DIGITO = "ABEH";

	/**
	 * Entidades en régimen de atribución de rentas: comunidades de bienes y herencias yacentes (E)
	 * y sociedades civiles (J).
	 */
	private static final String LETRAS_ATRIBUCION_RENTAS = "EJ";

	/**
	 * Pesos de los dígitos de control de la cuenta (CCC), de izquierda a derecha.
	 */
	private static final int[] PESOS_CCC = { 1, 2, 4, 8, 5, 10, 9, 7, 3, 6 };

	/**
	 * Caracteres admitidos en un nombre o razón social, además de letras y dígitos.
	 */
	private static final String SIGNOS_NOMBRE = " .,-&'()/ºª";

	/**
	 * Tipos de NIF que devuelve dameTipoNif.
	 */
	public static final String NIF_FISICA = "F";
	public static final String NIF_JURIDICA = "J";

	private Comprobaciones() {
	}

	/**
	 * @param args NIF (DNI, NIE, NIF K/L/M o CIF), sin espacios ni guiones
	 * @return true si el carácter de control es correcto
	 */
	public static Object nifValido(Object[] args) {
		return dameTipoNif(args).toString().length() > 0;
	}

	/**
	 * @param args NIF
	 * @return true si es un NIF válido de persona física (DNI, NIE o K/L/M)
	 */
	public static Object nifFisica(Object[] args) {
		return NIF_FISICA.equals(dameTipoNif(args));
	}

	/**
	 * @param args NIF
	 * @return true si es un NIF válido de persona jurídica o entidad (CIF)
	 */
	public static Object nifJuridica(Object[] args) {
		return NIF_JURIDICA.equals(dameTipoNif(args));
	}

	/**
	 * @param args NIF
	 * @return NIF_FISICA ("F") o NIF_JURIDICA ("J") si el NIF es válido, "" si no lo es
	 */
	public static Object dameTipoNif(Object[] args) {
		String nif = texto(args, 0).toUpperCase();
		if (!nif.matches("[0-9A-Z][0-9]{7}[0-9A-Z]"))
			return "";
		char primero = nif.charAt(0);
		char control = nif.charAt(8);

		if (Character.isDigit(primero))
			return control == letraDni(nif.substring(0, 8)) ? NIF_FISICA : "";
		int prefijoNie = "XYZ".indexOf(primero);
		if (prefijoNie >= 0)
			return control == letraDni(prefijoNie + nif.substring(1, 8)) ? NIF_FISICA : "";
		if ("KLM".indexOf(primero) >= 0)
			return control == letraDni(nif.substring(1, 8)) ? NIF_FISICA : "";
		if (LETRAS_ENTIDAD.indexOf(primero) >= 0) {
			int digito = digitoControlCif(nif.substring(1, 8));
			boolean esLetra = control == LETRAS_CIF.charAt(digito);
			boolean esDigito = control == (char) ('0' + digito);
			if (CONTROL_LETRA.indexOf(primero) >= 0)
				return esLetra ? NIF_JURIDICA : "";
			if (CONTROL_DIGITO.indexOf(primero) >= 0)
				return esDigito ? NIF_JURIDICA : "";
			return (esLetra || esDigito) ? NIF_JURIDICA : "";
		}
		return "";
	}

	/**
	 * @param args NIF
	 * @return true si es el NIF válido de una entidad en régimen de atribución de rentas
	 */
	public static Object nifRegimenAtribucionRentas(Object[] args) {
		String nif = texto(args, 0).toUpperCase();
		return NIF_JURIDICA.equals(dameTipoNif(args)) && LETRAS_ATRIBUCION_RENTAS.indexOf(nif.charAt(0)) >= 0;
	}

	/**
	 * @param args nombre y NIF
	 * @return true si el NIF es válido, el nombre también, y si el NIF es de persona física el
	 *         nombre es el de una persona física (apellidos y nombre)
	 */
	public static Object nombreyNif(Object[] args) {
		Object tipo = dameTipoNif(new Object[] { texto(args, 1) });
		if (tipo.toString().length() == 0)
			return false;
		if (NIF_FISICA.equals(tipo))
			return comprobarNombreFisica(args);
		return nombreValido(args);
	}

	/**
	 * @param args nombre o razón social
	 * @return true si no está vacío, no empieza ni acaba en blanco, no tiene dos blancos seguidos y
	 *         sólo tiene letras, dígitos y los signos admitidos
	 */
	public static Object nombreValido(Object[] args) {
		String nombre = texto(args, 0).toUpperCase();
		if (nombre.trim().length() == 0 || !nombre.equals(nombre.trim()) || nombre.contains("  "))
			return false;
		for (char c : nombre.toCharArray()) {
			if (!Character.isLetterOrDigit(c) && SIGNOS_NOMBRE.indexOf(c) < 0)
				return false;
		}
		return true;
	}

	/**
	 * @param args nombre de una persona física ("APELLIDO1 APELLIDO2 NOMBRE")
	 * @return true si es un nombre válido, sin dígitos y con al menos dos palabras (apellido y nombre)
	 */
	public static Object comprobarNombreFisica(Object[] args) {
		String nombre = texto(args, 0);
		if (!((Boolean) nombreValido(args)))
			return false;
		for (char c : nombre.toCharArray()) {
			if (Character.isDigit(c))
				return false;
		}
		return nombre.split(" ").length >= 2;
	}

	/**
	 * @param args fecha y, opcionalmente, su formato (por defecto dd/MM/yyyy)
	 * @return true si es una fecha existente en ese formato
	 */
	public static Object validarFecha(Object[] args) {
		return leerFecha(texto(args, 0), formatoFecha(args, 1)) != null;
	}

	/**
	 * @param args fecha1, fecha2 y, opcionalmente, su formato (por defecto dd/MM/yyyy)
	 * @return Integer -1, 0 o 1 si fecha1 es anterior, igual o posterior a fecha2; null (con el
	 *         error mostrado) si alguna no es una fecha válida
	 */
	public static Object compararFecha(Object[] args) {
		String formato = formatoFecha(args, 2);
		LocalDate fecha1 = leerFecha(texto(args, 0), formato);
		LocalDate fecha2 = leerFecha(texto(args, 1), formato);
		if (fecha1 == null || fecha2 == null) {
			FuncionesUtiles.getFuncionesUtiles().muestraError("compararFecha: fecha no válida " + texto(args, 0) + " / " + texto(args, 1));
			return null;
		}
		return Integer.signum(fecha1.compareTo(fecha2));
	}

	/**
	 * @param args entidad (4 dígitos), oficina (4), dígitos de control (2) y número de cuenta (10)
	 * @return true si los dígitos de control son los de la entidad, oficina y cuenta
	 */
	public static Object valCntaPCampos(Object[] args) {
		return valCntaPCadena(new Object[] { texto(args, 0) + texto(args, 1) + texto(args, 2) + texto(args, 3) });
	}

	/**
	 * @param args los 20 dígitos de la cuenta (entidad, oficina, control, número)
	 * @return true si los dígitos de control son correctos
	 */
	public static Object valCntaPCadena(Object[] args) {
		String cuenta = texto(args, 0);
		if (!cuenta.matches("[0-9]{20}"))
			return false;
		String control = "" + digitoControlCcc("00" + cuenta.substring(0, 8)) + digitoControlCcc(cuenta.substring(10, 20));
		return control.equals(cuenta.substring(8, 10));
	}

	/**
	 * @param numero número de justificante: 13 dígitos, el último de control (módulo 7 del resto,
	 *            como lo genera FuncionesUtilesExportacion.generaNumeroJustificante)
	 * @return true si el dígito de control es correcto
	 */
	public static Object comprobarNumeroJustificante(String numero) {
		if (numero == null || !numero.matches("[0-9]{13}"))
			return false;
		long resto = Long.parseLong(numero.substring(0, 12)) % 7;
		return numero.charAt(12) - '0' == (7 - resto) % 7;
	}

	/**
	 * @param numero número de justificante
	 * @param modelo modelo (referencia emisora) por el que debe empezar
	 * @return true si el justificante es correcto y es del modelo
	 */
	public static Object compNumJust(String numero, String modelo) {
		return ((Boolean) comprobarNumeroJustificante(numero)) && numero.startsWith(modelo);
	}

	/**
	 * @param args número de justificante
	 * @return la cabecera del justificante (los 3 dígitos del modelo), o "" si no es correcto
	 */
	public static Object cabeceraNumeroJustificante(Object[] args) {
		String numero = texto(args, 0);
		if (!((Boolean) comprobarNumeroJustificante(numero)))
			return "";
		return numero.substring(0, 3);
	}

	/**
	 * @param args código postal
	 * @return true si tiene 5 dígitos y empieza por una provincia (01 a 52)
	 */
	public static Object validarCodigoPostal(Object[] args) {
		String codigo = texto(args, 0);
		if (!codigo.matches("[0-9]{5}"))
			return false;
		int provincia = Integer.parseInt(codigo.substring(0, 2));
		return provincia >= 1 && provincia <= 52;
	}

	/**
	 * Redondeo al número de decimales indicado, medio hacia arriba (2,345 -> 2,35).
	 * @return BigDecimal si valor lo es, Double en otro caso; null (con el error mostrado) si no es
	 *         un número
	 */
	public static Object rnd(Object valor, Object decimales) {
		try {
			BigDecimal redondeado = new BigDecimal(valor.toString().trim()).setScale(Integer.parseInt(decimales.toString().trim()), BigDecimal.ROUND_HALF_UP);
			if (valor instanceof BigDecimal)
				return redondeado;
			return redondeado.doubleValue();
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e, "rnd");
			return null;
		}
	}

	/**
	 * @return el valor absoluto, del mismo tipo que valor (Integer, Long, BigDecimal, Double); un
	 *         texto numérico da Double; null (con el error mostrado) si no es un número
	 */
	public static Object valorAbsoluto(Object valor) {
		if (valor instanceof Integer)
			return Math.abs((Integer) valor);
		if (valor instanceof Long)
			return Math.abs((Long) valor);
		if (valor instanceof BigDecimal)
			return ((BigDecimal) valor).abs();
		return abs(valor);
	}

	/**
	 * @return el valor absoluto como Double; null (con el error mostrado) si no es un número
	 */
	public static Double abs(Object valor) {
		try {
			return Math.abs(Double.parseDouble(valor.toString().trim()));
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e, "abs");
			return null;
		}
	}

	private static String texto(Object[] args, int posicion) {
		if (args == null || args.length <= posicion || args[posicion] == null)
			return "";
		return args[posicion].toString();
	}

	private static char letraDni(String numero) {
		return LETRAS_DNI.charAt(Integer.parseInt(numero) % 23);
	}

	/**
	 * Dígito de control del CIF sobre sus 7 dígitos: suma de los de posición par más la suma de las
	 * cifras del doble de los de posición impar; el control es lo que falta hasta la decena.
	 */
	private static int digitoControlCif(String digitos) {
		int suma = 0;
		for (int i = 0; i < digitos.length(); i++) {
			int d = digitos.charAt(i) - '0';
			if (i % 2 == 0) {
				d = d * 2;
				d = d / 10 + d % 10;
			}
			suma += d;
		}
		return (10 - suma % 10) % 10;
	}

	/**
	 * Dígito de control de una cuenta sobre 10 dígitos: 11 menos el resto de la suma ponderada
	 * entre 11 (11 da 0 y 10 da 1).
	 */
	private static int digitoControlCcc(String digitos) {
		int suma = 0;
		for (int i = 0; i < 10; i++)
			suma += (digitos.charAt(i) - '0') * PESOS_CCC[i];
		int digito = 11 - suma % 11;
		if (digito == 11)
			return 0;
		if (digito == 10)
			return 1;
		return digito;
	}

	private static String formatoFecha(Object[] args, int posicion) {
		String formato = texto(args, posicion);
		return formato.length() == 0 ? "dd/MM/yyyy" : formato;
	}

	/**
	 * @return la fecha, o null si no es una fecha existente en el formato
	 */
	private static LocalDate leerFecha(String fecha, String formato) {
		try {
			return LocalDate.parse(fecha, DateTimeFormatter.ofPattern(formato.replace('y', 'u')).withResolverStyle(ResolverStyle.STRICT));
		} catch (Exception e) {
			return null;
		}
	}
}
