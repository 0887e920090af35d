package com.selbezo.ProcesadorReglas;

import com.selbezo.Utilidades.ExceptionMotor;
import com.selbezo.Utilidades.Formatear;
import com.selbezo.Utilidades.FuncionesUtiles;

import java.math.BigDecimal;

/**
 * Static helpers for the rule processor's arithmetic and comparisons on boxed values. Failures are
 * reported through muestraError and turned into a neutral result (null, 0, ZERO or FALSE) instead
 * of being thrown, except where a comment below says otherwise.
 */
public final class Operaciones {

	/**
	 * No instances: every member is static.
	 */
	private Operaciones(){}

	public static Object sumar(Object a, Object b, int escala) {
		try {

			// Dispatch looks only at a's type, and b must be the same boxed type or the cast
			// fails, the error is reported and null is returned. A null a, or a type not listed,
			// also returns null. Integer and Long sums wrap on overflow.
			if (a instanceof Integer) {
				return (Integer)a + (Integer)b;
			} else if (a instanceof Long) {
				return (Long)a + (Long)b;
			} else if (a instanceof Double){
				// Only the Double and BigDecimal results are rounded to escala. The Integer, Long,
				// Float and String branches ignore it.
				return new Double(realizarSumaDobles(((Double) a).doubleValue(), ((Double) b).doubleValue(), escala));
			} else if (a instanceof BigDecimal){
				return realizarSumaBigDecimal((BigDecimal)a, (BigDecimal)b, escala);
			} else if (a instanceof Float) {
				return (Float)a + (Float)b;
			} else if (a instanceof String) {
				// String is accepted only by sumar and is concatenated: "ab" and "cd" give "abcd".
				return (String)a+(String)b;
			}

		} catch (Exception ex) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
		}
		return null;
	}

	/**
	 * realizarSumaBigDecimal
	 * @param a BigDecimal
	 * @param b BigDecimal
	 * @param scale Number of digits to right of decimal point
	 * @return BigDecimal
	 */
	public static BigDecimal realizarSumaBigDecimal(BigDecimal a, BigDecimal b, int scale){
		try {

			// Rounds half up to scale: 0.125 + 0.000 at scale 2 gives 0.13. A null operand is
			// reported and ZERO returned.
			return a.add(b).setScale(scale, BigDecimal.ROUND_HALF_UP);

		} catch (Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return BigDecimal.ZERO;
	}

	/**
	 * realizarSumaBigDecimal sin el parametro scale
	 * @param a BigDecimal
	 * @param b BigDecimal
	 * @return BigDecimal
	 */
	public static BigDecimal realizarSumaBigDecimal(BigDecimal a, BigDecimal b){
		try {

			// Without a scale the result keeps the larger operand scale: 1.10 + 2 gives 3.10.
			return a.add(b);

		} catch (Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return BigDecimal.ZERO;
	}

	/**
	 * realizarSumaBigDecimal admite Object
	 * @param a Object
	 * @param b Object
	 * @return BigDecimal
	 */
	public static BigDecimal realizarSumaBigDecimal(Object a, Object b){

		// Non-BigDecimal operands are converted through their text. Text that does not parse, or
		// null, becomes ZERO, so the operation goes on with 0 for that operand.
		BigDecimal bdParamA = null;
		BigDecimal bdParamB = null;

		// Convertimos a BigDecimal si es necesario.
		if (a instanceof BigDecimal){
			bdParamA = (BigDecimal) a;
		} else {
			bdParamA = convierteADecimal(a);
		}

		if (b instanceof BigDecimal){
			bdParamB = (BigDecimal) b;
		} else {
			bdParamB = convierteADecimal(b);
		}

		return realizarSumaBigDecimal (bdParamA, bdParamB);
	}

	/**
	 * realizarSumaBigDecimal admite Object con scale
	 * @param a Object
	 * @param b Object
	 * @return BigDecimal
	 */
	public static BigDecimal realizarSumaBigDecimal(Object a, Object b, int scale){

		BigDecimal bdParamA = null;
		BigDecimal bdParamB = null;

		// Convertimos a BigDecimal si es necesario.
		if (a instanceof BigDecimal){
			bdParamA = (BigDecimal) a;
		} else {
			bdParamA = convierteADecimal(a);
		}

		if (b instanceof BigDecimal){
			bdParamB = (BigDecimal) b;
		} else {
			bdParamB = convierteADecimal(b);
		}

		return realizarSumaBigDecimal (bdParamA, bdParamB, scale);
	}

	// GETTER DEL MAYOR NUMERO DECIMAL
	private static int getScale(BigDecimal a, BigDecimal b){
		// Larger of the two scales: 5 and 5.125 give 3. Two scale-0 values such as 5 and 7 give 2
		// (below).
		int scale = 0;
		if (a.scale() >= b.scale()){
			scale = a.scale();
		} else {
			scale = b.scale();
		}

		// Hay que poner al menos 2 si la escala es 0 para que no redondee el
		// resultado
		if (scale == 0){
			scale = 2;
		}

		return scale;
	}


	public static int sumar(int a, int b) {
		return a + b;
	}

	public static long sumar(long a, long b) {
		return a + b;
	}

	/**
	 * escala is not used for floats.
	 */
	public static float sumar(float a, float b, int escala) {
		return a + b;
	}

	public static double sumar(double a, double b, int escala) {
		return realizarSumaDobles(a, b, escala);
	}

	/**
 	* Funcion para Restar Integer, Long, Float, Double y BigDecimal
 	* @param a Object
 	* @param b Object
 	* @return Object
 	*/
	public static Object restar(Object a, Object b, int escala) {
		try {

			if (a instanceof Integer) {
				return (Integer)a - (Integer)b;
			} else if (a instanceof Long) {
				return (Long)a - (Long)b;
			} else if (a instanceof Double){
				return new Double(realizarRestaDobles(((Double) a).doubleValue(), ((Double)b).doubleValue(), escala));
			} else if (a instanceof BigDecimal){
				return realizarRestaBigDecimal((BigDecimal)a, (BigDecimal)b, escala);
			} else if (a instanceof Float) {
				return (Float)a - (Float)b;
			}

		} catch (Exception ex) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
		}
		return null;
	}

	/**
 	* Funcion para Restar integer
 	* @param a int
 	* @param b int
 	* @return int
 	*/
	public static int restar(int a, int b) {
		return a - b;
	}

	/**
 	* Funcion para Restar Longs
 	* @param a long
 	* @param b long
 	* @return long
 	*/
	public static long restar(long a, long b) {
		return a - b;
	}

	/**
 	* Funcion para Restar doubles
 	* @param a dobule
 	* @param b double
 	* @return double
 	*/
	public static double restar(double a, double b, int escala) {
		return realizarRestaDobles(a, b, escala);
	}

	/**
 	* Funcion para Restar Float
 	* @param a float
 	* @param b float
 	* @return float
 	*/
	public static float restar(float a, float b) {
		return a - b;
	}

	/**
	* multiplicar Object
	* @param a b
	* @return Object
	*/
	public static Object multiplicar(Object a, Object b, int escala) {
	 	try {

	 	if (a instanceof Integer) {
	 			return (Integer)a * (Integer)b;
	 		} else if (a instanceof Long) {
	 			return (Long)a * (Long)b;
	 		} else if (a instanceof Double){
	 			return new Double(realizarMultiplicacionDobles(((Double)a).doubleValue(), ((Double)b).doubleValue(), escala));
	 		} else if (a instanceof BigDecimal){
	 			return realizarMultiplicacionBigDecimal((BigDecimal)a, (BigDecimal)b, escala);
	 		} else if (a instanceof Float) {
	 			return (Float) a * (Float)b;
	 		}

		} catch (Exception ex) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
		}
		return null;
	}

	/**
	 * realizarMultiplicacionBigDecimal
	 * @param a BigDecimal
	 * @param b BigDecimal
	 * @param scale Number of digits to right of decimal point
	 * @return BigDecimal
	 */
	public static BigDecimal realizarMultiplicacionBigDecimal(BigDecimal a, BigDecimal b, int scale){
		try {

			// Product rounded half up to scale: 1.25 * 1.1 = 1.375 becomes 1.38 at scale 2.
			return a.multiply(b).setScale(scale, BigDecimal.ROUND_HALF_UP);

		} catch (Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return BigDecimal.ZERO;
	}

	/**
	 * realizarMultiplicacionBigDecimal Admite solo BigDecimal
	 * @param a BigDecimal
	 * @param b BigDecimal
	 * @return BigDecimal
	 */
	public static BigDecimal realizarMultiplicacionBigDecimal(BigDecimal a, BigDecimal b){
		try {

			// An unscaled product keeps the sum of the operand scales: 1.5 * 1.25 gives 1.875.
			return a.multiply(b);

		} catch (Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return BigDecimal.ZERO;
	}

	/**
	 * realizarMultiplicacionBigDecimal admite Object
	 * @param a Object
	 * @param b Object
	 * @return BigDecimal
	 */
	public static BigDecimal realizarMultiplicacionBigDecimal(Object a, Object b){

		BigDecimal bdParamA = null;
		BigDecimal bdParamB = null;

		// Convertimos a BigDecimal si es necesario.
		if (a instanceof BigDecimal){
			bdParamA = (BigDecimal) a;
		} else {
			bdParamA = convierteADecimal(a);
		}

		if (b instanceof BigDecimal){
			bdParamB = (BigDecimal) b;
		} else {
			bdParamB = convierteADecimal(b);
		}

		return realizarMultiplicacionBigDecimal (bdParamA, bdParamB);
	}

	/**
	 * realizarMultiplicacionBigDecimal admite Object con scale
	 * @param a Object
	 * @param b Object
	 * @return BigDecimal
	 */
	public static BigDecimal realizarMultiplicacionBigDecimal(Object a, Object b, int scale){

		BigDecimal bdParamA = null;
		BigDecimal bdParamB = null;

		// Convertimos a BigDecimal si es necesario.
		if (a instanceof BigDecimal){
			bdParamA = (BigDecimal) a;
		} else {
			bdParamA = convierteADecimal(a);
		}

		if (b instanceof BigDecimal){
			bdParamB = (BigDecimal) b;
		} else {
			bdParamB = convierteADecimal(b);
		}

		return realizarMultiplicacionBigDecimal (bdParamA, bdParamB, scale);
	}

	/**
	 * Función para Multiplicar integer
	 * @param a integer
	 * @param b integer
	 * @return integer
	 */
	public static int multiplicar(int a, int b) {
		return a * b;
	}

	/**
	 * Función para Multiplicar longs
	 * @param a long
	 * @param b long
	 * @return long
	 */
	public static long multiplicar(long a, long b) {
		return a * b;
	}

	/**
	 * Función para Multiplicar dobles
	 * @param a double
	 * @param b double
	 * @return double
	 */
	public static double multiplicar(double a, double b, int escala) {
		return realizarMultiplicacionDobles(a, b, escala);
	}

	/**
	 * Función para Multiplicar float
	 * @param a float
	 * @param b float
	 * @return float
	 */
	public static float multiplicar(float a, float b) {
		return a * b;
	}

	public static Object dividir(Object a, Object b, int escala) {
		try {
			if (a instanceof Integer) {
				// A zero divisor returns a zero of the same type instead of throwing, in every
				// branch below. Integer division truncates toward zero: 7/2 is 3 and -7/2 is -3.
				if (((Integer)b).intValue() == 0) {
					return 0;
				} else {
					return (Integer)a / (Integer) b;
				}
			} else if (a instanceof Long) {
				if (((Long)b).longValue() == 0) {
					return 0L;
				} else {
					return (Long)a / (Long)b;
				}
			} else if (a instanceof Double) {
				if (((Double)b).doubleValue() == 0){
					return 0d;
				} else {
					return realizarDivisionDobles(((Double)a).doubleValue(), ((Double)b).doubleValue(), escala);
				}
			} else if (a instanceof BigDecimal) {
				// Tested through doubleValue, so 0, 0.00 and 0E+5 all count as zero whatever their
				// scale.
				if (((BigDecimal)b).doubleValue() == 0){
					return BigDecimal.ZERO;
				} else {
					return realizarDivisionBigDecimal((BigDecimal)a, (BigDecimal)b, escala);
				}
			} else if (a instanceof Float) {
				if (((Float)b).floatValue() == 0){
					return 0f;
				} else {
					// Float quotients are not rounded to escala.
					return (Float)a / (Float)b;
				}
			}
		}catch (Exception ex) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
		}
		return null;
	}

	/**
	 * Función para dividir integer
	 * @param a integer
	 * @param b integer
	 * @return integer
	 */
	public static int dividir(int a, int b) {
		try {

			if (b == 0){
				return 0;
			} else {
				return a / b;
			}

		} catch (Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return 0;
	}

	/**
	 * Función para dividir longs
	 * @param a long
	 * @param b long
	 * @return 0 si error
	 */
	public static long dividir(long a, long b) {
		try {

			if (b == 0){
				return 0L;
			} else {
				return a / b;
			}


		} catch (Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return 0L;
	}
	/**
	 * Función para dividir float
	 * @param a float
	 * @param b float
	 * @return 0 si error
	 */
	public static float dividir(float a, float b) {
		try {

			if (b == 0){
				return 0f;
			} else {
				return a / b;
			}


		} catch (Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return 0f;
	}

	/**
	 * Función para dividir double
	 * @param a double
	 * @param b double
	 * @return 0 si error
	 */
	public static double dividir(double a, double b, int escala) {
		try {

			if (b == 0){
				return 0d;
			} else {
				return realizarDivisionDobles(a, b, escala);
			}


		} catch (Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return 0d;
	}

	/**
	 * realiza suma  doubles
	 * @param primero Double
	 * @param segundo Double
	 * @return Double
	 */
	public static Double realizarSumaDobles (Double primero, Double segundo){
		return realizarSumaDobles (primero.doubleValue(), segundo.doubleValue());
	}

	/**
	 * realiza suma Double con scale
	 * @param primero Double
	 * @param segundo Double
	 * @return Double
	 */
	public static Double realizarSumaDobles (Double primero, Double segundo, int scale){
		return realizarSumaDobles (primero.doubleValue(), segundo.doubleValue(), scale);
	}

	/**
	 * realiza suma double con scale
	 * @param primero double
	 * @param segundo double
	 * @return double
	 */
	public static double realizarSumaDobles (double primero, double segundo, int scale){
		try {

			// Building each BigDecimal from String.valueOf uses the double's shortest decimal
			// text, so 0.1 + 0.2 gives 0.3 rather than 0.30000000000000004. The sum is then
			// rounded half up to scale.
			BigDecimal resultado = new BigDecimal(String.valueOf(primero)).add
				(new BigDecimal(String.valueOf(segundo))).setScale(scale, BigDecimal.ROUND_HALF_UP);
			return Formatear.getFormatear().formatoDoble(resultado.doubleValue(), scale);

		} catch (Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return 0d;
	}

	/**
	 * realiza suma double
	 * @param primero double
	 * @param segundo double
	 * @return double
	 */
	public static double realizarSumaDobles (double primero, double segundo){
		try {

			return new BigDecimal(String.valueOf(primero)).add(new BigDecimal(String.valueOf(segundo))).doubleValue();

		} catch (Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return 0d;
	}

	/**
	 * realiza Resta de dobles
	 * @param primero Double
	 * @param segundo Double
	 * @return Double
	 */
	public static Double realizarRestaDobles (Double primero, Double segundo){
		return realizarRestaDobles (primero.doubleValue(), segundo.doubleValue());
	}

	/**
	 * realiza Resta Double con scale
	 * @param primero Double
	 * @param segundo Double
	 * @return Double
	 */
	public static Double realizarRestaDobles (Double primero, Double segundo, int scale){
		return realizarRestaDobles (primero.doubleValue(), segundo.doubleValue(), scale);
	}

	/**
	 * realiza Resta double con scale
	 * @param primero double
	 * @param segundo double
	 * @return double
	 */
	public static double realizarRestaDobles (double primero, double segundo, int scale){
		try {

			BigDecimal resultado = new BigDecimal(String.valueOf(primero)).subtract(new BigDecimal(String.valueOf(segundo))).setScale(scale,
					BigDecimal.ROUND_HALF_UP);

			return Formatear.getFormatear().formatoDoble(resultado.doubleValue(), scale);

		} catch (Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return 0d;
	}

	/**
	 * realiza resta double
	 * @param primero double
	 * @param segundo double
	 * @return double
	 */
	public static double realizarRestaDobles (double primero, double segundo){
		try {

			return new BigDecimal(String.valueOf(primero)).subtract(new BigDecimal(String.valueOf(segundo))).doubleValue();

		} catch (Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return 0d;
	}

	/**
	 * realizarRestaBigDecimal
	 * @param primero BigDecimal
	 * @param segundo BigDecimal
	 * @param scale Number of digits to right of decimal point
	 * @return BigDecimal
	 */
	public static BigDecimal realizarRestaBigDecimal(BigDecimal primero, BigDecimal segundo, int scale){
		try {

			return primero.subtract(segundo).setScale(scale, BigDecimal.ROUND_HALF_UP);

		} catch (Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return BigDecimal.ZERO;
	}

	/**
	 * realizarRestaBigDecimal funcion BigDecimal sin scale
	 * @param primero BigDecimal
	 * @param segundo BigDecimal
	 * @return BigDecimal
	 */
	public static BigDecimal realizarRestaBigDecimal(BigDecimal primero, BigDecimal segundo){
		try {

			return primero.subtract(segundo);

		} catch (Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return BigDecimal.ZERO;
	}

	/**
	 * realizarRestaBigDecimal admite Object
	 * @param primero Object
	 * @param segundo Object
	 * @return BigDecimal
	 */
	public static BigDecimal realizarRestaBigDecimal(Object primero, Object segundo){

		BigDecimal bdParamA = null;
		BigDecimal bdParamB = null;

		// Convertimos a BigDecimal si es necesario.
		if (primero instanceof BigDecimal){
			bdParamA = (BigDecimal) primero;
		} else {
			bdParamA = convierteADecimal(primero);
		}

		if (segundo instanceof BigDecimal){
			bdParamB = (BigDecimal) segundo;
		} else {
			bdParamB = convierteADecimal(segundo);
		}

		return realizarRestaBigDecimal (bdParamA, bdParamB);
	}

	/**
	 * realizarRestaBigDecimal con scale admite Object
	 * @param primero Object
	 * @param segundo Object
	 * @return BigDecimal
	 */
	public static BigDecimal realizarRestaBigDecimal(Object primero, Object segundo, int scale){

		BigDecimal bdParamA = null;
		BigDecimal bdParamB = null;

		// Convertimos a BigDecimal si es necesario.
		if (primero instanceof BigDecimal){
			bdParamA = (BigDecimal) primero;
		} else {
			bdParamA = convierteADecimal(primero);
		}

		if (segundo instanceof BigDecimal){
			bdParamB = (BigDecimal) segundo;
		} else {
			bdParamB = convierteADecimal(segundo);
		}

		return realizarRestaBigDecimal (bdParamA, bdParamB, scale);
	}

	/**
	 * realiza multiplicacion de doubles
	 * @param primero Double
	 * @param segundo Double
	 * @return Double
	 */
	public static Double realizarMultiplicacionDobles (Double primero, Double segundo){
		return realizarMultiplicacionDobles (primero.doubleValue(), segundo.doubleValue());
	}

	/**
	 * realiza multiplicacion de doubles con scale
	 * @param primero Double
	 * @param segundo Double
	 * @return Double
	 */
	public static Double realizarMultiplicacionDobles (Double primero, Double segundo, int scale){
		return realizarMultiplicacionDobles (primero.doubleValue(), segundo.doubleValue(), scale);
	}

	/**
	 * realiza multiplicacion de double con scale
	 * @param primero double
	 * @param segundo double
	 * @return 0 si error
	 */
	public static double realizarMultiplicacionDobles (double primero, double segundo, int scale){
		try {

			BigDecimal resultado = new BigDecimal(String.valueOf(primero)).multiply(new BigDecimal(String.valueOf(segundo))).setScale(scale,
					BigDecimal.ROUND_HALF_UP);
			return Formatear.getFormatear().formatoDoble(resultado.doubleValue(), scale);

		} catch (Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return 0d;
	}

	/**
	 * realiza multiplicacion de double
	 * @param primero double
	 * @param segundo double
	 * @return 0 si error
	 */
	public static double realizarMultiplicacionDobles (double primero, double segundo){
		try {

			return new BigDecimal(String.valueOf(primero)).multiply(new BigDecimal(String.valueOf(segundo))).doubleValue();

		} catch (Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return 0d;
	}

	/**
	 * realiza division de Double
	 * @param primero Double
	 * @param segundo Double
	 * @return 0 si error
	 */
	public static Double realizarDivisionDobles (Double primero, Double segundo){
		return realizarDivisionDobles (primero.doubleValue(), segundo.doubleValue());
	}

	/**
	 * realiza division de Double con escala
	 * @param primero Double
	 * @param segundo Double
	 * @return 0 si error
	 */
	public static Double realizarDivisionDobles (Double primero, Double segundo, int escala){
		return realizarDivisionDobles (primero.doubleValue(), segundo.doubleValue(), escala);
	}

	/**
	 * realiza division de double con escala
	 * @param primero double
	 * @param segundo double
	 * @param escala
	 * @return 0 si error
	 */
	public static double realizarDivisionDobles (double primero, double segundo, int escala){
		try {

			// The quotient is rounded half up to escala: 2/3 at escala 2 gives 0.67. A zero
			// divisor throws, is reported, and the method returns 0.
			BigDecimal resultado = new BigDecimal(String.valueOf(primero)).divide(new BigDecimal(String.valueOf(segundo)), escala,
					BigDecimal.ROUND_HALF_UP);
			return Formatear.getFormatear().formatoDoble(resultado.doubleValue(), escala);

		} catch (Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return 0d;
	}

	/**
	 * realiza division de double
	 * @param primero double
	 * @param segundo double
	 * @return 0 si error
	 */
	public static double realizarDivisionDobles (double primero, double segundo){
		try {

			// divide without a scale only succeeds for a terminating quotient: 1/4 gives 0.25, but
			// 1/3 or a zero divisor throws, is reported, and the method returns 0.
			return new BigDecimal(String.valueOf(primero)).divide(new BigDecimal(String.valueOf(segundo))).doubleValue();

		} catch (Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return 0d;
	}

	/**
	 * realizarDivisionBigDecimal exacta o, si el resultado no es exacto,
	 * con 8 decimales de precisión
	 * @param primero BigDecimal
	 * @param segundo BigDecimal
	 * @return BigDecimal
	 */
	public static BigDecimal realizarDivisionBigDecimal(BigDecimal primero, BigDecimal segundo){
		try {

			// Exact division first. A quotient with no finite decimal form, such as 1/3, throws
			// ArithmeticException and is retried with 8 decimals rounded half up (0.33333333),
			// while 1/4 stays 0.25. A zero divisor also goes to the retry, which reports the error
			// and returns ZERO.
			return primero.divide(segundo);

		} catch (ArithmeticException t){
			return realizarDivisionBigDecimal(primero, segundo, 8);
		} catch (Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return BigDecimal.ZERO;
	}

	/**
	 * realizarDivisionBigDecimal
	 * @param primero BigDecimal
	 * @param segundo BigDecimal
	 * @param scale Number of digits to right of decimal point
	 * @return BigDecimal
	 */
	public static BigDecimal realizarDivisionBigDecimal(BigDecimal primero, BigDecimal segundo, int scale){
		try {

			return primero.divide(segundo, scale, BigDecimal.ROUND_HALF_UP);

		} catch (Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return BigDecimal.ZERO;
	}


	/**
	 * realizarDivisionBigDecimal admite Object
	 * @param primero Object
	 * @param segundo Object
	 * @return BigDecimal
	 */
	public static BigDecimal realizarDivisionBigDecimal(Object primero, Object segundo){

		BigDecimal bdParamA = null;
		BigDecimal bdParamB = null;

		// Convertimos a BigDecimal si es necesario.
		if (primero instanceof BigDecimal){
			bdParamA = (BigDecimal) primero;
		} else {
			bdParamA = convierteADecimal(primero);
		}

		if (segundo instanceof BigDecimal){
			bdParamB = (BigDecimal) segundo;
		} else {
			bdParamB = convierteADecimal(segundo);
		}

		return realizarDivisionBigDecimal (bdParamA, bdParamB);
	}

	/**
	 * realizarDivisionBigDecimal admite Object con scale
	 * @param primero Object
	 * @param segundo Object
	 * @return BigDecimal
	 */
	public static BigDecimal realizarDivisionBigDecimal(Object primero, Object segundo, int scale){

		BigDecimal bdParamA = null;
		BigDecimal bdParamB = null;

		// Convertimos a BigDecimal si es necesario.
		if (primero instanceof BigDecimal){
			bdParamA = (BigDecimal) primero;
		} else {
			bdParamA = convierteADecimal(primero);
		}

		if (segundo instanceof BigDecimal){
			bdParamB = (BigDecimal) segundo;
		} else {
			bdParamB = convierteADecimal(segundo);
		}

		return realizarDivisionBigDecimal (bdParamA, bdParamB, scale);
	}

	/**
	 * Función para comparar int con Object
	 * @param valor1 integer
	 * @param valor2 Object
	 * @param operador String
	 * @return Boolean
	 */
	public static Object evaluarOperacion(int valor1, Object valor2, String operador, int scale){

		if (esEntero(valor2)){
			// With four arguments this int pair matches no int overload, so Java widens both ints
			// to double and the comparison runs in evaluarOperacion(double, double, String, int),
			// rounded to scale.
			return evaluarOperacion(valor1, Integer.valueOf(valor2.toString()).intValue(), operador, scale);
		} else {
			// A non-integer valor2 is compared through the Object path with valor1 boxed as
			// Double, and that path picks the common type, BigDecimal if valor2 is one.
			return evaluarOperacion(new Double(valor1), valor2, operador, scale);
		}

	}

	/**
	 * Función para comparar Object con int
	 * @param valor1 Object
	 * @param valor2 integer
	 * @param operador String
	 * @return Boolean
	 */
	public static Object evaluarOperacion(Object valor1, int valor2, String operador, int scale){

		if (esEntero(valor1)){
			return evaluarOperacion(Integer.valueOf(valor1.toString()).intValue(), valor2, operador, scale);
		} else {
			return evaluarOperacion(valor1, new Double(valor2), operador, scale);
		}

	}

	/**
	 * Función para comparar integers
	 * @param a integer
	 * @param b integer
	 * @param operador String con =, !, G (>), H (>=), L (<), M (<=)
	 * @return Boolean
	 */
	public static Object evaluarOperacion(int a, int b, String operador){

		Boolean resultado = Boolean.FALSE;

		try {

			// Only the first character of operador is read. An empty or null operador throws
			// inside the try, is reported, and yields FALSE, as does an unknown character.
			switch(operador.toCharArray()[0]){
				case '!':{return  a != b;}
				case '=':{return  a == b;}
				case 'G':{return a > b;} // >
				case 'H':{return  a >= b;} // >=
				case 'L':{return  a < b;} // <
				case 'M':{return  a <= b;} // <=
				default:{return resultado;}
			}

		} catch (Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return resultado;
	}

	/**
	 * Función para comparar doubles
	 * @param a double
	 * @param b double
	 * @param operador String con =, !, G (>), H (>=), L (<), M (<=)
	 * @param scale numero de decimales
	 * @return Boolean
	 */
	public static Object evaluarOperacion(double a, double b, String operador, int scale){

		// NaN or an infinite value throws NumberFormatException here, before the try, so it
		// reaches the caller. Rounding to scale decides equality: with scale 2, 1.004 and 1.0 both
		// become 1.00 and '=' is true.
		BigDecimal bigA = new BigDecimal(String.valueOf(a)).setScale(scale, BigDecimal.ROUND_HALF_UP);
		BigDecimal bigB = new BigDecimal(String.valueOf(b)).setScale(scale, BigDecimal.ROUND_HALF_UP);
		try {

			switch(operador.toCharArray()[0]){
				case '!':{return  bigA.compareTo(bigB) != 0;}
				case '=':{return  bigA.compareTo(bigB) == 0;}
				case 'G':{return bigA.compareTo(bigB) > 0;} // >
				case 'H':{return  bigA.compareTo(bigB) >= 0;} // >=
				case 'L':{return  bigA.compareTo(bigB) < 0;} // <
				case 'M':{return  bigA.compareTo(bigB) <= 0;} // <=
				default:{return Boolean.FALSE;}
			}
		} catch (Exception ex) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
		}
		return Boolean.FALSE;
	}

	/**
	 * Función para comparar BigDecimal usando su escala
	 * @param a BigDecimal
	 * @param b BigDecimal
	 * @param operador String
	 * @return Boolean
	 */
	public static Object evaluarOperacion(BigDecimal a, BigDecimal b, String operador){
		// Compares at the larger of the two scales, at least 2: 1.234 against 1.23 compares at 3
		// decimals and '=' is false.
		return evaluarOperacion(a, b, operador, getScale(a, b));
	}

	/**
	 * Función para comparar BigDecimal con scale
	 * @param a BigDecimal
	 * @param b BigDecimal
	 * @param operador String con =, !, G (>), H (>=), L (<), M (<=)
	 * @param scale número de decimales
	 * @return Boolean
	 */
	public static Object evaluarOperacion(BigDecimal a, BigDecimal b, String operador, int scale){

		// A null operand throws here, before the try, so it reaches the caller.
		BigDecimal bigA = new BigDecimal(a.toString()).setScale(scale, BigDecimal.ROUND_HALF_UP);
		BigDecimal bigB = new BigDecimal(b.toString()).setScale(scale, BigDecimal.ROUND_HALF_UP);
		try {

			switch(operador.toCharArray()[0]){
				case '!':{return  bigA.compareTo(bigB) != 0;}
				case '=':{return  bigA.compareTo(bigB) == 0;}
				case 'G':{return bigA.compareTo(bigB) > 0;} // >
				case 'H':{return  bigA.compareTo(bigB) >= 0;} // >=
				case 'L':{return  bigA.compareTo(bigB) < 0;} // <
				case 'M':{return  bigA.compareTo(bigB) <= 0;} // <=
				default:{return Boolean.FALSE;}
			}
		} catch (Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return Boolean.FALSE;
	}

	/**
	 * Función para comparar dos strings
	 * @param a String
	 * @param b String
	 * @param operador String con =, !, G (>), H (>=), L (<), M (<=): igual, diferente, mayor, mayorigual, menor, menorigual
	 * @return Boolean
	 */
	public static Object evaluarOperacion(String a, String b, String operador){

		try {

			switch(operador.toCharArray()[0]){
				// Case-insensitive: "abc" '=' "ABC" is true, and ordering ignores case too.
				case '!':{return  !a.equalsIgnoreCase(b);}
				case '=':{return  a.equalsIgnoreCase(b);}
				case 'G':{return a.compareToIgnoreCase(b) > 0;} // >
				case 'H':{return  a.compareToIgnoreCase(b) >= 0;} // >=
				case 'L':{return  a.compareToIgnoreCase(b) < 0;} // <
				case 'M':{return  a.compareToIgnoreCase(b) <= 0;} // <=
				default:{return Boolean.FALSE;}
			}
		} catch (Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return Boolean.FALSE;
	}

	/**
	 * Función para comparar dos Booleanos
	 * @param a true, false
	 * @param b true, false
	 * @param operador String con Y, O, =, !
	 * @return Boolean
	 */
	public static Object evaluarOperacion(boolean a, boolean b, String operador){

		try {

			// Y is AND and O is OR. G, H, L and M are not defined for booleans and give FALSE.
			switch(operador.toCharArray()[0]){
				case '=':{return  a == b;}
				case 'Y':{return a && b;}
				case 'O':{return  a || b;}
				case '!':{return  a != b;}
				default:{return Boolean.FALSE;}
			}

		} catch (Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return Boolean.FALSE;
	}

	public static String operadoresComparables(Object a, Object b){

		try {
			// Classes are matched by their toString text, such as "class java.lang.Integer", and
			// that text is returned. The caller compares it with the same text from the XXX.class
			// constants.
			if (a.getClass().toString().equalsIgnoreCase(b.getClass().toString())){
				return a.getClass().toString();
			} else if (operadorNumerico(a) && operadorNumerico(b)){
				// Mixed numeric types resolve to the first present in the order BigDecimal,
				// Double, Float, Integer. A Long paired with an Integer yields Integer.
				if ((a instanceof BigDecimal) || (b instanceof BigDecimal)) {
					return BigDecimal.class.toString();
				} else if (a instanceof Double || b instanceof Double) {
					return Double.class.toString();
				} else if (a instanceof Float || b instanceof Float) {
					return Float.class.toString();
				} else if (a instanceof Integer || b instanceof Integer) {
					return Integer.class.toString();
				} else {
					return "";
				}
			}
		} catch (Exception ex) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
		}
		// An empty string means not comparable. It is also returned after an exception such as a
		// null argument.
		return "";
	}

	public static boolean operadorNumerico (Object v){
		try {

			// Only these five boxed types count as numeric. Short, Byte and any other Number are
			// treated as non-numeric.
			if (v instanceof Integer || v instanceof Double || v instanceof Long || v instanceof Float || v instanceof BigDecimal){
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
		}
		return false;
	}

	/**
	 * Función para comparar Object con Object poniendo automaticamente una
	 * escala a dos decimales si es un número. Esta función sirve para comparar entre distinto tipo de objetos
	 * @param a Object
	 * @param b Object
	 * @param operador String
	 * @return Boolean
	 */
	public static Object evaluarOperacion(Object a, Object b, String operador){
		// -1 is the "no scale" value read by the four-argument overload.
		return evaluarOperacion(a,b, operador, -1);
	}

	/**
	 * Función para comparar Object con double poniendo automaticamente una
	 * escala a dos decimales si es un número. Esta función sirve para comparar entre distinto tipo de objetos
	 * @param a Object
	 * @param b double
	 * @param operador String
	 * @return Boolean
	 */
	public static Object evaluarOperacion(Object a, double b, String operador){
		// Boxed and passed on with no scale, so the Object comparison applies its defaults.
		return evaluarOperacion(a,new Double(b), operador);
	}

	/**
	 * Función para comparar Object con double poniendo automaticamente una
	 * escala a dos decimales si es un número. Esta función sirve para comparar entre distinto tipo de objetos
	 * @param a Object
	 * @param b double
	 * @param operador String
	 * @param scale numero de decimales
	 * @return Boolean
	 */
	public static Object evaluarOperacion(Object a, double b, String operador, int scale){
		return evaluarOperacion(a,new Double(b), operador, scale);
	}

	/**
	 * Función para comparar double con Object poniendo automaticamente una
	 * escala a dos decimales si es un número. Esta función sirve para comparar entre distinto tipo de objetos
	 * @param a double
	 * @param b Object
	 * @param operador String
	 * @return Boolean
	 */
	public static Object evaluarOperacion(double a, Object b, String operador){
		return evaluarOperacion(new Double(a), b, operador);
	}

	/**
	 * Función para comparar double con Object poniendo automaticamente una
	 * escala a dos decimales si es un número. Esta función sirve para comparar entre distinto tipo de objetos
	 * @param a double
	 * @param b Object
	 * @param operador String
	 * @param scale numero de decimales
	 * @return Boolean
	 */
	public static Object evaluarOperacion(double a, Object b, String operador, int scale){
		return evaluarOperacion(new Double(a), b, operador, scale);
	}


	/**
	 * Función para comparar Object con Object poniendo automaticamente una
	 * escala a dos decimales si es un número. Esta función sirve para comparar entre distinto tipo de objetos
	 * @param a Object
	 * @param b Object
	 * @param operador String
	 * @return Boolean
	 */
	public static Object evaluarOperacion(Object a, Object b, String operador, int scaleParam){

		try {

			// -1 means no scale was given. BigDecimal pairs then use the larger scale of the two
			// (at least 2), and Double and Integer pairs use 2.
			int scale = scaleParam; // Por defecto -1

			String tipoComun = operadoresComparables(b,a ); // Lo inverso para nosotros, que el parametro fijo sea b
			if (tipoComun.length() > 0){

				if (tipoComun.equals(BigDecimal.class.toString())){
					if (scale == -1){
						// Both operands are rebuilt from their text, so a Double 0.1 becomes
						// exactly 0.1 whatever the other operand's type.
						return evaluarOperacion(new BigDecimal(a.toString()),
							new BigDecimal(b.toString()), operador);
					} else {
						return evaluarOperacion(new BigDecimal(a.toString()),
							new BigDecimal(b.toString()), operador, scale);
					}
				} else if (tipoComun.equals(Double.class.toString())){
					// A Double pair without a scale compares at 2 decimals.
					if (scale == -1){scale = 2;}
					return evaluarOperacion(Double.valueOf(a.toString()).doubleValue(),
						Double.valueOf(b.toString()).doubleValue(), operador, scale);
				} else if (tipoComun.equals(Boolean.class.toString())){
					return evaluarOperacion(Boolean.valueOf(a.toString()).booleanValue(),
					Boolean.valueOf(b.toString()).booleanValue(), operador);
				} else if (tipoComun.equals(String.class.toString())) {
					return evaluarOperacion(a.toString(), b.toString(), operador);
				} else if (tipoComun.equals(Integer.class.toString())){
					if (scale == -1){scale = 2;}
					// As in the int-versus-Object overloads, the two values (an Integer and maybe a
					// Long) widen to double and reach the double comparison, with 2 decimals unless a
					// scale was passed.
					return evaluarOperacion(((Number)a).longValue(), ((Number)b).longValue(), operador, scale);
				} else {
					// Any other common type, Float or Long for instance, throws here. The catch
					// below reports it and the result is FALSE.
					throw new ExceptionMotor("No se que tipo es");
				}
			} else {
				// Tipos no comparables: solo se admite la igualdad de su texto
				switch(operador.toCharArray()[0]){
					// Any operator other than '=', '!' included, yields FALSE. An Integer 1 and a
					// String "1" are equal here because only their text is compared.
					case '=':{return  a.toString().compareTo(b.toString()) == 0;}
					default:{return Boolean.FALSE;}
				}
			}

		} catch (Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return Boolean.FALSE;
	}

	/**
	 * Anything that is not a BigDecimal or Double and whose text has no '.' counts as an integer,
	 * a Long or a String included, and callers then parse that text with Integer.valueOf. A null
	 * argument throws here.
	 */
	private static boolean esEntero(Object a){
		if ((a instanceof BigDecimal) || (a instanceof Double)){
			return false;
		} else if (a.toString().indexOf('.') == -1){
			return true;
		} else {
			return false;
		}
	}

	// FUNCIONES AUXILIARES PRIVADAS
	/**
	 * Convierte un objeto en BigDecimal
	 * @param v Object
	 * @return BigDecimal
	 */
	private static BigDecimal convierteADecimal(Object v){

		try {

			// Parses the text, so a Double 1.0E10 becomes 1.0E+10. A non-numeric String or null
			// yields ZERO after the error is reported.
			return new BigDecimal(v.toString());

		} catch (Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return BigDecimal.ZERO;
	}

}
