package com.selbezo.motorreglas.Motor;

import com.selbezo.Configuracion.IGestorConfiguracion;
import com.selbezo.Configuracion.RegEntrada;
import com.selbezo.Configuracion.RegError;
import com.selbezo.Configuracion.RegTabla;
import com.selbezo.GestionFicheros.Importacion.ODBC.IPreviousBBDDManager;
import com.selbezo.OrigenDatos.IPersistencia;
import com.selbezo.ProcesadorReglas.IProcesadorReglas;
import com.selbezo.ProcesadorReglas.Operaciones;
import com.selbezo.ProcesadorReglas.PartidaModificada;
import com.selbezo.Puente.IPuenteOperacionesConDatos;
import com.selbezo.Puente.PuenteOperacionesConDatos;
import com.selbezo.Puente.TablaMotor;
import com.selbezo.Puente.TablaMotorEntrada;
import com.selbezo.Utilidades.ExceptionMotor;
import com.selbezo.Utilidades.FreezerMotor;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.Utilidades.GeneradorDinamicoClases;
import com.selbezo.Utilidades.GestorDatosBase;
import com.selbezo.Utilidades.GestorDatosXmldeOpciones;
import com.selbezo.Utilidades.NodoArbol;
import com.selbezo.tipos.TipoDatosCampoValor;
import com.selbezo.tipos.TipoDatosCriteriosOrdenacion;
import com.selbezo.tipos.TipoDatosRegistro;

import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p><b>Título:</b> Motor.java</p>
 * <p><b>Descripci&oacute;n:</b> Clase que conforma la interfaz del motor de datos</p>
 */
public class Motor implements IMotorGestionFicheros {

//	******************************************************************************************************
//	****************************************** DECLARACION DE VARIABLES **********************************
//	******************************************************************************************************

	/**
	 * Freezer del motor.
	 */
	private FreezerMotor freezer;
	
	/**
	 * Procesador de reglas.
	 */
	private IProcesadorReglas motorReglas;
	
	/**
	 * Puente operaciones con datos.
	 */
	private IPuenteOperacionesConDatos puenteDatos;
	
	/**
	 * GestorPrincipal.
	 */
	private GestorPrincipal gp;
	
	/**
	 * Lista de listeners sobre cambios en determinadas partidas cuando son modificadas.
	 */
	private Map<String, List<IPartidaModificada>> listenersPartidaModificada = null;

	/**
	 * Lista de listeners sobre cambios en determinadas tablas cuando son modificadas.
	 */
	private Map<String, List<IPartidaModificada>> listenersTablaModificada = null;

	/**
	 * Objeto de persistencia.
	 */
	private IPersistencia persistenciaObj = null;

	/**
	 * Flag para saber si se está ejecutando algún añadir registro en algún comando batch_AñadirRegistro.
	 */
	private boolean ejecutandoBatchAnniadirRegistro = false;
	
	/**
	 * Mapa que almacena para cada partida que haya invocado una regla, cual ha sido la partida que ha
	 * invocado dicha regla.
	 */
	private Map<Integer, String> partidaQueInvocaRegla = new HashMap<Integer, String>();
	
	/**
	 * Interfaz de usuario.
	 */
	private IInterfazUsuario interfazUsuario;
	
	/**
	 * Determina si las funciones de error deben tener un comportamiento especial.
	 */
	private boolean funcionesErrorComportamientoEspecial = false;
	
	/**
	 * Determina si las partidas y tablas listeners estan activados.
	 */
	private boolean partidayTablasListenersEnabled = true;
	
	/**
	 * Determina si el motor de datos debe ejecutar todas las acciones.
	 */
	private boolean enabled = true;
	
	/**
	 * Literal para indicar que estamos ejecutando comandos batch_añadirRegistro sin haber hecho todavia el commit.
	 */
	private final static String LITERAL_ERR_ESTOY_EN_BATCH_ANNIADIR_REGISTRO = "Imposible realizar esta operaci\u00f3n mientras existan comandos batch_" +
																"A\u00f1adirRegistro(...) pendientes";
	
//	******************************************************************************************************
//	******************************************** METODOS GET Y SET ***************************************
//	******************************************************************************************************

	/**
	 * Método setter.
	 * @param motorReglas
	 *            El motor de reglas a establecer.
	 */
	protected void setMotorReglas(IProcesadorReglas motorReglas) {
		this.motorReglas = motorReglas;
	}
	
	/**
	 * Método setter.
	 * @param gp
	 *            El gestor principal.
	 */
	protected void setGp(GestorPrincipal gp) {
		this.gp = gp;
	}
	
	/**
	 * Método getter.
	 * @return El gestor principal.
	 */
	protected GestorPrincipal getGp() {
		return this.gp;
	}

	protected Map<String, List<IPartidaModificada>> getListenersPartidaModificada() {
		return this.listenersPartidaModificada;
	}

	protected void setListenersPartidaModificada(Map<String, List<IPartidaModificada>> listeners) {
		this.listenersPartidaModificada = listeners;
	}

	protected Map<String, List<IPartidaModificada>> getListenersTablaModificada() {
		return this.listenersTablaModificada;
	}

	protected void setListenersTablaModificada(Map<String, List<IPartidaModificada>> listeners) {
		this.listenersTablaModificada = listeners;
	}
	
//	******************************************************************************************************
//	******************************************** METODOS ************************************************* 
//	******************************************************************************************************

	/**
	 * Inicializa el motor con los argumentos necesarios.
	 * @param args
	 *            Un vector de objetos que depende de la implementacion del motor.
	 * @return boolean True si se ha inicializado o false en otro caso.
	 */
	@Override
	public boolean init(Object args[]) {
		try {
			// args[0] must be the GestorPrincipal, because every other component is fetched from
			// it. An empty array or a wrong type lands in the catch and the method returns false.
			this.gp = (GestorPrincipal) args[0];
			
			// Persistence is optional. When it is not registered, persistenciaObj stays null, and
			// getDatos()/setDatos() then report an error instead of failing.
			if (this.getGp().existsClass("ClasePersistencia"))
				this.persistenciaObj = (IPersistencia) this.getGp()
						.getClass("ClasePersistencia");
	
			//Recuperamos el Procesador de Reglas
			this.motorReglas = (IProcesadorReglas) this.getGp().getClass(
					"ClaseProcesadorReglas");
	
			//Recuperamos el puente para la comunicación de las operaciones con Datos
			this.puenteDatos = (IPuenteOperacionesConDatos) this.getGp().getClass(
					"ClasePuenteOperacionesConDatos");
	
			// The rules processor and the data bridge are fetched without an existence check. A
			// failure there also makes init return false.
			return true;
		} catch (Exception t) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(t);
			return false;
		}
	}
	
	/**
	 * Borra todos los registros de la tabla nombreTabla.
	 * @param nombreTabla
	 *            El nombre de la tabla.
	 * @return boolean True si se ha borrado correctamente o false en otro caso.
	 */
	@Override
	public boolean borrarRegistros(String nombreTabla) {
		// While batch inserts are pending, nothing is deleted. The shared message is shown and
		// false is returned.
		if (this.ejecutandoBatchAnniadirRegistro){
			FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor(LITERAL_ERR_ESTOY_EN_BATCH_ANNIADIR_REGISTRO));
			return false;
		}
		// Deleting all records, deleting by key, and adding are refused while the data source is
		// sorted by a criterion. The gestor principal holds that flag, and
		// establecerCriterioOrdenacion() clears it on invalid input.
		if (getGp().isOrigenDeDatosOrdenadoPorCriterio()) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor("Imposible realizar esta operaci\u00f3n mientras este ordenado el origen de datos por un criterio"));
			return false;
		}

		return this.getPuente().borrarRegistros(nombreTabla);
	}
	
	/**
	 * Borra el registro actual de la tabla nombreTabla.
	 * @param nombreTabla
	 *            El nombre de la tabla.
	 * @return Nos devuelve la clave de la posición del registro a borrar si todo fue correctamente o -1 en otro caso.
	 */
	@Override
	public long borrarRegistro(String nombreTabla) {
		if (this.ejecutandoBatchAnniadirRegistro){
			FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor(LITERAL_ERR_ESTOY_EN_BATCH_ANNIADIR_REGISTRO));
			return -1;
		}
		return this.getPuente().borrarRegistro(nombreTabla);
	}
	
	/**
	 * Dispara la construcción del árbol a partir de la estructura que tenga definida.
	 * @param fuerza
	 *            Fuerza a que se estructure el árbol.
	 */
	@Override
	public void construirArbol(boolean fuerza) {
		this.getPuente().construirArbol(fuerza, "");
	}
	
	/**
	 * Borra el registro de la tabla nombreTabla con la clave indicada.
	 * @param nombreTabla
	 *            El nombre de la tabla.
	 * @param clave
	 *            La clave del registro a borrar.
	 * @return boolean True si se ha borrado el registro correctamente o false en otro caso.
	 */
	@Override
	public boolean borrarRegistro(String nombreTabla, long clave) {
		try {
			if (this.ejecutandoBatchAnniadirRegistro){
				FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor(LITERAL_ERR_ESTOY_EN_BATCH_ANNIADIR_REGISTRO));
				return false;
			}
			if (getGp().isOrigenDeDatosOrdenadoPorCriterio()) {
				FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor("Imposible realizar esta operaci\u00f3n mientras este ordenado el origen de datos por un criterio"));
				return false;
			}

			// The bridge's result is kept but not checked before the active key is reset. The
			// table's active key goes back to 0 after any delete by key, whether or not the delete
			// succeeded.
			boolean res = this.getPuente().borrarRegistro(nombreTabla, clave);

			TablaMotor tm = this.getPuente().obtenerNodoTabla(nombreTabla);
			if (tm != null) {
				// 0 is also what obtenerClaveActiva() returns for an unknown table. After this,
				// the table has no usable active record until a move.
				tm.setClaveActiva(0L);
			}
			return res;
		} catch (Exception t) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(t);
			return false;
		}
	}
	
	/**
	 * Establece el total de registro de la tabla nombreTabla con la clave superior.
	 * @param nombreTabla
	 *            El nombre de la tabla.
	 * @return long El total de registro en la clave superior.
	 */
	@Override
	public long recordCount(String nombreTabla) {
		return this.getPuente().recordCount(nombreTabla);
	}
	
	/**
	 * Se posiciona en el registro de nombreTabla que ocupa la posición pasada por parámetro.
	 * @param nombreTabla
	 *            El nombre de la tabla.
	 * @param posicion
	 *            La posición del registro bajo su padre (desde 1).
	 * @return long La clave del registro activado, si no existe, retorna la clave anterior.
	 */
	@Override
	public long move(String nombreTabla, long posicion) {
		if (this.ejecutandoBatchAnniadirRegistro){
			FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor(LITERAL_ERR_ESTOY_EN_BATCH_ANNIADIR_REGISTRO));
			return -1;
		}
		return this.getPuente().move(nombreTabla, posicion);
	}
	
	/**
	 * Se posiciona en el primer registro de la tabla nombreTabla.
	 * @param nombreTabla
	 *            El nombre de la tabla.
	 * @return long La clave del primer registro o -1 si no existe.
	 */
	@Override
	public long moveFirst(String nombreTabla) {
		if (this.ejecutandoBatchAnniadirRegistro){
			FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor(LITERAL_ERR_ESTOY_EN_BATCH_ANNIADIR_REGISTRO));
			return -1;
		}
		return this.getPuente().moveFirst(nombreTabla);
	}
	
	/**
	 * Se posiciona en el último registro de la tabla nombreTabla.
	 * @param nombreTabla
	 *            El nombre de la tabla.
	 * @return long La clave del último registro o -1 si no existe.
	 */
	@Override
	public long moveLast(String nombreTabla) {
		if (this.ejecutandoBatchAnniadirRegistro){
			FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor(LITERAL_ERR_ESTOY_EN_BATCH_ANNIADIR_REGISTRO));
			return -1;
		}
		return this.getPuente().moveLast(nombreTabla);
	}
	
	/**
	 * Se posiciona en el siguiente registro de la tabla nombreTabla.
	 * @param nombreTabla
	 *            El nombre de la tabla.
	 * @return long La clave del siguiente registro o -1 si no existe.
	 */
	@Override
	public long moveNext(String nombreTabla) {
		if (this.ejecutandoBatchAnniadirRegistro){
			FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor(LITERAL_ERR_ESTOY_EN_BATCH_ANNIADIR_REGISTRO));
			return -1;
		}
		return this.getPuente().moveNext(nombreTabla);
	}
	
	/**
	 * Determina si existe o no algún siguiente registro de la tabla nombreTabla.
	 * @param nombreTabla
	 *            El nombre de la tabla.
	 * @return boolean True si existe el siguiente registro o false en otro caso.
	 */
	@Override
	public boolean hasNext(String nombreTabla) {
		return this.getPuente().hasNext(nombreTabla);
	}
	
	/**
	 * Se posiciona en el registro anterior al activo de la tabla nombreTabla.
	 * @param nombreTabla
	 *            El nombre de la tabla.
	 * @return long La clave del registro anterior o -1 si no existe.
	 */
	@Override
	public long movePrevious(String nombreTabla) {
		if (this.ejecutandoBatchAnniadirRegistro){
			FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor(LITERAL_ERR_ESTOY_EN_BATCH_ANNIADIR_REGISTRO));
			return -1;
		}
		return this.getPuente().movePrevious(nombreTabla);
	}
	
	/**
	 * Devuelve el estado de una partida.
	 * @param nombrePartida
	 *            El nombre de la partida.
	 * @return Devuelve el estado de la partida, o cero si no la encuentra o hay error.
	 */	
	@Override
	public int obtenerEstadoPartida(String nombrePartida) {
		return this.getPuente().obtenerEstadoPartida(nombrePartida);
		
	}
	
	/**
	 * <p><b>Título:</b> obtenerEstadoPartidaAnterior(String nombrePartida)</p>
	 * <p><b>Descripcion:</b> Devuelve el estado anterior de una partida si la ejecución de reglas ha
	 * modificado el estado de la partida. Si no existe estado anterior es que no ha sido modificada por ninguna regla.
	 * En ese caso se muestra un error y se devuelve 0.</p>
	 *  
	 * @param nombrePartida
	 * @return El estado anterior de la partida en la ejecución de las reglas o 0 si no existe estado anterior
	 * o hay error.
	 */
	@Override
	public int obtenerEstadoPartidaAnteriorDuranteRegla(String nombrePartida) {
		try {
			//chequeamos que sea un nombre de partida correcto, es decir que esté dentro de alguna tabla.
			//obtenemos la localización de la partida y el nombre de la tabla al que pertenece.
			String nombreTabla = this.getPuente().buscarPartidaEnTabla(nombrePartida);
			// An empty table name means the partida is not in any table. Throwing sends it to the
			// catch below, which shows the error and returns 0. A real state of 0 is therefore
			// indistinguishable from a failure.
			if (nombreTabla.length() ==  0) {
				throw new ExceptionMotor("No encuentro nombre de entrada " + nombrePartida);
			}
			
			TablaMotor nodoTabla = this.getPuente().obtenerNodoTabla(nombreTabla);	//obtenemos el nodo de la tabla. Ahi se almacenan los valores anteriores.
	
			// The key format must match the keys the bridge puts in the map of modified partidas:
			// upper-cased name + "(" + location in the main node + ")". dameNombrePartidaSinIDs() cuts this
			// suffix at the last '(', so "NOMBRE(LOC)" becomes "NOMBRE".
			PartidaModificada partidaModificada = this.getPuente().getMapaPartidasAfectadasEnUnaEjecucion().get(nombrePartida.toUpperCase() +
															"(" +
															nodoTabla.getLocalizacion(this.puenteDatos.getNodoPrincipal()) +
															")");
			// With no previous state, this method shows an error and returns 0. The string variant
			// below instead falls back quietly to the current value.
			if (partidaModificada == null) {
				//no existe estado anterior
				throw new ExceptionMotor("No existe estado anterior para " + nombrePartida);
			}
			return partidaModificada.getEstadoAnterior();
		}
		catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			// The 0 returned here cannot be told apart from a real stored state of 0.
			return 0;
		}
	}
	
	/**
	 * Devuelve el valor de una partida como cadena.
	 * @param nombrePartida
	 * @return El valor de la partida, o "0" si está vacía y es de tipo CADNUM.
	 */
	@Override
	public String obtenerPartidaString(String nombrePartida){		
		Object o = this.getPuente().obtenerPartida(nombrePartida);
		String cadena = (o == null) ? null : o.toString();
		
		/*
		 *  Si la cadena está vacía, se supone que existe la partida en la base de datos.
		 *  Recuperamos el objeto RegEntrada para esa entrada, y si además de estar vacía
		 *  es numérica con ceros a la izquierda (CADNUM) devolvemos el valor 0 como resultado
		 *  de la función.
		 */ 
		if ( (cadena != null) && (cadena.length() == 0) &&
			 this.getGestorConfiguracion().getEntrada(nombrePartida).getTipoDato().equalsIgnoreCase("CADNUM") )
		{			
			// Only an empty value of configured type CADNUM (matched ignoring case) becomes "0".
			// Empty values of any other type are returned as "".
			cadena = "0";
		}
		
		return cadena;
	}
	
	/**
	 * Recuperamos de la lista de Partidas Modificadas durante una ejecución de reglas el valor anterior a la ejecución
	 * de las reglas.
	 * @param nombrePartida
	 * @return El valor anterior de la partida en la ejecución de las reglas o si no existe valor anterior porque no
	 * ha sido modificado por ninguna regla, el valor de la partida.
	 */
	@Override
	public String obtenerPartidaAnteriorDuranteReglaString(String nombrePartida) {
		try {
			//chequeamos que sea un nombre de partida correcto, es decir que esté dentro de alguna tabla.
			//obtenemos la localización de la partida y el nombre de la tabla al que pertenece.
			String nombreTabla = this.getPuente().buscarPartidaEnTabla(nombrePartida);
			if (nombreTabla.length() ==  0) {
				throw new ExceptionMotor("No encuentro nombre de entrada " + nombrePartida);
			}
			TablaMotor nodoTabla = this.getPuente().obtenerNodoTabla(nombreTabla);	//obtenemos el nodo de la tabla. Ahi se almacenan los valores anteriores.
			// The lookup key must stay in step with the bridge's map keys, which hold the name
			// upper-cased.
			PartidaModificada partidaModificada = this.getPuente().getMapaPartidasAfectadasEnUnaEjecucion().get(nombrePartida.toUpperCase() +
																														"(" +
																														nodoTabla.getLocalizacion(this.puenteDatos.getNodoPrincipal()) +
																														")");
			// No entry means no rule changed this partida during the run. The current value is
			// returned and no error is shown.
			if (partidaModificada == null) {
				//no existe valor anterior
				return this.obtenerPartidaString(nombrePartida);
			}
			return partidaModificada.getValorAnterior().toString();
		}
		catch (Exception t) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(t);
			// Any failure, including an unknown partida, yields null rather than an empty string.
			return null;
		}
	}
	
	/**
	 * Nos devuelve un mapa con las partidas (nombrePartida, TablaMotorEntrada) del registro
	 * actual de la tabla nombreTabla.
	 * @param nombreTabla
	 *            Nombre de la tabla.
	 * @return Mapa de las partidas del registro de la tabla nombreTabla.
	 */
	@Override
	public Map<String, TablaMotorEntrada> obtenerRegistroDatosTabla(String nombreTabla) {
		if (this.ejecutandoBatchAnniadirRegistro){
			FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor(LITERAL_ERR_ESTOY_EN_BATCH_ANNIADIR_REGISTRO));
			return null;
		}
		return this.getPuente().obtenerRegistroDatosTabla(nombreTabla);
	}
	
	/**
	 * Nos devuelve un ArrayList con las partidas del registro actual de la tabla nombreTabla.
	 * @param nombreTabla
	 *            Nombre de la tabla.
	 * @return ArrayList con las partidas del registro activo de la tabla nombreTabla formado por TablaMotorEntrada.
	 */
	@Override
	public List<TablaMotorEntrada> obtenerRegistroDatosTablaArrayList(
			String nombreTabla) {
		if (this.ejecutandoBatchAnniadirRegistro){
			FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor(LITERAL_ERR_ESTOY_EN_BATCH_ANNIADIR_REGISTRO));
			return null;
		}
		// The batch guard is repeated here so the error is shown once and null is returned before
		// the conversion runs.
		return FuncionesUtiles.getFuncionesUtiles()
				.hashMap2ArrayListTablaMotorEntrada(
						this.obtenerRegistroDatosTabla(nombreTabla));
	}
	
	/**
	 * Abre la conexión con el origen de datos.
	 * @return boolean True si se ha abierto la conexión correctamente o false en otro caso.
	 */
	@Override
	public boolean abrirConexionOrigenDatos() {
		return this.getPuente().abrirConexionOrigenDatos();
	}
	
	/**
	 * Establece una conexión al origen de datos con la previa abierta.
	 * @param connection
	 *            Interfaz utilizada para la conexión del origen de datos ya abierta.
	 * @return boolean True si se ha establecido correctamente o false en otro caso.
	 */
	@Override
	public boolean abrirConexionOrigenDatos(Connection connection) {
		return this.getPuente().abrirConexionOrigenDatos(connection);
	}
	
	/**
	 * Cierra la conexión con el origen de datos y destruye el resto de objetos.
	 * @return boolean True si todo fue correcto o false en otro caso.
	 */
	@Override
	public boolean cerrarConexionOrigenDatos() {
		// Closing the connection hands over to the gestor principal's eliminarObjetos(), which
		// removes its objects.
		return this.getGp().eliminarObjetos();
	}
	
	/**
	 * Pone a true la modificación de la partida.
	 * @param nombrePartida
	 *            Partida a la cual cambiar el estado.
	 * @param datoOrigen
	 *            Información relativa al origen de la modificación o null si no hay información.
	 * @return boolean True si el estado ha sido establecido o false en otro caso.
	 */
	@Override
	public boolean partidaModificada(String nombrePartida, Object datoOrigen){
		// A disabled motor reports success without telling the rules processor about the change.
		if (!this.isEnabled()) 
			return true;
		try{
			if (this.ejecutandoBatchAnniadirRegistro){
				FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor(LITERAL_ERR_ESTOY_EN_BATCH_ANNIADIR_REGISTRO));
				return false;
			}
			return this.getMotorReglas().partidaModificada(nombrePartida, datoOrigen);
		}
		catch(Exception e){
			// Exceptions from the rules processor are swallowed here: false is returned and
			// nothing is shown.
			return false;
		}
	}
	
	/**
	 * Ejecuta las reglas de una partida. Esta función permite el disparo manual de las reglas que afectan a una partida.
	 * @param nombrePartida
	 *            El nombre de la partida para ejecutar las reglas.
	 * @return boolean True si todo fue correcto o false en otro caso.
	 */
	@Override
	public boolean ejecutaReglasDePartida(String nombrePartida){
		// As in partidaModificada(), a disabled motor skips rule execution and reports success.
		if (!this.isEnabled()) 
			return true;
		try{
			if (this.ejecutandoBatchAnniadirRegistro){
				FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor(LITERAL_ERR_ESTOY_EN_BATCH_ANNIADIR_REGISTRO));
				return false;
			}
			return this.getMotorReglas().ejecutaReglasDePartida(nombrePartida);
		}
		catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Establece el tipo de restricción que se aplica para la ejecución de las reglas en las comprobaciones y la búsqueda.
	 * @param tipoRn
	 *            Tipo de restricción.
	 */
	@Override
	public void setTipoReglaBusqueda(int tipoRn){
		this.getMotorReglas().setTipoReglaBusqueda(tipoRn);
	}
	
	/**
	 * Obtiene la lista de errores en reglas.
	 * @return La lista de errores en reglas.
	 */
	@Override
	public List<RegError> getListaErroresEnReglas(){
		return this.getMotorReglas().getListaErroresEnReglas();
	}
	
	/**
	 * Obtiene el tipo de restricción.
	 * @return Tipo de restricción.
	 */
	@Override
	public int getTipoReglaBusqueda(){
		return this.getMotorReglas().getTipoReglaBusqueda();
	}
	
	/**
	 * Devuelve el árbol de los datos.
	 * @return NodoArbol El árbol de los datos.
	 */
	@Override
	public NodoArbol getArbolDatos() {
		return this.getPuente().getArbolDatos();
	}
	
	/**
	 * Devuelve el puente a los datos.
	 * @return Object El puente a los datos.
	 */
	@Override
	public Object getPuenteDatos() {
		return this.puenteDatos;
	}
	
	/**
	 * Devuelve el puente a los datos.
	 * @return IPuenteOperacionesConDatos El puente a los datos.
	 */
	@Override
	public IPuenteOperacionesConDatos getPuente() {
		return this.puenteDatos;
	}
	
	/**
	 * Chequea las reglas relativas a una partida y devuelve el resultado de la evaluación por si ha ocasionado algún error.
	 * @param nombrePartida
	 *            Nombre de la partida a chequear.
	 * @return boolean True si no hay error o false en otro caso.
	 */
	@Override
	public boolean chequear(String nombrePartida) {
		return this.chequear(nombrePartida, true);
	}
	
	/**
	 * Chequea las reglas relativas a una partida y devuelve el resultado de la evaluación por si ha ocasionado algún error.
	 * @param nombrePartida
	 *            Nombre de la partida a chequear.
	 * @param normal
	 *            Para obtener las reglas disparadoras y afectadas pero no las del auxiliar.
	 * @return boolean True si no hay error o false en otro caso.
	 */
	@Override
	public boolean chequear(String nombrePartida, boolean normal) {
		if (this.ejecutandoBatchAnniadirRegistro){
			FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor(LITERAL_ERR_ESTOY_EN_BATCH_ANNIADIR_REGISTRO));
			return false;
		}
		return this.getMotorReglas().chequear(nombrePartida, normal);
	}
	
	/**
	 * Nos devuelve la clave del registro activo.
	 * @param nombreTabla
	 *            El nombre de la tabla.
	 * @return long La clave del registro activo.
	 */
	@Override
	public long getPosicion(String nombreTabla) {
		// This returns the same value as obtenerClaveActiva(), so an unknown table also gives 0.
		return this.obtenerClaveActiva(nombreTabla);
	}

	/**
	 * <p><b>Título:</b> getRegistroFicherosAuxiliares</p>
	 * <p><b>Descripción:</b> Obtiene un registro de la tabla de ficheros auxiliares.</p>
	 * @param nombreTabla 	Nombre de la tabla de Ficheros Auxiliares.
	 * @param registro	 	Nombre del registro.
	 * @return El registro obtenido en formato String.
	 */
	@Override
	public String getRegistroFicherosAuxiliares(String nombreTabla, String registro) {
		return this.getPuente().getRegistroFicherosAuxiliares(nombreTabla, registro);
	}
	
	/**
	 * Graba los cambios en la partida nombreTabla.
	 * @param nombreTabla
	 *            El nombre de la partida.
	 * @return boolean True si se ha grabado correctamente o false en otro caso.
	 */
	@Override
	public boolean flush(String nombreTabla) {
		return this.flush(nombreTabla, false);
	}
	
	/**
	 * Grabamos los cambios en la partida.
	 */
	private boolean flush(String nombreTabla, boolean desdeBatchAnniadirRegistro){
		// Only the batch insert path passes true here, letting it flush while the batch flag is
		// raised.
		if (!desdeBatchAnniadirRegistro){
			if (this.ejecutandoBatchAnniadirRegistro){
				FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor(LITERAL_ERR_ESTOY_EN_BATCH_ANNIADIR_REGISTRO));
				return false;
			}
		}
		
		return this.getPuente().flush(nombreTabla);
	}
		
	/**
	 * Commit permanentemente todas las tablas.
	 * @return boolean True si se ha ejecutado o false en otro caso.
	 */
	@Override
	public boolean commitDataBase() {
		if (this.ejecutandoBatchAnniadirRegistro){
			FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor(LITERAL_ERR_ESTOY_EN_BATCH_ANNIADIR_REGISTRO));
			return false;
		}
		// With no open transaction, the method returns false without showing an error.
		if (this.getPuente().inTrans()) {
			return this.getPuente().commitTrans();
		} else
			return false;
	}

	/**
	 * Realiza el roll back permanente de todas las tablas.
	 * @return boolean True si se ha ejecutado o false en otro caso.
	 */
	@Override
	public boolean rollbackDataBase() {
		if (this.ejecutandoBatchAnniadirRegistro){
			FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor(LITERAL_ERR_ESTOY_EN_BATCH_ANNIADIR_REGISTRO));
			return false;
		}
		// With no open transaction, the method returns false without showing an error, as in
		// commitDataBase().
		if (this.getPuente().inTrans()) {
			return this.getPuente().rollBack();
		} else {
			return false;
		}
	}
	
	/**
	 * Devuelve el tipo de una partida.
	 * @param nombrePartida
	 *            El nombre de la partida.
	 * @return El tipo de dato de la partida.
	 */
	@Override
	public String obtenerTipoPartida(String nombrePartida) {
		// An unknown partida gives null instead of a type.
		RegEntrada entrada = ((IGestorConfiguracion) this.getGp()
				.getClass("ClaseGestorConfiguracion"))
				.getEntrada(nombrePartida);
		if (entrada != null)
			return entrada.getTipoDato();
		else
			return null;
	}
	
	/**
	 * Devuelve la clave inicial (clave activa) de la sección o registro.
	 * @param nombreTabla
	 *            Nombre de la tabla.
	 * @return long La clave si todo ha ido bien o 0 en otro caso.
	 */
	@Override
	public long obtenerClaveActiva(String nombreTabla) {
		long clave = 0L;
		try {
			// Obtenemos el nodo de la tabla en el árbol del motor
			TablaMotor nodoTabla = this.getPuente().obtenerNodoTabla(nombreTabla);
			// The exception is caught just below. An unknown table therefore returns the initial
			// value 0, with no message.
			if (nodoTabla == null) {
				throw new ExceptionMotor(
						"obtenerClaveActiva. No existe ninguna tabla con nombre"
								+ nombreTabla);
				}
			clave = nodoTabla.getClaveActiva();
			return clave;
		} catch (Exception ex) {
			return clave;
		}
	}
	
	/**
	 * Devuelve la clave final de la sección o registro.
	 * @param nombreTabla
	 *            Nombre de la sección o registro.
	 * @return long La clave si todo ha ido bien o 0 en otro caso.
	 */
	@Override
	public long obtenerClaveSuperior(String nombreTabla) {
		long clave = 0L;
		try {
			/*
			* Obtenemos el nodo de la tabla en el árbol del motor
			*/
			TablaMotor nodoTabla = this.getPuente().obtenerNodoTabla(nombreTabla);
			if (nodoTabla == null) {
				throw new ExceptionMotor(
						"obtenerClaveSuperior. No existe ninguna tabla con nombre"
								+ nombreTabla);
				}
			clave = nodoTabla.getClaveSuperior();
			return clave;
		} catch (Exception ex) {
			return clave;
		}
	}
	
	/**
	 * Devuelve la clave única de la tabla.
	 * @param nombreTabla
	 *            Nombre de la sección o registro.
	 * @return long La clave única.
	 */
	@Override
	public long obtenerIdUnicoTabla(String nombreTabla) {
		return this.getPuente().obtenerIdUnicoTabla(nombreTabla);
	}
		
	/**
	 * Establece el discriminante.
	 * @param discriminante
	 *            Nombre del discriminante.
	 */
	@Override
	public void setDiscriminante(String discriminante) {
		this.getMotorReglas().setDiscriminante(discriminante);
	}
	
	/**
	 * Recupera el nombre del discriminante establecido previamente.
	 * @return El nombre del discriminante previamente establecido.
	 */
	@Override
	public String getDiscriminante() {
		return this.getMotorReglas().getDiscriminante();
	}

	/**
	 * Establece el classLoader que utilizará el motor para generar las clases.
	 * @param classLoader
	 * @return True si se ha podido establecer el classLoader o false en otro caso.
	 */
	@Override
	public boolean setClassLoader(ClassLoader classLoader) {
		// This is a static call, so the class loader is not held by this Motor instance.
		return GeneradorDinamicoClases.setClassLoader(classLoader);
	}
	
	
	/**
	 * Obtiene la lista de tipos de reglas que se aplican en la búsqueda.
	 * @return La lista de tipos de reglas de búsqueda.
	 */
	@Override
	public List<Integer> getListaTipoReglasBusqueda(){
		return this.getMotorReglas().getListaTipoReglasBusqueda();
	}
	
	/**
	 * Establece lo definido en getListaTipoReglasBusqueda.
	 * @param il
	 *            La lista.
	 */
	@Override
	public void setListaTipoReglasBusqueda(List<Integer> il){
		this.getMotorReglas().setListaTipoReglasBusqueda(il);
	}

	/**
	 * Obtiene el nodo principal.
	 * @return El nodo principal.
	 */
	@Override
	public TablaMotor getNodoPrincipal() {
		return this.getPuente().getNodoPrincipal();
	}

	/**
	 * Establecemos un nuevo nodo principal.
	 * @param nodoPrincipal
	 *            El nuevo nodo principal.
	 */
	@Override
	public void setNodoPrincipal(TablaMotor nodoPrincipal) {
		this.getPuente().setNodoPrincipal(nodoPrincipal);
	}

	/**
	 * Preparamos la exportación de una partida.
	 * @param nombrePartida
	 *            Nombre de la partida a exportar.
	 * @param exportar
	 *            Exporta o no
	 * @param valorDefecto
	 *            Valor a escribir en el campo del origen de datos
	 * @return boolean True si se ha preparado la exportación o false en otro caso.
	 */
	@Override
	public boolean establecerDatosExportacionPartida(String nombrePartida,  Object valorDefecto, boolean exportar){
		return this.getMotorReglas().establecerDatosExportacionPartida(nombrePartida, valorDefecto, exportar);
	}

	/**
	 * Comprueba que existe el nodo de la tabla indicada.
	 * @param nombreTabla
	 *            El nombre de la tabla.
	 * @return boolean True si existe el nodo de la tabla o false en otro caso.
	 */
	@Override
	public boolean forzarEscrituraRsDatosRsEstadosalOD(String nombreTabla){
		// Only the table node is looked up; nothing is written. The result is true when the node
		// exists and false when it is absent or the lookup fails.
		try{
			TablaMotor tablaMotor = this.getPuente().obtenerNodoTabla(nombreTabla);
			if (tablaMotor != null) {
				return true;
			}
			return false; 
		}
		catch(Exception e){
			return false;
		}
	}

	/**
	 * Devuelve el valor de la opción situada en la ruta solicitada.
	 * @param rutaOpcion
	 *            Ruta.
	 * @return List<String> El valor de la opción.
	 */
	@Override
	public List<?> obtenerOpcion(String rutaOpcion) {
		return ((GestorDatosXmldeOpciones) this.getGp().getClass("ClaseGestorOpciones"))
				.getOpcion(rutaOpcion);
	}
	
	/**
	 * Nos indica si todos los valores del registro están vacíos, es decir, si coinciden con su valor inicial.
	 * Los valores numéricos se consideran no vacíos si son distintos de su valor inicial.
	 * @param nombreTabla
	 *            Nombre de la tabla.
	 * @return boolean True si está vacío el registro o false en otro caso.
	 */
	@Override
	public boolean estaVacioRegistroDatosTabla(String nombreTabla) {
		try
		{
			boolean vacio = true;
			Map<String, TablaMotorEntrada> mh = this.obtenerRegistroDatosTabla(nombreTabla);
			// A null map counts as an empty record. This includes the case where
			// obtenerRegistroDatosTabla() refused because of a pending batch insert.
			if (mh == null) {			//si no tenemos tabla ni datos se supone que está vacía
				return true;
			}
			List<String> campos = ((IGestorConfiguracion) this.getGp().getClass("ClaseGestorConfiguracion")).getCamposDeTabla(nombreTabla);
			Iterator<String> it = mh.keySet().iterator();
			String nombreEntrada = "";
			String Valor = "";
			String ValorIni = "";
			Object res = null;
	
			while(it.hasNext()){
				nombreEntrada = it.next().toString();
				// ID and IDINF are record keys, not data fields. They never make a record
				// non-empty.
				if (nombreEntrada.equalsIgnoreCase("ID") ||
					nombreEntrada.equalsIgnoreCase("IDINF") ){
					continue;
				}
				if (campos.indexOf(nombreEntrada) <= -1) { //solo consideramos las partidas definidas en la Tabla.
					continue;
				}
				RegEntrada re = ((IGestorConfiguracion) this.getGp().getClass("ClaseGestorConfiguracion")).getEntrada(nombreEntrada);
				Valor = FuncionesUtiles.getFuncionesUtiles().object2String(mh.get(nombreEntrada).getValor());
				ValorIni = FuncionesUtiles.getFuncionesUtiles().object2String(re.getValorInicial());
	
				if (re.getTipoDato().equalsIgnoreCase("DOBLE") || re.getTipoDato().equalsIgnoreCase("BIGDECIMAL")) {	//si es numérico
					// A numeric field with no configured initial value is compared against "0". A
					// numeric field whose own value is empty is treated as empty.
					if (ValorIni.length() == 0) {
						ValorIni = "0";
						}
					//se compara con Operaciones porque si el valor por defecto es 0.0 y el valor 0.00, una comparación
					//de cadenas daría el registro como no vacío.
					if (Valor.length() > 0 ){
						// A true result means the value differs from its initial value
						// numerically, so the record is not empty. With this comparison, "0.00"
						// against "0.0" still counts as empty.
						res = Operaciones.evaluarOperacion(new java.math.BigDecimal(Valor), new java.math.BigDecimal(ValorIni), "!");
						if (((Boolean)res).booleanValue() == true) {
							return false;
						}
					}
						
				}
				else{
					if (re.getTipoDato().equalsIgnoreCase("LOGICO")) {
						// A logical field with no initial value defaults to "false".
						// Boolean.valueOf() treats any text other than "true" (ignoring case) as
						// false, so only a real true/false mismatch counts.
						if (ValorIni.length() == 0) {
							ValorIni = "false";
							}
						// An empty logical value counts as empty whatever its initial value.
						if (Valor.length() > 0 && (Boolean.valueOf(Valor).toString().equalsIgnoreCase(Boolean.valueOf(ValorIni).toString()) == false)) {
							return false;	//no está vacío porque tiene en la partida un valor diferente al valor inicial.
						}
						}
					else if (Valor.trim().equalsIgnoreCase(re.getValorInicial().trim()) == false) {
						// Other types are compared as trimmed text, ignoring case, against the
						// configured initial value.
						return false;
					}
				}
		}
			// vacio is never changed. Reaching this line means every considered field matched its
			// initial value.
			return vacio;
		}
		catch (Exception e)
		{
			// Any exception makes the record count as not empty, and no error is shown.
			return false;
		}
	}

	/**
	 * Establece el modo de ignorar registros de estados o no ignorarlos.
	 * @param ignorarRegistrosDeEstados
	 *            Determina si se ignoran los estados.
	 */
	@Override
	public void setIgnorarRegistrosDeEstados(boolean ignorarRegistrosDeEstados) {
		this.getPuente().setIgnorarRegistrosDeEstados(ignorarRegistrosDeEstados);
	}

	/**
	 * Devuelve si el motor ignora los registros de estados. 
	 * @return boolean True si se ignoran los estados o false en otro caso. 
	 */
	@Override
	public boolean getIgnorarRegistrosDeEstados() {
		return this.getPuente().getIgnorarRegistrosDeEstados();
	}

	/**
	 * Devuelve el valor por defecto de la partida.
	 * @param nombrePartida
	 *            El nombre de la partida.
	 * @return Object El valor por defecto.
	 */
	@Override
	public Object obtenerValorPorDefectoPartida(String nombrePartida) {
		RegEntrada entrada = ((IGestorConfiguracion) this.getGp().getClass("ClaseGestorConfiguracion")).getEntrada(nombrePartida);
		if ( entrada != null ) {
			return entrada.getValorInicial();	
		}
		else {
			return null;
		}
	}

	/**
	 * Obtiene el gestor de configuración.
	 * @return El gestor de configuración.
	 */
	@Override
	public IGestorConfiguracion getGestorConfiguracion() {
		return (IGestorConfiguracion) this.getGp().getClass("ClaseGestorConfiguracion");
	}

	/**
	 *  Obtiene el gestor de previous de BBDD
	 *  Si no existe devuelve null
	 */
	@Override
	public IPreviousBBDDManager getGestorBBDDAnioAnterior() {
		// This manager is optional. null means the gestor principal did not register it.
		if (this.getGp().existsClass("ClaseGestorAnnioAnterior")) {
			return (IPreviousBBDDManager) this.getGp().getClass("ClaseGestorAnnioAnterior");
		}
		else {
			return null;
		}
	}

	/**
	 * Obtiene el gestor principal.
	 * @return El gestor principal.
	 */
	@Override
	public GestorPrincipal getGestorPrincipal() {
		return this.getGp();
	}

	/**
	 * Obtenemos el interfaz para ejecutar funciones permitidas desde el motor de reglas.
	 * @return IValidador El interfaz para ejecutar las funciones permitidas o null si no existe el objeto.
	 */
	@Override
	public IValidador getInterfazParaEjecutarFunciones() {
		try {
			// The rules processor is cast to IValidador. If it does not implement it, a warning
			// (not an error) is shown and null is returned.
			return (IValidador) this.getGp().getClass("ClaseProcesadorReglas");
		} catch (Exception t) {
			// Only a warning is shown here, so callers must handle the null return.
			FuncionesUtiles.getFuncionesUtiles().muestraAviso(new ExceptionMotor("Imposible hacer cast a IValidador, o no existe la clase"));
		}
		return null;
	}
	
	/**
	 * Añade un registro a la tabla nombreTabla con clave asignada automáticamente.
	 * @param nombreTabla
	 *            El nombre de la tabla.
	 * @return long La clave del registro añadido o -1 si no se ha podido añadir el registro.
	 */
	@Override
	public long anniadirRegistro(String nombreTabla) {
		// -1 asks the bridge to assign the key automatically.
		return this.anniadirRegistro(nombreTabla, -1L);
	}
	
	/**
	 * Añade un registro a la tabla nombreTabla con una clave determinada.
	 * @param nombreTabla
	 *            El nombre de la tabla.
	 * @param clave
	 *            La clave del registro a añadir. Si el valor es menor a 0, el valor es asignado automáticamente.
	 * @return La clave del registro añadido o -1 si no se ha podido añadir el registro.
	 */
	@Override
	public long anniadirRegistro(String nombreTabla, long clave) {
		return this.anniadirRegistro(nombreTabla, clave, false);
	}
	
	/**
	 * <p><b>Título:</b> anniadirRegistro</p>
	 * <p><b>Descripción:</b> Añade un registro a la tabla nombreTabla con una clave determinada.</p>  
	 * @param nombreTabla
	 *            El nombre de la tabla.
	 * @param clave
	 *            La clave del registro a añadir. Si el valor es menor a 0, el valor es asignado automáticamente.
	 * @return La clave del registro añadido o -1 si no se ha podido añadir el registro.
	 */
	private long anniadirRegistro(String nombreTabla, long clave, boolean desdeBatchAnniadirRegistro) {
		if (!desdeBatchAnniadirRegistro){
			if (this.ejecutandoBatchAnniadirRegistro){
				FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor(LITERAL_ERR_ESTOY_EN_BATCH_ANNIADIR_REGISTRO));
				return -1;
			}
		}
		// The batch guard runs first, then the sort-criterion check, and only then does the bridge
		// insert.
		if (getGp().isOrigenDeDatosOrdenadoPorCriterio()) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor("Imposible realizar esta operaci\u00f3n mientras este ordenado el origen de datos por un criterio"));
			return -1;
		}

		return this.getPuente().anniadirRegistro(nombreTabla, clave);
	}

	/**
	 * Comprueba el criterio de ordenación.
	 * @param orderingRegistros
	 *            Criterio de ordenación.
	 * @return Siempre false.
	 */
	@Override
	public boolean establecerCriterioOrdenacion(List<TipoDatosCriteriosOrdenacion> orderingRegistros) {
		// The method always returns false, including when every table and field is valid. Any
		// invalid table or field clears the data source's sorted-by-criterion flag in the gestor
		// principal.
		if (orderingRegistros != null && orderingRegistros.size() > 0) {
			// comprobamos que todos los datos sean correctos
			String[] campos = null;
			for (int i = 0; i < orderingRegistros.size(); i++) {
				// Primero comprobamos que la tabla exista
				if (((IGestorConfiguracion) this.getGp().getClass("ClaseGestorConfiguracion")).getTabla(orderingRegistros.get(i).getTabla()) == null) {
					FuncionesUtiles.getFuncionesUtiles()
							.muestraError(
									new ExceptionMotor("La tabla "
											+ orderingRegistros.get(i).getTabla()
											+ " no se encuentra en el gestor de configuraci\u00f3n"));
					
					/*
					 * Un error aqu&iacute; es s&iacute;ntoma de record ordering
					 * mal establecido, suponemos que ya no es tal.
					 */
					this.getGp().setOrigenDeDatosOrdenadoPorCriterio(false);
					return false;
				}				
				// Comprobamos si los datos son correctos
				campos = orderingRegistros.get(i).getCampos().split(",");
				// Fields come from splitting on commas without trimming. Each piece is upper-cased
				// and looked up as written, so "a,b" checks "A" and then "B".
				for (int j = 0; j < campos.length; j++) {
					if (((IGestorConfiguracion) this.getGp().getClass("ClaseGestorConfiguracion")).getEntrada(campos[j].toUpperCase()) == null) {
						FuncionesUtiles.getFuncionesUtiles()
								.muestraError(
										new ExceptionMotor("La entrada "
												+ campos[j]
												+ " no se encuentra en el gestor de configuraci\u00f3n"));
						
						/*
						 * Un error aqu&iacute; es s&iacute;ntoma de record ordering
						 * mal establecido, suponemos que ya no es tal.
						 */
						this.getGp().setOrigenDeDatosOrdenadoPorCriterio(false);
						return false;
					}
				}
			}
		}
		return false;
	}
	
//	******************************************************************************************************
//	******************************************** METODOS NUEVOS ******************************************
//	******************************************************************************************************	
	
	/**
	 * Obtiene el procesador de reglas.
	 * @return IProcesadorReglas El procesador de reglas.
	 */
	@Override
	public IProcesadorReglas getMotorReglas() {
		return this.motorReglas;
	}
	
	/**
	 * Obtiene el procesador de reglas.
	 * @return IProcesadorReglas El procesador de reglas.
	 */
	@Override
	public IProcesadorReglas getProcesadorReglas() {
		return this.getMotorReglas();
	}
	
	//	******************************************************************************************************
	//	************************************* METODOS NUEVOS DE FICHEROS AUXILIARES **************************
	//	******************************************************************************************************

	/**
	 * Los registros de un fichero auxiliar son introducidos en el gestor de datos auxiliares. Se llamará a este método por cada
	 * uno de los ficheros auxiliares que el motor utilice.
	 * <B>NOTA:</B> Si el tipo del objeto que se recibe es un InputStream, no se debe
	 * olvidar cerrar dicho stream fuera del motor.
	 * @param nombreFichero
	 *            El nombre del fichero.
	 * @param individual
	 *            Tipo de acceso.
    * @return boolean True si se ha grabado correctamente o false en otro caso.
	 */
	protected boolean comunSetFicherosAuxiliares(String nombreFichero, boolean individual) {
		try {
			String nombreClase = "ClaseGestorDatosAuxiliares";

			// The auxiliary data manager must already be registered in the gestor principal.
			// Otherwise nothing is loaded and the method returns false after showing the error.
			if (!this.getGp().existsClass(nombreClase)) {
				throw new ExceptionMotor("Clase gestor Datos Auxiliares no ha sido creada");
			}
			// The stream comes from the gestor principal's resources. As the method doc says, the
			// caller closes it. A null stream is reported as an unopenable file and the method
			// returns false.
			InputStream obj = this.getGp().getRecurso(nombreFichero);
			if (obj == null) {
				throw new ExceptionMotor("Imposible abrir fichero " + nombreFichero);
			}else if (obj instanceof InputStream)
			{
				// The gestor's second argument is the inverse of individual.
				// setFicherosAuxiliares() ends up passing true and
				// setFicherosAuxiliaresEspecifico() passes false.
				if (!((GestorDatosBase) this.getGp().getClass(nombreClase)).setInputStream(obj, individual ? false : true)) {
					throw new ExceptionMotor("Imposible abrir fichero " + nombreFichero);
				}
			} else if (obj.getClass().equals(String.class)) {
				if (!((GestorDatosBase) this.getGp().getClass(nombreClase)).setFichero(obj.toString(), individual ? false : true)) {
					throw new ExceptionMotor("Imposible abrir fichero " + nombreFichero);
				}
			}
			// Reaching this point means no check failed. Failures surface only as exceptions
			// caught below.
			return true;
		} catch (Exception ex) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
			return false;
		}
	}
	
	/**
	 * Los registros de un fichero auxiliar son introducidos en el gestor de datos auxiliares. Se llamará a este método por cada
	 * uno de los ficheros auxiliares que el motor utilice.
	 * <B>NOTA:</B> Si el tipo del objeto que se recibe es un InputStream, no se debe
	 * olvidar cerrar dicho stream fuera del motor.
	 * @param nombreFichero
	 *            El nombre del fichero.
    * @return boolean True si se ha grabado correctamente o false en otro caso.
	 */
	@Override
	public boolean setFicherosAuxiliares(String nombreFichero) {
		return this.comunSetFicherosAuxiliares(nombreFichero, false);
	}
	
	/**
	 * Los registros de un fichero auxiliar son introducidos en el gestor de datos auxiliares. Se llamará a este método por cada
	 * uno de los ficheros auxiliares que el motor utilice.
	 * Cada fichero se almacena en una base de datos separada.
	 * <B>NOTA:</B> Si el tipo del objeto que se recibe es un InputStream, no se debe
	 * olvidar cerrar dicho stream fuera del motor.
	 * @param nombreFichero
	 *            El nombre del fichero.
    * @return boolean True si se ha grabado correctamente o false en otro caso.
	 */
	@Override
	public boolean setFicherosAuxiliaresEspecifico(String nombreFichero) {
		return this.comunSetFicherosAuxiliares(nombreFichero, true);
	}

	/**
	 * Hace transparente al programador la obtención del Motor.
	 * @return El motor.
	 */
	public Motor getMySelf() {
		return this;
	}
	
	/**
	 * Realiza la inserción de un registro en una tabla y establece los valores de sus partidas.
	 * Se puede invocar dicho método para realizar inserciones
	 * en lote. El commit no se realiza en la base
	 * de datos hasta el momento de llamar a batchCommit().
	 * @param nombreTabla Nombre de la tabla en la que se realiza la inserción.
	 * @param campos Vector de campos-valor con los que se realiza la inserción.
	 * @return boolean True si todo ha sido correcto o false en otro caso.
	 */
	@Override
	public boolean batchAnniadirRegistro(String nombreTabla, List<TipoDatosCampoValor> campos){
		// Raising this flag makes every guarded method refuse with
		// LITERAL_ERR_ESTOY_EN_BATCH_ANNIADIR_REGISTRO. That covers navigation, reads, deletes,
		// checks, flush and commit. It stays in force until batchCommit() is called.
		if (!this.ejecutandoBatchAnniadirRegistro) {
			this.ejecutandoBatchAnniadirRegistro = true;
			// La transacción del puente queda abierta hasta batchCommit()
			this.getPuente().beginTrans();
		}
		// The batch flag is already raised when this insert runs. It passes true so the insert
		// skips the guard that every other public method applies. If the insert fails, the flag
		// stays raised, and only batchCommit() lowers it again.
		if (this.anniadirRegistro(nombreTabla, -1L, true) == -1L) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor("Error al insertar registro..."));
			return false;
		}
		
		// Insert failures have already returned; from here on, only field writes and the flush
		// affect the result.
		boolean res = true;
		Object o = null;														//almacena el valor que se insertará en la partida
		
		for (int i = 0;i < campos.size(); i++) {
			o = campos.get(i).getValor();
			// A null value is stored as an empty string, so toString() below never sees null.
			if (o == null) {
				o = "";
			}
			// The compound &= does not short-circuit, so every field is written even after one
			// fails. The result is false if any single write failed.
			res &= this.getPuente().establecerPartida(campos.get(i).getNombreCampo(), o.toString());
		}
		
		// The flush passes true so it skips the batch guard. The data is not committed here; the
		// commit waits for batchCommit().
		res &= this.flush(nombreTabla, true);
		
		return res;
	}
	
	/**
	 * Almacena en el Origen de Datos los cambios realizados por
	 * llamadas a batchAnniadirRegistro(...).
	 * @return boolean True si había trabajos pendientes y se han procesado correctamente o false en otro caso.
	 */
	@Override
	public boolean batchCommit() {
		// Calling this with no pending batch inserts shows an error and returns false. Nothing is
		// committed.
		if (!this.ejecutandoBatchAnniadirRegistro) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor("Se llamo a batch_Commit y no hay trabajos pendientes"));
			return false;
		}
		// The flag is cleared before committing, so the batch ends even if commitTrans() fails.
		// Unlike commitDataBase(), there is no inTrans() check here.
		this.ejecutandoBatchAnniadirRegistro = false;
		// The result of commitTrans() is returned as-is. There is no retry, and the batch state is
		// not restored on failure.
		return this.getPuente().commitTrans();
	}

	/**
	 * Establece el valor de una partida
	 * @param nombrePartida
	 *            Nombre de la Partida
	 * @param valorPartida
	 *            Valor nuevo para la partida
	 * @return true si la partida se ha podido establecer o false en otro caso.
	*/
	@Override
	public boolean establecerPartida(String nombrePartida, Object valorPartida) {
		//Como no nos pasan el valor actual de la partida lo tenemos que recuperar de la
		//base de datos (o del origen de datos si estamos dentro de la ejecución del chequear).
		String valorActual = this.obtenerPartidaString(nombrePartida);
		
		// The current value is read through obtenerPartidaString(). An empty CADNUM partida
		// therefore compares as "0" against the new value.
		return establecerPartida(nombrePartida,valorPartida,valorActual);
	}
	
	/**
	 * Establece el valor de una partida
	 * @param nombrePartida
	 *            Nombre de la Partida
	 * @param valorPartida
	 *            Valor nuevo para la partida
	 * @param valorActual
	 *            Valor actual de la partida
	 * @return true si la partida se ha podido establecer o false en otro caso.
	*/
	@Override
	public boolean establecerPartida(String nombrePartida, Object valorPartida, Object valorActual) {
		RegEntrada re = this.getGestorConfiguracion().getEntrada(nombrePartida);
		
		/* Si el valor de la partida va a ser el mismo, salimos de este método.
		 * Por un lado, para evitar llamar a la capa de acceso a datos, y por
		 * otro, para evitar problemas con las listas de partidas modificadas.
		 */
		boolean sonIguales = re != null && FuncionesUtiles.getFuncionesUtiles().sonIguales(re.esTipoNumerico(),valorActual,valorPartida);
		// The unchanged-value check runs before the enabled check. An unchanged value returns true
		// even when the motor is enabled, and the bridge is never called. This also keeps the
		// modified-partida lists free of entries that did not really change.
		if (sonIguales) {
			return true;
		}
		
		// A disabled motor reports success without writing the value.
		if (!this.isEnabled()) 
			return true;
		
		return this.getPuente().establecerPartida(nombrePartida, valorPartida, valorActual);
		
	}

	/**
	 * Establecemos el estado a una partida.
	 * @param nombrePartida
	 *            Partida a la cual cambiar el estado.
	 * @param estado
	 *            Nuevo estado.
	 * @return boolean True si el estado ha sido establecido o false en otro caso.
	 */
	@Override
	public boolean establecerEstado(String nombrePartida, int estado){
		if (!this.isEnabled()) 
			return true;
		
		//Si el estado va a ser el mismo no hacemos nada
		//Recuperamos el estado actual de la partida de la base de datos (o del
		//origen de datos si estamos dentro de una ejecución de reglas...)
		RegEntrada re = this.getGestorConfiguracion().getEntrada(nombrePartida);
		// The current state is read from the bridge and compared with sonIguales() using the
		// partida's numeric flag. An unchanged state skips the bridge write.
		boolean sonIguales = re != null && FuncionesUtiles.getFuncionesUtiles().sonIguales(re.esTipoNumerico(),
																				this.obtenerEstadoPartida(nombrePartida),
																				estado);
		if (sonIguales) {
			return true;
		}
		
		// Reached only when the motor is enabled and the state really changes.
		return this.getPuente().establecerEstado(nombrePartida, estado);
		
	}

	/**
	 * Establecemos el estado a una partida.
	 * @param nombrePartida
	 *            Partida a la cual cambiar el estado.
	 * @param activo
	 *            Para saber si la partida va a estar activa o no.
	 * @return boolean True si el estado ha sido establecido o false en otro caso.
	 */
	@Override
	public boolean establecerEstado(String nombrePartida, boolean activo){
		if (!this.isEnabled()) 
			return true;
		
		if (activo){
			// true maps to state 255 and false to 254. Both go through the int overload, so the
			// same unchanged-state and enabled checks apply.
			return this.establecerEstado(nombrePartida, HABILITADO);
		}
		else {
			return this.establecerEstado(nombrePartida, DESHABILITADO);
		}
	}
	
	/**
	 * Fuerza al motor a recargar los datos reflejados en el Origen de Datos. Esta funcionalidad deja al motor en la posición principal, es decir
	 * la posición en la que se encontraba antes de la llamada.
	 * @param nombreTabla
	 *            Nombre de la tabla a refrescar.
	 * @return boolean True si todo fue correcto o false en otro caso.
	 */
	@Override
	public boolean recargaDatosdelOrigendeDatos(String nombreTabla) {
		// salvado tracks whether the freeze succeeded, so unfreeze is never called without one.
		boolean salvado = false;
		try {
			// The freeze comes first, and salvado records that it succeeded. This way the catch
			// only unfreezes a state that was actually saved.
			getFreezer().freeze();				//Salvamos el estado del motor 
			salvado = true;
			
			// An unknown table gives a null node. The resulting exception is caught below, which
			// unfreezes and returns false without showing an error.
			TablaMotor tm = this.getPuente().obtenerNodoTabla(nombreTabla);

			// Movemos a la primera posición
			tm.setClaveActiva(0L);
			tm.setClaveSuperior(0L);

			// The active and superior keys are set to 0 while frozen. unfreeze() then brings back
			// the saved motor state.
			getFreezer().unfreeze();			//Restauramos el estado del motor 
			salvado = false;
			return true;
		} catch (Exception t) {
			if (salvado){
				getFreezer().unfreeze();
			}
			return false;
		}
	}

	/**
	 * Fuerza al motor a recargar los datos reflejados en el Origen de Datos. Esta funcionalidad deja al motor en la posición principal, es decir
	 * la posición en la que se encontraba antes de la llamada.
	 * @return boolean True si todo fue correcto o false en otro caso.
	 */
	@Override
	public boolean recargaDatosdelOrigendeDatos(){
		boolean salvado = false;
		try {
			getFreezer().freeze();//Salvamos el estado del motor
			salvado = true;

			// The same reset is applied to the main node instead of a single table, under the same
			// freeze/unfreeze pairing.
			this.getPuente().getNodoPrincipal().setClaveActiva(0L);
			this.getPuente().getNodoPrincipal().setClaveSuperior(0L);

			getFreezer().unfreeze();
			salvado = false;
			return true;
		} catch (Exception t) {
			if (salvado){
				getFreezer().unfreeze();
			}
			return false;
		}
	}

	/**
	 * Graba los cambios del registro actual de la tabla.
	 * @param nombreTabla Nombre de la tabla.
	 * @return True si se ha grabado correctamente o false en otro caso.
	*/	
	@Override
	public boolean flushActualizarRegistro(String nombreTabla) {
		// This calls the bridge's flush directly, so unlike flush(String) it is not blocked by
		// pending batch inserts.
		return this.getPuente().flush(nombreTabla);
	}

	/**
	 *  El método devuelve la configuracion de una partida
	 */
	@Override
	public RegEntrada obtenerCaracteristicasPartida(String nombrePartida) {
		return this.getGestorConfiguracion().getEntrada(nombrePartida);
	}

	/**
	 * Este método limpia la informacion del registro actual de una tabla
	 */	
	@Override
	public boolean limpiarRegistro(String nombreTabla) {
		return this.getPuente().limpiarRegistro(nombreTabla);
	}
	
	/**
	 *  Elimina de la tabla todos los registros existentes
	 */	
	@Override
	public boolean borrarTodosLosRegistrosDeTabla(String nombreTabla) {
		return this.getPuente().borrarTodosLosRegistrosDeTabla(nombreTabla);
	}

	/**
	 *  El metodo devuelve todos los datos de un registro de una determinada tabla en forma de ArrayList de Objetos
	 *  TipoDatosRegistro
	 */
	@Override
	public List<TipoDatosRegistro> obtenerRegistroTabla(String nombreTabla) {
		try {
			List<TablaMotorEntrada> v = this.obtenerRegistroDatosTablaArrayList(nombreTabla);
			if (v == null) {
				// A null record, for example during a pending batch insert, gives an empty list
				// rather than null.
				return new ArrayList<TipoDatosRegistro>();
			}
			List<TipoDatosRegistro> registro = new ArrayList<TipoDatosRegistro>();
			TipoDatosRegistro aux = null;
			for (int i = 0 ; i<v.size() ; i++){
				aux = new TipoDatosRegistro(v.get(i).getNombreEntrada(),v.get(i).getValor(),v.get(i).getEstado());
				// ID and IDINF are not configured entries, so they get the fixed type ENTERO.
				// Every other field takes its type from the configuration.
				if (v.get(i).toString().equalsIgnoreCase("ID") ||
					v.get(i).toString().equalsIgnoreCase("IDINF") ){
					aux.setTipoDato("ENTERO");
				}
				else{
					aux.setTipoDato(this.getGestorConfiguracion().getEntrada(v.get(i).toString()).getTipoDato());
				}
				registro.add(aux);
				aux = null;
			}
			return registro;
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			return new ArrayList<TipoDatosRegistro>();
		}
	}
	
	/**
	 *  El metodo devuelve todos los datos de un registro de una determinada tabla en forma
	 *  de ArrayList de Objetos TipoDatosRegistro Basado en el metodo anterior.
	 */
	@Override
	public List<TipoDatosRegistro> obtenerRegistroTabla(String nombreTabla,
			long id) {
		boolean salvado = false;
		try {
			// The motor is frozen only when a move is needed. Reading the already active record
			// leaves the state untouched.
			if (id != this.obtenerClaveActiva(nombreTabla)) {
				// Salvamos el estado del motor por si se ha modificado utilizando
				// este método
				getFreezer().freeze();
				salvado = true;
				// move() takes the record's position and returns the previous key when there is
				// none. Anything other than id means the record is missing, and the method returns null.
				if (this.move(nombreTabla, this.getPuente().getOrigenDatos().listaIdsTabla(this.getPuente().obtenerNodoTabla(nombreTabla)).indexOf(id) + 1) != id) {
					// Returning null here still runs the finally block, which unfreezes the motor.
					return null;
				}
			}
			return this.obtenerRegistroTabla(nombreTabla);
		} catch (Exception t) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(t);
			return null;
		} finally {
			// The finally block unfreezes on every exit, including the early null return and
			// exceptions. This puts the motor back on its earlier record.
			if (salvado) {
				// Nos movemos de nuevo donde estabamos
				getFreezer().unfreeze();
			}
		}
	}	

	/**
	 * Método getter.
	 * @return El freezer.
	 */
	@Override
	public FreezerMotor getFreezer() {
		// The freezer is created lazily and bound to this Motor. liberaMemoria() sets it to null,
		// so a later call creates a new one.
		if (this.freezer == null)
			this.freezer = new FreezerMotor(this);
		return this.freezer;
	}

	/**
	 *  Realiza la operacion freeze del motor
	 *  @return True si la operacion ha sido correcta o false en otro caso.
	 */
	@Override
	public boolean saveMotorStatus() {
		try {
			return getFreezer().freeze();
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			return false;
		}
	}

	/**
	 *  Realiza la operacion unfreeze del motor
	 *  @return True si la operacion ha sido correcta o false en otro caso.
	 */
	@Override
	public boolean loadMotorStatus() {
		try {
			return getFreezer().unfreeze();
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			return false;
		}
	}

	/**
	 * Accedemos de forma directa al origen de datos para que nos devuelva el contenido de una tabla en una lista de registros.
	 * La clave del registro activo se mantiene igual que la inicial.
	 * @param nombreTabla
	 *            Nombre que apunta a la tabla que se requiere devolver.
	 * @return List<List<TipoDatosRegistro>> Lista de registros que contiene la tabla de entrada que solicitamos.
	 */
	@Override
	public List<List<TipoDatosRegistro>> obtenerTabla(String nombreTabla){
		return this.getPuente().obtenerTabla(nombreTabla);
	}
	
	/**
	 * Accedemos de forma directa al origen de datos para que nos devuelva el contenido de una tabla en una lista de mapas 
	 * del tipo: (nombre partida, TablaMotorEntrada). La clave del registro activo se mantiene igual que la inicial.
	 * @param nombreTabla
	 *            Nombre que apunta a la tabla que se requiere devolver.
	 * @return List<Map<String, TablaMotorEntrada>> Lista de registros que contiene la tabla de entrada que solicitamos.
	 */
	@Override
	public List<Map<String, TablaMotorEntrada>> obtenerTablaEx(String nombreTabla){
		return this.getPuente().obtenerTablaEx(nombreTabla);
	}

	/**
	 * Añade un listener a una partida.
	 * @param partidaModificadaListener
	 *            Listener añadido al escucha de la partida.
	 * @param idEntrada
	 *            Id de la entrada donde registrar el listener.
	 * @return boolean True si se ha podido añadir correctamente o false en otro caso.
	 */
	@Override
	public boolean addPartidaModificadaListener(
			IPartidaModificada partidaModificadaListener, String idEntrada) {
		try {
			// An unknown partida name is rejected before any map is created.
			if (this.getGestorConfiguracion().getEntrada(idEntrada) == null){
				throw new ExceptionMotor("Compruebe que " + idEntrada	+ " es un nombre de partida correcta...");
				}
			if (this.getListenersPartidaModificada() == null ) {
				this.setListenersPartidaModificada(new HashMap<String, List<IPartidaModificada>>());
			}
			// Keys are stored upper-cased, so registration ignores case. The notification lookups
			// rely on this.
			String key = idEntrada.toUpperCase();
			if (this.getListenersPartidaModificada().get(key) == null) {
				this.getListenersPartidaModificada().put(key, new ArrayList<IPartidaModificada>());
			}

			// A listener is registered at most once per partida. Registering it again is a no-op
			// that still returns true.
			if (!this.getListenersPartidaModificada().get(key).contains(partidaModificadaListener)) {
				this.getListenersPartidaModificada().get(key).add(partidaModificadaListener);
			}
			return true;
		} catch (Exception es) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(es);
		}
		return false;
	}

	/**
	 * Añade un listener a una tabla.
	 * @param tablaModificadaListener
	 *            Listener añadido al escucha de la tabla.
	 * @param idTabla
	 *            Id de la tabla donde registrar el listener.
	 * @return boolean True si se ha podido añadir correctamente o false en otro caso.
	 */
	@Override
	public boolean addTablaModificadaListener( IPartidaModificada tablaModificadaListener, String idTabla) {
		try {
			if (this.getGestorConfiguracion().getTabla(idTabla) == null){
				throw new ExceptionMotor("Compruebe que " + idTabla	+ " es un nombre de tabla correcto...");
				}
			if (this.getListenersTablaModificada() == null ) {
				this.setListenersTablaModificada(new HashMap<String, List<IPartidaModificada>>());
			}
			String key = idTabla.toUpperCase();
			if (this.getListenersTablaModificada().get(key) == null) {
				this.getListenersTablaModificada().put(key, new ArrayList<IPartidaModificada>());
			}

			// A table listener is added without a duplicate check. It is then also registered on
			// every field of the table, so it receives both table and partida notifications.
			this.getListenersTablaModificada().get(key).add(tablaModificadaListener);
			boolean result = true;
			// Ponemos escuchadores a todas las partidas del registro
			List<String> idEntradas = this.getGestorConfiguracion().getCamposDeTabla(idTabla);
			// Every field of the table is registered even if an earlier one failed.
			for (int i = 0;i < idEntradas.size(); i++) {
				// The compound &= does not short-circuit, so every field is attempted. The result
				// is false if any field name is not a configured entry.
				result &= this.addPartidaModificadaListener(tablaModificadaListener,idEntradas.get(i));
			}
			return result;
		} catch (Exception es) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(es);
		}
		return false;
	}

	/**
	 * Elimina un listener a una partida.
	 * @param partidaModificadaListener
	 *            Listener a eliminar del escucha de la partida.
	 * @param idEntrada
	 *            Id de la entrada donde estaba registrado el listener.
	 * @return boolean True si todo fue correcto o false en otro caso.
	 */
	@Override
	public boolean removePartidaModificadaListener(
			IPartidaModificada partidaModificadaListener, String idEntrada) {
		try {
			if (this.getGestorConfiguracion().getEntrada(idEntrada) == null){
				throw new ExceptionMotor("Compruebe que " + idEntrada
						+ " es un nombre de partida correcta...");
				}
			boolean result = false;
			if (this.getListenersPartidaModificada() != null) {
				if (this.getListenersPartidaModificada().get(idEntrada.toUpperCase()) != null) {
					// Only one occurrence of the listener is removed. When the list becomes empty,
					// its key is dropped from the map.
					result = this.getListenersPartidaModificada().get(idEntrada.toUpperCase()).remove(partidaModificadaListener);
					// An empty listener list is removed so the map holds only partidas that still
					// have listeners.
					if (this.getListenersPartidaModificada().get(idEntrada.toUpperCase()).size() == 0) {
						this.getListenersPartidaModificada().remove(idEntrada.toUpperCase());
					}
				}
			}
			return result;
		} catch (Exception es) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(es);
		}
		return false;
	}

	/**
	 * Elimina un listener a una tabla.
	 * @param tablaModificadaListener
	 *            Listener a eliminar del escucha de la tabla.
	 * @param idTabla
	 *            Id de la tabla donde estaba registrado el listener.
	 * @return boolean True si todo fue correcto o false en otro caso.
	 */
	@Override
	public boolean removeTablaModificadaListener(IPartidaModificada tablaModificadaListener, String idTabla) {
		try {
			if (this.getGestorConfiguracion().getTabla(idTabla) == null){
				throw new ExceptionMotor("Compruebe que " + idTabla
						+ " es un nombre de tabla correcto...");
				}
			boolean result = false;
			if (this.getListenersTablaModificada() != null) {
				if (this.getListenersTablaModificada().get(idTabla.toUpperCase()) != null) {
					result = this.getListenersTablaModificada().get(idTabla.toUpperCase()).remove(tablaModificadaListener);
					if (this.getListenersTablaModificada().get(idTabla.toUpperCase()).size() == 0) {
						this.getListenersTablaModificada().remove(idTabla.toUpperCase());
					}
				}
			}
			// Quitamos escuchadores a todas las partidas del registro
			List<String> idEntradas = this.getGestorConfiguracion().getCamposDeTabla(idTabla);
			for (int i = 0; i < idEntradas.size(); i++) {
				result = result &
						this.removePartidaModificadaListener(tablaModificadaListener,idEntradas.get(i));
			}
			return result;
		} catch (Exception es) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(es);
		}
		return false;
	}

	/**
	 * Para refrescar a todos los escuchadores de partidas.
	 */
	@Override
	public void refrescarPartidaModificadaListeners(){
		this.refrescarPartidaModificadaListeners(null);
	}

	/**
	 * Para refrescar a los escuchadores de partidas, de todas las tablas o solo de la tabla indicada.
	 */
	@Override
	public void refrescarPartidaModificadaListeners(String idTabla) {
//		accedemos a cada partida del hash de listeners
		if (this.getListenersPartidaModificada() == null) {
			return;
		}
		for(String idEntrada : this.getListenersPartidaModificada().keySet()){
			// This loop walks every partida that has listeners. Each listener is refreshed with
			// the current value and state read through this Motor.
			List<IPartidaModificada> li = this.getListenersPartidaModificada().get(idEntrada);
			// si tenemos que refrescar todos o sólo las que
			// pertenecen a esa tabla
			if (idTabla == null || getGestorConfiguracion().getEntrada(idEntrada).getIdTabla().equalsIgnoreCase(idTabla)) {
				//obtenemos su valor
				String valor;
				// Value and state are read once per partida and shared by all its listeners.
				valor = this.obtenerPartidaString(idEntrada);
				int estado = this.obtenerEstadoPartida(idEntrada);
				//los recorremos y les notificamos el valor y el estado
				for (IPartidaModificada pm : li) {
					// A refresh is not tied to a modification record, so 0L is passed as both
					// idinf and id.
					pm.refrescaPartida(idEntrada, 0L, 0L, valor, estado);
				}
			}
		}
	}

	/**
	 * Obtiene el nombre de la partida sin los IDs.
	 * @param partida
	 *            Nombre con localidad.
	 * @return String Nombre sin localidad.
	 */
	private String dameNombrePartidaSinIDs(String partida){
		try{
			// Everything from the last '(' onward is cut off. A name without '(' is returned
			// unchanged.
			int pos = partida.lastIndexOf('(');
			if (pos > -1) {
				partida = partida.substring(0, pos);
			}
			return partida;
		}
		catch(Exception e){
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			return partida;
		}
		
	}
	
	/**
	 * Para notificar a los escuchadores los cambios.
	 * @param modificadas
	 *            Son las partidas que realmente se han modificado, no las potenciales.
	 * @param anterior
	 *            Para indicar el Estado-valor o posterior Estado+valor
	 * @return true si ha notificado bien a todos los listeners.
	 * 
	 */
	@Override
	public boolean notificarPartidasModificadas( Map<String, PartidaModificada> modificadas, boolean anterior) {
		// Any unexpected exception is caught below.
		try{
			//llamamos a los escuchadores para que nos copien el estado y valor modificados
			boolean correcto = true;
			// When listeners are disabled, the method returns true without notifying anyone. The
			// same applies when there is nothing modified or no listener is registered. Callers
			// cannot tell these cases apart from a successful notification.
			if (!this.isPartidayTablasListenersEnabled()) {
				return true;
			}
			// With no changes to report, the method returns true at once.
			if (modificadas == null || modificadas.size() == 0) {
				return true;
			}
			// With no partida listeners registered, the method returns true at once.
			if (this.getListenersPartidaModificada() == null || this.getListenersPartidaModificada().size() == 0) {
				return true;
			}
			
			// Recorremos los cambios y lanzamos las notificaciones
			String nombrePartidaSimple = "";
			// valor holds the text passed to each listener.
			String valor = "";
			// The state is reset for each partida that has listeners.
			int estado = 0;
			// Modified partidas are iterated in the map's own order.
			for (String nombrePartida : modificadas.keySet()){
				// Names are upper-cased and stripped of their location suffix before lookup. This
				// matches how addPartidaModificadaListener() stores keys. For example,
				// "importe(LOC)" is looked up as "IMPORTE".
				nombrePartidaSimple = this.dameNombrePartidaSinIDs(nombrePartida.toUpperCase());
				// Partidas with no listeners are skipped.
				if ( this.getListenersPartidaModificada().containsKey(nombrePartidaSimple) ) {
					// The list is read once per partida.
					List<IPartidaModificada> li = this.getListenersPartidaModificada().get(nombrePartidaSimple);
					// anterior chooses between the earlier and later snapshot of state and value.
					if (anterior){
						// The state is read once per modified partida and shared by all its
						// listeners. The value is read again inside the loop for each listener.
						estado = modificadas.get(nombrePartida).getEstadoAnterior();
					}
					else{
						// The posterior state is used when anterior is false.
						estado = modificadas.get(nombrePartida).getEstadoPosterior();
					}
					for (int i = 0; i < li.size(); i++) {
						// The try sits inside the loop so a failing listener does not stop the
						// others from being notified. The failure only turns the overall result
						// false.
						try {
							if (anterior){
								// The earlier value is used when anterior is true.
								valor = modificadas.get(nombrePartida).getValorAnterior().toString();
							}
							else{
								// The later value is used when anterior is false.
								valor = modificadas.get(nombrePartida).getValorPosterior().toString();
							}
							li.get(i).refrescaPartida(nombrePartidaSimple,
																				 modificadas.get(nombrePartida).getIdinf(),
																				 modificadas.get(nombrePartida).getId(),
																				 valor,
																				 estado);
						} catch (Exception ex) {
							// A failing listener sets the result to false but does not stop the
							// loop.
							correcto = false;
							ExceptionMotor error = new ExceptionMotor("Error escuchador para partida " +
																			nombrePartidaSimple + " : " +
																			ex.getMessage());
							// The listener's stack trace is copied onto the wrapping
							// ExceptionMotor, so the shown error points at the listener code.
							error.setStackTrace(ex.getStackTrace());
							FuncionesUtiles.getFuncionesUtiles().muestraError(error);
						}
					}
				}
			}
			// true means every listener was notified without an exception.
			return correcto;
		}
		catch(Exception e){
			// The error is shown and false is returned.
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			return false;
		}
	}

	/**
	 * Obtenemos la ruta del padre de localizacion.
	 * @param localizacion
	 * @return La ruta hasta el último '-', o la ruta completa si no lo contiene.
	 */
	private String getLocalizacionPadre(String localizacion) {
		int p = localizacion.lastIndexOf('-');
		if (p > -1) {
			return localizacion.substring(0, p);
		}
		return localizacion;
	}

	/**
	 * Para notificar a los escuchadores los cambios.
	 * @param tablasModificadas
	 *            Registros añadidos o eliminados, agrupados por tabla.
	 * @return true si ha notificado bien a todos los listeners
	 * 
	 */
	@Override
	public boolean notificarTablasModificadas(
			Map<String, List<PuenteOperacionesConDatos.regTablaModificada>> tablasModificadas){
		// Any unexpected exception is caught below.
		try{
			// llamamos a los escuchadores para que nos copien el estado y valor
			// modificados
			if (!this.isPartidayTablasListenersEnabled()) {
				// With listeners disabled, the method returns true at once.
				return true;
			}
			// With no changes to report, the method returns true at once.
			if (tablasModificadas == null || tablasModificadas.size() == 0) {
				return true;
			}
			// With no table listeners registered, the method returns true at once.
			if (this.getListenersTablaModificada() == null || this.getListenersTablaModificada().size() == 0) {
				return true;
			}

			// The key is copied so the lookups below use the same name.
			String nombreTabla;
			// ls is reassigned for each table.
			List<PuenteOperacionesConDatos.regTablaModificada> ls = null;
			// lispm is reassigned for each table.
			List<IPartidaModificada> lispm = null;
			// rtm is reassigned for each record.
			PuenteOperacionesConDatos.regTablaModificada rtm = null;

			// Recorremos los cambios y lanzamos las notificaciones
			for (String nombre : tablasModificadas.keySet()) {
				// The table name is used exactly as given.
				nombreTabla = nombre;
				// Si lo hicieron escuchar... avisamos
				ls = tablasModificadas.get(nombreTabla);
				// Table names are looked up exactly as they arrive in tablasModificadas. Listener keys are
				// stored upper-cased, so only upper-case names find their listeners.
				if (this.getListenersTablaModificada().containsKey(nombreTabla)) {
					// lispm holds the listeners of this table.
					lispm = this.getListenersTablaModificada().get(nombreTabla);
					//para cada escuchador de dicha tabla
					for (int i = 0; i < lispm.size(); i++) {
						// y para cada registro modificado.
						for (int j = 0; j < ls.size(); j++) {
							// Each record is offered to every listener of the table.
							rtm = ls.get(j);
							// Only the actions "add" and "del" are acted on, ignoring case; any
							// other action is skipped. An exception from any listener jumps to the
							// outer catch and stops all remaining notifications. This differs from
							// notificarPartidasModificadas(), which keeps going.
							if (rtm.getAccion().equalsIgnoreCase("add")){
								lispm.get(i).registroAniadido(nombreTabla,
										 										 rtm.getIdInf(),
										 										 rtm.getId());
							}
							// A record whose action is "del" triggers registroEliminado().
							if (rtm.getAccion().equalsIgnoreCase("del")) {
								lispm.get(i).registroEliminado(nombreTabla,
										 										  rtm.getIdInf(),
										 										  rtm.getId());
							}
						}
					}
				}
			}
			// true is returned only if every listener of every table was notified without an
			// exception.
			return true;
		}
		catch(Exception e){
			// The error is shown and false is returned.
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			return false;
		}
	}

	/**
	 * Permite devolver e identificar la partida que ha hecho saltar la regla en
	 * curso.
	 * @param posicionFila
	 *            Posición de la regla.
	 * @return Nombre.
	 */
	@Override
	public String partidaQueHizoSaltarRegla(int posicionFila) {
		// The map is keyed by the rule's row position. A missing entry returns null, and storing
		// the same position again replaces the earlier partida.
		return this.partidaQueInvocaRegla.get(posicionFila);
	}
	
	/**
	 * Permite almacenar la partida que ha hecho saltar una determinada regla.
	 * @param posicionFila
	 *            Posición de la regla.
	 * @param nombrePartida
	 *            Partida que la disparó
	 */
	@Override
	public void addPartidaQueHizoSaltarRegla(int posicionFila,
			String nombrePartida) {
		// Storing a partida for an existing row position overwrites the earlier one.
		this.partidaQueInvocaRegla.put(posicionFila,nombrePartida);
	}
	
	/**
	 * Establece la interfaz de usuario.
	 * @param ui Interfaz de usuario.
	 */
	@Override
	public void setInterfazUsuario(IInterfazUsuario ui) {
		this.interfazUsuario = ui;
	}
	
	/**
	 * Devuelve el objeto que implementa la interfaz IInterfazUsuario para acceder a la GUI.
	 * @return IInterfazUsuario El interfaz de usuario.
	 */
	@Override
	public IInterfazUsuario getInterfazUsuario() {
		// A missing interface is reported with an unchecked exception rather than null.
		// setInterfazUsuario() must be called first.
		if (this.interfazUsuario == null) {
			throw new RuntimeException("La interfaz de usuario no ha sido inicializada en el Motor de Datos");
		}
		return this.interfazUsuario;
	}
	
	/**
	 * Establece si las funciones de error deben tener un comportamiento especial.
	 * @param funcionesErrorComportamientoEspecial
	 *            Comportamiento especial de las funciones en caso de error.
	 * @return boolean True si todo ha sido correcto o false en otro caso.
	 */
	@Override
	public boolean funcionesErrorComportamientoEspecial(boolean funcionesErrorComportamientoEspecial) {
		this.funcionesErrorComportamientoEspecial = funcionesErrorComportamientoEspecial;
		return true;
	}
	
	/**
	 * Nos indica si las funciones de error deben tener un comportamiento especial.
	 * @return boolean El comportamiento especial de las funciones en caso de error.
	 */
	@Override
	public boolean getFuncionesErrorComportamientoEspecial() {
		return this.funcionesErrorComportamientoEspecial;
	}
	
	/**
	 * Guardar estado.
	 * @param estado
	 *            Lista donde se guarda el estado de las tablas.
	 * @return boolean True si se estado se ha guardado correctamente o false en otro caso.
	 */
	private boolean guardaTablas(List<String> estado) {
		try {
			// Recorremos todas las tablas guardando su clave activa
			RegTabla rt = (RegTabla) 
			this.getGestorConfiguracion().getPrimerElemento("Tablas".toUpperCase());
			
			while (rt != null) {
				estado.add(rt.getIdTabla());
				estado.add(String.valueOf(this.obtenerClaveActiva(rt.getIdTabla())));
	
				rt = (RegTabla) this.getGestorConfiguracion().getSiguienteElemento();
			}
			return true;
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraInfoDebug(e);
			return false;
		}
	}
	
	/**
	 * Obtenemos el valor inicial de una partida.
	 * @param nombrePartida
	 *            Nombre de la partida.
	 * @return El valor de la partida.
	 */
	 @Override
	 public Object obtenerValorInicialPartida(String nombrePartida) throws ExceptionMotor {
		 return this.getPuente().obtenerValorInicialPartida(nombrePartida);
	 }

	 /**
	  * Metodo para resetear el nodo principal.
	  */
	 public boolean resetCacheNodoPrincipal() {
		boolean salvado = false;
		try {
			getFreezer().freeze();//Salvamos el estado del motor
			salvado = true;
			
			// The main node's active key is set to -1 between freeze and unfreeze. Unlike the
			// recarga methods, a failure here is shown before unfreezing.
			this.getPuente().getNodoPrincipal().setClaveActiva(-1L);
			
			getFreezer().unfreeze();
			salvado = false;
			return true;
		} catch (Exception t) {
			// The error is shown before unfreezing, so the message reflects the original failure.
			FuncionesUtiles.getFuncionesUtiles().muestraError(t);
			if (salvado){
				getFreezer().unfreeze();
			}
			return false;
		}
	 }
	 
	 /**
	 * Método destructor.
	 */
	@Override
	public void liberaMemoria() {
		try {
			// The configuration storage is closed first, while the gestor principal is still set,
			// because the configuration is reached through it.
			if (this.getGp() != null) {
				if (this.getGestorConfiguracion() != null) {
					this.getGestorConfiguracion().cerrarAlmacenamiento();
				}
			}
			
			// Both listener maps are cleared and set to null. The add methods would create them
			// again lazily.
			this.removePartidaModificadaListener();
			this.removeTablaModificadaListener();

			// The freezer is released before the bridge and the gestor principal are cleared,
			// since it was created from this Motor.
			if (this.freezer != null) {
				this.getFreezer().liberaMemoria();
				this.freezer = null;
			}
			this.setMotorReglas(null);

			if (this.puenteDatos != null) {
				this.getPuente().liberaMemoria();
			}
			this.puenteDatos = null;

			// After this, getGp() and getPuente() return null. Most methods then fail with a
			// NullPointerException until init() runs again.
			this.setGp(null);

			this.partidaQueInvocaRegla = null;
			this.motorReglas = null;

			this.interfazUsuario = null;
			this.persistenciaObj = null;
			
			FuncionesUtiles.getFuncionesUtiles().removeEventosMensajes();

		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}

		return;
	}

	/**
	 * Obtiene los datos del motor a través de la clase de persistencia.
	 * @return Objeto que representa los datos.
	 */
	@Override
	public Object getDatos() {
		 // Without a persistence class, an error is shown and null is returned.
		 if (this.persistenciaObj == null) {
			 FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor("No hay clase persistencia..."));
			return null;
		}
		return this.persistenciaObj.obtener(this);
	}
	
	/**
	 * Establece los datos que tiene el motor. Para ello, se le pasa un Object que se cargará en el Origen de Datos.
	 * @param datos
	 * @return True si se han establecido los datos o false en otro caso.
	 */
	@Override
	public boolean setDatos(Object datos){
		if (this.persistenciaObj == null) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor("No hay clase persistencia..."));
			return false;
		}
		// Persistence receives the bridge's data origin and its XML configuration manager together
		// with the data to load.
		return this.persistenciaObj.establece(this.getPuente().getOrigenDatos(), this.getPuente().getGestorXmlConfigManager(), datos);		
	}
	
	/**
	 * Nos permite clonar el IOrigenDatos, dependiendo la implementación de esta interfaz, se devolverá un clon del objeto.
	 * @return Un Object que contiene el objeto con los datos del IOrigenDatos.
	 */
	@Override
	public Object clona(){
		return this.getPuente().getOrigenDatos().clona();
	}
	
	/**
	 * Nos permite restaurar el documento en el IOrigenDatos de los datos.
	 * @return True si se ha restaurado el documento o false en otro caso.
	 */
	@Override
	public boolean restauraDocumento(Object documento){
		return this.getPuente().getOrigenDatos().restauraDocumento(documento);
	}

	/**
	 * Indica si el motor de datos debe ejecutar todas las acciones.
	 * @return boolean True si el motor de datos debe ejecutar todas las acciones o false en otro caso.
	 */
	@Override
	public boolean isEnabled() 
	{
		return(this.enabled);
	}	
	
	
	
	/**
	 * Establece si el motor de datos debe ejecutar todas las acciones.
	 * @param enabled
	 *            Determina si el motor debe estar activado o no.
	 */
	@Override
	public void setEnabled(boolean enabled) 
	{
		this.enabled = enabled;
	}
	
	/**
	 * Elimina todos los listeners de partidas.
	 * @return True si todo fue correcto o false en otro caso.
	 */
	public boolean removePartidaModificadaListener()
	{
		try 
		{
			if (this.getListenersPartidaModificada()!=null)
			{
				// The map is cleared before it is set to null, so lists still held elsewhere
				// through this map are emptied.
				this.getListenersPartidaModificada().clear();
				this.setListenersPartidaModificada(null);
			}
			
			return true;
		}
		catch (Exception e) 
		{
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			return false;
		}
	}
	
	/**
	 * Elimina todos los listeners de tablas.
	 * @return True si todo fue correcto o false en otro caso.
	 */
	public boolean removeTablaModificadaListener()
	{
		try 
		{
			if (this.getListenersTablaModificada()!=null)
			{
				this.getListenersTablaModificada().clear();
				this.setListenersTablaModificada(null);
			}
			
			return true;
		} 
		catch (Exception e) 
		{
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			return false;
		}
	}
	
	@Override
	public boolean createPtr(String nombrePtr,String nombreTabla)
	{
		return (this.getPuente().createPtr(nombrePtr,nombreTabla));
	}
	
	@Override
	public boolean removePtr(String puntero)
	{
		return (this.getPuente().removePtr(puntero));
	}
	
	@Override
	public boolean setCurrentPtr(String puntero)
	{
		return (this.getPuente().setCurrentPtr(puntero));
	}
	
	@Override
	public String getCurrentPtr()
	{
		return (this.getPuente().getCurrentPtr());
	}
	
	@Override
	public Object cloneListaNodosPrincipales()
	{
		return (this.getPuente().cloneListaNodosPrincipales());
	}
	
	@Override
	public boolean overwriteListaNodosPrincipales(Object listaNodosPrincipales)
	{
		return (this.getPuente().overwriteListaNodosPrincipales(listaNodosPrincipales));
	}
	
	/**
	 * Nos permite saber si existe un puntero con un determinado valor.
	 * @param puntero	 
	 * @return True si existe el puntero o false en otro caso.
	 */
	@Override
	public boolean existsPtr(String puntero)
	{
		return (this.getPuente().existsPtr(puntero));
	}

	
	/**
	 * Permite habilitar o deshabilitar los listeners de partidas y tablas.
	 * Si son deshabilitados no se notifica a nadie de los cambios que pueda
	 * sufrir el motor de datos. Por defecto están habilitados.
	 * @param enabled	 Si su valor es true, habilita los listeners de partidas y tablas; si es false, los deshabilita.
	 */
	@Override
	public void enablePartidayTablasListeners(boolean enabled)
	{		
		this.setPartidayTablasListenersEnabled(enabled);		
	}

	/**
	 * Permite establecer si los listeners de partidas y tablas estan activados o no.
	 * @param partidayTablasListenersEnabled	 Si su valor es true, habilita los listeners de partidas y tablas; si es false, los deshabilita.
	 */
	protected void setPartidayTablasListenersEnabled(boolean partidayTablasListenersEnabled) 
	{
		this.partidayTablasListenersEnabled = partidayTablasListenersEnabled;		
	}

	/**
	 * Nos devuelve si los listeners de partidas y tablas estan activados o no.
	 * @return El valor guardado.
	 */
	protected boolean isPartidayTablasListenersEnabled() {		
		return this.partidayTablasListenersEnabled;
	}
	
	/**
	 * Obtiene la estructura de datos que representa a la tabla de ficheros auxiliares.
	 * @param tableName	Nombre de la tabla que contiene los ficheros auxiliares.
	 */
	@Override
	public List<?> getTablaFicherosAuxiliares(String tableName)
	{		
		return this.getPuente().getTablaFicherosAuxiliares(tableName);
	}
	
	/**
	 * Obtiene la estructura de datos que representa a la tabla de ficheros auxiliares. Permite elegir si
	 * se recupera la información a pesar de que haya errores en el string o no.
	 * @param tableName	Nombre de la tabla que contiene los ficheros auxiliares.
	 * @param forcedata Si es true, recupera toda la información a pesar de errores en el string y la 
	 * guarda en la caché si no hubo errores. En caso contrario (false) y existan errores en el string, si el registro se encuentra en la caché se devuelve, si no se devuelve una lista vacía.  
	 */
	@Override
	public List<?> getTablaFicherosAuxiliares(String tableName, boolean forcedata)
	{
		return this.getPuente().getTablaFicherosAuxiliares(tableName, forcedata);
	}
	
	/**
	 * Obtiene de la tabla de ficheros auxiliares la estructura de datos que representa al registro solicitado.
	 * @param tableName	Nombre de la tabla que contiene los ficheros auxiliares.
	 * @param campo Nombre del identificador.
	 * @return Una lista con la estructura de datos que representa al registro solicitado.
	 */
	@Override
	public List<?> getTablaFiltradaFicherosAuxiliares(String tableName, String campo,String value)
	{		
		return this.getTablaFiltradaFicherosAuxiliares(tableName, campo, value,true);
	}
	
	/**
	 * Obtiene de la tabla de ficheros auxiliares la estructura de datos que representa al registro solicitado.
	 * @param tableName	Nombre de la tabla que contiene los ficheros auxiliares.
	 * @param campo Nombre del identificador.
	 * @param forcedata Si es true, recupera toda la información a pesar de errores en el string y la 
	 * guarda en la caché si no hubo errores.
	 * En caso contrario (false) y existan errores en el string, si el registro se encuentra en la caché se devuelve, si no se devuelve una lista vacía.  
	 * @return Una lista con la estructura de datos que representa al registro solicitado.
	 */
	@Override
	public List<?> getTablaFiltradaFicherosAuxiliares(String tableName, String campo,String value, boolean forcedata)
	{
		return this.getPuente().getTablaFiltradaFicherosAuxiliares(tableName, campo, value,forcedata);
	}
	
	@Override
	public String toString(){
		return "(" + this.getCurrentPtr() + ") " + super.toString();
	}

	/**
	 * Obtiene el puntero a los datos.
	 * @return El puntero a los datos.
	 */
	@Override
	public Object getPunteroADatos()
	{
		try {
			return this.getPuente().getOrigenDatos().getPunteroADatos();
		}
		catch(Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		
		return null;
		
	}
	
	/**
	 * Establece el modo de transacciones que tendrá el origen de datos
	 * @param modoTransacciones Modo de transacciones que tendrá el origen de datos.
	 */
	@Override
	public void setModoTransacciones(int modoTransacciones)
	{
		try {
			this.getPuente().getOrigenDatos().setModoTransacciones(modoTransacciones);
		}
		catch(Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
	}
	
	/**
	 * Devuelve el modo de transacciones que tiene el origen de datos
	 * @return El modo de transacciones que tiene el origen de datos.
	 */
	@Override
	public int getModoTransacciones()
	{
		try {
			return this.getPuente().getOrigenDatos().getModoTransacciones();
		}
		catch(Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
		}
		
		// -1 signals that the mode could not be read; the error has already been shown.
		return -1;
	}

	
	/**
	 * Nos indica si estamos ejecutando reglas o no.
	 * @return True si estamos ejecutando reglas o false en otro caso.
	 */
	@Override
	public boolean getEjecutandoReglas()
	{
		// This reads the field directly. After liberaMemoria() the field is null, so this call
		// throws.
		return (this.motorReglas.getEjecutandoReglas());		
	}
}
