package com.selbezo.GestionFicheros.Importacion.XML;

import com.selbezo.Configuracion.RegError;
import com.selbezo.GestionFicheros.GestorFicheros;
import com.selbezo.GestionFicheros.GestorTraducciones.XML.GestorTraduccionesXML;
import com.selbezo.GestionFicheros.IGestorFicheros;
import com.selbezo.GestionFicheros.Importacion.ComunReglasValidacion;
import com.selbezo.GestionFicheros.Importacion.IReglasValidacion;
import com.selbezo.OrigenDatos.IOrigenDatos;
import com.selbezo.Puente.IPuenteOperacionesConDatos;
import com.selbezo.Puente.PuenteOperacionesConDatos;
import com.selbezo.Puente.TablaMotor;
import com.selbezo.Utilidades.ExceptionMotor;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.Utilidades.NodoArbol;
import com.selbezo.motorreglas.Motor.IMotor;
import com.selbezo.motorreglas.Motor.IMotorGestionFicheros;
import com.selbezo.tipos.TipoDatosCampoValor;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Esta clase realiza las funciones de implementar las reglas de validación de un fichero XML.
 * 
 * @category <b>Importa / Exporta</b>
 * @see IReglasValidacion
 * 
 */
public final class ReglasValidacion extends ComunReglasValidacion implements IReglasValidacion, ISaxEventsListener {

  /**************************************************************************************************************
   *                                      DEFINICION DE VARIABLES                                               *
   **************************************************************************************************************/
  /**
   * Definición de campos.
   * 
   */
  private InputStream isFicheroLectura = null;
  private String nombreFicheroLectura = "";
  private List<String> warning = null;
  private String tablaActual = "";
  private List <String> arrayParaTablaActual = null;
  private GestorTraduccionesXML gestorXML=null;
  /**
   * This message marks a SAXException as a deliberate stop of the walk, not an error. It is
   * compared ignoring case.
   */
  public static final String LITERAL_STOP_PARSING = "StopParsing";
  private IOrigenDatos origenDeDatos = null;
  private List<TipoDatosCampoValor> camposTabla = null;
  private XMLReaderSAX saxReader = null;
  private SAXParserFactory factory = null;
  private SAXParser saxParser = null;
  private int contadorPrevioNumeroRegistros = 0;
  private boolean flagSoloContarNumeroRegistros = false;
  //Tablas para la prelectura
  private Map <String,String> tablasConPrelectura = null;

  /**************************************************************************************************************
   *                                     DEFINICION DE CONSTRUCTORES                                            *
   **************************************************************************************************************/
  /**
   * Constructor.
   * 
   */

  @SuppressWarnings("unchecked")
public ReglasValidacion() {
    super();
  }



   /**************************************************************************************************************
   *                                          METODOS PUBLICOS                                                  *
   **************************************************************************************************************/
  /**
   * <p><strong>Descripcion: </strong>. Metodo usado para guardar en varios campos.</p>
   * <p><strong>Objetivo: </strong> .</p>
   * @param Object [] parametros Array de parametros necesarios para las validaciones.
   *                                 [0] -> IGestorFicheros
   *                                 [1] -> IMotor
   *                                 [2] -> List (de String) Tablas que se encuentran en las entradas
   *                                          del fichero y que se deben de preleer.
   * @return boolean Si se ha producido un error devuelve false. En caso contrario devuelve true.
   */
  @SuppressWarnings("unchecked")
  public boolean init(Object [] parametros) {
    try {
      // A parametros array with fewer than three entries, or of the wrong types, ends in the catch
      // and returns false.
      IGestorFicheros gf           = (GestorFicheros) parametros[0];
      IMotor               motor        = (IMotor)         parametros[1];
      List <String> arrTablas = (List<String>)parametros[2];

      // Inicializamos los parametros en la super clase.
      boolean retorno = super.init(parametros);

      arrayParaTablaActual = new ArrayList<String>();
      // The translation manager is shared through the file manager. A new one is built only when
      // none exists, and it is stored back only if its structure loads.
      this.gestorXML = (GestorTraduccionesXML)getGestorFichero().getGestorTraducciones();
      if(this.gestorXML==null){
        this.gestorXML = new GestorTraduccionesXML(motor);
        if(this.gestorXML.cargarEstructura(super.getGestorFichero().getFicheroGestorTraducciones())) gf.setGestorTraducciones(this.gestorXML);
        else { this.gestorXML=null; FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor("Imposible abrir GestorTraducciones"));}
      }
      setGestor(this.gestorXML);
      setPrvMotor((IMotorGestionFicheros)motor);
      setArbolDelMotor(getPrvMotor().getArbolDatos());
      setListaTablasParaRegRegistro(new ArrayList<String>());
      this.origenDeDatos = ((PuenteOperacionesConDatos)getPrvMotor().getPuenteDatos()).getOrigenDatos();

      tablasConPrelectura = new HashMap <String,String>();
      //A partir de ahora contendra tablas que se debe de preleer,
      //actualizo en el controlador si la tabla esta en entradas o en auxiliares
      for(int i=0;i<arrTablas.size();i++) {
        // Table names are upper-cased, and the map is used as a set of names. An unknown table is
        // reported but does not make init fail.
        String nTabla = arrTablas.get(i).toString().toUpperCase();
        if(getGestor().getTabla(nTabla)==null) {
          FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor("La tabla "+nTabla+" para la prelectura no se encuentra en entradas..."));
        }else tablasConPrelectura.put(nTabla, nTabla);
      }
      // Errors recorded so far are cleared, so a validation run starts with an empty error list.
      getGestorFichero().errClear();
      return retorno;

      
      
    }catch(Exception e) {
      FuncionesUtiles.getFuncionesUtiles().muestraError(e);
      return false;
    }
  }

  /**
   * <p><strong>Descripcion: </strong>. Borra todos los campos en la tabla con posibilidad de agregar registros.</p>
   * <p><strong>Objetivo: </strong> .</p>
   * @return boolean Devuelve true si todo ha ido bien y false cualquier caso contrario.
   */
  public boolean borrarCamposDeTablaConPosibilidadDeAgregar() {
    // Llamamos al método de la super clase.
    super.borrarCamposDeTablaConPosibilidadDeAgregar();
    // After the appendable fields change, the record counts are refreshed for the whole tree,
    // starting at its root.
    return this.refrescaCachesOrigenDeDatos(getArbolDelMotor());
  }




  /**
   * <p><strong>Descripcion: </strong>. Permite poner campos en la tabla con posibilidad de agregar.</p>
   * <p><strong>Objetivo: </strong> .</p>
   * @param String Nombre de la tabla
   * @param List <String> Lista con los nombres de los campos que se deben de tener la posibilidad de agregar.
   * @return boolean Devuelve true si todo ha ido bien y false cualquier caso contrario.
   */
  public boolean establecerCamposDeTablaConPosibilidadDeAgregar(String nombreTabla, List <String> arrayCampos) {
    try {
      // Llamamos al método de la super clase.
      super.establecerCamposDeTablaConPosibilidadDeAgregar(nombreTabla, arrayCampos);
      return this.refrescaCachesOrigenDeDatos(getArbolDelMotor());
    }catch(Exception e) {
      FuncionesUtiles.getFuncionesUtiles().muestraError(e);
      return false;
    }
  }



  /**
   * <p><strong>Descripcion: </strong>. A partir de un valor apunado comprueba si dicho valor se debe de formatear a otro valor.</p>
   * <p><strong>Objetivo: </strong> Permite formatear el valor.</p>
   * @param String valorOriginal Valor inicial.
   * @param Map <String, String> mapaCampo Listado con todas las caracterśticas de la entrada.
   * @return String Valor formateado.
   */
  protected String formateaValor(String valorOriginal, Map <String,String> mapaCampo) {
    String valorFormateado = valorOriginal;
    String tipoDato;

    try{
      // If the field has no TIPODATO, or its translation fails, the original value is returned
      // unchanged.
      tipoDato = getGestor().traduceCadena(mapaCampo.get("TIPODATO").toString());
    }catch(Exception e){
      return valorFormateado;
    }

    // The prefix must be at position 0 and matches in any case. For example, "cte:XYZ" decodes
    // "XYZ" and discards the value read from the file.
    if(tipoDato.toUpperCase().indexOf("CTE:")==0){
      valorFormateado = FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(tipoDato.substring(4));
    }
    // A FUNCION type hands the original, unformatted value to the superclass.
    if(tipoDato.toUpperCase().indexOf("FUNCION")==0){
 	 return super.formateaValor(valorOriginal, mapaCampo);
    }
    return valorFormateado;
  }







  /**
   * <p><strong>Descripcion: </strong>. Se encarga de lanzar la función de reglas de validación.</p>
   * <p><strong>Objetivo: </strong> Lanza la función de reglas de validación.</p>
   * @param String nombreFichero Nombre del fichero a leer.
   * @return boolean Devuelve si se ha alcanzado el final del fichero.
   */
  public boolean reglasDeValidacion(String nombreFichero){
    try {
      if (getGestor() == null) throw new ExceptionMotor("No dispongo de gestor de traducciones, llame primero a establecerGestor");

      // The file is opened and closed at once. This checks that it can be read and records its
      // name, which abreSaxReader later uses to build the reader.
      if(!abrirFichero(nombreFichero)) return false;
      cerrarFichero();
      return reglasDeValidacion();

    }catch(Exception e) {
      FuncionesUtiles.getFuncionesUtiles().muestraError(e);
    }
    return false;
  }




  /**
   * <p><strong>Descripcion: </strong>. Indica si estamos en el modo de "solo contar el número de registros del fichero".</p>
   * <p><strong>Objetivo: </strong>Señalar que solamente se deben de valorar el número de registros del fichero.</p>
   * @return boolean
   */
  public boolean getSoloEstoyContandoNumeroDeRegistros() {
    return this.flagSoloContarNumeroRegistros;
  }



  /**************************************************************************************************************
   *                                    METODOS PRIVADOS / PROTEGIDOS                                           *
   **************************************************************************************************************/
  /**
   * <p><strong>Descripcion: </strong>. Permite el recorrer el fichero de reglas de validación.</p>
   * <p><strong>Objetivo: </strong>Recorrer el fichero de reglas de validación.</p>
   * @throws ExceptionMotor
   */
  protected void recorridoFicheroReglasValidacion() throws ExceptionMotor {
    try {
      if (!this.abreSaxReader(true)) throw new ExceptionMotor("Error al abrir SaxReader");
      try{
        // This clears the counting mode that getNumRegistros leaves set. Without it, a validation
        // run after a count would only count records and would load no fields.
        this.flagSoloContarNumeroRegistros = false;
        saxParser.parse(saxReader.getInputStream(), saxReader);

      }catch(SAXException e) {
        // The listener ends a pass early by throwing a SAXException whose message is
        // LITERAL_STOP_PARSING. That case counts as a normal end, and any other SAXException is
        // thrown again.
        if (!e.getMessage().equalsIgnoreCase(LITERAL_STOP_PARSING)) throw new SAXException(e);
      }
    }catch(Exception e) {
      throw (e instanceof ExceptionMotor) ? (ExceptionMotor)e : new ExceptionMotor(e.getMessage());
    } finally {
      // The reader references are dropped on every exit, whether the parse ends normally, stops
      // early or fails.
      this.cierraSaxReader();
    }
  }






   /**
   * <p><strong>Descripcion: </strong>. Permite refrescar el caché del origen de datos.</p>
   * <p><strong>Objetivo: </strong>Refrescar el cache del origen de datos.</p>
   * @param arbol
   * @return boolean false si ha ocurrido algún error, true en caso contrario.
   */
  private boolean refrescaCachesOrigenDeDatos(NodoArbol arbol) {
    try {
      boolean valor = true;
      TablaMotor tablaMotor = null;
      tablaMotor = ((IPuenteOperacionesConDatos)getPrvMotor().getPuenteDatos()).getBusquedaNodos()
                    .buscarNodo(arbol.getNombreNodo(), getPrvMotor().getNodoPrincipal());

      // A node of the tree that has no matching table makes the whole refresh report false.
      if(tablaMotor==null) return false;

      // Llamamos al recordCount.
      origenDeDatos.recordCount(tablaMotor);

      // Llamamos a todos los hijos.
      for(int i=0;i<arbol.numeroHijos();i++) valor = this.refrescaCachesOrigenDeDatos(arbol.getHijo(i)) && valor;
      return valor;
    }catch(Exception e) {
      FuncionesUtiles.getFuncionesUtiles().muestraError(e);
    }
    return false;
  }





  /**************************************************************************************************************
   *                      IMPLEMENTACIÓN DE LA INTERFAZ DE ISaxEventsListener                                   *
   **************************************************************************************************************/
  /**
   * <p><strong>Descripción: </strong>Apertura del SaxReader y de todos sus elementos.</p>
   * <p><strong>Objetivo: </strong>Abrir el SaxParser</p>
   * @return boolean
   */
  private boolean abreSaxReader(boolean conPrelectura) {
    try {
      this.saxReader = null;
      // Only the validation pass hands the prelectura tables to the reader. The counting pass
      // reads without them.
      if (conPrelectura) this.saxReader = new XMLReaderSAX(this, this.getGestor(),this.getArbolDelMotor(),getNombreFicheroLectura(),this.tablasConPrelectura);
      else this.saxReader = new XMLReaderSAX(this, this.getGestor(),this.getArbolDelMotor(),getNombreFicheroLectura());
      factory = SAXParserFactory.newInstance();
      // No se resuelven entidades externas del fichero de entrada
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      this.saxParser = factory.newSAXParser();
      return true;
    }catch(Exception e) {
      FuncionesUtiles.getFuncionesUtiles().muestraError(e);
    }
    return false;
  }





  /**
   * <p><strong>Descripción: </strong>Cierre del SaxParser y aledaños para la lectura del fichero.</p>
   * <p><strong>Objetivo: </strong>Cerrar la lectura del fichero.</p>
   * @return boolean
   */
  private boolean cierraSaxReader() {
    try {
      // Only the references are released here; nothing is closed.
      this.saxParser = null;
      this.factory = null;
      this.saxReader = null;
      return true;
    }catch(Exception e) {
      FuncionesUtiles.getFuncionesUtiles().muestraError(e);
    }
    return false;
  }









  /**
   * <p><strong>Descripción: </strong>Se ejecuta cuando se produce una nueva tabla.</p>
   * <p><strong>Objetivo: </strong>Indicar cuando se ha producido una nueva tabla.</p>
   * @return boolean
   */
  public boolean addTable(String nombreTabla) {
    try{
      // Si estamos realizando solo el conteo de los registros, lo acumulamos y salimos...
      if (this.flagSoloContarNumeroRegistros) {
        // Each new table element counts as one record. In counting mode no progress event is fired
        // per record.
        this.contadorPrevioNumeroRegistros++;
        return true;

      }
      getGestorFichero().fireProgressEvent();

      // The same list is cleared and refilled for every record rather than replaced. Its contents
      // are only valid until the next addTable.
      if(camposTabla==null)camposTabla = new ArrayList<TipoDatosCampoValor>();
      camposTabla.clear();
      
      return true;
    }catch(Exception e) {
      FuncionesUtiles.getFuncionesUtiles().muestraError(e);
    }
    return false;
  }






  /**
   * <p><strong>Descripción: </strong>Se ejecuta cuando se produce un nuevo campo.</p>
   * <p><strong>Objetivo: </strong>Indicar cuando se ha producido un nuevo campo.</p>
   * @return boolean
   */
  public boolean checkField(String nombreCampo, Object valorO) {
    String nombre = nombreCampo;
    try{
      // Si estamos contando solo registros no nos interesa seguir con esto... seguimos para otro registro...
      if (this.flagSoloContarNumeroRegistros) return true;

      // Field names are upper-cased before every lookup, so variables and fields must be
      // registered in upper case.
      nombre = nombre.toUpperCase();
      // Si se trata de una variable global, la guardo en tabla de variables...
      if (getGestorXML().getVariables().containsKey(nombre)) getGestorXML().getVariables().put(nombre, valorO.toString());
      // A field marked NOIMPORTAR still updates its global variable but is left out of the record.
      // Control characters are removed from the value before storing it.
      if(getGestorXML().getCampo(nombre).get("NOIMPORTAR")==null)	camposTabla.add(new TipoDatosCampoValor(nombre,(String)FuncionesUtiles.getFuncionesUtiles().limpiaCadenaDeCaracteresDeControl(valorO)));
      return true;
    }catch(Exception e) {
      FuncionesUtiles.getFuncionesUtiles().muestraError(e);
    }
    return false;
  }





  /**
   * <p><strong>Descripción: </strong>Se ejecuta acada vez que se incluye un nuevo registro.</p>
   * <p><strong>Objetivo: </strong>Realizar las acciones necesarias cada vez que se vaya a insertar un nuevo registro.</p>
   * @return boolean
   */
  public boolean endOfTable(String nombreTabla) {
    try {
      if (this.flagSoloContarNumeroRegistros) return true;
      // The read count is kept under the upper-cased name, while the entry lookups below use the
      // name exactly as it came in the file.
      getGestorFichero().addRegistroLeido(nombreTabla.toUpperCase());
      registroNuevo(getGestorXML().getTablaEntry(nombreTabla), getGestorXML().getTablaAuxiliarEntry(nombreTabla), camposTabla);
      return true;
    }catch(Exception e) {
      FuncionesUtiles.getFuncionesUtiles().muestraError(e);
    }
    return false;
  }




  /**
   * <p><strong>Descripción: </strong>Se ejecuta cuando se finaliza el tratado del fichero.</p>
   * <p><strong>Objetivo: </strong>Cerrar todo lo necesario para el fin del proceso.</p>
   * @return boolean
   */
  public boolean endOfFile() {
    try {
      //Ponemos el puntero de arrayParaTablaActual a null
      setArrayParaTablaActual(null);
      return true;
    }catch(Exception e) {
      FuncionesUtiles.getFuncionesUtiles().muestraError(e);
    }
    return false;
  }
  
  public int getNumRegistros(String nomFichero) {
	    try {
	      if (!abrirFichero(nomFichero)) return (-1);
	      cerrarFichero();
	      if (!this.abreSaxReader(false)) throw new ExceptionMotor("Error al abrir SaxReader");
	      
	      // The flag must be set before parsing starts, so that addTable only counts and
	      // checkField ignores every field. It stays true after this method returns, until the
	      // next validation pass clears it.
	      this.flagSoloContarNumeroRegistros = true;
	      this.contadorPrevioNumeroRegistros = 0;
	      saxParser.parse(this.saxReader.getInputStream(), this.saxReader);
	      this.cierraSaxReader();

	      // The total is reported as a progress event running from 0 to the counted number of
	      // records.
	      getGestorFichero().fireProgressEvent(0, this.contadorPrevioNumeroRegistros);

	      // A count of 0 is a valid result. Only -1 signals that the file or the reader could not
	      // be used.
	      return this.contadorPrevioNumeroRegistros;
	      
	    }catch(Exception e) {
	      // On failure both the file stream and the reader are released before returning -1.
	      this.cerrarFichero();
	      this.cierraSaxReader();
	      FuncionesUtiles.getFuncionesUtiles().muestraError(e);
	      return -1;
	    }
	    
	  }

  

  public String getLineaFichero() {
    // Si no tengo XMLReader que me puedas indicar donde esta... salgo...
    if (this.saxReader!=null) return this.saxReader.getLineaFichero();
    else return "";
  }



  /**
   * <p><strong>Descripcion: </strong>. Devuelve la lista de mensajes de warning.</p>
   * <p><strong>Objetivo: </strong> Permitir cargar la lista de mensajes de warning.</p>
   * @return List <RegError> Objeto con la lista de mensajes de warning.
   */
  public List <RegError> getListaWarning() {
    try {
      return getGestorFichero().getListaWarning();
    }catch(Exception e) {
      FuncionesUtiles.getFuncionesUtiles().muestraError(e);
      return null;
    }

  }


  /**
   * <p><strong>Descripcion: </strong>. Devuelve la lista de mensajes de Error.</p>
   * <p><strong>Objetivo: </strong> Permitir cargar la lista de mensajes de Error.</p>
   * @return List <RegError> Objeto con la lista de mensajes de Error.
   */
  public List <RegError> getListaErrores() {
    try {
      return getGestorFichero().getListaErrores();
    }catch(Exception e) {
      FuncionesUtiles.getFuncionesUtiles().muestraError(e);
      return null;
    }

  }



















  /**************************************************************************************************************
   *                                       METODOS ACCESORES / MODIFICADORES                                    *
   **************************************************************************************************************/
  /////////////////////////////////////////////////////////////////////////////////////
  //Valor: Abrir
  //Debe de indicar todo lo necesario para abrir el fichero de entrada.
  protected boolean abrirFichero(String nombreFichero) {
    try{
      // Any stream still open is closed first, so reopening never leaves a previous file open.
      this.cerrarFichero();
      this.setNombreFicheroLectura(nombreFichero);
      this.setIsFicheroLectura(new FileInputStream(nombreFichero));
      return true;
    }catch(Exception e) {
      FuncionesUtiles.getFuncionesUtiles().muestraError(e);
      return false;
    }
  }

  //Valor:Cerrar
  //Debe de indicar todo lo necesario para cerrar el fichero de entrada.
  protected boolean cerrarFichero() {
    try {
      if(getIsFicheroLectura()!=null) {
        try {
          this.getIsFicheroLectura().close();
        }catch(Exception e) {}
        this.setIsFicheroLectura(null);
      }
      return true;
    }catch(Exception e) {
      FuncionesUtiles.getFuncionesUtiles().muestraError(e);
      return false;
    }
  }




  ////InputStream del fichero
  protected void setIsFicheroLectura(InputStream val) {isFicheroLectura = val;}
  protected InputStream getIsFicheroLectura() {return isFicheroLectura;}

  ///NombreDelFichero
  protected void setNombreFicheroLectura(String val) {nombreFicheroLectura = val;}
  protected String getNombreFicheroLectura() {return nombreFicheroLectura;}

  ///Coleccion de warning que se producen cuando se ejecuta el fichero de reglas para el fichero de importación
  protected void setWarning(List <String> val) {warning = val;}
  protected List <String> getWarning() {return warning;}

  ///Nombre de la tabla en que se encuentra el motor
  protected void setTablaActual(String val) {tablaActual = val;}
  protected String getTablaActual() {return tablaActual;}


  protected void setArrayParaTablaActual(List <String> val) {arrayParaTablaActual = val; }
  protected List <String> getArrayParaTablaActual() {return arrayParaTablaActual; }


  protected void setGestorXML(GestorTraduccionesXML val){this.gestorXML=val;}
  protected GestorTraduccionesXML getGestorXML(){return gestorXML;}



  public boolean getSuperoNumeroMaximoErrores() {
    return this.isSuperoNumeroMaximoErrores();
  }









}
