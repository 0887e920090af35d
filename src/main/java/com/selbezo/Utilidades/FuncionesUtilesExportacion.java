package com.selbezo.Utilidades;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Random;

public final class FuncionesUtilesExportacion
{
/**
 * Static and shared by all calls. It holds the last number returned so the same number is not
 * returned twice in a row.
 */
private static String ultimoNumeroDeJustificante="";
private static FuncionesUtilesExportacion instanciaFuncionesUtilesExportacion=null;

	private FuncionesUtilesExportacion()
	{
		super();
	}

	public static FuncionesUtilesExportacion getFuncionesUtilesExportacion()
	{
		if (instanciaFuncionesUtilesExportacion==null)
		{
			instanciaFuncionesUtilesExportacion=new FuncionesUtilesExportacion();
		}
		return instanciaFuncionesUtilesExportacion;
	}
	
	public String generaNumeroJustificante(Object[] datos)
	{
		// Expects at least three elements: reference, last justificante and year.
		return generaNumeroJustificante(datos[0].toString(), datos[1].toString(),datos[2].toString());
	}
	
	/**
	 * genera un nmero de justificante elso parametros sin signficado aparente para el subproceso llamador, solo se usan para el xcalcula el mismo.....
	 * @param ReferenciaEmisora
	 * @param UltimoJustificante
	 * @param EjercicioUltimoAño
	 * @return
	 */
	private String generaNumeroJustificante(String ReferenciaEmisora,String UltimoJustificante,String EjercicioUltimoAño)
	{
	try
	{
		long segundosTotales=0L;
		String ejercicio="";
		String digitoControl="";

		/* Se genera un contador en segundos a partir de la hora actual
		 mas un valor aleatorio */
		long hora,min,seg;
		hora = min = seg = 0L;
		java.util.Calendar aux=Calendar.getInstance();

		ejercicio=EjercicioUltimoAño;
		// Takes the year minus 4 and keeps the digit at index 3 of its text: "2024" gives 2020,
		// then "0". The year needs at least four digits.
		ejercicio=ReferenciaEmisora+Integer.toString(java.lang.Integer.valueOf(ejercicio)-4).substring(3,4);

		// HOUR is the 12-hour field, 0 to 11.
		hora = aux.get(Calendar.HOUR);
		min = aux.get(Calendar.MINUTE);
		seg = aux.get(Calendar.SECOND);

		String Anterior="";
		if  (UltimoJustificante.length() == 0) 
		{
			// no hay justificante anterior
			Anterior="000";
		}
		else 
		{
		// UltimoJustificante needs at least 8 characters when it is not empty.
		Anterior=UltimoJustificante.substring(5,8);
		}

		// The seeded remainder lies in -9999..9999, so the added term is 1..19999 and the total is
		// at most 63198.
		segundosTotales=hora*3600+(min*60)+seg + Math.abs((new java.util.Random(aux.get(java.util.Calendar.MILLISECOND)).nextInt() %10000)- 10000);

		// Example: Anterior "000" with 12345 gives 100000000 - 12345 = 99987655.
		segundosTotales= java.lang.Math.abs(100000000L- Long.parseLong(Anterior+Long.toString(segundosTotales)));
		String segundosTotalesCadena=Long.toString(segundosTotales);
		// se formatea a ocho digitos rellenando con ceros
		segundosTotalesCadena=new java.text.DecimalFormat("00000000").format(segundosTotales);

		String incompleto=ejercicio+ segundosTotalesCadena;

		// calculo del digito de control
		digitoControl=Integer.toString(modulo7(incompleto));
		digitoControl=digitoControl.substring(0,1);
		String justificante="";

		justificante=ejercicio+ segundosTotalesCadena+digitoControl;
		// si coincide con el ultimo generado se espera un segundo y se vuelve a generar
if (ultimoNumeroDeJustificante.equalsIgnoreCase(justificante))
{
	FuncionesUtiles.getFuncionesUtiles().muestraInfoDebug("Ha coincidodo el numero de justificante, lo vuelvo a intentar...");
	java.lang.Thread.sleep(1000);
	return this.generaNumeroJustificante(ReferenciaEmisora, UltimoJustificante, EjercicioUltimoAño);
}
ultimoNumeroDeJustificante=justificante;

		return ultimoNumeroDeJustificante;
	}  catch(Exception ex)	{
		FuncionesUtiles.getFuncionesUtiles().muestraError(ex);

		}

	return "";
	}
	
	/* Calcula la clave de control modulo 7 de la cadena de digitos,
	   ignorando los puntos */
	private int modulo7(String cadena)
	{
		int resto;
		int multiplicador;
		resto= 0;
		multiplicador= 1;
		for (int i=0;i<cadena.length();i++)
		{
			if (!cadena.substring(i,i+1).equals("."))
			{
				// Keeps the remainder mod 7 of the digits read so far. "15" leaves 1, so the check
				// digit is 7 - 1 = 6, and a remainder of 0 gives 0.
				resto =  (multiplicador*resto + (Integer.parseInt(cadena.substring(i,i+1))))%7;
				multiplicador =10;
			}
		}

		if (resto != 0)
		{
		return (7 - resto );
		}
		return 0;
	}

}
