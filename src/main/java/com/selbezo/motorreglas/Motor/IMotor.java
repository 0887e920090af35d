package com.selbezo.motorreglas.Motor;

import com.selbezo.Configuracion.IGestorConfiguracion;
import com.selbezo.Configuracion.RegEntrada;
import com.selbezo.Configuracion.RegError;
import com.selbezo.GestionFicheros.Importacion.ODBC.IPreviousBBDDManager;
import com.selbezo.IAop;
import com.selbezo.ProcesadorReglas.IProcesadorReglas;
import com.selbezo.Puente.IPuenteOperacionesConDatos;
import com.selbezo.Puente.TablaMotorEntrada;
import com.selbezo.Utilidades.ExceptionMotor;
import com.selbezo.Utilidades.FreezerMotor;
import com.selbezo.Utilidades.NodoArbol;
import com.selbezo.tipos.TipoDatosCampoValor;
import com.selbezo.tipos.TipoDatosCriteriosOrdenacion;
import com.selbezo.tipos.TipoDatosRegistro;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * Interfaz para motores
 * 
 *
 */
public interface IMotor extends IAop {

	/**
	 * Interface fields are compile-time constants that callers inline. Changing a value means
	 * recompiling every class that uses it.
	 */
	int HABILITADO = 255;
	int DESHABILITADO = 254;
	int INVISIBLE = 253;
	/**
	 * Text forms of zero, false and true. Like the int codes, they are inlined into callers at
	 * compile time.
	 */
	String CADENA_CERO = "0";
	String CADENA_FALSE = "false";
	String CADENA_TRUE = "true";

	public FreezerMotor getFreezer();
	// -----------------------------------------------------------------
	// Metodos para registros y tablas aqui :
	// -----------------------------------------------------------------

	/**
	 * Anyade un registro vacio a la tabla nombreTabla
	 * 
	 * @param nombreTabla
	 *            tabla a modificar
	 * @return numero de registros anyadidos a la tabla, -1 si hay error
	 */
	public long anniadirRegistro(String nombreTabla);

	/**
	 * Borra todos los registros de la tabla nombreTabla
	 * 
	 * @param nombreTabla
	 *            tabla a borrar sus registros
	 * @return true si consigue borrar con exito
	 */
	public boolean borrarRegistros(String nombreTabla);

	/**
	 * Borra el registro actual de la tabla nombreTabla
	 * 
	 * @param nombreTabla
	 *            tabla a modificar
	 * @return numero de registros anyadidos a la tabla, -1 si hay error, 0 si no
	 *         habia registros para eliminar
	 */
	public long borrarRegistro(String nombreTabla);

	/**
	 * Borra el registro de la clave indicada de la tabla nombreTabla
	 * 
	 * @param nombreTabla
	 *            tabla a modificar
	 * @param clave
	 *            clave del registro, bajo el registro actual de la tabla padre
	 * @return true si consigue borrar con exito, false en caso contrario (clave
	 *         inexistente, tabla no inicializada, null...)
	 */
	public boolean borrarRegistro(String nombreTabla, long clave);

	/**
	 * mueve el registro actual de la tabla nombreTabla
	 * 
	 * @param nombreTabla
	 *            tabla a modificar
	 * @return numero de registro actual, -1 en caso de error
	 */
	public long move(String nombreTabla, long posicion);

	/**
	 * devuelve el numero de registros de la tabla
	 * 
	 * @param nombreTabla
	 *            tabla a consultar
	 * @return numero de registros de la tabla
	 */
	public long recordCount(String nombreTabla);

	/**
	 * Mueve el puntero actual de la tabla al primer registro
	 * 
	 * @param nombreTabla
	 *            tabla a mover el puntero
	 * @return posicion actual del registro, -1 en caso de error
	 */
	public long moveFirst(String nombreTabla);

	/**
	 * busca si hay registro siguiente en la tabla
	 * 
	 * @param nombreTabla
	 *            tabla a buscar registro siguiente
	 * @return true si hay siguiente indice al actual
	 */
	public boolean hasNext(String nombreTabla);

	/**
	 * mueve el puntero actual de la tabla al siguiente registro
	 * 
	 * @param nombreTabla
	 *            tabla a modificar el puntero actual
	 * @return posicion actual, -1 en caso de error
	 */
	public long moveNext(String nombreTabla);

	/**
	 * mueve el puntero actual de la tabla al ultimo registro
	 * 
	 * @param nombreTabla
	 *            tabla a modificar el puntero actual
	 * @return posicion actual, -1 en caso de error
	 */
	public long moveLast(String nombreTabla);

	/**
	 * mueve el puntero actual de la tabla al registro anterior
	 * 
	 * @param nombreTabla
	 *            tabla a modificar el puntero actual
	 * @return posicion actual, -1 en caso de error
	 */
	long movePrevious(String nombreTabla);

	// -----------------------------------------------------------------
	// Metodos de partida aqui :
	// -----------------------------------------------------------------

	public String obtenerPartidaString(String nombrePartida);

	/**
	 * Same lookup as obtenerPartidaString, under a separate name, and also returning the value as
	 * a String.
	 */
	public String obtenerPartidaAnteriorDuranteReglaString(String nombrePartida);

	public long obtenerClaveActiva(String nombreTabla);

	public long obtenerClaveSuperior(String nombreTabla);

	/**
	 * Returns the state as an int. Compare it against the int constants declared in this interface
	 * only where the implementation uses them.
	 */
	public int obtenerEstadoPartida(String nombrePartida);

	public int obtenerEstadoPartidaAnteriorDuranteRegla(String nombrePartida);

	public boolean estaVacioRegistroDatosTabla(String nombreTabla);

	/**
	 * Cierra la conexion del origen de datos contra el datawarehouse
	 */
	public boolean cerrarConexionOrigenDatos();

	/**
	 * Abre conexion del origen de datos contra el datawarehouse
	 */
	public boolean abrirConexionOrigenDatos();

	/**
	 * Overload that receives an existing java.sql.Connection instead of opening one itself.
	 */
	public boolean abrirConexionOrigenDatos(Connection con);

	 

	/**
	 * es como establecerPartida cuando es sin validacion
	 * 
	 * @param nombrePartida
	 *            : nombre de la partida a modificar
	 * @param value
	 *            : nuevo valor de la partida
	 * @return true si consigue establecer con exito, false en caso contrario
	 */
	public boolean partidaModificada(String nombrePartida, Object value);

	 

	/**
	 * ejecuta las reglas del motor para la partida indicada
	 * 
	 * @param partida
	 *            identificador de la partida a chequear
	 * @return true si ejecuta sin errores, false en caso contrario
	 */
	public boolean ejecutaReglasDePartida(String partida);

	/**
	 * ejecuta el chequeo del motor para la partida expresada
	 * 
	 * @param partida
	 *            identificador de la partida a chequear
	 * @return true si ejecuta sin errores, false en caso contrario
	 */
	public boolean chequear(String partida);

	/**
	 * Errors gathered while rules run are returned as RegError entries.
	 */
	public List<RegError> getListaErroresEnReglas();
	 

	/**
	 * Establece el tipo de regla que se ejecutará el motor
	 * 
	 * @param tipo
	 *            : con los valores válidos de com.selbezo.iap.ConstantesIntegracion
	 *            REGLA_HECHOS_UTILIZAR, REGLA_HECHOS_RECIBIR,
	 *            REGLA_HECHOS_EJECUTAR, REGLA_HECHOS_IMPORTAR,
	 *            REGLA_HECHOS_EXPORTAR, REGLA_HECHOS_CONVERTIR,
	 *            REGLA_HECHOS_NOCONVERTIR
	 */
	public void setTipoReglaBusqueda(int tipo);

	 

	 

	/**
	 * Obtenemos la lista con los estados de tipos de reglas a ejecutar
	 * 
	 * @return List<Integer></Integer> con los valores válidos de
	 *         com.selbezo.iap.ConstantesIntegracion Ej: REGLA_HECHOS_UTILIZAR,
	 *         REGLA_HECHOS_RECIBIR, REGLA_HECHOS_EJECUTAR,
	 *         REGLA_HECHOS_IMPORTAR, REGLA_HECHOS_EXPORTAR,
	 *         REGLA_HECHOS_CONVERTIR, REGLA_HECHOS_NOCONVERTIR
	 * 
	 */
	public List<Integer> getListaTipoReglasBusqueda();


	/**
	 * @return the ejecutandoReglas
	 */
	public boolean getEjecutandoReglas();
	 
	/**
	 * Establece la lista de los tipos de reglas a ejecutar
	 * 
	 * @param tipoReglasBusqueda
	 *            <Integer></Integer> con los valores válidos de
	 *            com.selbezo.iap.ContantesIntegracion, REGLA_HECHOS_UTILIZAR,
	 *            REGLA_HECHOS_RECIBIR, REGLA_HECHOS_EJECUTAR,
	 *            REGLA_HECHOS_IMPORTAR, REGLA_HECHOS_EXPORTAR,
	 *            REGLA_HECHOS_CONVERTIR, REGLA_HECHOS_NOCONVERTIR
	 */
	public void setListaTipoReglasBusqueda(List<Integer> tipoReglasBusqueda);

	/**
	 * Obtiene el tipo de regla con el que trabaja el motor.
	 * 
	 * @return con los valores válidos com.selbezo.iap.ConstantesIntegracion
	 *         Ej:REGLA_HECHOS_UTILIZAR, REGLA_HECHOS_EXPORTAR,
	 *         REGLA_HECHOS_EXPORTAR
	 */
	public int getTipoReglaBusqueda();

	/**
	 * Returns the data tree as a NodoArbol; the same data is also reachable through getPuente and
	 * getPuenteDatos.
	 */
	public NodoArbol getArbolDatos();
	 

	/**
	 * Obtiene los datos cargados en el motor
	 * 
	 * @return Objeto que contiene los datos del motor en cada momento. Puede ser
	 *         un null en caso de error
	 */
	public Object getPuenteDatos();
	 

	/**
	 * obtiene el objeto que gestiona a bajo nivel los datos en las operaciones del
	 * motor
	 * 
	 * @return element instancia de una clase que implementa IPuenteOperacionesConDatos
	 */
	public IPuenteOperacionesConDatos getPuente();
	 

	 

	/**
	 * Returns the position as a long, the same type the move methods use for the current record.
	 */
	public long getPosicion(String nombreTabla);
	 

	// Obtiene un String que es un registro de un fichero auxiliar
	public String getRegistroFicherosAuxiliares(String nombreFichero, String nombreCampo);

	public String obtenerTipoPartida(String nombrePartida);

	public long obtenerIdUnicoTabla(String nombreTabla);

	// -----------------------------------------------------------------
	// Soporte aqui para la version simple del motor (MRI)
	// -----------------------------------------------------------------

	/**
	 * configuracion inicial del ClassLoader de entrada
	 * 
	 * @param classLoader
	 * @return true si consigue establecerlo con exito, false en cualquier otro caso
	 */
	public boolean setClassLoader(ClassLoader classLoader);

	/**
	 * Lee el fichero de ficheros auxiliares y lo carga en memoria.
	 * 
	 * @return boolean true/false correcto
	 */
	public boolean setFicherosAuxiliares(String nombreFicheroFicherosAuxiliares);

	/**
	 * Counterpart of setFicherosAuxiliares that takes a specific file name; both report success as
	 * a boolean.
	 */
	public boolean setFicherosAuxiliaresEspecifico(String nombreFicheroEspecifico);

	/**
	 * Establece los datos dentro del motor de la partida (idPartida) Tipicamente
	 * esto es correcto en tiempo de ejecucion cuando la partida es una tabla y se
	 * quieren anadir registros sin control
	 * 
	 * @param idPartida
	 *            : id de la partida a establecer los datos
	 * @param valor
	 *            : objeto que operara como contenedor de los registros
	 * @param anadirRegistros
	 *            : true si desea anadir objetos map con los registros, en caso
	 *            contrario false
	 * @return true si logra establecerlo con exito, false en caso contrario
	 */
	public boolean establecerDatosExportacionPartida(String idPartida, Object valor, boolean anadirRegistros);

	/**
	 * Obtiene el texto de la opcion indicada dentro de la partida
	 * 
	 * @param idPartida
	 *            id de la partida en formato String
	 * 
	 * @return List<List<String>> que almacena en una lista la tabla de los
	 *         ficheros auxiliares
	 */
	public List<?> obtenerOpcion(String idPartida);

	 
	/**
	 * getDiscriminante documents a value of exactly 4 characters, so anything set here should meet
	 * that.
	 */
	public void setDiscriminante(String discriminante);

	/**
	 * Obtiene el discriminante de la ejecucion (*1010,0001,...)
	 * 
	 * @return String de 4 caracteres obligatoriamente
	 */
	public String getDiscriminante();

	/**
	 * Gives access to the configuration manager behind this engine.
	 */
	public IGestorConfiguracion getGestorConfiguracion();

	/**
	 * Returns the manager for the previous year's database as an IPreviousBBDDManager.
	 */
	public IPreviousBBDDManager getGestorBBDDAnioAnterior();
	
	/**
	 * Metodo que obtiene un valor por defecto de una partida
	 * 
	 * @param idPartida
	 *            : id de partida
	 * @return : Obtiene un valor por defecto de una partida
	 */

	public Object obtenerValorPorDefectoPartida(String idPartida);

	/**
	 * Obtiene el objeto GestorPrincipal instanciado
	 * 
	 * @return GestorPrincipal
	 */
	public GestorPrincipal getGestorPrincipal();

	 

	/**
	 * getDatos and setDatos exchange the engine data as plain Object, so the caller must know the
	 * concrete type.
	 */
	public Object getDatos();

	/**
	 * Obtiene el objeto de tipo "Object" q esconde el DTO (DataTransferObject o
	 * POJO) que representa los datos del motor
	 * 
	 * @return el objeto que representa los datos del motor
	 */
	public Object getPunteroADatos();

	 

	/**
	 * Returns false when the data cannot be set; no exception is declared.
	 */
	public boolean setDatos(Object datos);

	/**
	 * Obtiene la interfaz para ejecutar validaciones
	 * 
	 * @return IValidador
	 * 
	 */
	public IValidador getInterfazParaEjecutarFunciones();
	 

	/**
	 * Obtiene el registro de tabla de la partida con el id especificado. - Sirve
	 * para todo tipo de partida. Salvo para tabla de leds rojo-verde.
	 * 
	 * @param idPartida
	 *            : id de la partida a chequear
	 * @return Registro de la partida con 3 entradas si es tabla, 2 si es campo
	 */
	public List<?> getTablaFicherosAuxiliares(String idPartida);

	/**
	 * Obtiene el registro de tabla de la partida con el id especificado. - Sirve
	 * para todo tipo de partida. Salvo para tabla de leds rojorverde.
	 * 
	 * @param idPartida
	 *            : id de la partida a chequear
	 * @param valorObligatorio
	 *            : si es campo es el valor obligatorio (entero) de la partida a
	 *            chequear
	 * @return Registro de la partida con 3 entradas si es tabla, 2 si es campo
	 */
	public List<?> getTablaFicherosAuxiliares(String idPartida, boolean valorObligatorio);

	/**
	 * Obtiene los datos de una tabla de ficheros auxiliares filtrados por campo
	 * 
	 * @param idPartida
	 *            : id de la partida
	 * @param campo
	 *            : campo de registro a chequear
	 * @param valor
	 *            : valor del campo
	 * @return filas: List de list de la tabla en bruto
	 * 
	 */
	public List<?> getTablaFiltradaFicherosAuxiliares(String idPartida, String campo, String valor);

	/**
	 * Obtiene los datos de una tabla de ficheros auxiliares filtrados por campo
	 * 
	 * @param idPartida
	 *            : id de la partida
	 * @param campo
	 *            : campo de registro a chequear
	 * @param valor
	 *            : valor del campo
	 * @param valorObligatorio
	 *            : si es campo es el valor obligatorio (entero) de la partida a
	 *            chequear
	 * @return filas: List de list de la tabla en bruto
	 */
	public List<?> getTablaFiltradaFicherosAuxiliares(String idPartida, String campo, String valor,
			boolean valorObligatorio);

	/**
	 * Establece el criterio de ordenacion de las partidas sobre el que se basara el
	 * nombre de las mismas, imprescindible para la ordenacion de tablas en las
	 * funciones indice
	 * 
	 * @param criteriosOrdenacion
	 *            lista de criterios obtenidos del puente
	 */
	public boolean establecerCriterioOrdenacion(List<TipoDatosCriteriosOrdenacion> criteriosOrdenacion);

	/**
	 * Both this method and IMotorGestionFicheros.getMotorReglas return an IProcesadorReglas.
	 */
	public IProcesadorReglas getProcesadorReglas();
	 
	/**
	 * The two establecerPartida overloads differ only in the extra referenciaAlvalor argument.
	 */
	public boolean establecerPartida(String id, Object valor);

	public boolean establecerPartida(String id, Object valor, Object referenciaAlvalor);
	 

	/**
	 * Overload naming the table to reload; the one-argument-free form is below.
	 */
	public boolean recargaDatosdelOrigendeDatos(String nombreTabla);

	 

	/**
	 * Records are passed as field-value pairs. batchCommit is the separate step that completes the
	 * batch.
	 */
	public boolean batchAnniadirRegistro(String tabla, List<TipoDatosCampoValor> lista) ;

	public boolean batchCommit() ;


	public RegEntrada obtenerCaracteristicasPartida(String idPartida);

	/**
	 * Reload without naming a database.
	 */
	public boolean recargaDatosdelOrigendeDatos();
	 

	public boolean limpiarRegistro(String tabla);

	public boolean borrarTodosLosRegistrosDeTabla(String tabla);

	/**
	 * saveMotorStatus and loadMotorStatus form a pair; both report the result as a boolean only.
	 */
	public boolean saveMotorStatus();

	public boolean loadMotorStatus();

	 

	/**
	 * Two forms of setting a state: one takes an int code, the other a boolean.
	 */
	public boolean establecerEstado(String partida, int estado);

	public boolean establecerEstado(String partida, boolean estado);

	/**
	 * Obtiene el registro de datos de la tabla indicada.
	 * 
	 * @param nombreTabla
	 *            : nombre de la tabla
	 * @return Registro de datos de la tabla en formato
	 *         <NombreCampo,ContenidoCampo>
	 */
	public Map<String, TablaMotorEntrada> obtenerRegistroDatosTabla(String nombreTabla);

	 
	/**
	 * Obtiene el registro de datos de la tabla indicada.
	 * 
	 * @param nombreTabla
	 *            : nombre de la tabla
	 * @return Registro de datos de la tabla con sus campos como ArrayList
	 */
	public List<TablaMotorEntrada> obtenerRegistroDatosTablaArrayList(String nombreTabla);
	
	/**
     * Obtiene el registro de tabla  de la tabla indicada.
     * 
     * @param nombreTabla : nombre de la tabla
     * @return Registro de campos de la tabla
     */
	public List<TipoDatosRegistro> obtenerRegistroTabla(String nombreTabla);

	/**
	 * Same as the one-argument form, but for the record at indice rather than the current one.
	 */
	public List<TipoDatosRegistro> obtenerRegistroTabla(String nombreTabla, long indice);
    
	/**
     * Obtiene la tabla con el nombre indicado, incluyendo cabecera de la misma
	 *  con un id = 0
     * 
     * @param nombreTabla : nombre de la tabla
     * @return Tabla con todos sus campos y registros
     */
    public List<List<TipoDatosRegistro>> obtenerTabla(String nombreTabla);

    /**
     * Returns one map per record, of the same type that obtenerRegistroDatosTabla returns for a
     * single record.
     */
    public List<Map<String, TablaMotorEntrada>> obtenerTablaEx(String nombreTabla);

	// -----------------------------------------------------------------
	// Listeners de partidas y tablas
	// -----------------------------------------------------------------

	public void enablePartidayTablasListeners(boolean habilitar);

	/**
	 * Fields and tables share the IPartidaModificada listener type. Each add has a matching remove
	 * further down.
	 */
	public boolean addPartidaModificadaListener(IPartidaModificada listener, String partida);

	public boolean addTablaModificadaListener(IPartidaModificada listener, String tabla);

	public void refrescarPartidaModificadaListeners();

	public void refrescarPartidaModificadaListeners(String partida);

	public void setInterfazUsuario(IInterfazUsuario interfazUsuario);

	public IInterfazUsuario getInterfazUsuario();

	/**
	 * Undoes addTablaModificadaListener for the same listener and table.
	 */
	public boolean removeTablaModificadaListener(IPartidaModificada listener, String tabla);

	public boolean removePartidaModificadaListener(IPartidaModificada listener, String partida);

	public boolean funcionesErrorComportamientoEspecial(boolean comportamientoEspecial);

	public boolean getFuncionesErrorComportamientoEspecial();

	/**
	 * Takes the same rule index that IMotorGestionFicheros.addPartidaQueHizoSaltarRegla records.
	 */
	public String partidaQueHizoSaltarRegla(int indiceRegla);

	/**
	 * This is the only method here that declares a checked exception; the others report failure
	 * through their return value.
	 */
	public Object obtenerValorInicialPartida(String idPartida) throws ExceptionMotor;

	public void liberaMemoria();

	/**
	 * clona returns a plain Object, and restauraDocumento accepts a plain Object.
	 */
	public Object clona();

	public boolean restauraDocumento(Object documento);

	public void setEnabled(boolean enabled);

	public boolean isEnabled();

	// -----------------------------------------------------------------
	// Gestion de punteros de datos por nombre
	// -----------------------------------------------------------------

	public boolean createPtr(String nombrePtr, String origen);

	/**
	 * The pointer methods identify each data pointer by the name given to createPtr.
	 */
	public boolean removePtr(String nombrePtr);

	public boolean setCurrentPtr(String nombrePtr);

	public boolean existsPtr(String nombrePtr);

	public String getCurrentPtr();

	/**
	 * The mode is a plain int, and any value is accepted at this level.
	 */
	public void setModoTransacciones(int modoTransacciones);

	public int getModoTransacciones();
    
}
