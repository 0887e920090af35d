package com.selbezo.Puente;

import com.selbezo.Configuracion.IGestorConfiguracion;
import com.selbezo.Configuracion.RegEntrada;
import com.selbezo.Configuracion.RegRelacionada;
import com.selbezo.Configuracion.RegTabla;
import com.selbezo.OrigenDatos.IOrigenDatos;
import com.selbezo.ProcesadorReglas.PartidaModificada;
import com.selbezo.Utilidades.ExceptionMotor;
import com.selbezo.Utilidades.Formatear;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.Utilidades.GestorDatosXml;
import com.selbezo.Utilidades.GestorDatosXmldeOpciones;
import com.selbezo.Utilidades.NodoArbol;
import com.selbezo.motorreglas.Motor.GestorPrincipal;
import com.selbezo.motorreglas.Motor.IMotor;
import com.selbezo.motorreglas.Motor.IMotorGestionFicheros;
import com.selbezo.tipos.TipoDatosRegistro;
import com.selbezo.tipos.TipoListaPartidasAfectadasEnUnaEjecucion;
import com.selbezo.tipos.TipoListaRegistroDeTablasAfectadasEnUnaEjecucion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Data bridge between the rule engine and the data origin. It keeps one tree of TablaMotor nodes
 * per named pointer, where each node holds the active record key of its table. It also records
 * every partida and table change so the engine can be notified when a change ends or a transaction
 * commits or rolls back.
 */
public final class PuenteOperacionesConDatos implements IPuenteOperacionesConDatos {

	/**
	 * Name of the pointer that always exists. removePtr refuses it, and the trees of other
	 * pointers reuse or clone nodes taken from it.
	 */
	private static final String LITERAL_DEFAULT = "DEFAULT";

	/**
	 * Puntero Actualmente Seleccionado
	 */
	private String punteroActual = getLiteralDEFAULT();

	/**
	 * Lista de puntero definidos
	 */
	private List<String> nombrePunteros = new ArrayList<String>();

	/**
	 * 
	 * Backup 
	 *   
	 */
	private List<Object> nodosSalvados = new ArrayList<Object>();

	/**
	 * Cache Habilitada
	 */
	private boolean cacheHabilitada = false;

	/**
	 * Origen de los datos 
	 */
	private IOrigenDatos origenDatos = null;

	/**	 
	 * Contenedor de Punteros a Nodos Principales.
	 * El indice del Map es el nombre del puntero asignado en "createPtr" y
	 * el valor es la clase TablaMotor. Esta clase contiene la tabla y todo lo
	 * que cuelga en relacionadas en forma de lista ligada.
	 */
	private Map<String, TablaMotor> nodoPrincipal = null;

	/**
	 * Cada clase BusquedaNodos contiene un mapa 
	 *  Clave: Nombre de Tabla
	 *  Valor : Nodo de TablaMotor referenciado a esa clave   
	 */
	private Map<String, BusquedaNodos> busquedaNodosObj = null;

	/**
	 * Gestor de la configuración
	 */
	private IGestorConfiguracion gestorXmlConfigManager = null;

	/**
	 * Si es true muestra los errores provocados dentro de cada caché
	 */
	private boolean muestraErroresCache = false;

	/**
	 * Mantiene un mapa con los nombres de las partidas que han sido modificadas.
	 * En este mapa, cada partida es diferenciada por su nombre, concatenado con su localización
	 * El que lo implementa debe eliminar el contenido del mapa
	 * justo después de ser consultado.
	 */
	private List<TipoListaPartidasAfectadasEnUnaEjecucion> listaPartidasAfectadasEnUnaEjecucion;

	/**
	 * Mantiene un mapa con los nombres de las tablas que han sido modificadas.
	 * El que lo implementa debe eliminar el contenido del mapa
	 * justo después de ser consultado
	 */
	private List<TipoListaRegistroDeTablasAfectadasEnUnaEjecucion> listaRegistroDeTablasAfectadasEnUnaEjecucion;

	/**
	 * Flag que indica si se ha construido el arbol 
	 */
	private boolean arbolConstruido = false;

	/**
	 * Flag que indica si se ha construido el arbol con el parametro true usando el Jar
	 */
	private boolean construirConJar = false;

	/**
	 * Ruta donde esta el directorio de las tablas
	 */
	private String rutaTablas = "";

	/**
	 * Ruta donde esta el directorio de las relacionadas
	 */
	private String rutaRelacionadas = "";

	/**
	 * Indica si se debe hacer caso a los registros de estados
	 */
	private boolean flagIgnorarRegistrosDeEstados = false;

	/**
	 * El gestor principal
	 */
	private GestorPrincipal gp = null;

	/**
	 * El objeto motor de cálculo
	 */
	private IMotorGestionFicheros motor = null;

	/**
	 * Modo en el que, los mensajes de errores no se muestran por pantalla
	 */
	private boolean modoSilencioso = false;

	/**
	 * Devuelve el valor del literal DEFAULT
	 * @return valor de LITERAL_DEFAULT
	 */
	protected static String getLiteralDEFAULT() {
		return LITERAL_DEFAULT;
	}

	/**
	 * Inicializa el puente de datos
	 * @param datos objeto con datos necesario para la conexión con el origen de datos
	 */
	public boolean inicializaPuenteOperacionesConDatos(Object datos) {
		boolean resultado = true;
		// An open failure is only reported and turned into false. The bridge stays in place, but
		// data calls made after this go to an origin that did not open.
		if ( abrirConexionOrigenDatos(datos) == false) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor("No se puede abrir BBDD"));
			resultado = false;
		}
		else {
			// Con el origen abierto se construye el árbol desde la tabla de nivel 0
			resultado = inicializar();
		}
		return resultado;
	}

	/**
	 * Contructor
	 *
	 */
	public PuenteOperacionesConDatos() {
		super();
	}

	/** 
	 * Inicializa la clase
	 */ 
	public boolean init(Object[] paramtros) {
		boolean resp = true;
		try {
			
			// paramtros[0] must be the GestorPrincipal. If it is missing, or of another type, or a
			// lookup below fails, the exception is caught and init returns false.
			gp = (GestorPrincipal)paramtros[0];
			
			// Obtiene las clases instanciadas
			nombrePunteros.add(getLiteralDEFAULT());
			// Every lookup in this class indexes these two maps by the current pointer name, so
			// init must run before any other data call.
			setVarNodoPrincipal(new HashMap<String, TablaMotor>());
			setBusquedaNodosObj(new HashMap<String, BusquedaNodos>());

			setGestorXmlConfigManager((IGestorConfiguracion)gp.getClass("ClaseGestorConfiguracion"));
			setOrigenDatos((IOrigenDatos)gp.getClass("ClaseOrigenDatos"));

			// Both lists work as stacks of frames. beginTrans pushes a frame, notifica consumes
			// the top frame, and changes made outside a transaction get a frame of their own.
			listaPartidasAfectadasEnUnaEjecucion = new ArrayList<TipoListaPartidasAfectadasEnUnaEjecucion>();
			listaRegistroDeTablasAfectadasEnUnaEjecucion = new ArrayList<TipoListaRegistroDeTablasAfectadasEnUnaEjecucion>();

		} catch (Exception ex) {
			
			resp = false;
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
		}

		return resp;
	}

	/**
	 * Obtiene el nodo principal al que se relaciona la partida actual(indicada por puntero)
	 * @param nombrePartida nombre de la partida	 
	 * @return TablaMotor resultado
	 */
	public TablaMotor obtenerNodoPartida(String nombrePartida) {		

		TablaMotor elemento = null;
		// A partida that has no entry in the configuration gives an empty table name, which is
		// then searched for in the current pointer's tree.
		String tabla = buscarPartidaEnTabla(nombrePartida);
		
		// The search starts from the root of the current pointer, so the same partida can resolve
		// to different nodes under different pointers.
		elemento = getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(tabla, getVarNodoPrincipal().get(getPunteroActual()));
		
		if(elemento == null)
			elemento=null;

		return elemento;
	}


	/**
	 * Obtiene el nombre de la tabla a la que pertenece la partida
	 * @param nombre nombre de la partida
	 * @return String resultado
	 */
	public String buscarPartidaEnTabla(String nombre)  {
		
		// Optimizado. No se mira para que puntero es
		RegEntrada entrada = getGestorXmlConfigManager().getEntrada(nombre);

		if (entrada != null)
			return entrada.getIdTabla();
		
		return "";
	}


	/**
	 * Obtiene objeto para inicializar partida según sea su tipo
	 * @param nombre nombre de la partida
	 * @return Object resultado
	 */
	protected Object obtenerTipoDatoPartida(String nombre) {

		Object resultado = null;
		RegEntrada entrada = getGestorXmlConfigManager().getEntrada(nombre);
		
		if (entrada != null) {
			String tipoDato = entrada.getTipoDato();
			// The runtime type of the returned object chooses the overload of
			// obtenerDatoDelOrigenSegunSuTipoDato. BIGDECIMAL gives the String "0", so it is read
			// as text. Any other unknown type gives "". A partida with no entry gives null, which
			// no overload accepts.
			if(tipoDato.equalsIgnoreCase("DOBLE"))
				resultado = Double.valueOf(0);
			else
				if(tipoDato.equalsIgnoreCase("BIGDECIMAL"))
					resultado = "0";
				else
					if(tipoDato.equalsIgnoreCase("LOGICO"))
						resultado = new Boolean(false);
					else
						if(tipoDato.equalsIgnoreCase("ENTERO")) {
							resultado = new Integer(0);
						}
						else resultado = "";
		} 
		return resultado;

	}

	public void setMuestraErroresCache(boolean estado) {
		this.muestraErroresCache = estado;

	}

	public boolean isMuestraErroresCache() {
		return muestraErroresCache;
	}

	/**
	 * Obtiene el valor inicial especificado en el fichero configuracion de la partida, o un valor por defecto si no se ha especificado.
	 * @param nombre nombre de la partida
	 * @return Object
	 * @throws ExceptionMotor
	 **/
	public Object obtenerValorInicialPartida(String nombre) throws ExceptionMotor {
		Object resultado = null;
		try {
			RegEntrada entrada = getGestorXmlConfigManager().getEntrada(nombre);

			// A partida with no entry raises a NullPointerException here, which is rethrown below
			// as ExceptionMotor. CADNUM always starts as "0", whatever initial value is
			// configured. An ENTERO initial value must be a plain integer, so "1.0" fails.
			if (entrada.getTipoDato().equalsIgnoreCase("ENTERO"))
				resultado = Integer.valueOf(entrada.getValorInicial());
			else if (entrada.getTipoDato().equalsIgnoreCase("DOBLE"))
				resultado = Double.valueOf(entrada.getValorInicial());
			else if (entrada.getTipoDato().equalsIgnoreCase("BIGDECIMAL"))
				resultado = entrada.getValorInicial();		
			else if (entrada.getTipoDato().equalsIgnoreCase("LOGICO"))
				resultado = Boolean.valueOf(entrada.getValorInicial());		
			else if (entrada.getTipoDato().equalsIgnoreCase("CADNUM"))
				resultado =  "0"; 
			else		
				resultado = entrada.getValorInicial().toString();
			
			} catch (Exception ex) {
				// The new ExceptionMotor takes over the original stack trace, so the error report
				// points at the real failing call.
				ExceptionMotor exc = new ExceptionMotor("Imposible obtener valor inicial de " + nombre);
				exc.setStackTrace(ex.getStackTrace());
				throw exc;
			}
			return resultado;
		}

	/** 
	 * Crea un nuevo objeto del mismo tipo que la partida nombre con el valor valorString
	 * @param nombre nombre de la partida
	 * @param valorString valor en formato String del nuevo objeto a crear
	 * @return Object
	 */
	protected Object obtenerDatoPartidaCreadoSegunSuValorString(String nombre, String valorString) {
		Object resultado = null;
		RegEntrada entrada = getGestorXmlConfigManager().getEntrada(nombre);
		
		if (entrada != null) {
			// No exception is caught here. A string that cannot be parsed for its type, such as
			// "abc" for DOBLE, reaches the caller as a NumberFormatException.
			if(entrada.getTipoDato().equalsIgnoreCase("DOBLE")) 
				resultado = Double.valueOf(valorString);
			else
				if(entrada.getTipoDato().equalsIgnoreCase("BIGDECIMAL")) 
					resultado = valorString;
				else
					if(entrada.getTipoDato().equalsIgnoreCase("LOGICO"))
						resultado = Boolean.valueOf(valorString);	
					else
						if(entrada.getTipoDato().equalsIgnoreCase("ENTERO"))
							resultado = Integer.valueOf(valorString);
						else resultado = "";
			
		}	
	return resultado;
	}

	/** 
	 * Obtiene el estado inicial definido para la partida, o 255 si no está definida
	 * @param nombre nombre de la partida
	 * @return int estado por defecto
	 */
	protected int obtenerEstadoDefectoPartida(String nombre) {
		// 255 is returned when the partida has no configuration entry. It is the same value
		// establecerEstado(campo, true) writes.
		int resultado = IMotor.HABILITADO;

		// Optimizado.
		RegEntrada entrada = getGestorXmlConfigManager().getEntrada(nombre);
		
		if (entrada != null){
			resultado = entrada.getEstadoInicial();
		} 
		return resultado;	
	}
	
	
	/**
	 * Obtiene el dato de una partida según sea su tipo, si no tiene valor,
	 * obtiene el valor inicial definido en la configuración de entradas.
	 * (notas invisibles incluidas).
	 * IMPORTANTE:
	 * No puede intentar poner un valor cuando
	 * no tiene valor, porque este metodo se invoca
	 * desde los knocks, guardar.
	 * @param nombre nombre de la partida
	 * @return : Object dato con el tipo correcto. null si hay error
	 */
	public Object obtenerDatoPartida(String nombre)  {

		Object parTipo = null;
		Object valor = null;
		TablaMotor elemento=null;
		try  {
			// Obtengo objeto según tipo
			parTipo = obtenerTipoDatoPartida(nombre);
			
			// Obtengo nodo principal (optimizado)
			elemento  = obtenerNodoPartida(nombre);
			// A missing node returns null. This is distinct from a partida that exists but has no
			// value, which returns the type default below.
			if (elemento == null) return null;
			
			valor = obtenerDatoDelOrigenSegunSuTipoDato(nombre, elemento, parTipo);
			if (valor != null) return valor;					

			return parTipo;

		} catch (Exception exc) {
			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(exc, nombre);
			return null;
		} 
	}

	
		protected Object obtenerDatoDelOrigenSegunSuTipoDato(String nombre, TablaMotor elemento, Object valorPorDefecto) {
			Object resultado = null;

			if (valorPorDefecto instanceof String)
				resultado = obtenerDatoDelOrigenSegunSuTipoDato(nombre, elemento, (String)valorPorDefecto);
			else if (valorPorDefecto instanceof Double)
				resultado = obtenerDatoDelOrigenSegunSuTipoDato(nombre, elemento, (Double)valorPorDefecto);		
			else if (valorPorDefecto instanceof BigDecimal)
				resultado = obtenerDatoDelOrigenSegunSuTipoDato(nombre, elemento, (BigDecimal)valorPorDefecto);					
			else if (valorPorDefecto instanceof Boolean)
				resultado = obtenerDatoDelOrigenSegunSuTipoDato(nombre, elemento, (Boolean)valorPorDefecto);			
			else if (valorPorDefecto instanceof Integer)
				resultado = obtenerDatoDelOrigenSegunSuTipoDato(nombre, elemento, (Integer)valorPorDefecto);			
			
			return resultado;
		}


			protected Integer obtenerDatoDelOrigenSegunSuTipoDato(String nombre, TablaMotor elemento, Integer valorPorDefecto) {
			// The origin is read only when obtenerPartida returns null, which it does on lookup
			// errors. Otherwise its text, or the configured initial value, is parsed: for example
			// "7" gives 7.
			Object  resultado = obtenerPartida(nombre);
			if (resultado != null) {
				return Integer.valueOf(resultado.toString());
			}
			else { 
				return oDobtenerPartidaInteger(elemento, nombre); 
			}
		}

		protected Double obtenerDatoDelOrigenSegunSuTipoDato(String nombre, TablaMotor elemento, Double valorPorDefecto) {
			Object resultado = obtenerPartida(nombre);
			if (resultado != null)
				return Double.valueOf(resultado.toString());
			else 
				return oDobtenerPartidaDouble(elemento, nombre); 
		}			

		protected BigDecimal obtenerDatoDelOrigenSegunSuTipoDato(String nombre, TablaMotor elemento, BigDecimal valorPorDefecto) {
			Object resultado = obtenerPartida(nombre);
			if (resultado != null)
				return new BigDecimal(resultado.toString());
			else 
				return oDobtenerPartidaBigDecimal(elemento, nombre); 
		}			

		protected String obtenerDatoDelOrigenSegunSuTipoDato(String nombre, TablaMotor elemento, String valorPorDefecto) {
			String resultado = "";
			Object tmp = obtenerPartida(nombre);
			if (tmp != null) 
				resultado = tmp.toString();
			else
				resultado = oDobtenerPartidaString(elemento, nombre);

			return resultado;

		}

		protected Boolean obtenerDatoDelOrigenSegunSuTipoDato(String nombre, TablaMotor elemento, Boolean valorPorDefecto) {
			Object resultado = obtenerPartida(nombre);
			if (resultado != null) 
				return Boolean.valueOf(resultado.toString());
			else 
				return oDobtenerPartidaBoolean(elemento, nombre); 

		}			

	
	/** 
	 * Almacena valor de una partida
	 * @param elemento TablaMotor
	 * @param nombre nombre de la partida
	 * @param valor Object valor a ser asignado
	 * @param valorAnterior Object valor anterior
	 * @return boolean resultadoRetorno
	 */
	public boolean establecerPartida(TablaMotor elemento, String nombre, Object valor, Object valorAnterior) {
		boolean resultado = false;

		// valor must not be null, because it is turned into text before the try. A blank value is
		// replaced by the type default: "0" for ENTERO or DOBLE, "false" for LOGICO.
		String valorString = valorDependienteDeTipo(nombre, valor.toString());
		
		Object  valorPosterior = null;
		boolean creado =false;
		try {
						
			// Se crea el registro si no existe; se borra al final si no se llega a establecer la partida
			creado = crearRegistroSiNoExiste(elemento);
			
			// When the text is unchanged, nothing is written to the origin.
			// anniadirPartidaAListaAfectadasEnUnaEjecucion drops a change whose value and estado
			// both match, so this records something only when an earlier estado change in the same
			// frame differs.
			if(valorString.toString().equals(valorAnterior.toString())) {
				// Outside a transaction, every change gets a fresh frame, which notifica reports
				// and removes straight away. Inside a transaction, changes build up in the frame
				// opened by beginTrans until commit.
				if (!inTrans())
					listaPartidasAfectadasEnUnaEjecucion.add(new TipoListaPartidasAfectadasEnUnaEjecucion(new HashMap<String, PartidaModificada>()));
				
				// The key joins the partida name with its row location, so the same partida in two
				// rows is tracked as two changes.
				PartidaModificada ref = listaPartidasAfectadasEnUnaEjecucion.get(listaPartidasAfectadasEnUnaEjecucion.size()-1).getLista().get(nombre + "(" + elemento.getLocalizacion(getVarNodoPrincipal().get(getPunteroActual())) + ")");
				if (ref == null)
					ref = new PartidaModificada(elemento, nombre);
				
				ref.setValorPosterior(valorString);
				ref.setValorAnterior(valorAnterior);
				
				anniadirPartidaAListaAfectadasEnUnaEjecucion(nombre, elemento, ref);			
				if (!inTrans())
					notifica(false);
				valorPosterior = null;
				return true;
			}

			// From here on the name is uppercased, as in obtenerPartida. The early branch above
			// keys the change with the caller's own casing.
			nombre = nombre.toUpperCase();
			RegEntrada entrada = getGestorXmlConfigManager().getEntrada(nombre);
			
			String tipoDato = entrada.getTipoDato();
			
			Object valorAnteriorAux = elemento.obtenerPartidaString(nombre);
			if(valorAnteriorAux == null)
				valorAnteriorAux = valorAnterior;	
				
			if(tipoDato.equalsIgnoreCase("DOBLE")) 
			{
				// valorAnterior is turned into the partida's type so that the text comparison in
				// anniadirPartidaAListaAfectadasEnUnaEjecucion matches like with like. Compared as
				// text, "5" would differ from the stored 5.0.
				if(!valorAnterior.getClass().getName().equalsIgnoreCase(Double.class.getName()))
					valorAnterior = Double.valueOf(valorAnterior.toString());
				
				Double valOficial= Double.valueOf(valorString.toString());
				
				// The value is rounded to the number of decimals configured for the partida before
				// it is stored and recorded.
				valorPosterior = Formatear.getFormatear().formatoDoble(valOficial.doubleValue(), entrada.getNumDecimales()) ;
				
				// Establezco la partida
				resultado = oDestablecerPartida(elemento, nombre, ((Double)valorPosterior).doubleValue());					
			}
			else
				if(tipoDato.equalsIgnoreCase("BIGDECIMAL")) 
				{
					if(!valorAnterior.getClass().getName().equalsIgnoreCase(BigDecimal.class.getName()))
						valorAnterior = new BigDecimal(valorAnterior.toString());
					
					BigDecimal valOficial =  new BigDecimal(valorString.toString());
					// HALF_UP rounding to the configured scale: with 2 decimals, 2.345 is stored
					// as 2.35 and 2.344 as 2.34.
					valorPosterior = valOficial.setScale(entrada.getNumDecimales(), BigDecimal.ROUND_HALF_UP);
					
					// Establezco la partida
					resultado =getOrigenDatos().establecerPartida(elemento, nombre, (BigDecimal)valorPosterior);					
				}
				else if(tipoDato.equalsIgnoreCase("ENTERO")) 
						{
							if(!valorAnterior.getClass().getName().equalsIgnoreCase(Integer.class.getName()))
							{
								 try {
									 // Text is cut at the first dot when the dot is not leading:
									 // "12.50" gives 12, and "-0.5" gives 0. A leading dot such as
									 // ".5" fails to parse and falls back to 0.
									 int pos = valorAnterior.toString().indexOf('.');
									 if (pos > 0) {
										 valorAnterior = valorAnterior.toString().substring(0, pos);
									 }
										valorAnterior = Integer.valueOf(valorAnterior.toString()); 
								} catch (Exception e) {
									valorAnterior = 0;
								}
							}
							// The value is parsed as a double and then truncated toward zero:
							// "3.9" gives 3, "-3.9" gives -3, and "1e3" gives 1000.
							Double  d = Double.valueOf(valorString.toString());
							valorPosterior = d.intValue(); 	
							
							// Establezco la partida
							resultado = oDestablecerPartida(elemento, nombre, ((Integer)valorPosterior).intValue());					
						}
				else if(tipoDato.equalsIgnoreCase("LOGICO")) 
					{
						if(!valorAnterior.getClass().getName().equalsIgnoreCase(Boolean.class.getName()))
							valorAnterior = Boolean.valueOf(valorAnterior.toString());
						
						valorPosterior = Boolean.valueOf(valorString.toString());
						// Establezco la partida
						resultado = oDestablecerPartida(elemento, nombre, ((Boolean)valorPosterior).booleanValue());
					}
				else if(tipoDato.equalsIgnoreCase("CADENA")) 
					{
					valorPosterior = valorString;
					
					// Establezco la partida
					resultado = oDestablecerPartida(elemento, nombre, valorPosterior.toString());
					}
					else
					{
						// Types outside the five known ones, such as CADNUM, are stored as their
						// text through the Object overload.
						valorPosterior = valorString;
						resultado = oDestablecerPartida(elemento, nombre, (Object) valorString);
					}			
			
			if (resultado) {
				if (!inTrans()) {
					listaPartidasAfectadasEnUnaEjecucion.add(new TipoListaPartidasAfectadasEnUnaEjecucion(new HashMap<String, PartidaModificada>()));
				}
				PartidaModificada ref = listaPartidasAfectadasEnUnaEjecucion.get(listaPartidasAfectadasEnUnaEjecucion.size()-1).getLista().get(nombre + "(" + elemento.getLocalizacion(getVarNodoPrincipal().get(getPunteroActual())) + ")");
				if (ref == null) {
					ref = new PartidaModificada(elemento, nombre);
				}
				// An entry already present for this key in the current frame is reused, so estado
				// changes recorded earlier in the frame are kept. Its before and after values are
				// replaced.
				ref.setValorAnterior(valorAnterior);
				ref.setValorPosterior(valorPosterior);
				
				anniadirPartidaAListaAfectadasEnUnaEjecucion(nombre, elemento, ref);
				if (!inTrans())
					notifica(false);
			}
		} catch (Exception exc) {
			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(exc, nombre);
		} finally {
			// The row inserted by crearRegistroSiNoExiste is removed when the write did not
			// succeed. borrarRegistro deletes the node's active record, which is the one just
			// inserted.
			if ((resultado==false) && creado) {
				borrarRegistro(elemento.getNombre());				
			}
		}
		return resultado;
	}
	
	
	
	
	  /** 
	  * Almacena valor de una partida. Aunque es normal que se implemente, 
	  * si no se implementa devuelve false/no establecida.
	  * @param partida nombre de la partida
	  * @param valor Object nuevo valor a guardar
	  * @return boolean estado de establecimiento
	  */
	public boolean establecerPartida(String partida, Object valor) {

		boolean resultado = false;

		// The previous value is read in silent mode, so a partida with no value yet shows no
		// error. The finally block restores the caller's mode again in case an exception escapes.
		boolean lModoSilencioso = isModoSilencioso();

		try {
			// Obtengo nodo principal al que se relaciona
			TablaMotor elemento = obtenerNodoPartida(partida);

			if (elemento == null) throw new ExceptionMotor("No se encuentra nodo de Partida");

			setModoSilencioso(true);
			Object valorAnterior = obtenerPartida(partida);	
			setModoSilencioso(lModoSilencioso);			

			resultado = establecerPartida(elemento, partida, valor, valorAnterior);

		} catch (Exception exc) {
			
			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(exc, partida);

			resultado = false;
		} finally {
			setModoSilencioso(lModoSilencioso);
		}

		return resultado;

	}
	
	/**
	 * Devuelve el valor guardado en el origen de datos para la partida indicada 
	 * @param nombre nombre de la partida
	 * @return Object valor de la partida, o "" si no hay valor
	 **/
	public Object obtenerDestino(String nombre){
		Object resultado = "";
		
		if (nombre == null) return String.valueOf("");
		
		// "VALI" always gives "" without looking at the origin.
		if (nombre.compareTo("VALI") == 0) return "";		
		
		Object valor = oDobtenerPartida(obtenerNodoPartida(nombre), nombre);

		if (valor != null)	
			return valor;

		return resultado;
	}

	/**
	 * Almacena valor del estado de la partida nombre
	 * @param nombre nombre de la partida
	 * @param estado int almacenado en la partida
	 * @return boolean estado de establecimiento
	 */
	public boolean establecerEstado(String nombre, int estado) {
		boolean resultado=false;
		boolean creado = false;
		
		TablaMotor elemento = null; 

		try {
			// Se crea el registro si no existe
			creado = crearRegistroSiNoExiste(obtenerNodoPartida(nombre));
			int estadoAnterior =0;
			elemento = obtenerNodoPartida(nombre);
			if(elemento == null ) throw new ExceptionMotor("No encuentro nodo de partida");
				
			
			estadoAnterior=obtenerEstadoPartida(nombre);
			
			// An unchanged estado returns at once, with no write to the origin and no change
			// recorded.
			if(estadoAnterior==estado)
			{
				return true;
			}			
			
			resultado = getOrigenDatos().establecerEstado(elemento, nombre, estado);
			
			if (resultado) {
				if (!inTrans())
					listaPartidasAfectadasEnUnaEjecucion.add(new TipoListaPartidasAfectadasEnUnaEjecucion(new HashMap<String, PartidaModificada>()));

				PartidaModificada ref = listaPartidasAfectadasEnUnaEjecucion.get(listaPartidasAfectadasEnUnaEjecucion.size()-1).getLista().get(nombre + "(" + elemento.getLocalizacion(getVarNodoPrincipal().get(getPunteroActual())) + ")");
				if (ref == null)
					ref = new PartidaModificada(elemento, nombre);
				
				ref.setEstadoAnterior(estadoAnterior);
				ref.setEstadoPosterior(estado);

				anniadirPartidaAListaAfectadasEnUnaEjecucion(nombre, elemento, ref);
				if (!inTrans())
					notifica(false);
			}
		} catch (Exception exc) {

			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(exc, nombre);

			resultado = false;
		} finally {
			if (elemento!=null && resultado==false && creado) {
				borrarRegistro(elemento.getNombre());
			}
		}

		return resultado;
	}

	/** 
	 * Obtiene el estado de una partida.
	 * @param nombre nombre de la partida
	 * @return int estado de la partida
	 */
	public int obtenerDatoEstadoPartida(String nombre) {

		// Any failure, including a missing node, is reported as estado 0.
		int estado = 0;
		TablaMotor elemento = null;

		try {		
			// Obtengo nodo principal
			elemento = obtenerNodoPartida(nombre);				
			
			// Se debe obtener el estado de la partida sin mirar si tiene_valor
			estado = elemento.obtenerEstado(nombre);
			
		} catch (Exception exc) {

			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(exc, nombre);

			estado = 0;
		}

		return estado;
	}

	/**
	 * Busca el nodo de la tabla padre de la tabla a la que pertenece la partida indicada.
	 * @return false si se produce un error
	 **/
	public boolean actualizarRs(String nombre) {

		boolean resultado = true;
		TablaMotor elemento = null;
		try {
			elemento = obtenerNodoPartida(nombre);				
			if (elemento != null && elemento.getNivel() != 0) {
				getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(elemento.getNombreTablaPadre(),getVarNodoPrincipal().get(getPunteroActual()));
			}
		} catch (Exception exc) {
			resultado = false;
		}

		return resultado;
	}

	/** 
	 * Obtiene un objeto TablaMotor asociado a la tabla cuyo nombre es pasado por parametro.
	 * 
	 * @param nombre nombre de la tabla
	 * @return TablaMotor correspondiente con el nombre de la tabla
	 */
	public TablaMotor obtenerNodoTabla(String nombre) {

		return getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(nombre, getVarNodoPrincipal().get(getPunteroActual()));
	}
	
	/**
	 * Actualiza los punteros de las tablas hijas del elemento
	 * @param elemento TablaMotor
	 */
	protected void actualizarPunterosTablas(TablaMotor elemento) 
	{	
		recorrerNodosHijos(elemento);
	}
	
	
	
	
	public void recorrerNodosHijos(TablaMotor elemento)
	{
		
		
		try
		{	
			if (elemento.getRelacionadas() != null) {
				
				// Children are reset in index order. The first exception stops the remaining
				// children from being reset.
				for(int i=0; i< elemento.getRelacionadas().count(); i++) {

					actualizarNodo(elemento.getRelacionadas().getTablaMotor(Integer.valueOf(i)),elemento);

				}
			}
		}
		catch (Exception ex)
		{
			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(ex);

		}
	}
	
	protected void actualizarNodo(TablaMotor hijo, TablaMotor elemento)
	{
		// Order matters. The child is closed, then it takes this node's active key as its parent
		// key, and only then does moveFirst read its ids under that key. moveFirst then resets the
		// grandchildren in the same way.
		hijo.cerrarTabla();
		hijo.setClaveSuperior(elemento.getClaveActiva());
		moveFirst(hijo.getNombre());
	}
	/**
	 * Obtiene el id fisico de un registro del tipo Hashtable introducido
	 * como parametro
	 * @param hashTable Hashtable resultado
	 * @return long idFisico
	 */
	protected long getIdFisicoFromHashMap(Map<String, TablaMotorEntrada> hashTable) {

		long resultado = -1;
		try {
			// -1 means the map had no usable "ID" entry.
			resultado = Long.valueOf( hashTable.get("ID").getValor().toString());
		} catch (Exception exc){

			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(exc);

		}
		return resultado;
	}


	/** 
	 * Mueve el puntero de registros al inicio/primera da la tabla actual.
	 * @param nombre nombre de la tabla
	 * @return  long idFisico
	 */
	public long moveFirst(String nombre) {

		List<?>  resultado = null;
				
		TablaMotor elemento=null;
		TablaMotor padre = null;
		
		try {
			elemento = obtenerNodoTabla(nombre);						

			if(elemento == null) 
				return 0;

			// Si la clave del padre está a cero, este tiene el puntero en blanco
			// por tanto el elemento sucesor también está en blanco
			padre = obtenerNodoTabla(elemento.getNombreTablaPadre());
			// A parent whose active key is 0 has no row, so the child cannot have rows either. The
			// id list is then not read at all, and the child's key ends as 0.
			if (padre == null || padre.getClaveActiva()!=0)
				resultado = origenDatos.listaIdsTabla(elemento);										
	
			// listaIdsTabla returns physical ids in table order. The first id becomes the active
			// key, and an empty list leaves the key at 0.
			if(resultado!= null && resultado.size()!= 0) 
				elemento.setClaveActiva((Long) resultado.get(0));
			else elemento.setClaveActiva(0);	
			
			// Moving a table resets every descendant to its first row under the new key.
			actualizarPunterosTablas(elemento);			
			
			return elemento.getClaveActiva();
	
		} catch (Exception exc) {
	
			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(exc);
	
			return 0;
		} finally {
			resultado = null;
		}
	}	

	/** 
	 * Mueve el puntero de registros al elemento de la tabla que ocupa la posicion indicada como parametro.
	 * 
	 * @param nombre nombre del registro
	 * @param posicion posición del registro (desde 1)
	 * @return long idFisico
	 */
	public long move(String nombre, long posicion) {

		return moveprv(nombre, posicion);
	}

	/** 
	 * Mueve el puntero de registros al elemento de la tabla que ocupa la posicion indicada como parametro. 
	 * Si la posicion es 0 no se mueve; si es negativa se mueve a la primera.
	 * @param nombre nombre 
	 * @param posicion posición del registro (desde 1)
	 * @return long clave activa
	 */
	protected long moveprv(String nombre, long posicion) {

		List<?>  rs = null;
		
		TablaMotor elemento;

		try {

			elemento = obtenerNodoTabla(nombre);						

			if(elemento == null)
				return 0;			

			// Position 0 leaves the pointer where it is, and a negative position means the first
			// row.
			if(posicion == 0) return elemento.getClaveActiva();
			
			if(posicion <0) posicion = 1;

			// posicion is 1-based in the id list, not a physical id. For ids [7, 9, 12],
			// position 2 selects 9. Position 5 leaves the key unchanged.
			rs = origenDatos.listaIdsTabla(elemento);
			
			if(rs.size() == 0)
				elemento.setClaveActiva(0);
			else
			if(rs.size() >= posicion) {	
				// Registro > 0 -> obtengo Id fisico
				elemento.setClaveActiva((Long) rs.get((int)posicion-1));
				actualizarPunterosTablas(elemento);			
			}		
			return elemento.getClaveActiva();
		} catch (Exception exc) {

			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(exc);

			return 0;
		} finally {
			rs = null;
		}
	}


	/**
	 * Método interno para mover el puntero sobre una tabla concreta (por su nombre)
	 * usar con cuidado. 
	 * @param nombre nombre tabla
	 * @return long id fisico movido (tabla->clave activa)
	 */
	protected long move(String nombre) {

		TablaMotor elemento;

		try {			
			elemento = obtenerNodoTabla(nombre);						

			if(elemento == null) return 0;

			return move(elemento.getNombre(), posicionClaveActiva(elemento));

		} catch (Exception ex) {
			return 0;
		}
	}

	/** 
	 * Comprueba si existe un elemento 'next' en el data dataset
	 * @param nombre nombre
	 * @return boolean hayNext
	 */
	public boolean hasNext(String nombre) {

		List<?>  rs = null;

		TablaMotor elemento = null;
		boolean resultado = false;

		try {
			elemento = obtenerNodoTabla(nombre);						

			if(elemento == null) 
				return resultado;					

			// Recuperar los ids de la tabla
			rs = origenDatos.listaIdsTabla(elemento);
			
			// Si no hay nada anterior no puede haber siguiente
			if (rs.size() == 0) 
				return false;

			// Hay siguiente si la clave activa no es el último id de la lista
			if (elemento.getClaveActiva() == ((Long) rs.get(rs.size()-1)).longValue())  return false;

			resultado = true;
			return resultado;

		} catch (Exception ex) {

			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(ex);

			return false;
		} finally {
			rs = null;
		}
	}


	/**
	 * Obtiene el siguiente registro  dentro de la tabla, diremos registro siguiente si el elemento sucesor
	 * es el id siguiente dentro de la tabla con la clave del padre indicada.
	 * @param nombre nombre
	 * @return long nextId
	 */
	public long moveNext(String nombre) {

		List<?>  rs = null;
		
		TablaMotor elemento = null;

		try {

			elemento = obtenerNodoTabla(nombre);						

			if(elemento == null) return 0;

			// Recupero ids tabla
			rs = origenDatos.listaIdsTabla(elemento);

			if(rs.size() != 0) {

				// Si no es el último, paso al siguiente
				if (elemento.getClaveActiva() != ((Long) rs.get(rs.size() -1)).longValue()) {
					// The next id comes after the active key's index. For ids [7, 9, 12], key 9
					// moves to 12. A key not in the list has index -1, so it moves to 7.
					elemento.setClaveActiva((Long) rs.get(rs.indexOf(Long.valueOf(elemento.getClaveActiva()))+ 1));
					actualizarPunterosTablas(elemento);
				}
			} else {
				elemento.setClaveActiva(0);
			}

			return elemento.getClaveActiva();

		} catch (Exception exc) {
			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(exc);

			return 0;
		} finally {
			rs = null;
		}
	}

	/**
	 * Obtiene el ultimo registro dentro de la tabla,
	 * diremos registro dentro de la tabla si el elemento sucesor
	 * es el id ultimo dentro de la tabla con la clave del padre indicada.
	 * @param nombre del registro
	 * @return int ultimo
	 */
	public long moveLast(String nombre) {
		
		List<?>  rs = null;
		
		TablaMotor elemento = null;

		try {
			elemento = obtenerNodoTabla(nombre);						

			if(elemento == null) return 0;

			rs = origenDatos.listaIdsTabla(elemento);

			if(rs.size() != 0) {
				// Si mi clave activa ya es la última no hay que moverse
				if (elemento.getClaveActiva() != ((Long) rs.get(rs.size() -1)).longValue()) {
					elemento.setClaveActiva((Long) rs.get(rs.size() -1));
					actualizarPunterosTablas(elemento);
				}
			} else elemento.setClaveActiva(0);

			return elemento.getClaveActiva();

		} catch (Exception exc) {
			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(exc);

			return 0;
		} finally {
			rs = null;
		}
	}

	/**
	 * Obtiene el registro anterior dentro de la tabla,
	 * diremos registro anterior si el elemento antecesor
	 * es el id anterior dentro de la tabla con la clave del padre indicada.
	 * @param nombre del registro
	 * @return int id
	 */
	public long movePrevious(String nombre) {

		List<?>  rs = null;
		
		TablaMotor elemento = null;

		try {
			elemento = obtenerNodoTabla(nombre);						

			if(elemento == null)
				return 0;				

			// Obtengo sus ids
			rs = origenDatos.listaIdsTabla(elemento);

			if(rs.size() != 0) {
				// If anterior
				if (elemento.getClaveActiva() != ((Long) rs.get(0)).longValue()) {
					// The active key must be in the list. If it is not, the index becomes -2, the
					// get throws, and 0 is returned with the key unchanged.
					elemento.setClaveActiva((Long) rs.get(rs.indexOf(Long.valueOf(elemento.getClaveActiva())) - 1));
					actualizarPunterosTablas(elemento);
				}
			} else elemento.setClaveActiva(0);

			return elemento.getClaveActiva();

		} catch (Exception exc) {
			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(exc);

			return 0;
		} finally {
			rs = null;
		}
	}


	/**
	 * Dado un elemento y un id devuelve su registro correspondiente
	 * 
	 * @param elemento
	 * @param id
	 * @return
	 */
	protected   Map<String, TablaMotorEntrada>  obtenerRegistroFiltrado(TablaMotor elemento, long id) {// movimiento por registro
		
		return oDobtenerRegistroFiltrado(elemento, elemento.getNombre(), elemento.getClaveSuperior(), id);
	}


	/**
	 * Obtiene el numero de registros dentro de la tabla,
	 * @param nombre del registro
	 * @return int id
	 */
	public long recordCount(String nombre) {

		TablaMotor elemento = getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(nombre, getVarNodoPrincipal().get(getPunteroActual()));				
		
				
		
		if (elemento == null) return 0;
		return oDrecordCount(nombre, elemento.getClaveSuperior(),elemento);
	}

	/**
	 * Posición (desde 1) del registro activo entre los registros de su padre, 0 si no está.
	 * @param elemento TablaMotor
	 * @return long posición
	 */
	protected long posicionClaveActiva(TablaMotor elemento) {
		return getOrigenDatos().listaIdsTabla(elemento).indexOf(elemento.getClaveActiva()) + 1;
	}

	/**
	 * Indica si el puntero esta en el principio o no.
	 * @param nombre del registro
	 * @return int id
	 */
	public boolean bof(String nombre, long idInf, long id){

		TablaMotor elemento = getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(nombre, getVarNodoPrincipal().get(getPunteroActual()));				
				
		if (elemento == null) return false;
		oDrecordCount(nombre, elemento.getClaveSuperior(),elemento); 
		return (posicionClaveActiva(elemento) == 1);
	}

	/**
	 * Indica si el puntero esta en el final o no.
	 * @param nombre del registro
	 * @return int id
	 */
	public boolean eof (String nombre, long idInf, long id){

		TablaMotor elemento = getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(nombre, getVarNodoPrincipal().get(getPunteroActual()));				
				
		if (elemento == null) return true;
		return (oDrecordCount(nombre, elemento.getClaveSuperior(),elemento) == posicionClaveActiva(elemento));
		}

	/**
	 * Añade un elemento a la tabla cuyo padre tiene clave 0
	 * @param nombre del registro
	 * @return int id del nuevo elemento
	 */
	public long anniadirRegistro(String nombre) {

		// -1 keeps the parent key the node already holds.
		return anniadirRegistro(nombre, -1);

	}

//	Segunda posicion se le pasa la tabla superior
	public long anniadirRegistro(String nombre, long idPadre) {
			
		TablaMotor elemento = getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(nombre, getVarNodoPrincipal().get(getPunteroActual()));

		if(elemento != null) {
			// La tabla raiz solo admite un registro
			if (elemento.getNivel() == 0 && elemento.getClaveActiva() != 0) return 1; 			
			return anniadirRegistro(elemento, idPadre);
		}
		return -1;
	}

	/**
	 * Metodo protegido utilizado para engancharme a uno que ya exista o no
	 * @param elemento TablaMotor
	 * @param idPadre clave del padre, o -1 para conservar la actual
	 * @return long id tabla añadido
	 */
	protected long anniadirRegistro(TablaMotor elemento, long idPadre) {

		int transaccionIniciada = 0;
		String nombre = "";
		try {
			
			
			if (elemento == null) return -1;
			nombre = elemento.getNombre();
				
			// A child with no parent row first gets a parent record inserted, recursing up toward
			// the root. The node is then looked up again from the tree.
			if(elemento.getNivel() != 0 && elemento.getClaveSuperior() == 0) {
				
				// Sin registro en el padre: se crea uno en el padre antes de añadir
				anniadirRegistro(elemento.getNombreTablaPadre());
				// Retomo la tabla, está en el padre
			
	
				elemento = getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(nombre, getVarNodoPrincipal().get(getPunteroActual()));
				
			}
			
			// The transaction opens after the parent step, so a parent insertion commits in its
			// own transaction.
			beginTrans();
			
			// The flag marks that beginTrans has been called, so the catch block rolls back only
			// in that case.
			transaccionIniciada = 1;

			if (idPadre != -1)
				elemento.setClaveSuperior(idPadre);
			
			// The key comes from the origin, and it is also written into the row's own "ID"
			// partida.
			elemento.setClaveActiva(oDanniadirRegistro(nombre, elemento.getClaveSuperior(),elemento));
			elemento.establecerPartida("ID", String.valueOf(elemento.getClaveActiva()));
			actualizarPunterosTablas(elemento);			
			
			long retorno = elemento.getClaveActiva();
			// The commit triggers notification of the "add" that oDanniadirRegistro recorded.
			commitTrans();

			transaccionIniciada = 0;
			return retorno;

		} catch (Exception exc) {

			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(exc);

			if (transaccionIniciada != 0) rollBack();
			return 0;
		} 
	}

	/**
	 * Borra todos los elementos de la tabla indicada, 
	 * @return boolean estado de borrado
	 */
	public boolean borrarRegistros(String nombre) {

		try {

			// Each pass deletes the first row. The loop ends when the table reports no rows or
			// moveFirst gives key 0.
			while (recordCount(nombre) != 0 && moveFirst(nombre) != 0) {
				borrarRegistro(nombre);
			}

			// Ahora me falta empalmar el padre con el hijo.
			if (!refrescarClaveActivaNodo(nombre)) {
				throw new ExceptionMotor("No se consigue refrescar la clave activa del nodo " + nombre);
			}

			return true;

		} catch (Exception ex) {
			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(ex);

			return false;
		} 
	}

	/**
	 * Actualiza la clave superior del nodo con la clave activa de su padre
	 * 
	 * @param nombre
	 * @return
	 */
	protected boolean refrescarClaveActivaNodo(String nombre) {
		
		try {			
				TablaMotor elemento = getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(nombre, getVarNodoPrincipal().get(getPunteroActual()));
				
				if (elemento != null) {
					TablaMotor padre = getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(elemento.getNombreTablaPadre(), getVarNodoPrincipal().get(getPunteroActual()));
					if (padre != null)
						elemento.setClaveSuperior(padre.getClaveActiva());
				}
				return true;
			} catch (Exception ex) {

				if(!isModoSilencioso())
					FuncionesUtiles.getFuncionesUtiles().muestraError(ex);

				return false;
			}
	}

	/**
	 * Borra el registro de la tabla indicada
	 * @param nombre nombre tabla
	 * @param id long id de la entidad
	 * @return boolean estado borrado 
	 */
	public boolean borrarRegistro(String nombre, long id) {

		boolean resultado = false;

		boolean transaccionIniciada = false;
		try {
			beginTrans();
			
			transaccionIniciada = true;

			// The row removed is the one with key id under the current parent; it becomes the
			// node's active one.
			resultado = oDborrarRegistro(nombre, id);
			if (resultado)		
				commitTrans();
			else rollBack();

		} catch (Exception ex) {
			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(ex);

			if (transaccionIniciada) rollBack();
			return false;

		}
		return resultado;
	}

	/**
	 * Borra el registro actual de la tabla indicada
	 * @param nombre nombre tabla
	 * @return long clave activa de la tabla tras el borrado
	 */
	public long borrarRegistro(String nombre) {
			
		long resultado = 0;
		try {
			// The transaction opens before the lookup, so a table name with no node still gets a
			// rollBack.
			beginTrans();
		
			TablaMotor elemento = getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(nombre, getVarNodoPrincipal().get(getPunteroActual()));
		
			if (elemento != null) {			
				
				if (oDborrarRegistro(nombre, elemento.getClaveActiva(), elemento)) {
					anniadirTablaAListaAfectadasEnUnaEjecucion(nombre, new regTablaModificada(elemento, "del"));
					// -1 marks the deleted key. moveFirst then selects the first remaining row, or
					// 0, and resets the descendants.
					elemento.setClaveActiva(-1);
					moveFirst(nombre);
					actualizarPunterosTablas(elemento);							
				}		
				
				resultado = elemento.getClaveActiva();			
				commitTrans();
			} else {
				rollBack();
			}
		} catch (Exception exc) {

			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(exc);

			rollBack();
			return 0;
		} 

		return resultado;	
	}

	/**
	 * Obtiene el id de la tabla que es el siguiente al actual
	 * @param elemento TablaMotor
	 * @return long id
	 */
	protected long obtenerSiguienteIdTabla(TablaMotor elemento)  {

		long resultado = 0;
		long idSiguiente = 0;
		Map<String, TablaMotorEntrada>  rs = null;

		// Here the active key is read as a 1-based position and compared with the record count.
		long numRegistros = oDrecordCount(elemento.getNombre(), elemento.getClaveSuperior(),elemento);
		// Si el recuentoRegistros > 0, obtengo su siguiente
		if (numRegistros > 0) {

			// Si es el último no hay siguiente
			if (numRegistros == elemento.getClaveActiva()) 
				return elemento.getClaveActiva();

			// Registro > 0				
			idSiguiente = elemento.getClaveActiva() + 1;
			// Obtengo registro siguiente
			rs = obtenerRegistroFiltrado(elemento, idSiguiente);
			if (rs != null) resultado = Long.valueOf(rs.get("ID").getValor().toString()).longValue();
			
		}

		return resultado;
	}


	protected long obtenerAnteriorIdTabla(TablaMotor elemento) {
		
		Map<String, TablaMotorEntrada> rs = null;

		long numRegistros = oDrecordCount(elemento.getNombre(), elemento.getClaveSuperior(), elemento);
		if (numRegistros > 0) {

			// Si el numero de registros = Clave activa y hay más de uno, obtengo el registro anterior = actual - 1
			if (numRegistros == elemento.getClaveActiva() && numRegistros > 1) {
				rs = obtenerRegistroFiltrado(elemento, elemento.getClaveActiva() - 1);
				if (rs != null) return Long.valueOf(rs.get("ID").getValor().toString()).longValue();
			}
			return elemento.getClaveActiva();
		}

		return 0;
	}



	public void limpiarTodosLosDatos() {
		
		// Borro nodo principal
		//BUGBUGBUG: ojo hay descendencia, esto se queda sin limpiar
		long numRegistros = oDrecordCount(getVarNodoPrincipal().get(getPunteroActual()).getNombre(), 0,getVarNodoPrincipal().get(getPunteroActual()));
		// The count is read once, before any deletion starts.
		for (long i=0; i < numRegistros; i++)
			borrarRegistro(getVarNodoPrincipal().get(getPunteroActual()).getNombre());
	}
	
	public boolean limpiarDatosDeTabla(TablaMotor elemento)
	{
		
		int transaccionIniciada=0;
		try
		{
			String nombre ="";
	
			nombre = elemento.getNombre();		
	
			// A node with an empty name cannot be cleared.
			if (nombre.equalsIgnoreCase("")) return false;	

			
			
			beginTrans();
		
			transaccionIniciada = 1;
			
			boolean resultado = oDlimpiarRegistro(nombre, elemento.getClaveActiva() ,elemento);									
				
			commitTrans();
			
			transaccionIniciada=0;
			return resultado;
			
			
		} catch (Exception ex) {

			if (transaccionIniciada!=0)
				rollBack();
	
			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
	
			return false;
		}
		
	}
	/**
	 * Lanza el begintrans de la clase que implementa acceso al origen de datos
	 * @return boolean estado de operación
	 */
	public boolean beginTrans(){		


		try {
			
		
				// A snapshot and two empty frames are pushed only when the origin really starts a
				// transaction. commitTrans and rollBack pop them, so every beginTrans must be
				// paired with one of the two.
				boolean resultado = getOrigenDatos().beginTrans();
				
				if(resultado)
				{
					nodosSalvados.add(cloneListaNodosPrincipales());
					listaPartidasAfectadasEnUnaEjecucion.add(new TipoListaPartidasAfectadasEnUnaEjecucion(new HashMap<String, PartidaModificada> ()));
					listaRegistroDeTablasAfectadasEnUnaEjecucion.add(new TipoListaRegistroDeTablasAfectadasEnUnaEjecucion(new HashMap<String, List<regTablaModificada>>()));					
				}
	
				return resultado;
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Lanza el committrans de la clase que implementa acceso al origen de datos
	 * @return boolean estado de operación
	 */
	public boolean commitTrans(){
		try {
			boolean resultado = getOrigenDatos().commitTrans();
			if (resultado) {
				// The snapshot is dropped here, and notifica consumes the two top frames.
				nodosSalvados.remove(nodosSalvados.size()-1);
				
				notifica(false);
				
			}
		
			return resultado;
		} catch (Exception e) {

			return false;
		}
	}
	
	protected void notifica(boolean flag)throws Exception
	{
		
		try
		{
			// Tables are reported before partidas, and each frame is removed right after its
			// notification.
			getMotor().notificarTablasModificadas(listaRegistroDeTablasAfectadasEnUnaEjecucion.get(listaRegistroDeTablasAfectadasEnUnaEjecucion.size()-1).getLista());
			listaRegistroDeTablasAfectadasEnUnaEjecucion.remove(listaRegistroDeTablasAfectadasEnUnaEjecucion.size()-1);
		}				
		catch(IndexOutOfBoundsException e)
		{}
		try
		{
			getMotor().notificarPartidasModificadas(listaPartidasAfectadasEnUnaEjecucion.get(listaPartidasAfectadasEnUnaEjecucion.size()-1).getLista(), flag);
			listaPartidasAfectadasEnUnaEjecucion.remove(listaPartidasAfectadasEnUnaEjecucion.size()-1);			
		}
		catch(IndexOutOfBoundsException e)
		{}
	}

	/**
	 * Lanza el roolbak de la clase que implementa acceso al origen de datos
	 * @return boolean estado de operación
	 */
	public boolean rollbackDataBase(){
		try {
			return getOrigenDatos().rollBack();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Lanza el rollback de la clase que implementa acceso al origen de datos
	 * @return boolean estado de operación
	 */
	public boolean rollBack(){
		try {
			boolean resultado = rollbackDataBase();
			// The engine is told, with flag true, that the changes were undone. The node caches
			// are then cleared before the tree is restored, so no lookup serves positions from the
			// discarded work.
			notifica(true);
			if (resultado) {
				Iterator<String> it = getBusquedaNodosObj().keySet().iterator();
				
				while (it.hasNext()) {
					getBusquedaNodosObj().get(it.next().toString()).clearCache();
				}
				
				// The snapshot taken by the matching beginTrans is restored and dropped, but only
				// when the origin rollback succeeded.
				overwriteListaNodosPrincipales(nodosSalvados.get(nodosSalvados.size()-1));
				nodosSalvados.remove(nodosSalvados.size()-1);
			}
			return resultado;
		} catch (Exception e) {

			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(e);

			return false;
		} 

	}



	/**
	 * Devuelve la clase que implementa el origen de datos
	 * @return IOrigenDatos
	 */
	public IOrigenDatos getOrigenDatos() {
		return origenDatos;
	}

	/**
	 * Obtiene el dato de una partida según sea su tipo, si no tiene valor,
	 * obtiene el valor inicial definido en la configuración de entradas
	 * IMPORTANTE:
	 * No puede intentar poner un valor cuando
	 * no tiene valor, porque este metodo se invoca
	 * desde los knocks, guardar.
	 * @param campo nombre de la partida
	 * @return Devuelve en un formato string
	 */
	public Object obtenerPartida(String campo) {

		try {
			
			String nombreTabla =buscarPartidaEnTabla(campo);
			// A partida with no table in the configuration is an error, and the method returns
			// null.
			if (nombreTabla.length() == 0) throw new ExceptionMotor("La partida no se encuentra en ninguna tabla del modelo");
			
			TablaMotor elemento = getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(nombreTabla, getVarNodoPrincipal().get(getPunteroActual()));
			
			if(elemento == null) 
				throw new ExceptionMotor("La relación que identifica la partida con su tabla no es correcta nombre de tabla: " + nombreTabla);
			
			// Partidas are stored in uppercase in TablaMotor.
			String resultado = elemento.obtenerPartidaString(campo.toUpperCase());

			if (resultado != null) {
				// A blank stored value is replaced by the type default produced by
				// devolverValorDatoParseadoSegunTipo.
				if (resultado.toString().trim().length() == 0) {
					resultado = devolverValorDatoParseadoSegunTipo(campo);					
				}
				
				return resultado.toString();
			}
			else				
				return obtenerValorInicialPartida(campo).toString();
		} catch(Exception exc) {

			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(exc, campo);

			return null;
		}		
	}

/**
 * Recupera el valor inicial parseado del fichero xml de entradas según su tipo de dato
 * @param partida
 * @return
 */
protected String devolverValorDatoParseadoSegunTipo(String partida) {
	String resultado;
	try {
		RegEntrada entrada = getGestorXmlConfigManager().getEntrada(partida);
		
		if (entrada != null) {
			String tipoDato = entrada.getTipoDato();
			// Numeric types give "0", LOGICO and FICTICIA give "false", and anything else gives
			// "". A partida with no entry gives null.
			if(entrada.esTipoNumerico())
				resultado = "0";
			else if(tipoDato.equalsIgnoreCase("LOGICO") || tipoDato.equalsIgnoreCase("FICTICIA"))
				resultado = "false";
			else
				resultado = "";
		}	
		else
			throw new ExceptionMotor("No se puede devolver el dato parseado según el tipo porque la partida no tiene indicado el tipo de campo en el fichero Entradas.xml");
				
		return resultado;
	} catch (Exception exc) {
		if(!isModoSilencioso())
			FuncionesUtiles.getFuncionesUtiles().muestraError(exc, partida);
		return null;
	}
}
	
	
	/**
	 * Obtiene el estado de la partida
	 * @param campo parttida a consultar
	 * @return se devuelve el estado de la partida
	 */
	public int obtenerEstadoPartida(String campo) {

		int resultado=0;
		
		boolean lastModoSilencioso = isModoSilencioso();

		try {

			// Silent mode is forced for the whole method, including the catch, so this method
			// never reports errors. The caller's mode is restored in finally.
			setModoSilencioso(true);
			
			String nombreTabla =buscarPartidaEnTabla(campo);
			if (nombreTabla.equalsIgnoreCase("")) throw new ExceptionMotor("La partida no se encuentra en ninguna tabla del modelo");
			
				TablaMotor elemento = getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(nombreTabla, getVarNodoPrincipal().get(getPunteroActual()));				 			
				
				
			
				if(elemento == null) 
					throw new ExceptionMotor("La relación que identifica la partida con su tabla no es correcta nombre de tabla: " + nombreTabla);
				
				
				resultado = elemento.obtenerEstado(campo.toUpperCase());

			// -1 means the node stores no estado for this partida, so the configured default
			// applies, or 255 without an entry.
			if (resultado != -1){
				return resultado;
			}
			else {
				try{
					resultado = obtenerEstadoDefectoPartida(campo);
				}catch(Exception exc) {
					ExceptionMotor exc2 = new ExceptionMotor("La partida " + campo + " no se encuentra en Entradas");
					exc2.setStackTrace(exc.getStackTrace());
					throw exc2;
				}
			}
			return resultado;
		} catch (Exception exc) {
			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(exc, campo);
			return 0;
		} finally {
			setModoSilencioso(lastModoSilencioso);
		}
	}
	/**
	 * Recupera la tabla como hastable donde cada id es el nombre de la partida
	 * @param nombre nombre tabla
	 * @return Hashtable resultado
	 */
	public Map<String, TablaMotorEntrada>  obtenerRegistroDatosTablaMotor(String nombre) {
		
		TablaMotor elemento = getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(nombre, getVarNodoPrincipal().get(getPunteroActual()));				
				

		if(elemento == null) return null;

		return elemento.getRsDatosReferencia();
	}

	/**
	 * Recupera la tabla como List donde cada pocision es un elemento formado por 
	 * Nombre, valor y estado
	 * @param nombre
	 *            Nombre de la Tabla
	 * @return
	 */
	public  List<List<TipoDatosRegistro>>obtenerTabla(String nombre) {

		
		TablaMotor elemento = getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(nombre, getVarNodoPrincipal().get(getPunteroActual()));				
				
		
		if(elemento == null)
			return null;

		return oDobtenerTabla(nombre, elemento.getClaveSuperior(),elemento);
	}

	/**
	 * Recupera la tabla como List donde cada posicion es un Map donde el nombre de la partida es el key
	 * @param nombre nombre tabla
	 * @return List<Map<String, TablaMotorEntrada>> resultado
	 */
	public List<Map<String, TablaMotorEntrada>> obtenerTablaEx(String nombre) {

//		Optimizacion
		TablaMotor elemento = getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(nombre, getVarNodoPrincipal().get(getPunteroActual()));				
				
		if(elemento == null) return null;

		return oDobtenerTablaHashMap(nombre, elemento.getClaveSuperior(),elemento);
	}
	
	/**
	 * No conviene usar: el filtro y verElInactivo no se aplican, devuelve lo mismo que obtenerTabla(nombre).
	 * @param nombre
	 * @param filtro
	 * @param verElInactivo
	 * @return
	 */
	public List<?> obtenerTabla(String nombre, String filtro, boolean verElInactivo) {
		TablaMotor elemento = getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(nombre, getVarNodoPrincipal().get(getPunteroActual()));
		return elemento == null ? null : oDobtenerTabla(nombre, elemento.getClaveSuperior(), elemento);
	}


	/**
	 * @return Map
	 */
	public Map<String, PartidaModificada> getMapaPartidasAfectadasEnUnaEjecucion()
	{
		  if (listaPartidasAfectadasEnUnaEjecucion !=null && listaPartidasAfectadasEnUnaEjecucion.size()>0)
			  return listaPartidasAfectadasEnUnaEjecucion.get(listaPartidasAfectadasEnUnaEjecucion.size()-1).getLista();
		  return null;
	}
	
	/**
	 * Añade la partida modificada a la lista de partidas afectadas, salvo que no haya cambiado
	 * 
	 * @param nombre
	 * @param elemento
	 * @param partida
	 */
	protected void anniadirPartidaAListaAfectadasEnUnaEjecucion(String nombre, TablaMotor elemento, PartidaModificada partida)
	{
		
		 // A change whose value and estado are both unchanged is not recorded.
		 if (partida.getValorAnterior().toString().equals(partida.getValorPosterior().toString()) && partida.getEstadoAnterior() == partida.getEstadoPosterior()) return;
		 
		 // With no open frame, one is created, so a change is never lost. It is reported by the
		 // next notifica.
		 if (listaPartidasAfectadasEnUnaEjecucion.size() == 0) listaPartidasAfectadasEnUnaEjecucion.add(new TipoListaPartidasAfectadasEnUnaEjecucion(new HashMap<String, PartidaModificada>()));
		
		// The location is computed only once per entry, from the current pointer's root.
		if(partida.getLocalizacion().length() == 0)
			partida.setLocalizacion(elemento.getLocalizacion(getNodoPrincipal()));
		
		listaPartidasAfectadasEnUnaEjecucion.get(listaPartidasAfectadasEnUnaEjecucion.size()-1).getLista().put(nombre + "(" + partida.getLocalizacion() + ")", partida);
		
	}
	
	/**
	 * Metodo que almacena en una coleccion los id de tablas modificadas
	 * @param nombre  nombre tabla
	 * @param tablaModificada elemento modificado
	 */
	protected void anniadirTablaAListaAfectadasEnUnaEjecucion(String nombre, regTablaModificada tablaModificada)
	{
		// Un alta y una baja del mismo registro se anulan entre sí
		
		List<regTablaModificada> ltm = listaRegistroDeTablasAfectadasEnUnaEjecucion.get(listaRegistroDeTablasAfectadasEnUnaEjecucion.size()-1).getLista().get(nombre.toUpperCase());
		
		// Rules for one table frame. The same parent key, id and action again is ignored. A "del"
		// after an "add" removes the "add" and records nothing. An "add" after a "del" replaces
		// the "del". A row added and then deleted in one transaction is therefore never reported.
		if (ltm != null) {
			for (int i=0; i < ltm.size(); i++) {
				if (tablaModificada.getIdInf() == ltm.get(i).getIdInf() && tablaModificada.getId() == ltm.get(i).getId()) {
					if (tablaModificada.getAccion().equalsIgnoreCase(ltm.get(i).getAccion())) {
						return;
					}
					else {
						if (tablaModificada.getAccion().equalsIgnoreCase("del")) {
							listaRegistroDeTablasAfectadasEnUnaEjecucion.get(listaRegistroDeTablasAfectadasEnUnaEjecucion.size()-1).getLista().get(nombre.toUpperCase()).remove(i);
							return;
						}
						else if (tablaModificada.getAccion().equalsIgnoreCase("add")) {
							listaRegistroDeTablasAfectadasEnUnaEjecucion.get(listaRegistroDeTablasAfectadasEnUnaEjecucion.size()-1).getLista().get(nombre.toUpperCase()).remove(i);
							listaRegistroDeTablasAfectadasEnUnaEjecucion.get(listaRegistroDeTablasAfectadasEnUnaEjecucion.size()-1).getLista().get(nombre.toUpperCase()).add(tablaModificada);
							return;
						}						
					}
				}
			}			
			listaRegistroDeTablasAfectadasEnUnaEjecucion.get(listaRegistroDeTablasAfectadasEnUnaEjecucion.size()-1).getLista().get(nombre.toUpperCase()).add(tablaModificada);
		}
		else {
			List<regTablaModificada> ltmk = new ArrayList<regTablaModificada>();
			ltmk.add(tablaModificada);
			listaRegistroDeTablasAfectadasEnUnaEjecucion.get(listaRegistroDeTablasAfectadasEnUnaEjecucion.size()-1).getLista().put(nombre.toUpperCase(), ltmk);
		}

	}	
	
	public  RegEntrada getMetaDatoPartida(String nombre) {
		return getGestorXmlConfigManager().getEntrada(nombre);
	}

	public long obtenerClaveActiva(String nombre) {

		TablaMotor elemento = getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(nombre, getVarNodoPrincipal().get(getPunteroActual()));				
				
			 
		if(elemento == null)
			return 0;

		return elemento.getClaveActiva();
	}

	public long obtenerClavePadre(String nombre) {

		TablaMotor elemento = getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(nombre, getVarNodoPrincipal().get(getPunteroActual()));				
		
				
		if(elemento == null)
			return 0;

		return elemento.getClaveSuperior();
	}

		

	
	public boolean inicializar() {

		boolean resultado;
		resultado = construirArbol();
		
		// After the build, the children of the root are positioned under its key, and the root is
		// stored for the current pointer.
		if (getVarNodoPrincipal().get(getPunteroActual()) != null)  {
			resultado &= actualizarNodos(getVarNodoPrincipal().get(getPunteroActual()).getNombre());
			setNodoPrincipal(getVarNodoPrincipal().get(getPunteroActual()));
		}
	
		return resultado;
	}

	public boolean actualizarNodos(String nombre) {
		
		boolean resultado = false;
	
		try {
			recorrerNodosHijos(getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(nombre, getVarNodoPrincipal().get(getPunteroActual())));
			resultado = true;
		} catch (Exception e) {
			resultado = false;

			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		
		return resultado;
	}
	
	public boolean construirArbol() {
		return construirArbol(false, "");
	}
	
	public boolean cargaArbol(String nombre) {

		try {
			TablaMotor elemento = obtenerNodoTabla(nombre);			
					
			// The active key is set to 1 when the table has rows and 0 when it has none.
			if (elemento != null) {
				// Por añadidura ponemos a la primera posicion el puntero de las tablas				
					
				if (getOrigenDatos().recordCount(elemento) == 0)
					elemento.setClaveActiva(0);
				else
					elemento.setClaveActiva(1);
			}
			return true;
		} catch (Exception e) {
			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			
			return false;
		}
	}
	
	/**
	 * Construye el árbol de tablas del puntero actual a partir de la tabla de nivel 0.
	 * Si ya está construido solo se reconstruye cuando se fuerza.
	 */
	public boolean construirArbol(boolean forzar, String tablaPuntero) {
			
		
		// arbolConstruido is a single flag for all pointers, so createPtr forces the rebuild for
		// every new pointer.
		if (isArbolConstruido() == false || forzar == true) {
			
			try {
			
				RegTabla tab;
				tab = getGestorXmlConfigManager().getTablaNivel(0);

				if (tab == null) {
					throw new ExceptionMotor("No existe tabla de nivel 0. Revise el fichero Tablas.xml");
				}

				// The root comes from the level-0 table and replaces any earlier root of this
				// pointer.
				getVarNodoPrincipal().put(getPunteroActual(), new TablaMotor(tab.getIdTabla(), null,  gp));
				getVarNodoPrincipal().get(getPunteroActual()).setNivel(0);
				getBusquedaNodosObj().put(getPunteroActual(), new BusquedaNodos (tablaPuntero));

				boolean arbolCargado = true; 
				
				// Without an origin, the tree is still built, and every key stays at its default.
				if (getOrigenDatos() != null) {
					arbolCargado = cargaArbol(getVarNodoPrincipal().get(getPunteroActual()).getNombre());
				}

				if (arbolCargado) {

					
					anniadirNodos(getVarNodoPrincipal().get(getPunteroActual()));
					setArbolConstruido(true);
					
					checkArbol();				
					return true;				
				}
				else {				
					setArbolConstruido(false);
					return false;					
				}

			} catch (Exception e) {
				if(!isModoSilencioso())
					FuncionesUtiles.getFuncionesUtiles().muestraError(e);
				
				return false;
			}
		}
		else {
			return true;
		}

	}

	/**
	 * Avisa de las tablas configuradas que no están relacionadas en el árbol.
	 * @return resultado de la operación
	 */
	private boolean checkArbol() {

		try
		{
		
			boolean resultado = true;
			RegTabla tabla;
			
			if (getVarNodoPrincipal() != null) {
				String listaTablas = getVarNodoPrincipal().get(getPunteroActual()).dameListaTablas().toUpperCase();
		
				tabla =(RegTabla)getGestorXmlConfigManager().getPrimerElemento("Tablas".toUpperCase());
		
				while (tabla != null) {
					// Each name is wrapped in ';' before matching, so one table name cannot match
					// inside another: ";LINEA;" does not hit ";LINEAS;".
					if (listaTablas.indexOf(";" + tabla.getIdTabla().toUpperCase() + ";") == -1)
						
						FuncionesUtiles.getFuncionesUtiles().muestraAviso(new ExceptionMotor("La tabla " + tabla.getIdTabla() + " no esta relacionada con nadie. Revise fichero Relacionadas.xml"));
		
					tabla = (RegTabla)getGestorXmlConfigManager().getSiguienteElemento();			
				}
			}
			return resultado;
		} catch (Exception e) {
			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(e);
	
			return false;
		}
	}

	/**
	 * Garantiza que la tabla indicada esta posicionada en su primera fila.
	 * Si no tiene ninguna fila crea una por defecto.
	 * @param tabla
	 * @return 0/false si falla, true si ha ido bien
	 */
	protected boolean moverPrimerIDTablaRaiz(String tabla) {
		try
		{
			// A table with rows stays on its first row; a table without rows gets a new record.
			if (moveFirst(tabla) > 0) return true;
			anniadirRegistro(tabla);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Engancha los nodos hijos dependiendo de su padre
	 * @param elemento  TablaMotor
	 */
	protected void anniadirNodos(TablaMotor elemento){
		TablaMotor hijo = null;
		try {

		RegRelacionada relacionada;

		relacionada = getGestorXmlConfigManager().getRelacionada(elemento.getNombre());				
		List list = new ArrayList();

		// A table with no relation entry becomes a leaf with an empty child list.
		if (relacionada != null)
			list = relacionada.getTablaRelacionada();
		
		
		ListaTablaMotor listaTablaMotor = new ListaTablaMotor();
		elemento.setRelacionadas(listaTablaMotor);
		int i = 0;
		

		// Se ha optimizado
		BusquedaNodos bb = null;
		for (i=0; i< list.size(); i++ ){

			boolean anniadirNodos = true;

			RegTabla tabla = getGestorXmlConfigManager().getTabla(list.get(i).toString());

			if(tabla.getNivel() != elemento.getNivel()+1)
				FuncionesUtiles.getFuncionesUtiles().muestraAviso(new ExceptionMotor("La tabla " + tabla.getIdTabla() + " deberia tener nivel " + (elemento.getNivel() + 1) + " Revise Tablas.xml"));

			// Pointers other than DEFAULT do not descend. Their children are taken from the
			// DEFAULT tree.
			if (getPunteroActual().equalsIgnoreCase(getLiteralDEFAULT()) == false) {

				// Para punteros distintos del default se toman los nodos del default y no se desciende
				anniadirNodos = false;

				// The result chooses the child: 0 adds an empty slot, 1 shares the DEFAULT node,
				// and 2 adds a clone of it, so its key can move on its own.
				switch (getBusquedaNodosObj().get(getLiteralDEFAULT()).tablaAnteriorATabla(getVarNodoPrincipal().get(getLiteralDEFAULT()), tabla.getIdTabla(), getBusquedaNodosObj().get(getPunteroActual()).getNombreTablaPuntero()))
				{
					case 0 :
						hijo=null;
						break;

					case 1 :

						// En default la han visto despues por lo que cojo de default (maximizando la velocidad)
						hijo = getBusquedaNodosObj().get(getLiteralDEFAULT()).buscarNodo(tabla.getIdTabla(),getVarNodoPrincipal().get(getLiteralDEFAULT()));			
						break;

					case 2 :

						hijo = getBusquedaNodosObj().get(getLiteralDEFAULT()).buscarNodo(tabla.getIdTabla(),getVarNodoPrincipal().get(getLiteralDEFAULT())).clone();
						break;

					default :
						break;

				}
			}
			else {

				bb = hijo != null ? getBusquedaNodosObj().get(getLiteralDEFAULT()) : getBusquedaNodosObj().get(getPunteroActual());

				// Finding the table already in the tree means it has two parents. The exception
				// stops the remaining children of this node, and the catch below reports it.
				hijo =bb.buscarNodo(tabla.getIdTabla(),getVarNodoPrincipal().get(getPunteroActual()));
				if (hijo != null) {
					
					throw new ExceptionMotor("La tabla " + tabla.getIdTabla() + " tiene más de una tabla padre. Revise Relacionadas.xml");
				}

				hijo = new TablaMotor(list.get(i).toString(), elemento, gp);
				hijo.setNivel(elemento.getNivel()+1);
			}


			listaTablaMotor.anniadirElemento(Integer.valueOf(i), hijo);
			// The tree is built depth first, one child subtree at a time.
			if (anniadirNodos) anniadirNodos(elemento.getTablaMotor(Integer.valueOf(i)));

		}	
		}
		catch (Exception ex) {

			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(ex, elemento.toString());

		}
		
		
	}



	protected 	NodoArbol concatenameNodos(TablaMotor tabla)
	{

		try
		{


			NodoArbol nodo;
			NodoArbol hijo;
			ListaTablaMotor listaTablaMotor;
			nodo = new NodoArbol(tabla.getNombre());

			listaTablaMotor = tabla.getRelacionadas();

			for(int i=0; i<listaTablaMotor.count(); i++)
			{
				// A subtree that fails gives null and is left out of the result.
				hijo = concatenameNodos(listaTablaMotor.get(i));
				if (hijo != null) nodo.appendHijo(hijo);
			}
			return nodo;
		}
		catch(Exception ex)
		{
			return null;
		}
	}

	/*
	 * Devuelve el árbol de nombres de tablas del puntero actual
	 * */
	public NodoArbol getArbolDatos()
	{
		try
		{
			return concatenameNodos(getVarNodoPrincipal().get(getPunteroActual()));
		}
		catch(Exception ex)
		{
			return null;
		}
	}

	/**
	 * Lanza el abrir almacenamiento de la clase que implementa acceso al origen de datos
	 * @return se devuelve el estado de la operacion
	 */
	public boolean abrirConexionOrigenDatos(){
		try {
			return getOrigenDatos().abrirAlmacenamiento();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Lanza el abrir almacenamiento de la clase que implementa acceso al origen de datos
	 * @param param objeto con datos necesarios para la conexión con el origen de datos
	 * @return se devuelve el estado de la operacion
	 */
	public boolean abrirConexionOrigenDatos(Object param){
		try {
			return getOrigenDatos().abrirAlmacenamiento(param);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Lanza el cerrar almacenamiento de la clase que implementa acceso al origen de datos
	 * @return se devuelve el estado de la operacion
	 */
	public boolean cerrarConexionOrigenDatos(){
		try {
			return getOrigenDatos().cerrarAlmacenamiento();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Obtiene un registro de los ficheros auxiliares
	 * @param nombreAux nombre del fichero auxiliar
	 * @param nombreRegistro nombre del registro
	 * @return String
	 */
	public String getRegistroFicherosAuxiliares(String nombreAux, String nombreRegistro) {
	
		try
		{
			return ((GestorDatosXml)gp.getClass("ClaseGestorDatosAuxiliares")).getRegistro(nombreAux, nombreRegistro);
		}
		catch(Exception exc)
		{
			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(exc);
				
			return "";
		}
	}
	
	/**
	 * Comprueba las partidas del registro actual de la tabla indicada.
	 * @return
	 */	
	public boolean flush(String tab) {
		try {
			// With no table name, the check runs without a table.
			if (tab == null || tab.length() == 0) {
				return oDestablecerPartidas(new HashMap<String, TablaMotorEntrada>(), "", -1, -1, false);
			}
			
			TablaMotor elemento = getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(tab, getVarNodoPrincipal().get(getPunteroActual()));				
			
			if(elemento == null) 
				return false;
			
			if (oDestablecerPartidas(elemento.getRsDatosReferencia(), elemento.getNombre(), elemento.getClaveActiva(), elemento.getClaveSuperior(), false) == false) {
				return false;
			}
			
			return true;
		} catch (Exception exc) {
			
			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(exc);
			
			return false;
		}	
	}

	/**
	 * Devuelve la clave activa de la tabla indicada.
	 * 
	 * @param tabla Nombre de la tabla
	 * @return id del registro o 0 si falla
	 */
	 public long obtenerIdUnicoTabla(String tabla) {
		 try
		 {
		 
			TablaMotor elemento = obtenerNodoTabla(tabla); 			
			 	

			if (elemento == null) throw new ExceptionMotor("No existe ninguna tabla con nombre " + tabla);
			
			 return elemento.getClaveActiva();

		 }
		 catch(Exception ex)
		 {
			 
			if(!isModoSilencioso())
				FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
			 
			return 0;
		 }
	}
	
	/**
	 * @return TablaMotor
	 */
	public TablaMotor getNodoPrincipal()
	{
		return getVarNodoPrincipal().get(getPunteroActual());
	}
	
	/**
	 * @param nodoPrincipal TablaMotor que se establece como principal
	 */
	public void setNodoPrincipal(TablaMotor nodoPrincipal)	
	{
		getVarNodoPrincipal().put(getPunteroActual(), nodoPrincipal);
	}			
			 
			 	
			 
	/**
	 * Method setEstado.
	 * @param campo
	 * @param habilitado
	 */
	public boolean establecerEstado(String campo, boolean habilitado)
	{
		// Se crea el registro si no existe
		this.crearRegistroSiNoExiste(this.obtenerNodoPartida(campo));
		if(!habilitado)
			return establecerEstado(campo, IMotor.DESHABILITADO);
		else
			return establecerEstado(campo, IMotor.HABILITADO);
	}

	/**
	 * Permite de forma puntual ignorar los estados de la partida
	 */
	public void setIgnorarRegistrosDeEstados(boolean valor) {
		setFlagIgnorarRegistrosDeEstados(valor);
	}
	
	/**
	 * Indica el estado actual de la partida con respecto a si estamos ignorando o no 
	 * los registros de estados
	 */
	public boolean getIgnorarRegistrosDeEstados() {
		return isFlagIgnorarRegistrosDeEstados();
	}

	public List<?> obtenerOpcion(String campo) {
		return ((GestorDatosXmldeOpciones)gp.getClass("ClaseGestorOpciones")).getOpcion(campo);
		
	}
	
	/******************
	 * 
	 * 
	 * O DEs
	 * 
	******************/
	
	
	protected  Map<String, TablaMotorEntrada>  oDobtenerRegistroFiltrado(TablaMotor elemento, String nombreTabla, long idSuperior, long id) {// movimiento por registro

		return getOrigenDatos().obtenerRegistroFiltroEnPosicion(elemento);
	}
	
	
	protected long oDrecordCount(String nombre, long idSuperior, TablaMotor elemento)
	{
		return getOrigenDatos().recordCount(elemento);
	}
	
	
	protected boolean oDestablecerPartida(TablaMotor elemento, String nombre, Object valor)
	{
		return getOrigenDatos().establecerPartida(elemento, nombre, valor);
	}
	
	protected boolean oDestablecerPartida(TablaMotor elemento, String nombre, double valor)
	{
		return getOrigenDatos().establecerPartida(elemento, nombre, valor);
	}
	
	protected boolean oDestablecerPartida(TablaMotor elemento, String nombre, int valor)
	{
		return getOrigenDatos().establecerPartida(elemento, nombre, valor);
	}
	
	protected boolean oDestablecerPartida(TablaMotor elemento, String nombre, boolean valor)
	{
		return getOrigenDatos().establecerPartida(elemento, nombre, valor);
	}
	
	protected boolean oDestablecerPartida(TablaMotor elemento, String nombre, String valor)
	{
		return getOrigenDatos().establecerPartida(elemento, nombre, valor);
	}
	
	/*************************************************************************************************************************/
	/**
	 *  Comprueba que las partidas del registro pertenecen a la tabla indicada, avisando de las que no
	 */
	protected boolean oDestablecerPartidas(Map<String, TablaMotorEntrada>  rs, String nombre, long id, long idSuperior, boolean pOcelemento) {
		
		String nombreTabla = "";
		String nombreCampo = "";
		
		// This only warns. It stops at the first partida that belongs to the table and always
		// returns true.
		for (String nombreCampoNm: rs.keySet() ) {
			nombreCampo = nombreCampoNm;
			nombreTabla = getGestorXmlConfigManager().getEntrada(nombreCampo).getIdTabla();
			
			if (nombreTabla.equalsIgnoreCase(nombre) == false) {
				
				if (!isModoSilencioso()) {
						
						FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor("Al establecer partidas la partida " + nombreCampo + " no parece pertenecer a la tabla " + nombre));					
				}
			}
			else {
				break;
			}
			
		}			
		
		return true;
	}

	
	
	protected boolean oDlimpiarRegistro(String nombre, long id, TablaMotor elemento) {

		if(elemento == null) 
			elemento = getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(nombre, getVarNodoPrincipal().get(getPunteroActual()));			

		return elemento.limpiaRegistro();
	}
	
	protected Object oDobtenerPartida(TablaMotor elemento, String nombre)
	{
		return getOrigenDatos().obtenerPartida(elemento, nombre);
	}
	
	protected Boolean oDobtenerPartidaBoolean(TablaMotor elemento,String nombre){

		return getOrigenDatos().obtenerPartidaBoolean(elemento, nombre);
	}
	
	
	protected String oDobtenerPartidaString(TablaMotor elemento, String nombre){

		return getOrigenDatos().obtenerPartidaString(elemento, nombre);
	}

	protected Double oDobtenerPartidaDouble(TablaMotor elemento,String nombre)
	{
		return getOrigenDatos().obtenerPartidaDouble(elemento, nombre);
	}
	
	protected BigDecimal oDobtenerPartidaBigDecimal(TablaMotor elemento,String nombre)
	{
		return getOrigenDatos().obtenerPartidaBigDecimal(elemento, nombre);
	}


	protected Integer oDobtenerPartidaInteger(TablaMotor elemento, String nombre)
	{
		return getOrigenDatos().obtenerPartidaInteger(elemento, nombre);

	}

	protected  long oDanniadirRegistro(String nombre, long idSuperior, TablaMotor elemento) {
		
		
		if(elemento == null) 
			elemento = getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(nombre, getVarNodoPrincipal().get(getPunteroActual()));						
		
		long retornar = getOrigenDatos().anniadirRegistro(elemento);
		// Only a positive id counts as an inserted row and is recorded as an "add".
		if (retornar > 0) {	
			elemento.setClaveActiva(retornar);
			anniadirTablaAListaAfectadasEnUnaEjecucion(nombre, new regTablaModificada(elemento, "add"));

		}	
		return retornar;
	}


	
	protected boolean oDborrarRegistro(String nombre, long id, TablaMotor elemento)
	{		
		boolean retornar = getOrigenDatos().borrarRegistro(elemento);
		if (retornar) {
			anniadirTablaAListaAfectadasEnUnaEjecucion(nombre, new regTablaModificada(elemento, "del"));
		}
		return retornar;
		
		
		
	}


	
	protected boolean oDborrarRegistro(String nombre, long id)
	{
		TablaMotor elemento = getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(nombre, getVarNodoPrincipal().get(getPunteroActual()));
		if (elemento == null || !getOrigenDatos().listaIdsTabla(elemento).contains(id)) return false;
		elemento.setClaveActiva(id);
		return oDborrarRegistro(nombre, id, elemento);
	}

	
	protected List<Map<String, TablaMotorEntrada>>  oDobtenerTablaHashMap(String nombre, long id, TablaMotor elemento)
	{
		if(elemento == null) return null;
		
		List<Map<String, TablaMotorEntrada>> resultado =  new ArrayList<>(); 

			try
			{			


			// Cada registro bajo el padre se lee poniendo su id como clave activa; luego se
			// devuelve la clave que tenía el nodo.
			long idInicial = elemento.getClaveActiva();
			for (Long idRegistro : getOrigenDatos().listaIdsTabla(elemento))
			{
				elemento.setClaveActiva(idRegistro);
				resultado.add(getOrigenDatos().obtenerRegistroFiltroEnPosicion(elemento));
			}
			elemento.setClaveActiva(idInicial);
			}	catch (Exception ex) 
					{

						FuncionesUtiles.getFuncionesUtiles().muestraError(ex);

					}

		
		return resultado;
	}
	
	
	protected List<List<TipoDatosRegistro>> oDobtenerTabla(String nombre, long id, TablaMotor elemento){
		if (elemento ==null) return null;
		List<List<TipoDatosRegistro>> resultado = new ArrayList<List<TipoDatosRegistro>>();   
		List<TipoDatosRegistro> temporal;
		Map<String, TablaMotorEntrada>  rs;

		// The active key is set to each id under the parent in turn, so that getRsDatosReferencia
		// reads each row. The finally block puts back the key the node had before.
		long idInicial = elemento.getClaveActiva();
		
		try {
			
			List<Long> ids = getOrigenDatos().listaIdsTabla(elemento);

			for (int x = 0; x < ids.size(); x++){
				
				temporal = new ArrayList<TipoDatosRegistro>();
	
				elemento.setClaveActiva(ids.get(x));
				rs = elemento.getRsDatosReferencia();
				
				for (String nombre2 : rs.keySet()) {
					TipoDatosRegistro dato = new TipoDatosRegistro(nombre2.toString());
					// IDINF and ID have no Entradas entry and are always typed as ENTERO.
					if ((nombre2.equalsIgnoreCase("IDINF") || nombre2.equalsIgnoreCase("ID")) == false)
						dato.setTipoDato(getGestorXmlConfigManager().getEntrada(nombre2).getTipoDato());
					else dato.setTipoDato("ENTERO");
					
					dato.setValor(rs.get(nombre2).getValor());
					dato.setEstado(rs.get(nombre2).getEstado());
					temporal.add(dato);
					dato = null;
		        	nombre2 = null;
				}
				rs = null;
				resultado.add(temporal);	
				temporal = null;
			}
		} catch (Exception ex) {

			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);

		}				
		finally
		{
			elemento.setClaveActiva(idInicial);
		}
		return resultado;
	}		
	
	
		/** 
		 * Almacena el valor de la partida en la tabla indicada del puntero actual. 
		 * @param nombre nombre de la partida
		 * @param tabla nombre de la tabla
		 * @param id long id
		 * @param valor Objeto a guardar
		 * @return boolean estado del establecimiento
		 */
		public boolean establecerPartida(String nombre, String tabla, long id, Object valor) {
				// id is not used by any of these overloads. Every value becomes text and goes
				// through the typed conversion of establecerPartida.
				return establecerPartida(nombre, tabla, id, valor.toString());
		}

		/** 
		 * Almacena el valor de la partida en la tabla indicada del puntero actual. 
		 * @param nombre nombre de la partida
		 * @param tabla nombre de la tabla
		 * @param id long id
		 * @param valor int valor a guardar
		 * @return boolean estado del establecimiento
		 */
		public boolean establecerPartida(String nombre, String tabla, long id, int   valor) {

				return establecerPartida(nombre, tabla, id, String.valueOf(valor));
		}


		public boolean establecerPartida(String nombre, String tabla, long id, boolean valor) {

				return establecerPartida(nombre, tabla, id, String.valueOf(valor));
		}

		public boolean establecerPartida(String nombre, String tabla, long id, long valor) {

				return establecerPartida(nombre, tabla, id, String.valueOf(valor));
		}

		/**
		 * Almacena el valor de la partida en la tabla indicada del puntero actual.
		 */

		public boolean establecerPartida(String nombre, String tabla, long id, double valor) {
			
			// The double is formatted with FuncionesUtiles rather than Double.toString before it
			// goes through the text path.
			return establecerPartida(nombre, tabla, id, FuncionesUtiles.getFuncionesUtiles().doubleToString(valor));
		}	




		
		/**
		 * La funcion comprueba si existe un registro para la tabla, pero si no existe lo crea.
		 * @param elemento tabla a comprobar
		 * @return boolean true si se ha creado el registro
		 */
		private boolean crearRegistroSiNoExiste(TablaMotor elemento)
		{
			// Key 0 means the table has no record. The result is true only when this call inserted
			// one.
			if (elemento!= null && elemento.getClaveActiva() == 0) {
				return (anniadirRegistro(elemento.getNombre()) > 0);
		    }
			return false;
	    }



	
	
		/** 
		 * Almacena el valor de la partida establecida en el puntero actual. 
		 * @param nombre nombre de la partida
		 * @param valor Object valor a guardar
		 * @param valorAnterior Object valor anterior
		 * @return boolean estado del establecimiento
		 */
		public boolean establecerPartida(String nombre, Object valor, Object valorAnterior) {
			
			boolean resultado = false;
	
			try {
	
	
				// Obtengo nodo principal al que se relaciona
	
				TablaMotor elemento = obtenerNodoPartida(nombre);				
				if(elemento == null) throw new ExceptionMotor("No se encuentra nodo de Partida (" + nombre + ")");				
				
				resultado = establecerPartida(elemento, nombre, valor, valorAnterior);
				
			} catch (Exception exc) {

				if(!isModoSilencioso())
					FuncionesUtiles.getFuncionesUtiles().muestraError(exc);

				resultado = false;
			}
			return resultado;
		}
		
		
		/**
		 * Almacena el valor de la partida en la tabla indicada del puntero actual. 
		 * @param nombre nombre de la partida
		 * @param tabla nombre tabla
		 * @param id long Identificador
		 * @param valor String Valor a almacenar
		 * @return boolean estado del establecimiento
		 */
		public boolean establecerPartida(String nombre, String tabla, long id, String valor) {
			
			TablaMotor elemento = null;		
			
			try {
				// Obtengo nodo principal al que se relaciona	
					
				elemento =getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(tabla, getVarNodoPrincipal().get(getPunteroActual()));				
						
				if(elemento == null) return false;
					
				// The node comes from the table name, while the previous value is read by partida
				// name on the current pointer.
				return establecerPartida(elemento, nombre, valor, obtenerPartida(nombre));
			}catch (Exception exc)	{

				if(!isModoSilencioso())
						FuncionesUtiles.getFuncionesUtiles().muestraError(exc, tabla);

					return false;
			}
		}

		//si el valor es vacio -"by default"- cogemos el valor segun el tipo de dato
		private String valorDependienteDeTipo(String nombre, String resultado) 
		{
			try
			{
				// Types other than ENTERO, DOBLE and LOGICO keep their blank value. Any failure
				// returns the value unchanged.
				if ((resultado==null) || (resultado.trim().length() == 0))
				{					
					RegEntrada entrada = getGestorXmlConfigManager().getEntrada(nombre);
					if(entrada == null) throw new ExceptionMotor("No puedo identificar la partida");
					
					if (entrada.getTipoDato().equalsIgnoreCase("ENTERO") || entrada.getTipoDato().equalsIgnoreCase("DOBLE"))
							resultado="0";
					else if (entrada.getTipoDato().equalsIgnoreCase("LOGICO"))
							resultado="false";									
				}		
			}
			catch(Exception ex)
			{
				// Se devuelve el valor recibido
			}
			
			return resultado;	
		}

		/** 
		 * Recibe nombres "humanizados" (alias) y los convierte en rutas Xpath
		 */
		public String alias2Path(String parametro) {
			
			try
			{
				String resultado = "";		
					
				String nombre = "";
				String tabla = "";
				
				// A whole-string match in Correspondencias wins over the segment-by-segment
				// mapping below.
				resultado = buscarEnXMLCorrespondencia(parametro, true);
				if(resultado.length() > 0) return resultado;
				
				
				nombre = parametro;
				int inicio = parametro.indexOf("/@");
				
				// Si, a parte de la partida tengo el "atributo" lo quito, luego lo añado por si no existe en el alias
				if (inicio > -1)
					nombre = nombre.substring(0, inicio);

				// me quedo con el ultimo tramo de la ruta
				int fin = nombre.lastIndexOf('/');
				if (fin > -1) 
					nombre = nombre.substring(fin + 1);
				
				// A value with no '/' is returned as given.
				if (fin == -1) return parametro;
				
				tabla = buscarEnXMLCorrespondencia(nombre, true);

				if (tabla.length() == 0) return parametro;

				if (inicio > -1) tabla += parametro.substring(inicio);

				// Only the last segment is mapped, and the prefix and the attribute are kept. If Y
				// maps to Z, "X/Y/@v" becomes "X/Z/@v".
				resultado = parametro.substring(0, fin + 1) + tabla;

				return resultado;
			}
			catch(Exception ex)
			{
	
				if(!isModoSilencioso())
					FuncionesUtiles.getFuncionesUtiles().muestraError(ex, parametro);

			}
			return parametro;			 
		}
		
		/**
		 * Recibe rutas Xpath y las convierte en nombres "humanizados" (alias)
		 */
		public String path2Alias(String parametro) 
		{
			try
			{
				String resultado = "";		
					
				String nombre = "";
								
				nombre = parametro;
				int inicio = parametro.indexOf("/@");
				
				// Si, a parte de la partida tengo el "atributo" lo quito, luego lo añado por si no existe en el alias
				if (inicio > -1)
					nombre = parametro.substring(0, inicio);

				resultado = buscarEnXMLCorrespondencia(nombre, false);
				if (resultado.length() == 0) return parametro;
				
				// The attribute is cut before the lookup and added back after it. If A maps to B,
				// "A/@v" becomes "B/@v".
				if (inicio > -1) resultado += parametro.substring(inicio);
				
				return resultado;
			}
			catch(Exception ex)
			{	
				if(!isModoSilencioso())
					FuncionesUtiles.getFuncionesUtiles().muestraError(ex, parametro);

			}
			return parametro;
		}


		/**
		 * Accede a Correspondencias: con true devuelve la ruta, con false el alias.
		 * Si no identifica devuelve un vacio.
		 * 
		 * @param campo 
		 * @param esAlias
		 * @return
		 */
		private String buscarEnXMLCorrespondencia(String campo, boolean esAlias)
		{
			String resultado="";			
			try
			{
				if(esAlias)									
					resultado = getGestorXmlConfigManager().getRuta(campo);				
				else					

					resultado = getGestorXmlConfigManager().getAlias(campo);
			}
			catch(Exception e)	
			{
				// Any configuration error is treated as no match, which the callers turn into an
				// unchanged value.
				resultado="";
			}
	   
			return resultado;
		}

		/**
		 * Devuelve el Hash con los valores de los campos del registro actual de la tabla según su clave
		 * 
		 */
		public Map<String, TablaMotorEntrada>  obtenerRegistroDatosTabla(String nombre)
		{
			return obtenerRegistroDatosTablaCOMUN(nombre);
		}

		protected Map<String, TablaMotorEntrada>  obtenerRegistroDatosTablaCOMUN(String nombre)
		{
			Map<String, TablaMotorEntrada>  resultado =  new HashMap<String, TablaMotorEntrada>(); 

			Map<String, TablaMotorEntrada>  hashTable = obtenerRegistroDatosTablaMotor(nombre);
			if (hashTable == null) return null;
			
			Set<String> claves = hashTable.keySet();
			String key = "";
			
			String strKey = "";
			
			for (Iterator<String> it = claves.iterator() ; it.hasNext() ; ) {
	   // recuperar la parcela clave
	   key = it.next();
	   
	   strKey = key.toString();
	   resultado.put(strKey, new TablaMotorEntrada(strKey, hashTable.get(strKey).getValor(), hashTable.get(strKey).getEstado()));

			}
			
			return resultado;
		}

		/**
		 * Recibe una partida o el nombre de una tabla y devuelve el path especifico para xpath. 
		 * Ejemplo: tabla1[clave activa]/tabla2[clave activa]
		 * 
		 * @param nombre
		 * @param quitarUltimoNodo quita el ultimo indice de la ruta
		 * @return
		 */
		public String obtenerXPathdePartidaoTabla(String nombre, boolean quitarUltimoNodo)
		{
			String resultado = "";
			
			try
			{
	
				TablaMotor elemento = getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(nombre, getVarNodoPrincipal().get(getPunteroActual()));				
						
				if(elemento == null)
				{
					RegEntrada entrada = getGestorXmlConfigManager().getEntrada(nombre);				
					if (entrada == null) throw new ExceptionMotor("No puedo identificar tabla o partida : " + nombre);
					
					// For a partida, the path is its table's path followed by the partida's XPath
					// name.
					return obtenerXPathdePartidaoTabla(entrada.getIdTabla(), false) + "/" + alias2Path(nombre);			
				}
								
				resultado = "";
				while (elemento != null)
				{
					if(resultado.length() != 0)
						resultado = "/" + resultado;
					
					long claveActiva = elemento.getClaveActiva(); 

					// Key 0, meaning no row, is shown as position 1, since XPath positions start
					// at 1.
					if(claveActiva == 0)
						claveActiva += 1;

					resultado = elemento.getNombre() +  "[" + claveActiva + "]" + resultado;
					elemento = getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(elemento.getNombreTablaPadre(), getVarNodoPrincipal().get(getPunteroActual()));				
				}
				 
				// The trailing index is removed: "A[1]/B[3]" becomes "A[1]/B".
				if(quitarUltimoNodo) 
					resultado = resultado.substring(0, resultado.lastIndexOf('['));

				return resultado;
			}
			catch(Exception ex)
			{

				if(!isModoSilencioso())
					FuncionesUtiles.getFuncionesUtiles().muestraError(ex);

				return "";
			}
			
		}
		
		public String rutaPartida(String elemento)
		{
			return obtenerXPathdePartidaoTabla(elemento, false);			
		}
		
		
		public String rutaPartida(String elemento, TablaMotor nodo){
			try {
				return rutaPartida(elemento);
			} catch (Exception e) {
				if(!isModoSilencioso())
					FuncionesUtiles.getFuncionesUtiles().muestraError(e);

				return "";
			}
		}


		public boolean borrarTodosLosRegistrosDeTabla(String nombre) {
			try
			{
				
				TablaMotor elemento = null;
				elemento = getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(nombre, getVarNodoPrincipal().get(getPunteroActual()));				
				
						
				if (elemento == null) return false;								
				
				long posicionPadre;
				TablaMotor tMotorPadre;
				// Se recorren los registros del padre borrando los de la tabla en cada uno
				if (!elemento.getNombreTablaPadre().equalsIgnoreCase("")) {
					tMotorPadre = getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(elemento.getNombreTablaPadre(), getVarNodoPrincipal().get(getPunteroActual()));
					posicionPadre = posicionClaveActiva(tMotorPadre); 
					// si hay registros en el padre entramos
					if (recordCount(tMotorPadre.getNombre())>0){ 
						moveFirst(tMotorPadre.getNombre()); // muevo el registro al primero del padre
						do{ 
							borrarRegistros(nombre); // borro los registros de la tabla
							if (!hasNext(tMotorPadre.getNombre())){
								move(tMotorPadre.getNombre(),posicionPadre); // restauro la posicion del padre y salgo
								break;
							}
							else
								moveNext(tMotorPadre.getNombre()); // muevo el registro al siguiente del padre
						} while (true);
					}
				}else{
					// si la tabla es raiz, no hay que tener precuación alguna borro todo
					borrarRegistros(nombre); 	
				}
	
				return true;
			}
			catch(Exception ex)
			{
				return false;
			}
		}
		
		public boolean limpiarRegistro(String nombre) {
			
			
			try {
				
				if(recordCount(nombre) == 0){ 
					return true;
				}
				
				TablaMotor elemento = getBusquedaNodosObj().get(getPunteroActual()).buscarNodo(nombre, getVarNodoPrincipal().get(getPunteroActual()));				
						
				if(elemento == null){ 
					return false;
				} 
				
				// Children are cleared before the row itself.
				if(limpiarRegistrosHijos(elemento.getRelacionadas()) == false) return false;
				
				if(limpiarRegistroActual(elemento) == false) return false;
				
				return true; 
			} catch (Exception e) {

				if(!isModoSilencioso())
					FuncionesUtiles.getFuncionesUtiles().muestraError(e);

				return false;
			}
			
		}

		private boolean limpiarRegistrosHijos(ListaTablaMotor relacionadas) {

			
			TablaMotor elementoActual = null;
			boolean retornar;
			long numRegistros = 0;
			
			try { 
				
				retornar = true;
				if (relacionadas == null){
					return true;
				}
					
				
				for(int i = 0; i < relacionadas.count(); i ++) {
					
					elementoActual = relacionadas.getTablaMotor(Integer.valueOf(i)); // obtengo nodo hijo
											
			        moveFirst(elementoActual.getNombre());
			        numRegistros = recordCount(elementoActual.getNombre()); 
					while (numRegistros > 0) {
			        	
						// primero bajo a los hijos por si pueden borrarse (si mi padre se borra el no los encuentra)
						if (limpiarRegistrosHijos(elementoActual.getRelacionadas()) == false) {
							return false;
						}
						
						if ( limpiarRegistroActual(elementoActual) == false) {
							return false;
						}
			        	
						if (!hasNext(elementoActual.getNombre())) { 
							break;
						}
						
						moveNext(elementoActual.getNombre()); 
					}
				}                   
				return retornar;	

			} catch (Exception e) {

				if(!isModoSilencioso())
					FuncionesUtiles.getFuncionesUtiles().muestraError(e);

				return false;
			}

		}

		private boolean limpiarRegistroActual(TablaMotor elementoActual) {
	        try {
				return elementoActual.limpiaRegistro(); 
			} catch (Exception e) { 
				if(!isModoSilencioso())
					FuncionesUtiles.getFuncionesUtiles().muestraError(e);

				return false;
			}
		}

		public void setGestorXmlConfigManager(IGestorConfiguracion gestorXmlConfigManager) {
			this.gestorXmlConfigManager = gestorXmlConfigManager;
		}

		public IGestorConfiguracion getGestorXmlConfigManager() {
			return gestorXmlConfigManager;
		}

		/**
		 * Instancia un objeto del Motor (IMotorGestorFicheros) para notificar los cambios de las partidas
		 * y tablas modificadas
		 * 
		 * @return Objeto que implementa IMotorGestorFicheros
		 */
		private IMotorGestionFicheros getMotor() {
			// The engine is fetched on first use. A failure gives null and is tried again on the
			// next call.
			if(motor == null) {
				
				try {
					motor=(IMotorGestionFicheros)getGp().getClass("ClaseMotor",true);
				} catch (Exception e) {
					
					return null;
				}
			}
			
			return motor;
		}

		public boolean inTrans() {
			return getOrigenDatos().inTrans();
		}

		public boolean isCacheEnabled() {		
			return isCacheHabilitada();
		}

		public void setCacheEnabled(boolean valor) {
			setCacheHabilitada(valor);
		}

		// Metodo que vacia todas las variables creadas
		public void liberaMemoria() {
			try {			

				if (getNombrePunteros() != null) {

					for(int i=0; i< getNombrePunteros().size(); i++) {
						// Every pointer's root is closed before the maps are cleared. Afterwards
						// the object cannot be used until init runs again.
						getVarNodoPrincipal().get(getNombrePunteros().get(i)).cerrarTabla();
					}
				}
				if (getVarNodoPrincipal() != null)
					getVarNodoPrincipal().clear();

				if (getBusquedaNodosObj() != null)
					getBusquedaNodosObj().clear();
				
				setVarNodoPrincipal(null);
				setBusquedaNodosObj(null);
							
				nodosSalvados = null;

				if (getOrigenDatos() != null) {
					getOrigenDatos().cerrarAlmacenamiento();
					setOrigenDatos(null);
				}

				if (getGestorXmlConfigManager() != null) {
					getGestorXmlConfigManager().cerrarAlmacenamiento();
					setGestorXmlConfigManager(null);
				}

				listaPartidasAfectadasEnUnaEjecucion.clear();
				listaRegistroDeTablasAfectadasEnUnaEjecucion.clear();
				setGp(null);
				setMotor(null);

			}
			catch(Exception exc) {

				FuncionesUtiles.getFuncionesUtiles().muestraError(exc);

			}
		}		
		
		public BusquedaNodos getBusquedaNodos() {
			return getBusquedaNodosObj().get(getPunteroActual());
		}		

		
		/**
		 * Establece el puntero actual (en mayúsculas)
		 */
		public void setPunteroActual(String puntero) {
			// All pointer keys are stored in uppercase, so pointer names are compared without
			// regard to case.
			this.punteroActual = puntero.toUpperCase();
		}
		
		/**
		 * Getter de puntero actual
		 * 
		 * @return String puntero actual seleccionado
		 */
		public String getPunteroActual() {
			return punteroActual;
		}
		
		

		
		
		public boolean createPtr(String ptr, String tablaPuntero)
		{
			boolean validado = true;
			RegTabla tab;
			
			// Se avisa si la tabla del puntero no existe
			tab = getGestorXmlConfigManager().getTabla(tablaPuntero);
			
			if(tab == null)
			{
				validado = false;
				FuncionesUtiles.getFuncionesUtiles().muestraError("Puntero apuntando a tabla inexistente (" + tablaPuntero + ")");
				
			}
			// If the build fails, the previous pointer becomes current again.
			String ptrAnterior = getPunteroActual(); 
			setPunteroActual(ptr.toUpperCase());
			boolean esta = getNombrePunteros().contains(getPunteroActual()) || getNombrePunteros().add(getPunteroActual());

			// The build result decides the return value. A missing table is only reported
			// above.
			validado = construirArbol(true, tablaPuntero);
			if (validado == false)
				setPunteroActual(ptrAnterior);
			
			return validado;
		}
		
		/**
		 * Borra un puntero creado previamente
		 * 
		 * @param ptr Nombre del puntero
		 */
		public boolean removePtr(String ptr)
		{
			// DEFAULT cannot be removed, because other pointers share or clone its nodes.
			if(ptr.equalsIgnoreCase(getLiteralDEFAULT()))
				return false;
			
			if(getVarNodoPrincipal().containsKey(ptr.toUpperCase())) 
			{
				getNombrePunteros().remove(ptr.toUpperCase());
				getVarNodoPrincipal().remove(ptr.toUpperCase());
				getBusquedaNodosObj().remove(ptr.toUpperCase());
				
				return true;
			}
			return false;
		}
		
		public boolean setCurrentPtr(String ptr)
		{
			if(getVarNodoPrincipal().containsKey(ptr.toUpperCase())) 
			{
				setPunteroActual(ptr.toUpperCase());
				return true;
			}
			
			
			return false;
			
		}
		
		public String getCurrentPtr()
		{			
			return getPunteroActual();
		}

		public Object cloneListaNodosPrincipales() {
			
			ArrayList objeto = new ArrayList();
 
			try {

				// The snapshot alternates names and light clones, for example [DEFAULT, clone, P1,
				// clone].
				for (int a = 0; a < getNombrePunteros().size(); a++) {
					objeto.add(getNombrePunteros().get(a));
					objeto.add(getVarNodoPrincipal().get(getNombrePunteros().get(a)).lightClone());					
				}

			} catch (Exception e) {
				FuncionesUtiles.getFuncionesUtiles().muestraError(e);
				return null;
			} 

			return objeto;
		}
		
		public boolean overwriteListaNodosPrincipales(Object objeto) {
	
			boolean resultado = false;

			try {

				// La lista alterna nombre de puntero y copia ligera de su nodo principal
				ArrayList objetoAux = (ArrayList)objeto;

				// Only complete pairs are read. A name that no longer has a root makes the restore
				// fail and return false. Pointers created after the snapshot are left as they are.
				for (int a = 0; a < objetoAux.size()-1; a+=2) {
					getVarNodoPrincipal().get(objetoAux.get(a).toString()).overwriteLightClone((ArrayList)objetoAux.get(a+1));
				}			

				resultado = true;

			} catch (Exception e) {
				FuncionesUtiles.getFuncionesUtiles().muestraError(e);

				resultado = false;
			} 

			return resultado;
		}

		public boolean existsPtr(String ptr) {
			if(getNombrePunteros() != null)
				return getNombrePunteros().contains(ptr.toUpperCase());
			return false;
		}
		
		/*
		 * Devuelve la tabla de ficheros auxiliares indicada
		 */
		public List<?> getTablaFicherosAuxiliares(String nombreFicAux) {
			try
			{
				return ((GestorDatosXml)gp.getClass("ClaseGestorDatosAuxiliares")).getTabla(nombreFicAux);
			}
			catch(Exception exc)
			{

				if(!isModoSilencioso())
					FuncionesUtiles.getFuncionesUtiles().muestraError(exc);

				return null;
			}
		}

		
		public List<?> getTablaFicherosAuxiliares(String nombreFicAux, boolean buscaEnCache){
			try	{
				return ((GestorDatosXml)gp.getClass("ClaseGestorDatosAuxiliares")).getTabla(nombreFicAux, buscaEnCache);
			}
			catch(Exception exc) {

				if(!isModoSilencioso())
					FuncionesUtiles.getFuncionesUtiles().muestraError(exc);

				return null;
			}
			
		}
		
		public List<?> getTablaFiltradaFicherosAuxiliares(String nombreFicAux, String nombre, String condicion) {
			try
			{
				return getTablaFiltradaFicherosAuxiliares(nombreFicAux, nombre, condicion, true);
			}
			catch(Exception exc)
			{

				if(!isModoSilencioso())
					FuncionesUtiles.getFuncionesUtiles().muestraError(exc);

				return null;
			}
		}
		
		public List<?> getTablaFiltradaFicherosAuxiliares(String nombreFicAux, String nombre, String condicion, boolean buscaEnCache){
			try	{
				return ((GestorDatosXml)gp.getClass("ClaseGestorDatosAuxiliares")).getTablaFiltrada(nombreFicAux, nombre, condicion, buscaEnCache);
			}
			catch(Exception exc) {

				if(!isModoSilencioso())
					FuncionesUtiles.getFuncionesUtiles().muestraError(exc);

				return null;
			}
			
		}
		
		/**
		 * @return the nombrePunteros
		 */
		private List<String> getNombrePunteros() {
			return nombrePunteros;
		}

		private void setCacheHabilitada(boolean cacheHabilitada) {
			this.cacheHabilitada = cacheHabilitada;
		}

		private boolean isCacheHabilitada() {
			return cacheHabilitada;
		}

		protected void setOrigenDatos(IOrigenDatos origenDatos) {
			this.origenDatos = origenDatos;
		}


		protected void setVarNodoPrincipal(Map<String, TablaMotor> nodoPrincipal) {
			this.nodoPrincipal = nodoPrincipal;
		}

		protected Map<String, TablaMotor> getVarNodoPrincipal() {
			return nodoPrincipal;
		}


		protected void setBusquedaNodosObj(Map<String, BusquedaNodos> busquedaNodosObj) {
			this.busquedaNodosObj = busquedaNodosObj;
		}

		protected Map<String, BusquedaNodos> getBusquedaNodosObj() {
			return busquedaNodosObj;
		}
			

		/**
		 * @param arbolConstruido El arbolConstruido a establecer.
		 */
		protected void setArbolConstruido(boolean arbolConstruido) {
			this.arbolConstruido = arbolConstruido;
		}

		/**
		 * @return Returns the arbolConstruido.
		 */
		protected boolean isArbolConstruido() {
			return arbolConstruido;
		}

		protected void setConstruirConJar(boolean construirConJar) {
			this.construirConJar = construirConJar;
		}

		protected boolean isConstruirConJar() {
			return construirConJar;
		}
		
		protected void setRutaTablas(String rutaTablas) {
			this.rutaTablas = rutaTablas;
		}

		protected String getRutaTablas() {
			return rutaTablas;
		}

		protected void setRutaRelacionadas(String rutaRelacionadas) {
			this.rutaRelacionadas = rutaRelacionadas;
		}

		protected String getRutaRelacionadas() {
			return rutaRelacionadas;
		}

		protected void setFlagIgnorarRegistrosDeEstados(boolean flagValor) {
			this.flagIgnorarRegistrosDeEstados = flagValor;			
		}

		protected boolean isFlagIgnorarRegistrosDeEstados() {
			return flagIgnorarRegistrosDeEstados;
		}
		

		protected void setGp(GestorPrincipal gp) {
			this.gp = gp;
		}

		protected GestorPrincipal getGp() {
			return gp;
		}

		protected void setMotor(IMotor motor) {
			this.motor = (IMotorGestionFicheros)motor;
		}
		

		protected void setModoSilencioso(boolean modoSilencioso) {
			this.modoSilencioso = modoSilencioso;			
		}
		
		protected boolean isModoSilencioso() {
			return modoSilencioso;
		}		
	 	/**
	 	 * Parent key, active key and location are captured when the object is built. Later moves
	 	 * of the node do not change them, and the location uses the current pointer's root.
	 	 */
	 	public final class regTablaModificada 
	 	{
	 			
	 				private long idInf = -1;
	 				private long id = -1;
	 				private String accion = "";
	 				private String localizacion = "";
	 				private TablaMotor tab= null;
	 				
	 				public regTablaModificada(TablaMotor tabla, String accion)
	 				{
	 					this.idInf = tabla.getClaveSuperior();
	 					this.id = tabla.getClaveActiva();
	 					this.accion = accion;
	 					this.localizacion = tabla.getLocalizacion(getVarNodoPrincipal().get(getPunteroActual()));
	 					this.tab=tabla;
	 				}				

	 				public void setIdInf(long idInf)
	 				{
	 					this.idInf = idInf;
	 				}
	 				public long getIdInf()
	 				{
	 					return this.idInf;
	 				}
	 				
	 				public void setId(long id)
	 				{
	 					this.id = id;
	 				}
	 				public long getId()
	 				{
	 					return this.id;
	 				}
	 				
	 				public void setAccion(String accion)
	 				{
	 					this.accion = accion;
	 				}
	 				public String getAccion()
	 				{
	 					return this.accion;
	 				}
	 				
	 				public void setLocalizacion(String localizacion)
	 				{
	 					this.localizacion  = localizacion;
	 				}
	 				public String getLocalizacion()
	 				{
	 					return this.localizacion;
	 				}
	 			public void setTab(TablaMotor tabla)
	 			{
	 				this.tab = tabla;
	 				
	 			}
	 			public TablaMotor getTab()
	 			{
	 				return this.tab;
	 			}
	 				

	 	}

}
