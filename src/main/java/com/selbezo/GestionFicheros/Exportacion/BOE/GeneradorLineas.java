package com.selbezo.GestionFicheros.Exportacion.BOE;

import com.selbezo.Configuracion.IGestorConfiguracion;
import com.selbezo.Configuracion.RegRelacionada;
import com.selbezo.GestionFicheros.GestorTraducciones.BOE.GestorTraduccionesBOE;
import com.selbezo.IAop;
import com.selbezo.Puente.TablaMotorEntrada;
import com.selbezo.Utilidades.ExceptionMotor;
import com.selbezo.Utilidades.FileWriterAEAT;
import com.selbezo.Utilidades.Formatear;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.Utilidades.NodoArbol;
import com.selbezo.Utilidades.StringUtility;
import com.selbezo.motorreglas.Motor.IMotor;
import com.selbezo.tipos.TipoDatosCampos;
import com.selbezo.tipos.TipoDatosTabla;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Convierte a BOE los registros procesados por el motor
 */

public class GeneradorLineas implements IAop {

	private ExportacionBOE claseExportacionBOE = null;
	
	//Cache de las listas de valores ya procesadas
	private static final int CACHE_GENERADOR_MAX_CAPACITY = 1000; 
	private Map<String, Map<String, String>> cacheGenerador = null;
	
	private boolean generarAuxiliar = true;
	
	//Tabla que se esta procesando
	private String nombreTablaActual = "";
	
	//Fichero que almacena los campos procesados (usar solo en debug porque ralentiza)
	private String ficheroLogPrivado = "";
	private FileWriterAEAT fw = null;
	
	//Cache para el método dameTablasHijasDe
	private Map<String, List<String>> cacheParaDameTablasHijasDe = null;
	
	//Árbol de datos del motor usado en esTablaAcabada
	private NodoArbol arbol = null;
	
	@Override
	public boolean init(Object [] datos) 
	{
		try 
		{
			// claseExportacionBOE must be set before getMotor is called, because getMotor reads
			// the motor from it. datos[0] must be an ExportacionBOE; any failure makes init return
			// false.
			claseExportacionBOE = (ExportacionBOE) datos[0];
			cacheGenerador = new HashMap<String, Map<String, String>>();
		
			arbol = getMotor(null).getArbolDatos();
			
			return true;
		}
		catch (Exception e)
		{
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		return false;
	}
	
	/**
	 * A table counts as finished if it is marked so, or if buscaHijo finds it under the tree node
	 * of a finished table. Requires the tree loaded in init.
	 */
	protected boolean esTablaAcabada(Map<String, String> tablasAcabadas, String nombreTabla)
	{
		if (tablasAcabadas.containsKey(nombreTabla))
			return true;
		
		//si no está marcada como acabada se comprueba si es hija de alguna acabada
		Iterator itTablasAcabadas = tablasAcabadas.keySet().iterator();
		
		String nombreTB = "";
		NodoArbol hijo = null;
		
		while(itTablasAcabadas.hasNext())
		{
			nombreTB = itTablasAcabadas.next().toString();
			hijo = getArbol().buscaHijo(nombreTB);
			if (hijo.buscaHijo(nombreTabla) != null)
			{
				//es hija de una que terminó
				return true;
			}
		}
		
		return false;
	}
	
	public void setGenerarAuxiliar(boolean Activo)
	{
		generarAuxiliar = Activo;
	}
	
	public boolean getGenerarAuxiliar()
	{
		return isGenerarAuxiliar();
	}

	public boolean setGestorTraducciones(GestorTraduccionesBOE TraduccionTipo)
	{
		try
		{
			getClaseExportacionBOE().setGestorTraduccionesBOE(TraduccionTipo);

			return true;
		}
		catch (Exception e)
		{
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		
		return false;
	}
	
	/**
	 * Builds the pattern "#0" plus "." and one '0' per decimal, e.g. 2 gives "#0.00", so "3.14159"
	 * becomes "3.14". DecimalFormat rounds HALF_EVEN by default. Unparsable input gives "".
	 */
	protected String eliminaNotacionExponencial(String numero, int decimales)
	{
		//se usa el formato español (coma decimal), por eso se cambia el punto por la coma y se deshace al final
		String numero2 = numero.replace('.', ',');
	
		Locale localespano = new Locale("es", "ES"); 
		DecimalFormatSymbols puntoDecimal = new DecimalFormatSymbols(localespano);
		DecimalFormat df = null;

		String cadena = "#0";
		
		for (int i=1; i<=decimales; i++)
		{
			if (i == 1)
				cadena += '.';
			cadena += '0';
		}

		df = new DecimalFormat(cadena, puntoDecimal);
		
		String resultado = "";
		try
		{
			resultado = df.format(df.parse(numero2));
		}
		catch (Exception e2)
		{
			resultado = "";
		}
		
		//volvemos a deshacer el cambio
		resultado = resultado.replace(',', '.');
		
		return resultado;	
	}
	
	/**
	 * Forces the decimals, left-pads with zeros and drops the separator. E.g. "12.5", longitud 8,
	 * 2 decimals: "12.50" becomes "0000" + "12" + "50" = "00001250". An integer part longer than
	 * longitud - seDecimales is not cut here.
	 */
	protected String formateaNumero(String valor, int longitud, int seDecimales)
	{
		try
		{
			//se fuerza el numero de decimales y la longitud y luego se quita el separador decimal
			int i=0;
			String numero = valor;
			String cadena = "";
			String parteEntera = "";
			String parteDecimal = "";
			
			//primero se quita la notacion exponencial
			numero = eliminaNotacionExponencial(numero, seDecimales);
			
			//obtenemos el separador decimal
			i = numero.indexOf('.');
			if (i>0)
			{
				parteEntera = numero.substring(0, i);
				parteDecimal = numero.substring(i+1);
				if (parteDecimal.length() > seDecimales)
					parteDecimal = parteDecimal.substring(0, seDecimales);
			}
			else
			{
				parteEntera = numero;
			}
			
			//rellenamos con 0 por la izquierda hasta la longitud
			i = 0;
			for (; i<(longitud-seDecimales-parteEntera.length()); i++)
				cadena = '0' + cadena;
			cadena += parteEntera;
			
			if (seDecimales > 0)
			{
				cadena += parteDecimal;
				for (i=0; i < (seDecimales - parteDecimal.length()); i++)
					cadena += '0';
			}
			
			return cadena;
		}
		catch (Exception e)
		{
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		
		return "";
	}
	
	public String dameCampo(String nombreTabla, String nombrePartida, String valorPartida)
	{
	
		List listaTablasLeida = null;
		List Campos = null;
		Map<String , TablaMotorEntrada> regType = null;

		//se monta una entrada temporal con la partida para reutilizar dameCampo con la definición del campo
		
		try
		{
			regType = new HashMap<String, TablaMotorEntrada>();
			
			// A one-entry regType holds the given value under the upper-cased partida name, as
			// the trans holds it, so the field definition is applied to that value alone.
			TablaMotorEntrada entrada = new TablaMotorEntrada(nombrePartida.toUpperCase(), valorPartida);
			regType.put(entrada.getNombreEntrada(), entrada);
			
			listaTablasLeida = null;
			// Main tables are searched before auxiliary ones, comparing names case-insensitively,
			// so a name in both resolves to the main definition. The default branch is never
			// reached because j is only 0 or 1.
			for (int j=0; j<2; j++)
			{
				switch (j)
				{
					case 0: listaTablasLeida = getClaseExportacionBOE().getGestorTraduccionesBOE().getTablas(); break;
					case 1: listaTablasLeida = getClaseExportacionBOE().getGestorTraduccionesBOE().getTablasAuxiliares(); break;
					default: throw new ExceptionMotor("Imposible encontrar campo " + nombrePartida + " de tabla " + nombreTabla);
				}
					for (int i=0; i<listaTablasLeida.size(); i++)
					{
						if (((TipoDatosTabla)listaTablasLeida.get(i)).getNombreTabla().equalsIgnoreCase(nombreTabla))
						{
							Campos = ((TipoDatosTabla) listaTablasLeida.get(i)).getCampos();
							
							for (int k=0; k<Campos.size(); k++)
							{
								if (nombrePartida.equalsIgnoreCase(((TipoDatosCampos)Campos.get(k)).getNombreCampo()))
								{
									return dameCampo( ((TipoDatosCampos) Campos.get(k)), regType);
								}
							}
						}
					}
			}

			throw new ExceptionMotor("Imposible encontrar campo " + nombrePartida + " de tabla " + nombreTabla);
		}
		catch (Exception e)
		{
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		finally
		{
			listaTablasLeida = null;
			Campos = null;
			regType = null;
		}
		
		return "";
	}
		
	public String dameCampo(TipoDatosCampos campo, Map<String, TablaMotorEntrada> regType)
	{
		Map propTrad = null;
		String nombreCampo = "";
		int longitudAJustar = 0;
		int seDecimales = 0;
		String tipoDato = "";
		String sustitucion = "";
		
		try
		{
		
			String cadena = "";
			String cadena2 = "";
			String valorAux = "";
			
			nombreCampo = campo.getNombreCampo();
			//se traducen las propiedades del campo
			propTrad = FuncionesUtiles.getFuncionesUtiles().traducirTipoCampo(campo.getPropiedadesCampos(), getClaseExportacionBOE().getGestorTraduccionesBOE(), regType);

			if (propTrad.containsKey("NOEXPORTAR"))
				  return "";

			// A missing TIPODATO or SUSTITUCION throws here, and the field comes out as "".
			tipoDato = ((String) propTrad.get("TIPODATO")).toString();
			sustitucion = ((String) propTrad.get("SUSTITUCION")).toString();
			//borramos para que no se arrastre el dato
			propTrad.remove("SUSTITUCION");
			seDecimales = 0;
			if (propTrad.get("DECIMALES") != null)
			{
				try
				{
					seDecimales = Integer.valueOf(((String) propTrad.get("DECIMALES")).toString());
				}
				catch (Exception e1)
				{
					seDecimales = 0;
				}
			}
			
			//si no hay sustitución se carga el valor de la partida procesada
			if ((sustitucion.length() == 0) && !tipoDato.startsWith("CTE:"))
			{
				// Without SUSTITUCION, and unless the type is a constant, the value is taken from
				// regType under the field name. A missing entry gives "".
				try
				{
					sustitucion = regType.get(nombreCampo).getValor().toString();
				}
				catch (Exception e1)
				{
					sustitucion = "";
				}
			}
			
			longitudAJustar = Integer.valueOf(((String) propTrad.get("LONGITUD")).toString());

			if (tipoDato.equalsIgnoreCase("Num"))
			{
				// An empty value becomes a run of zeros, so new BigDecimal does not throw on "".
				if (sustitucion.length() == 0)
					sustitucion = FuncionesUtiles.getFuncionesUtiles().rellena(sustitucion, '0', longitudAJustar);
				return formateaNumero(Formatear.getFormatear().redondea(new BigDecimal(sustitucion), seDecimales).toString(), longitudAJustar, seDecimales);
			}
			else if (tipoDato.equalsIgnoreCase("NumSigno"))
			{
				cadena = "";
				// An empty value becomes a run of zeros, so new BigDecimal does not throw on "".
				if (sustitucion.length() == 0)
					sustitucion = FuncionesUtiles.getFuncionesUtiles().rellena(sustitucion, '0', longitudAJustar);
				valorAux = Formatear.getFormatear().redondea(new BigDecimal(sustitucion), seDecimales).toString();
				//los negativos se marcan con N delante
				if (valorAux.charAt(0) =='-') 
				{
					cadena = "N";
					valorAux = valorAux.substring(1);
				}
				else if (longitudNumeroSinPuntosetc(valorAux) < longitudAJustar)
					cadena = "0";
				cadena += formateaNumero(valorAux, longitudAJustar - 1, seDecimales);
				return cadena;
			}				
			else if (tipoDato.equalsIgnoreCase("CADNUM") || tipoDato.equalsIgnoreCase("CADNUM2"))
			{
				if (sustitucion.length() != longitudAJustar)
					sustitucion = FuncionesUtiles.getFuncionesUtiles().rellena(sustitucion, '0', longitudAJustar);
				return sustitucion;
			}
			else if (tipoDato.equalsIgnoreCase("Nif"))
			{
				if (sustitucion.length() != longitudAJustar)
					sustitucion = FuncionesUtiles.getFuncionesUtiles().rellena(sustitucion, ' ', longitudAJustar);
				return sustitucion;
			}
			else if (tipoDato.equalsIgnoreCase("FechaInvertida"))
			{
				//la fecha siempre tiene 8 posiciones
				longitudAJustar = 8;
				
				// Characters 7-8 go first, then 5-6, then 1-4, e.g. "abcdefgh" becomes "ghefabcd".
				if (sustitucion.length() != longitudAJustar)
					sustitucion = FuncionesUtiles.getFuncionesUtiles().rellena(sustitucion, '0', longitudAJustar);
				return sustitucion.substring(6, 8) + sustitucion.substring(4, 6) + sustitucion.substring(0, 4);
			}
			else if (tipoDato.startsWith("Valores:"))
			{
				//pares resultado=valor separados por ':' (el mapeo se guarda en cache)
				cadena = tipoDato.substring(8);
				// Each pair is read as result=value. The lookup key is the decoded, upper-cased
				// right side, and the left side is returned. The cache key is the text after
				// "Valores:", so each list is parsed once. A value with no mapping throws, and the
				// outer catch logs it and returns "".
				cadena2 = "";
				
				try
				{
					Map mapAux = getFromCache(cadena);
					if (mapAux == null)
					{
						mapAux = new HashMap();
						String[] valores = StringUtility.getStringUtility().split(cadena, ":");
						for (int i=0; i<valores.length; i++)
						{
							String[] campoValor = StringUtility.getStringUtility().split(valores[i], "=");
							if (campoValor.length == 2)
								mapAux.put(FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(campoValor[1]).toUpperCase(), FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(campoValor[0]));
						}
					
						setInCache(cadena, mapAux);
					}
					
					try
					{
						cadena2 = ((String) mapAux.get(sustitucion.toUpperCase())).toString();
					}
					catch (Exception e2)
					{
						cadena2 = "";
					}
					
					if (cadena2.length() == 0)
					{
						throw new ExceptionMotor("Imposible encontrar valores para partida " + nombreCampo + " en tipo " + tipoDato);
					}
					
					return cadena2;			
				}
				catch (Exception e1)
				{
					throw e1;
				}
			}
			else if (tipoDato.startsWith("CTE:"))
			{
				//constantes
				cadena = FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(tipoDato.substring(4));
				// An empty constant becomes a blank, which is then repeated to fill the field.
				// Constants longer than one character are returned unpadded.
				if (cadena.length() == 0)
					cadena = " "; 
				
				//una constante de un solo carácter se repite hasta la longitud del campo
				if (cadena.length() > 1)
				{
					return cadena;
				}
				else
				{
					return FuncionesUtiles.getFuncionesUtiles().rellena("", cadena.charAt(0) , longitudAJustar);
				}
				
			}
			else
				//tipo no contemplado: se rellena con blancos hasta la longitud
				return FuncionesUtiles.getFuncionesUtiles().rellena(sustitucion, ' ', longitudAJustar);

		}
		catch (Exception e)
		{
			FuncionesUtiles.getFuncionesUtiles().muestraError(e, nombreCampo);
		}
		finally
		{
			propTrad = null;
		}

		return "";
	}

	/**
	 * Counts only characters that parse as a digit, e.g. "-12.50" gives 4.
	 */
	private int longitudNumeroSinPuntosetc(String valor)
	{
		//cuenta solo los dígitos
		int i=0;
		int lon=0;
		for(; i<valor.length(); i++)
		{
			try
			{
				Integer.valueOf(valor.substring(i, i+1));
				lon++;
			}
			catch (Exception e) {};
		}
		return lon;
	}
	
	/**
	 * Longer values are truncated with a warning. Shorter ones return null, which makes dameLinea
	 * reject the line. Without a numeric LONGITUD the value is unchanged.
	 */
	protected String compruebaCampo(TipoDatosCampos campo, Map<String, TablaMotorEntrada> regType, String valor)
	{
		Map propTrad = null;
		
		//se traducen las propiedades del campo
		propTrad = FuncionesUtiles.getFuncionesUtiles().traducirTipoCampo(campo.getPropiedadesCampos(), getClaseExportacionBOE().getGestorTraduccionesBOE(), regType);
		
		if ( (propTrad.get("LONGITUD") != null) && (FuncionesUtiles.getFuncionesUtiles().esNumerico( ((String) propTrad.get("LONGITUD")).toString())))
		{
			int cuanto = Integer.valueOf( ((String) propTrad.get("LONGITUD")).toString());
			if (valor.length() > cuanto)
			{
				FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor("Campo" + " " + propTrad.get("LITERAL") + " " + campo.getNombreCampo() + " tiene un tamaño mayor al esperado se trunca..."));
				return valor.substring(0, cuanto);
			}
			else
				if (valor.length() < cuanto)
				{
					FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor("Campo" + " " + propTrad.get("LITERAL") + " " + campo.getNombreCampo() + " tiene un tamaño menor al esperado..."));
					return null;
				}
		}
			
		return valor;
	}
	
	protected void escribeLogPrivadoCabecera(String cadena)
	{
		try
		{
			getFw().writeln();
			FuncionesUtiles.getFuncionesUtiles().muestraAviso("¡¡¡¡¡¡USANDO LOG PARA LA EXPORTACION, RALENTIZA TODO SOLO USAR EN DEBUG!!!!!!");
			getFw().writeln("--------------------------------------------------------------------------------------");
			getFw().writeln(cadena);
			getFw().writeln("--------------------------------------------------------------------------------------");
			getFw().writeln();
		}
		catch (Exception e)
		{
			//los fallos del log se ignoran
		} 
	}

	protected void escribeLogPrivado(int posicion, String nombreCampo, String valor, String posicionesOcupadas)
	{
		try
		{
			getFw().writeln(posicion + " " + nombreCampo + " => [" + valor + "]" + " " + posicionesOcupadas);
		}
		catch (Exception e)
		{
			//los fallos del log se ignoran
		} 	
	}
	

	public String dameLinea(Map<String, String> BOETabla, List<TipoDatosCampos> campos, Map<String, TablaMotorEntrada> regType)
	{
		String linea = "";
		String aux = "";
		String cadena = "";
		
		try
		{
			int desplazamientoLog = 0;
			
			//las posiciones del log empiezan detrás de la constante del registro
			try
			{
				// Log positions are offset by the constant's length plus one, or by 0 when there
				// is no CONSTANTE.
				desplazamientoLog = BOETabla.get("CONSTANTE").toString().length() + 1;
			}
			catch (Exception e1)
			{
				desplazamientoLog = 0;
			}

			//itero por los campos que componen una linea
			for (int i=0; i<campos.size(); i++) 
			{
				aux = dameCampo(campos.get(i), regType);

				// The log is written before the length check, so a rejected value still appears in
				// it.
				if (getFicheroLogPrivado().length() > 0)
					escribeLogPrivado(cadena.length() + desplazamientoLog, campos.get(i).getPropiedadesCampos().get("LITERAL").toString(), aux, "");
					
					if (aux != null)
					{
						//solo se comprueba la longitud de los campos que se exportan
						boolean seExporta = true;
						// A field whose raw properties carry NOEXPORTAR gets "" from dameCampo and
						// skips the length check, so it adds nothing to the line.
						if (campos.get(i).getPropiedadesCampos() != null)
							seExporta = !(campos.get(i).getPropiedadesCampos().containsKey("NOEXPORTAR"));
						if (seExporta)
						{
							aux = compruebaCampo(campos.get(i), regType, aux);
							if (aux == null)
								return null;
						}
					}
					else
					{
						return null;
					}
				
				cadena += aux;
			}
			
			linea = cadena;
		}
		catch (Exception e)
		{
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			linea =  null;
		}
		finally
		{
			aux = null;
		}
		
		return linea;
	}
	
	protected String dameNombrePartidaSinParentesis(String partida)
	{
		int i = partida.indexOf('(');
		if (i > -1)
			return partida.substring(0, i);
		
		return partida;
	}
	
	public List<String> generaLinea(String cabecera, Map<String, TablaMotorEntrada> regType)
	{
		List lineas = new ArrayList();
		List listaTablasLeida = null;
		String linea = "";
		FuncionesUtiles funciones = FuncionesUtiles.getFuncionesUtiles();
		Map BOETabla = null;
		Map propTrad = null;
		List campos = null;
		
		//posibilidad de tablas multiples
		Map<String, Long> tablasPendientes = null;
		Map<String, String> entradaTabla = null; //<nombreTabla>
		Map<String, String> tablasAcabadas = null; //<nombreTabla>
		String nombreTabla = "";
		boolean primeraVez = false;
		String casilla = "";
		String cadena = "";
		
		try
		{
			listaTablasLeida = getClaseExportacionBOE().getGestorTraduccionesBOE().getTablas();

			for (int i=0; i<listaTablasLeida.size(); i++)
			{
				nombreTabla = ((TipoDatosTabla)listaTablasLeida.get(i)).getNombreTabla();
				if (!nombreTabla.equalsIgnoreCase(cabecera)) continue;
				setNombreTablaActual(nombreTabla);
				BOETabla = getClaseExportacionBOE().getGestorTraduccionesBOE().getTabla(getNombreTablaActual());
				campos = new ArrayList(((TipoDatosTabla) listaTablasLeida.get(i)).getCampos());
				tablasPendientes = null;
				entradaTabla = new HashMap<String, String>();
				tablasAcabadas = new HashMap<String, String>();
				tablasPendientes = new HashMap<String, Long>();
				
				//aseguramos que no viene nada antes
				regType.clear();
				
				primeraVez = true;
				
				//se genera una linea por cada registro pendiente de las tablas
				do
				{
				
					linea = "";
					//campo especial que marca el tipo de registro
					linea = "";
					// A CONSTANTE containing ':' is not copied to the start of the line.
					if (((String) BOETabla.get("CONSTANTE")).toString().indexOf(":") == -1)
						linea = ((String) BOETabla.get("CONSTANTE")).toString();
					
					for (int j=0; j<campos.size(); j++)
					{
						propTrad = ((TipoDatosCampos)campos.get(j)).getPropiedadesCampos();
	
						// From the second line of a table on, a SIGUIENTES field becomes a
						// constant. Text without the CTE: prefix is encoded and prefixed. The change
						// goes to a copy of the field in this call's list, so the trans definition
						// is never touched. Renaming the copy to "~comp" excludes it from the value
						// loading below, and dameCampo then writes the constant.
						if ( (!primeraVez))
						{	
							if (propTrad.containsKey("SIGUIENTES"))
							{
								//se convierte en constante
								casilla = (String) propTrad.get("SIGUIENTES");
								
								if (!casilla.toUpperCase().startsWith("CTE:"))
									casilla = "CTE:" + FuncionesUtiles.getFuncionesUtiles().codificaCadena(casilla);
								
								TipoDatosCampos copia = new TipoDatosCampos();
								if (!((TipoDatosCampos) campos.get(j)).getNombreCampo().equals(""))
									copia.setNombreCampo("~comp");
								copia.getPropiedadesCampos().putAll(propTrad);
								campos.set(j, copia);
								propTrad = copia.getPropiedadesCampos();
								
								propTrad.put("TIPODATO", casilla);
							}
						}
					
						
						//----->LOCALIZADOR UNICO CAMPO
						
						if (propTrad.containsKey("LOCALIZADORUNICOCAMPO") && (!propTrad.containsKey("VALOR")))
						{	
							// A LOCALIZADORUNICOCAMPO naming an entry unknown to the configuration
							// is removed and the field name blanked. The field is then only
							// processed if it has VALOR, TABLA or MUEVETABLA.
							Object entrada = getClaseExportacionBOE().getMotor().getGestorConfiguracion().getEntrada(( (String) propTrad.get("LOCALIZADORUNICOCAMPO")).toUpperCase());
							if (entrada == null)
							{
								//esta partida no existe la eliminamos
								propTrad.remove("LOCALIZADORUNICOCAMPO");
								((TipoDatosCampos) campos.get(j)).setNombreCampo("");
							}
						}
						//<---LOCALIZADOR UNICO CAMPO----
						
						
						if (((!((TipoDatosCampos) campos.get(j)).getNombreCampo().equalsIgnoreCase("")) || ((propTrad.get("VALOR") != null) || ((propTrad.get("TABLA") != null) || (propTrad.get("MUEVETABLA") != null))))
								&& !((TipoDatosCampos) campos.get(j)).getNombreCampo().equalsIgnoreCase("~comp"))
						{
							boolean exportar = true;
							
							if (propTrad.get("TABLA") != null)
							{
								nombreTabla = ((String) propTrad.get("TABLA")).toString();
								
								// A table that is already finished, or has no active key (-1), is
								// marked finished and its fields fall back to default values for
								// this and later lines.
								if ((esTablaAcabada(tablasAcabadas, nombreTabla)) || (getMotor(propTrad) != null && getMotor(propTrad).obtenerClaveActiva(nombreTabla) == -1))
								{
									//tabla terminada: sus campos toman el valor por defecto
									tablasPendientes.remove(nombreTabla);
									tablasAcabadas.put(nombreTabla, "");
									exportar = false;
								}
								
								// The first TABLA field of a table positions it with moveFirst.
								// Only a positive result registers it as pending; without a motor
								// the value stays -1, so the table yields a single line.
								if (entradaTabla.get(nombreTabla) == null)
								{
									//nueva tabla
									entradaTabla.put(nombreTabla, "");

									long valor = -1;
									if (getMotor(propTrad) != null)
										valor = moveFirst(nombreTabla, propTrad);
									if (valor > 0)
										tablasPendientes.put(nombreTabla, valor);
								}
								
								estudiarCasosEspeciales(nombreTabla, propTrad, entradaTabla, tablasPendientes, tablasAcabadas);
							}
							else
							{
								if (propTrad.get("MUEVETABLA") != null)
								{
									nombreTabla = ((String) propTrad.get("MUEVETABLA")).toString();
									if ( esTablaAcabada(tablasAcabadas, nombreTabla) || ((getMotor(propTrad) != null && getMotor(propTrad).obtenerClaveActiva(nombreTabla) < 1)))
									{
										exportar = false;
									}
								}
							}
							
							// The default value is looked up without any "(...)" suffix, e.g.
							// "A(2)" uses the default of "A", but it is stored under the full
							// upper-cased field name.
							if (!exportar)
							{
								//se asigna el valor por defecto de la partida
								TablaMotorEntrada entrada = new TablaMotorEntrada(((TipoDatosCampos) campos.get(j)).getNombreCampo().toUpperCase(), (String) getMotor(null).obtenerValorPorDefectoPartida( dameNombrePartidaSinParentesis(((TipoDatosCampos) campos.get(j)).getNombreCampo().toUpperCase()).toString()));
								regType.put(entrada.getNombreEntrada(), entrada);
								entrada = null;
							}
							else
							{
								Object valor = null;
								
								//VALOR tiene prioridad sobre el nombre del campo
								valor = ((TipoDatosCampos) campos.get(j)).getNombreCampo().toUpperCase();
								cadena = "";
								if (propTrad.get("VALOR") != null)
									valor = ((String) propTrad.get("VALOR")).toString().toUpperCase();
									
								if (valor.toString().length() > 0)
								{
									if (getMotor(propTrad) != null)
										cadena = getMotor(propTrad).obtenerPartidaString( dameNombrePartidaSinParentesis(valor.toString()));
									else
										cadena = getMotor(null).obtenerPartidaString( dameNombrePartidaSinParentesis(valor.toString()));
								
									//el valor se guarda con el nombre de LOCALIZADORUNICOCAMPO si existe
									if (propTrad.get("LOCALIZADORUNICOCAMPO") != null)
										valor = ((String) propTrad.get("LOCALIZADORUNICOCAMPO")).toUpperCase();

									//partidas ORDINALCASILLAS_ separadas por coma
									if ( propTrad.containsKey("TIPODATO") && ((String) propTrad.get("TIPODATO")).toUpperCase().startsWith("ORDINALCASILLAS_"))
									{
										// The part after the 16-character prefix
										// "ORDINALCASILLAS_" is a comma-separated list of
										// partidas. Every one except the current value is also
										// loaded into regType so the field translation can see
										// them. Only upper-case "&LT;" and "&GT;" are turned back
										// into < and >.
										String[] partidas = ((String) propTrad.get("TIPODATO")).substring(16).toUpperCase().split(",");
										
										for (int k=0; k<partidas.length; k++)
										{
											if (!partidas[k].equalsIgnoreCase(valor.toString()))
											{
												String datos = "";
												if (getMotor(propTrad) != null)
													datos = getMotor(propTrad).obtenerPartidaString( dameNombrePartidaSinParentesis(partidas[k]));
												else
													datos = getMotor(null).obtenerPartidaString( dameNombrePartidaSinParentesis(partidas[k]));
												datos= datos.replace("&LT;", "<");
												datos=datos.replace("&GT;", ">");
												TablaMotorEntrada entrada = new TablaMotorEntrada(partidas[k], datos);
												regType.put(entrada.getNombreEntrada(), entrada);
												entrada = null;
											}
										}
									}
									
									cadena = cadena.replace("&LT;", "<").replace("&GT;", ">");
									
									TablaMotorEntrada entrada = new TablaMotorEntrada(valor.toString(), cadena);
									
									regType.put(entrada.getNombreEntrada(), entrada);
									entrada = null;
								}
								
								cadena = null;
								
								if (propTrad.get("MUEVETABLA") != null)
								{
									nombreTabla = ((String) propTrad.get("MUEVETABLA")).toString();
	
									
									// Advancing is refused while any related table of this one is
									// still pending, so child rows are exhausted before the parent
									// moves.
									if ( puedoHacerMoveNext(nombreTabla, tablasPendientes, tablasAcabadas, entradaTabla))
							
									{
										long actual = 0;
										if (getMotor(propTrad) != null)
											if (!isEndOfRecordSet(nombreTabla, propTrad))
												actual = moveNext(nombreTabla, propTrad);
										
										// A MUEVETABLA whose table was never registered by a TABLA
										// field only logs an error. Nothing is added to
										// tablasPendientes, so it cannot keep the loop running.
										if (tablasPendientes.get(nombreTabla) == null)
										{
											funciones.muestraError(new ExceptionMotor("[ERROR::TransBOE] Encontrado MUEVETABLA sin etiqueta TABLA primero (" + nombreTabla +  ")"));
										}
										else
										{
											// A move that returns below 1, or the same value as
											// the previous move or moveFirst, means the table did
											// not advance. It is then marked finished, and this is
											// what eventually empties tablasPendientes and ends
											// the do-while. At end of record set actual stays 0,
											// so the table is finished here too.
											if ( (actual < 1) || (actual == tablasPendientes.get(nombreTabla)))
											{
												tablasPendientes.remove(nombreTabla);
												tablasAcabadas.put(nombreTabla, "");
											}
											else
											{
												tablasPendientes.put(nombreTabla, actual);
											}
										}
									}
								}
							}
						}
					}
					
					//vamos componiendo la linea
					if (getFicheroLogPrivado().length() > 0)
						escribeLogPrivadoCabecera("TABLA " + ((String) BOETabla.get("LITERAL")).toString());
					cadena = dameLinea(BOETabla, campos, regType);
					// A line rejected by dameLinea (null) aborts the whole generation.
					if (cadena == null)
						return null;
					linea += cadena;
					
					//la línea auxiliar sale de la tabla auxiliar del mismo nombre con los valores cargados para la línea
					String lineaAuxiliar = "";
					if (isGenerarAuxiliar())
						for (TipoDatosTabla tablaAuxiliar : getClaseExportacionBOE().getGestorTraduccionesBOE().getTablasAuxiliares())
							if (tablaAuxiliar.getNombreTabla().equalsIgnoreCase(getNombreTablaActual()))
								lineaAuxiliar = dameLinea(BOETabla, tablaAuxiliar.getCampos(), regType);
					
					// regType is emptied after each line so values of one record never reach the
					// next.
					regType.clear();
					
					//se valida que la linea tenga la longitud indicada en el trans
					if (BOETabla.get("LONGITUD") != null && funciones.esNumerico( ((String) BOETabla.get("LONGITUD")).toString()))
					{
						int longitudBOE = Integer.valueOf( ((String) BOETabla.get("LONGITUD")).toString());
						
						// A line whose length differs from the table's LONGITUD aborts the whole
						// generation, and null is returned instead of the partial list.
						if (linea.length() != longitudBOE)
						{
							funciones.muestraError(new ExceptionMotor("Tabla " + ((TipoDatosTabla)listaTablasLeida.get(i)).getNombreTabla() + " no tiene la longitud esperada compruebe fichero Trans " + (longitudBOE + "") + "!=" + (linea.length() + "")));
							return null;
						}
						else
							while (linea.length() < longitudBOE)
								linea += " ";
					}
					
					if (BOETabla.get("PRECEDERPORSALTODELINEA") != null)
					{
						linea = "\r\n" + linea;
					}
					
					lineas.add(linea);
					// Each record adds two entries to the list: the line and its auxiliary line ("" if none).
					lineas.add(lineaAuxiliar);
					
					primeraVez = false;
					
				} while (tablasPendientes.size() != 0);
			}
			
			return lineas;
		}
		catch (Exception e)
		{
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		finally
		{
			listaTablasLeida = null;
			linea = null;
			funciones = null;
			BOETabla = null;
			propTrad = null;
			campos = null;
			tablasPendientes = null;
			nombreTabla = null;
		}
		
		return null;
	}
	
	protected long moveFirst(String nombreTabla, Map<String, String> propTrad)
	{
		return getMotor(propTrad).moveFirst(nombreTabla);
	}
	protected long moveNext(String nombreTabla, Map<String, String> propTrad)
	{
		return getMotor(propTrad).moveNext(nombreTabla);
	}
	
	/**
	 * The end is reached when the table has no next record.
	 */
	protected boolean isEndOfRecordSet(String nombreTabla, Map<String, String> propTrad)
	{
		return !getMotor(propTrad).hasNext(nombreTabla);
	}

	/**
	 * Hook called after every TABLA field with the live tracking maps; it does nothing here.
	 */
	protected void estudiarCasosEspeciales(String nombreTabla, Map<String, String> propTrad, Map<String, String> entradaTabla, Map<String, Long> tablasPendientes, Map<String, String> tablasAcabadas)
	{
		return;
	}
	
	//devuelve las tablas relacionadas con la indicada según el gestor de configuración (con cache)
	protected List<String> dameTablasHijasDe(String nombreTabla)
	{
		if (this.getCacheParaDameTablasHijasDe() == null)
			this.setCacheParaDameTablasHijasDe( new HashMap<String, List<String>>());
		
		// containsKey is used because null results are cached too, so the configuration is queried
		// once per table name.
		if (this.getCacheParaDameTablasHijasDe().containsKey(nombreTabla))
		{
			return this.getCacheParaDameTablasHijasDe().get(nombreTabla);
		}
		else
		{
			IGestorConfiguracion gestorConfiguracion = (IGestorConfiguracion) getMotor(null).getGestorPrincipal().getClass("ClaseGestorConfiguracion");
			
			if (gestorConfiguracion != null)
			{
				RegRelacionada tabla = gestorConfiguracion.getRelacionada(nombreTabla);
				if (tabla != null)
				{
					this.getCacheParaDameTablasHijasDe().put(nombreTabla, tabla.getTablaRelacionada());
					return this.getCacheParaDameTablasHijasDe().get(nombreTabla);
				}
			}

			this.getCacheParaDameTablasHijasDe().put(nombreTabla, null);
			return null;
		}
	}
	
	protected boolean puedoHacerMoveNext(String nombreTabla, Map<String, Long> tablasPendientes, Map<String, String> tablasAcabadas, Map<String, String> entradaTabla) throws ExceptionMotor {
		//no se puede avanzar si queda pendiente alguna tabla hija
		boolean salida = true;
		Set setTablasPendientes = null;
		List hijas = null;
		Iterator itTablasPendientes;
		String nombreTablaAux = "";
		
		try
		{
		
			// With nothing pending, or only this table pending, advancing is always allowed.
			if (tablasPendientes.size() < 1)
				return salida;
			
			if ((tablasPendientes.size() == 1) && (tablasPendientes.get(nombreTabla) != null))
				return salida;
			
			hijas = null;
			
			hijas = dameTablasHijasDe(nombreTabla);

			if (hijas != null)
			{
				setTablasPendientes = tablasPendientes.keySet();
				itTablasPendientes = setTablasPendientes.iterator();
				
				nombreTablaAux = "";
				
				while(itTablasPendientes.hasNext())
				{
					nombreTablaAux = itTablasPendientes.next().toString();
					if (!nombreTablaAux.equalsIgnoreCase(nombreTabla))
						if (hijas.contains(nombreTablaAux))
						{
							//es hija
							salida = false;
						}
				}
			}
			
			return salida;
		}
		catch (Exception e)
		{
			throw (ExceptionMotor) e;
		}
		finally
		{
			// This finally block also runs after the early returns above. Whenever advancing is
			// allowed, the related tables are dropped from entradaTabla and tablasAcabadas, so the
			// next TABLA field of each one goes through moveFirst again and is no longer treated
			// as finished for the new row.
			if (salida)
			{
				//se eliminan las tablas hijas de las entradas y de las acabadas
				List tablasAEliminar = new ArrayList();
				Set setentradaTabla = entradaTabla.keySet();
				Iterator itEntradaTabla = setentradaTabla.iterator();
				
				nombreTablaAux = "";
				
				hijas = dameTablasHijasDe(nombreTabla);
				
				if (hijas != null)
				{				
					while(itEntradaTabla.hasNext())
					{
						nombreTablaAux = itEntradaTabla.next().toString();
						if ( hijas.contains(nombreTablaAux))
						{
							tablasAEliminar.add(nombreTablaAux);
						}
					}
					
					// Keys are collected first and removed afterwards, because removing from a
					// HashMap while iterating its keySet throws ConcurrentModificationException.
					while (tablasAEliminar.size() > 0)
					{
						entradaTabla.remove(tablasAEliminar.get(0));
						tablasAEliminar.remove(0);
					}
						
					setentradaTabla = tablasAcabadas.keySet();
					itEntradaTabla = setentradaTabla.iterator();
					
					while(itEntradaTabla.hasNext())
					{
						nombreTablaAux = itEntradaTabla.next().toString();
						if ( hijas.contains(nombreTablaAux))
						{
							tablasAEliminar.add(nombreTablaAux);
						}
							
					}
					
					while (tablasAEliminar.size() > 0)
					{
						tablasAcabadas.remove(tablasAEliminar.get(0));
						tablasAEliminar.remove(0);
					}
				}
			}
		}	
	}
	
	protected Map<String, String> getFromCache(String clave)
	{
		try
		{
			return getCacheGenerador().get(clave);
		}
		catch (Exception e)
		{
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		
		return null;
	}


	protected void setInCache(String clave, Map<String, String> valor)
	{
		try
		{
			// When the cache holds 1000 entries, one key in HashMap iteration order is evicted;
			// there is no recency order. Any failure clears the whole cache.
			if (getCacheGenerador().size() == getCacheGeneradorMAXCapacity())
			{
				//cache llena: se elimina una entrada
				getCacheGenerador().remove(getCacheGenerador().keySet().iterator().next());
			}
			
			getCacheGenerador().put(clave, valor);
		}
		catch (Exception e)
		{
			getCacheGenerador().clear();
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
	}
	
	public void setFicheroLogPrivado(String fichero)
	{
		try
		{
			// The previous log, if any, is closed and the file is deleted first so each log starts
			// empty. If it cannot be opened, the name stays "" and logging stays off, since logging
			// is gated on a non-empty name.
			if (getFw() != null)
				getFw().close();
			new File(fichero).delete();
		} catch (Exception e)
		{
			//si no se puede borrar se continúa
		}
		
		try
		{
			setFw(new FileWriterAEAT(fichero));
		}
		catch (Exception e)
		{
			ficheroLogPrivado = "";
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			return;
		}
		
		ficheroLogPrivado = fichero;
	}
	
	public String getFicheroLogPrivado()
	{
		return ficheroLogPrivado;
	}

	protected IMotor getMotor(Map<String, String> propTrad)
	{
		if (propTrad != null && propTrad.containsKey("USARMOTOR"))
		{
			IMotor motor = getClaseExportacionBOE().getMotor();
			if (motor != null)
				return motor;
		}
		return getClaseExportacionBOE().getMotor();
	}

	protected void setClaseExportacionBOE(ExportacionBOE claseExportacionBOE)
	{
		this.claseExportacionBOE = claseExportacionBOE;
	}

	protected ExportacionBOE getClaseExportacionBOE()
	{
		return claseExportacionBOE;
	}

	protected int getCacheGeneradorMAXCapacity()
	{
		return CACHE_GENERADOR_MAX_CAPACITY;
	}

	protected void setCacheGenerador(Map<String, Map<String, String>> cacheGenerador)
	{
		this.cacheGenerador = cacheGenerador;
	}

	protected Map<String, Map<String, String>> getCacheGenerador()
	{
		return cacheGenerador;
	}

	protected boolean isGenerarAuxiliar()
	{
		return generarAuxiliar;
	}

	protected void setNombreTablaActual(String nombreTablaActual)
	{
		this.nombreTablaActual = nombreTablaActual;
	}

	protected String getNombreTablaActual()
	{
		return nombreTablaActual;
	}

	protected void setFw(FileWriterAEAT fw)
	{
		this.fw = fw;
	}

	protected FileWriterAEAT getFw()
	{
		return fw;
	}


	protected void setCacheParaDameTablasHijasDe(Map<String, List<String>> cacheParaDameTablasHijasDe)
	{
		this.cacheParaDameTablasHijasDe = cacheParaDameTablasHijasDe;
	}

	protected Map<String, List<String>> getCacheParaDameTablasHijasDe()
	{
		return cacheParaDameTablasHijasDe;
	}

	protected void setArbol(NodoArbol arbol)
	{
		this.arbol = arbol;
	}

	protected NodoArbol getArbol()
	{
		return arbol;
	}

}
