package com.selbezo.Utilidades;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Lazy singleton without synchronization. huboAcarreo is static and shared by every rounding call.
 */
public final class Formatear {
	private static boolean huboAcarreo=false;

	private static Formatear instanciaFormatear=null;

	private Formatear() {
		super();
	}

	public static Formatear getFormatear() {
		if (instanciaFormatear==null) {
			instanciaFormatear=new Formatear();
		}
		return instanciaFormatear;
	}

	/**
	 * Formats with es_ES symbols ('.' groups, ',' marks decimals), then drops the grouping and
	 * turns the comma into a point. Example: 1234567.891 with 2 decimals gives "1.234.567,89",
	 * then "1234567.89". DecimalFormat rounds HALF_EVEN by default. Returns a String, or original
	 * on error.
	 */
	public Object redondea(java.math.BigDecimal original, Object nDecimales) {
		try {
			int nDecimalesEntero=java.lang.Integer.valueOf(nDecimales.toString()).intValue();
			String unasintaxis="#,###,###,###,##0";
			if (nDecimalesEntero>0) {
				unasintaxis=unasintaxis+".";
			}
			for (int x=0;x<nDecimalesEntero;x++) {
				unasintaxis=unasintaxis+'0';
			}
			java.text.DecimalFormat formatter =new java.text.DecimalFormat(unasintaxis,new java.text.DecimalFormatSymbols(new java.util.Locale("es","ES")));
			
			unasintaxis= formatter.format(original).toString();
			String resultado="";
			for (int x=0;x<unasintaxis.length();x++) {
				switch (unasintaxis.charAt(x)) {
				case '.' : {
					// el separador de miles se descarta
					}
				break;
				case ',' : {
					resultado+=".";
					}
				break;
				default : {
					resultado+=unasintaxis.charAt(x);
				}
				}
			}
			return resultado;
		}  catch (Exception ex) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);

		}
		return original;
	}
	/**
	 * Redondea un numero y acarrea los numeros corerspondeinets para el lugar decimal de interes. exceptp: 234E-6
	 * @param original
	 * @param nDecimales
	 */
	public Object redondea(Object original, Object nDecimales)  {
		try {
			this.huboAcarreo=false;
			int nDecimalesEntero=java.lang.Double.valueOf(nDecimales.toString()).intValue();
			int tmp2=0;
			boolean bEsExponencial=false;

			// 1. averiguo si el origen es algo asi como 234E-6.... p4redondeamos a los nDecimales que nos vengan como argumento

			java.lang.Integer nEsexponencial=new java.lang.Integer(original.toString().indexOf("E"));
			if (nEsexponencial.intValue()!=-1) {
				bEsExponencial=true;
			} else {
				// A value whose float text differs from its double text, such as 0.123456789
				// (float 0.12345679), has more digits than a float holds and goes through
				// redondeaExponencial.
				String textoFloat=java.lang.Float.valueOf(original.toString()).toString();
				String textoDouble=java.lang.Double.valueOf(original.toString()).toString();
				if (!textoFloat.equalsIgnoreCase(textoDouble)) {
					bEsExponencial=true;
				}
			}
			if (bEsExponencial) {
				Object resultado=null;
				resultado=this.redondeaExponencial(original,nDecimales );
				if (resultado!=null) {
					return java.lang.Double.parseDouble(resultado.toString());
				}
			}
			tmp2=original.toString().indexOf('.');
			// The plain path goes through Float, so only about 7 significant digits survive. 2.675
			// reads as "2.675" and rounds HALF_UP to 2.68.
			java.lang.Float fKey=java.lang.Float.valueOf(original.toString());


			// usamos un BigDecimal para simular un float con precision, a partir del float nativo del leguajle, y despues los pasaremos a double nativos
			java.math.BigDecimal bKey=new java.math.BigDecimal(fKey.toString());
			// establecemos la precision
			bKey=bKey.setScale(nDecimalesEntero,java.math.BigDecimal.ROUND_HALF_UP);
			// el redondeo si lo hacemos a un big lo asimos a uno como deinminador. luego creamos un big 1.0 tamnbien con su escala:
			java.math.BigDecimal bkey2=new java.math.BigDecimal("1.0");
			bkey2=bkey2.setScale(nDecimalesEntero,java.math.BigDecimal.ROUND_HALF_UP);
			// redondeamos con esta precision
			bKey=bKey.divide(bkey2,nDecimalesEntero,java.math.BigDecimal.ROUND_HALF_UP);
			// si el punto decimal se ha desplazado, hubo acarreo a la parte entera
			int tmp=(bKey.toString()+".").indexOf('.');
			// A carry moves the point right: "9.999" has it at index 1, and the rounded "10.00"
			// has it at index 2. "10", with no point, counts it at its end.
			if (tmp2<tmp) { huboAcarreo=true; }
			return bKey.doubleValue();

		}  catch (Exception ex) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
		}
		return original;
	}

	/**
	 * Splits one character before the point so the last integer digit rounds with the decimals.
	 * Example: "129.996" gives "12" and "9.996", which rounds to 10.0 with a carry, so the result
	 * is 13 + "0.0" = "130.0". Returns null when there is a single integer digit (point at index
	 * 1, or 2 after a minus sign).
	 */
	private Object redondeaExponencial(Object original, Object nDecimales){
		try {
			// el rdoendeo se aplicara a la parte decimal, de forma que si es el caso, despues podamos acarrear con la parte entera
			int tmp=0;
			int tmp2=0;
			String parteEnteraResultado="";
			String parteDecimalResultado="";
			String textoDecimal=com.selbezo.Utilidades.StringUtility.getStringUtility().doubleToString(new java.lang.Double(original.toString()));
			String parteEntera="";
			String parteDecimal="";

			tmp=textoDecimal.indexOf(".");
			if (tmp!=(textoDecimal.startsWith("-") ? 2 : 1)) {
				parteEntera=textoDecimal.substring(0,tmp-1);
				parteDecimal=textoDecimal.substring(tmp-1);
			} else {
				return null;
			}
			// la parte decimal se operara para ser redondeada
			parteDecimalResultado=redondea(parteDecimal,nDecimales).toString();

			if (this.huboAcarreo) {
				tmp=0;
				tmp2=java.lang.Integer.valueOf(parteEntera);
				if (tmp2>=0) {
					tmp=tmp2+1;
					parteEnteraResultado=tmp+parteDecimalResultado.substring(1);
				} else {
					tmp=tmp2-1;
					parteEnteraResultado=tmp+parteDecimalResultado.substring(1);
				}

			} else {
				parteEnteraResultado=parteEntera+parteDecimalResultado;
			}
			return parteEnteraResultado;

		}  catch (Exception ex) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
		}
		return original;
	}

	public double formatoDoble(double original, int texactitud) {
		try {
			Object origen=java.lang.Double.valueOf(original);
			Object tmp=java.lang.Integer.valueOf(texactitud);
			return java.lang.Double.valueOf(this.redondea(origen, tmp).toString()).doubleValue();
		}  catch (Exception ex) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
		}
		return original;
	}

	public double formatoDoble(double original) {
		return this.redondeadouble(original);
	}

	public double redondeadouble (double original) {
		try {
			huboAcarreo=false;
			int tmp;
			int tmp2;
			int nDecimalesEntero=2; // en la parte-decimal be sera dos
			java.lang.Float fKey;
			boolean bEsExponencial=false;

			// 1. averiguo si el origen es algo asi como 234E-6.... p4redondeamos a los nDecimales que nos vengan como argumento
			java.lang.Integer nEsexponencial=new java.lang.Integer(String.valueOf(original).indexOf('E'));
			if (nEsexponencial.intValue()!=-1) {
				bEsExponencial=true;
			} else {
				String textoFloat=java.lang.Float.valueOf(String.valueOf(original)).toString();
				String textoDouble=java.lang.Double.valueOf(String.valueOf(original)).toString();
				if (!textoFloat.equalsIgnoreCase(textoDouble)) {
					bEsExponencial=true;
				}
			}
			if (bEsExponencial) {
				Object resultado=null;
				resultado=this.redondeaExponencial(original, nDecimalesEntero);
				if (resultado!=null) {
					return java.lang.Double.valueOf(resultado.toString()).doubleValue();
				}
			}
			tmp2=String.valueOf(original).indexOf('.');
			fKey=java.lang.Float.valueOf(String.valueOf(original));


			// usamos un BigDecimal para simular un float con precision, a partir del float nativo del leguajle, y despues los pasaremos a double nativos
			java.math.BigDecimal bKey=new java.math.BigDecimal(fKey.toString());
			// establecemos la precision
			bKey=bKey.setScale(nDecimalesEntero,java.math.BigDecimal.ROUND_HALF_UP);
			// el redondeo si lo hacemos a un big lo asimos a uno como deinminador. luego creamos un big 1.0 tamnbien con su escala:
			java.math.BigDecimal bkey2=new java.math.BigDecimal("1.0");
			bkey2=bkey2.setScale(nDecimalesEntero,java.math.BigDecimal.ROUND_HALF_UP);
			// redondeamos con esta precision
			bKey=bKey.divide(bkey2,nDecimalesEntero,java.math.BigDecimal.ROUND_HALF_UP);
			// si el punto decimal se ha desplazado, hubo acarreo a la parte entera
			tmp=bKey.toString().indexOf('.');
			if (tmp2<tmp) { this.huboAcarreo=true; }
			return bKey.doubleValue();
		}  catch (Exception ex) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
		}
		return original;
	}
	/**
	 * Cuts after two decimals without rounding, toward zero: "-2.999" becomes "-2.99".
	 */
	public double truncadouble (double original) {
		try {
			int nDecimalesEntero=2; // en la parte-decimal be sera dos
			String resul=com.selbezo.Utilidades.FuncionesUtiles.getFuncionesUtiles().doubleToString(original);
			int posicionPunto=resul.indexOf('.');
			if ((posicionPunto>-1)&&(posicionPunto+nDecimalesEntero+1)<resul.length()) {
				resul=resul.substring(0,posicionPunto+nDecimalesEntero+1);
			}
			return java.lang.Double.valueOf(resul).doubleValue();
		}  catch (Exception ex) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
		}
		return original;
	}
}
