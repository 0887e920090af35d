/*
 * Builds a rule engine by filling a GestorPrincipal registry, where addClass maps a key to a class
 * name, createClass instantiates it with the given arguments and getClass fetches the instance.
 * crearMotor runs step 0 of comunCrearMotor (configuration manager, optional persistence, data
 * origin), then creates the data bridge and opens the caller's data source through it, then runs
 * step 1 (auxiliary data, options, optional previous-year manager, rule processor, engine,
 * optional validator), and returns the object registered under ClaseMotor. A key with no
 * configured class gets its *_POR_DEFECTO class name before creation. getInstancia builds objects
 * through an AOP injector found by name when one is present, otherwise by plain reflection.
 * Failures are reported through FuncionesUtiles and surface as a null engine or a false step
 * result.
 */
package com.selbezo.motorreglas.Motor;

import com.selbezo.Configuracion.IGestorConfiguracion;
import com.selbezo.IAop;
import com.selbezo.Puente.IPuenteOperacionesConDatos;
import com.selbezo.Utilidades.ExceptionMotor;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.Utilidades.GeneradorDinamicoClases;
import com.selbezo.Utilidades.GestorDatosBase;

import java.io.InputStream;
import java.util.Properties;

public final class FactoriaMotor
{
  /**
   * Each LITERAL_* value is a registry key, and a matching *_POR_DEFECTO is the class name
   * registered when the key is not already known; keys without a default (persistence,
   * previous-year manager, validator, rule code) are only created when configured.
   */
  public static final String LITERAL_CLASEPUENTEOPERACIONESCONDATOS = "ClasePuenteOperacionesConDatos";
  public static final String CLASEPUENTEOPERACIONESCONDATOS_POR_DEFECTO = "com.selbezo.Puente.PuenteOperacionesConDatos";
  public static final String LITERAL_CLASEMOTOR = "ClaseMotor";
  public static final String CLASEMOTOR_POR_DEFECTO = "com.selbezo.motorreglas.Motor.Motor";
  public static final String LITERAL_CLASEGESTORCONFIGURACION = "ClaseGestorConfiguracion";
  public static final String CLASEGESTORCONFIGURACION_POR_DEFECTO = "com.selbezo.Configuracion.GestorConfiguracionXML";
  public static final String LITERAL_PARAMETROSINPUTSTREAMGESTORCONFIGURACION = "ParametrosInputStreamGestorConfiguracion";
  public static final String LITERAL_PARAMETROSGESTORCONFIGURACION = "ParametrosGestorConfiguracion";
  public static final String LITERAL_PARAMETROSRUTASGESTORCONFIGURACION = "ParametrosRutasGestorConfiguracion";
  public static final String LITERAL_CLASEPERSISTENCIA = "ClasePersistencia";
  public static final String LITERAL_CLASEORIGENDATOS = "ClaseOrigenDatos";
  public static final String CLASEORIGENDATOS_POR_DEFECTO = "com.selbezo.OrigenDatos.CloudScape.CloudScape";
  public static final String LITERAL_CLASEGESTORDATOSAUXILIARES = "ClaseGestorDatosAuxiliares";
  public static final String CLASEGESTORDATOSAUXILIARES_POR_DEFECTO = "com.selbezo.Utilidades.GestorDatosXml";
  public static final String LITERAL_CLASEGESTOROPCIONES = "ClaseGestorOpciones";
  public static final String CLASEGESTOROPCIONES_POR_DEFECTO = "com.selbezo.Utilidades.GestorDatosXmldeOpciones";
  public static final String LITERAL_CLASEGESTORANNIOANTERIOR = "ClaseGestorAnnioAnterior";
  public static final String LITERAL_CLASEPROCESADORREGLAS = "ClaseProcesadorReglas";
  public static final String CLASEPROCESADORREGLAS_POR_DEFECTO = "com.selbezo.ProcesadorReglas.ReglasEnCodigo.ProcesamientoReglas";
  public static final String LITERAL_CLASEVALIDADOR = "ClaseValidador";
  public static final String LITERAL_CLASECODIGOREGLAS = "ClaseCodigoReglas";
  public static final String LITERAL_IMPOSIBLE_ABRIR_FICHERO = "Imposible abrir fichero ";

  /**
   * Only static members are used, so no instance is ever created.
   */
  private FactoriaMotor()
  {
  }

  /**
   * Same as the three-argument form with a null class loader passed on to creaGestorPrincipal.
   */
  public static IMotor crearMotor(String p_ruta, Object p_origenDatos)
  {
    return crearMotor(p_ruta, p_origenDatos, null);
  }

  public static IMotor crearMotor(String p_ruta, Object p_origenDatos, ClassLoader p_classLoader)
  {
    try
    {
      // Obtained through getInstancia so that, when the AOP injector is available, the registry
      // itself can come from it.
      GestorPrincipal gestorPrincipal = (GestorPrincipal)com.selbezo.motorreglas.Motor.FactoriaMotor.getInstancia(com.selbezo.motorreglas.Motor.GestorPrincipal.class, null);
      gestorPrincipal.creaGestorPrincipal(p_ruta, p_classLoader);

      // A false result throws, and the catch below turns that into a reported error and a null
      // return.
      if (gestorPrincipal.creaGestorPrincipal(p_ruta, p_classLoader) == false)
      {
        throw new ExceptionMotor("Imposible crear GestorPrincipal...");
      }

      // Step 0 must succeed before the bridge is created; step 1 runs only after the bridge has
      // opened p_origenDatos.
      if (comunCrearMotor(gestorPrincipal, p_ruta, 0) == false)
      {
        return null;
      }
      com.selbezo.Puente.IPuenteOperacionesConDatos puenteOperacionesConDatos = null;

      if (gestorPrincipal.existsClass(LITERAL_CLASEPUENTEOPERACIONESCONDATOS) == false)
      {
        gestorPrincipal.addClass(LITERAL_CLASEPUENTEOPERACIONESCONDATOS, CLASEPUENTEOPERACIONESCONDATOS_POR_DEFECTO);
      }

      // The bridge is built with the registry as its single constructor argument.
      if (gestorPrincipal.createClass(LITERAL_CLASEPUENTEOPERACIONESCONDATOS, new Object[]
          {
          gestorPrincipal}) == false)
      {
        FuncionesUtiles.getFuncionesUtiles().muestraError(new com.selbezo.Utilidades.ExceptionMotor("Imposible crear clase PuenteOperacionesConDatos"));
        return null;
      }
      puenteOperacionesConDatos = ((IPuenteOperacionesConDatos)gestorPrincipal.getClass(LITERAL_CLASEPUENTEOPERACIONESCONDATOS));

      if (puenteOperacionesConDatos.inicializaPuenteOperacionesConDatos(p_origenDatos) == false)
      {
        FuncionesUtiles.getFuncionesUtiles().muestraError(new com.selbezo.Utilidades.ExceptionMotor("Imposible abrir origen de datos desde PuenteOperacionesConDatos"));
        return null;
      }

      if (comunCrearMotor(gestorPrincipal, p_ruta, 1) == false)
      {
        return null;
      }

      // The engine instance was created in step 1; if the registered class does not implement
      // IMotor the cast throws and the catch returns null.
      return (IMotor)gestorPrincipal.getClass(LITERAL_CLASEMOTOR);
    }
    catch (Exception p_exc)
    {
      FuncionesUtiles.getFuncionesUtiles().muestraError(p_exc);
      return null;
    }
  }

  /**
   * p_paso selects the phase, 0 or 1; any other value does nothing and returns true. Every
   * exception thrown inside, including the ExceptionMotor raised on a failed creation, is reported
   * and turned into false.
   */
  protected static boolean comunCrearMotor(GestorPrincipal p_gestor, String p_ruta, int p_paso)
  {
    try
    {
      String nombreFichero = "";
      java.util.List<?> parametrosGestorConfiguracion = null;

      switch (p_paso)
      {
      case 0:
        if (p_gestor.existsClass(LITERAL_CLASEGESTORCONFIGURACION) == false)
        {
          p_gestor.addClass(LITERAL_CLASEGESTORCONFIGURACION, CLASEGESTORCONFIGURACION_POR_DEFECTO);
        }

        // If the key is still unknown after registering the default, the else branch stops step 0
        // with an exception.
        if (p_gestor.existsClass(LITERAL_CLASEGESTORCONFIGURACION) == true)
        {
          if (p_gestor.createClass(LITERAL_CLASEGESTORCONFIGURACION, new Object[]
          {}) == false)
          {
            throw new ExceptionMotor("Imposible crear clase GestorConfiguracion");
          }

          // Only the first of the three keys that existsClass reports is used, checked in the
          // order input stream, plain parameters, routes; its property value goes into the first,
          // second or third argument of gestionaParametros respectively.
          if (p_gestor.existsClass(LITERAL_PARAMETROSINPUTSTREAMGESTORCONFIGURACION) == true)
          {
            parametrosGestorConfiguracion = p_gestor.gestionaParametros(p_gestor.getPropiedad(LITERAL_PARAMETROSINPUTSTREAMGESTORCONFIGURACION).toString(), null, null);
          }
          else if (p_gestor.existsClass(LITERAL_PARAMETROSGESTORCONFIGURACION) == true)
          {
            parametrosGestorConfiguracion = p_gestor.gestionaParametros(null, p_gestor.getPropiedad(LITERAL_PARAMETROSGESTORCONFIGURACION).toString(), null);
          }
          else if (p_gestor.existsClass(LITERAL_PARAMETROSRUTASGESTORCONFIGURACION) == true)
          {
            parametrosGestorConfiguracion = p_gestor.gestionaParametros(null, null, p_gestor.getPropiedad(LITERAL_PARAMETROSRUTASGESTORCONFIGURACION).toString());
          }
          else
          {
            FuncionesUtiles.getFuncionesUtiles().muestraAviso((new ExceptionMotor("No encuentro parámetros para gestor de configuracion")));
          }

          // With none of the three keys present only a warning is shown, and the storage is not
          // opened.
          if (parametrosGestorConfiguracion != null)
          {
            com.selbezo.Configuracion.IGestorConfiguracion gestorConfiguracion = ((IGestorConfiguracion)p_gestor.getClass(LITERAL_CLASEGESTORCONFIGURACION));
            gestorConfiguracion.abrirAlmacenamiento(parametrosGestorConfiguracion);
          }
          

          if (p_gestor.existsClass(LITERAL_CLASEPERSISTENCIA) == true)
          {
            if (p_gestor.createClass(LITERAL_CLASEPERSISTENCIA, new Object[]
            {}) == false)
            {
              throw new ExceptionMotor("Imposible crear clase " + LITERAL_CLASEPERSISTENCIA);
            }
          }

          

          // The data origin always gets a default class and is constructed with the registry as
          // its argument.
          if (p_gestor.existsClass(LITERAL_CLASEORIGENDATOS) == false)
          {
            p_gestor.addClass(LITERAL_CLASEORIGENDATOS, CLASEORIGENDATOS_POR_DEFECTO);
          }

          if (p_gestor.createClass(LITERAL_CLASEORIGENDATOS, new Object[]
          {p_gestor}) == false)
          {
            throw new ExceptionMotor("Imposible crear clase OrigenDatos");
          }
        }
        else
        {
          throw new ExceptionMotor("No existe GestorConfiguracion, imposible seguir");
        }
        break;
      case 1:
        com.selbezo.Utilidades.GestorDatosBase gestorDatosAuxiliar = null;
        String datosAuxiliares = LITERAL_CLASEGESTORDATOSAUXILIARES;

        if (p_gestor.existsClass(datosAuxiliares) == false)
        {
          p_gestor.addClass(datosAuxiliares, CLASEGESTORDATOSAUXILIARES_POR_DEFECTO);
        }

        if (p_gestor.existsClass(datosAuxiliares) == true)
        {
          if (p_gestor.createClass(datosAuxiliares, new Object[]
          {}) == false)
          {
            throw new ExceptionMotor("Imposible crear clase " + datosAuxiliares);
          }

          // Two passes read FicherosAuxiliares then FicherosAuxiliaresEspecifico; the boolean
          // passed to setInputStream or setFichero is true only for the first pass (i == 0).
          for (int i = 0; i < 2; i++)
          {
            switch (i)
            {
            case 0:
              nombreFichero = "FicherosAuxiliares";
              break;

            case 1:
              nombreFichero = "FicherosAuxiliaresEspecifico";
            }

            if (p_gestor.existsClass(nombreFichero) == true)
            {
              // The resource for the property is loaded as a stream when getRecurso returns an
              // InputStream, or as a file path when it returns a String; any other non-null type
              // is skipped without error.
              Object handle = p_gestor.getRecurso(p_gestor.getPropiedad(nombreFichero));

              if (handle instanceof java.io.InputStream)
              {
                // Both passes load into the same auxiliary data instance fetched from the
                // registry.
                gestorDatosAuxiliar = ((GestorDatosBase)p_gestor.getClass(datosAuxiliares));

                if (gestorDatosAuxiliar.setInputStream(((java.io.InputStream)handle), ((i == 0) ? true : false)) == false)
                {
                  throw new ExceptionMotor(LITERAL_IMPOSIBLE_ABRIR_FICHERO + nombreFichero);
                }
              }
              else if (handle.getClass().equals(String.class))
              {
                gestorDatosAuxiliar = ((GestorDatosBase)p_gestor.getClass(datosAuxiliares));

                if (gestorDatosAuxiliar.setFichero(handle.toString(), ((i == 0) ? true : false)) == false)
                {
                  throw new ExceptionMotor(LITERAL_IMPOSIBLE_ABRIR_FICHERO + nombreFichero);
                }
              }
            }
          }
        }
        // Options follow the same stream-or-path pattern as the auxiliary files, but with the
        // one-argument setInputStream and setFichero.
        String clase_gestor_opciones = LITERAL_CLASEGESTOROPCIONES;
        String opciones = "Opciones";

        if (p_gestor.existsClass(clase_gestor_opciones) == false)
        {
          p_gestor.addClass(clase_gestor_opciones, CLASEGESTOROPCIONES_POR_DEFECTO);
        }

        if (p_gestor.existsClass(clase_gestor_opciones) == true)
        {
          if (p_gestor.createClass(clase_gestor_opciones, new Object[]
          {}) == false)
          {
            throw new ExceptionMotor("Imposible crear clase " + clase_gestor_opciones);
          }

          if (p_gestor.existsClass(opciones) == true)
          {
            Object handle = p_gestor.getRecurso(p_gestor.getPropiedad(opciones));

            if (handle instanceof java.io.InputStream)
            {
              gestorDatosAuxiliar = ((GestorDatosBase)p_gestor.getClass(clase_gestor_opciones));

              if (gestorDatosAuxiliar.setInputStream(((java.io.InputStream)handle)) == false)
              {
                throw new ExceptionMotor(LITERAL_IMPOSIBLE_ABRIR_FICHERO + opciones);
              }
            }
            else if (handle.getClass().equals(String.class))
            {
              gestorDatosAuxiliar = ((GestorDatosBase)p_gestor.getClass(clase_gestor_opciones));

              if (gestorDatosAuxiliar.setFichero(handle.toString()) == false)
              {
                throw new ExceptionMotor(LITERAL_IMPOSIBLE_ABRIR_FICHERO + opciones);
              }
            }
          }
        }

        // The previous-year manager has no default and is created only when its key is configured.
        if (p_gestor.existsClass(LITERAL_CLASEGESTORANNIOANTERIOR) == true)
        {
          if (p_gestor.createClass(LITERAL_CLASEGESTORANNIOANTERIOR, new Object[]
          {}) == false)
          {
            throw new ExceptionMotor("Imposible crear clase Gestor BBDD Año anterior");
          }
        }
        // The rule processor is created before the engine; both receive the registry as their only
        // constructor argument.
        if (p_gestor.existsClass(LITERAL_CLASEPROCESADORREGLAS) == false)
        {
          p_gestor.addClass(LITERAL_CLASEPROCESADORREGLAS, CLASEPROCESADORREGLAS_POR_DEFECTO);
        }

        if (p_gestor.createClass(LITERAL_CLASEPROCESADORREGLAS, new Object[]
        {p_gestor}) == false)
        {
          throw new ExceptionMotor("Imposible crear clase ProcesadorReglas");
        }

        if (p_gestor.existsClass(LITERAL_CLASEMOTOR) == false)
        {
          p_gestor.addClass(LITERAL_CLASEMOTOR, CLASEMOTOR_POR_DEFECTO);
        }

        if (p_gestor.createClass(LITERAL_CLASEMOTOR, new Object[]
        {p_gestor}) == false)
        {
          throw new ExceptionMotor("Imposible crear clase Motor");
        }

        // When a Validador property exists, its value is registered as the class name under
        // ClaseValidador.
        if (p_gestor.existsClass("Validador") == true)
        {
          p_gestor.addClass(LITERAL_CLASEVALIDADOR, p_gestor.getPropiedad("Validador"));
        }

        if (p_gestor.existsClass(LITERAL_CLASEVALIDADOR) == true)
        {
          if (p_gestor.createClass(LITERAL_CLASEVALIDADOR, new Object[]
          {}) == false)
          {
            throw new ExceptionMotor("Imposible crear clase Validador");
          }

          // The validator is created with no arguments and then receives the engine through a
          // reflective call to its method named constructor taking IMotor, which is why this comes
          // after the engine is created.
          GeneradorDinamicoClases.ejecutaMetodoDeClase(p_gestor.getClass(LITERAL_CLASEVALIDADOR), "constructor", new Class[]
          {IMotor.class}, new Object[]
          {p_gestor.getClass(LITERAL_CLASEMOTOR)});
        }
      }

      return true;
    }
    catch (Exception p_exc)
    {
      FuncionesUtiles.getFuncionesUtiles().muestraError(p_exc);
      return false;
    }
  }

  /**
   * Loads /com/selbezo/Motor/Version.properties from the classpath on every call. It returns null
   * when the key is absent, and the empty string when the resource cannot be opened or read, since
   * the exception is caught silently.
   */
  protected static String getPropiedadMotor(String p_propiedad)
  {
    String valor = "";

    try
    {
      InputStream is = null;
      is = FactoriaMotor.class.getResource("/com/selbezo/Motor/Version.properties").openStream();

      Properties propiedades = new Properties();

      propiedades.load(is);

      valor = propiedades.getProperty(p_propiedad);
      is.close();
      is = null;
      return valor;
    }
    catch (Exception p_exc)
    {
      return valor;
    }
  }

  public static String getVersionMotor()
  {
    // Reads the Version key from the properties file.
    return getPropiedadMotor("Version");
  }

  protected static String getPropiedadProyectoMotor(String p_propiedad)
  {
    return getPropiedadMotor(p_propiedad);
  }

  /**
   * Registers a message listener with the object returned by FuncionesUtiles.getFuncionesUtiles();
   * removeEventosMensajes below undoes it and takes no argument.
   */
  public static boolean addEventosMensajes(IEventosMensajes p_eventosMensajes)
  {
    return FuncionesUtiles.getFuncionesUtiles().addEventosMensajes(p_eventosMensajes);
  }

  public static boolean removeEventosMensajes()
  {
    return FuncionesUtiles.getFuncionesUtiles().removeEventosMensajes();
  }

  /**
   * Calls init(params) only when the instance implements IAop, with IAop resolved by name at run
   * time. Every exception here, including the one raised when init returns false, is caught and
   * ignored, so the caller still receives the instance.
   */
  private static void ejecutaInit(Object instancia, Class<?> c, Object[] params)
  {
    Class<?> iAop = null;
    try
    {
      iAop = Class.forName("com.selbezo.IAop");
      if(iAop.isInstance(instancia))
      {
        if(!((IAop)instancia).init(params)) throw new Exception("No se pudo realizar el constructor de la clase... " + c.getCanonicalName());
      }
    }
    catch (Exception e) {
      
    }
  }

  /**
   * Tries the static getInstancia(Class) of aop.InyectorAOP through reflection; a missing injector
   * class, a failed call or a null result all fall through to the catch. There c.newInstance() is
   * used instead, which needs an accessible no-argument constructor, and ejecutaInit runs with the
   * same params. Null is returned only when both paths fail.
   */
  public static Object getInstancia(Class<?> c, Object[] params)
  {
    try
    {
      Class<?> injector = Class.forName("aop.InyectorAOP");

      Object result = injector.getMethod("getInstancia", new Class[] {Class.class}).invoke(null, c);

      if(result == null) throw new Exception("Clase no adaptada a AOP...");

      ejecutaInit(result, c, params);

      return result;
    }
    catch(Exception e)
    {
      FuncionesUtiles.getFuncionesUtiles().muestraInfoDebug("AOP no disponible aplicación probablemente en producción...");
      Object result;
      try {
        result = c.newInstance();
        ejecutaInit(result, c, params);
      }
      catch (Exception e2) {
        FuncionesUtiles.getFuncionesUtiles().muestraError(e2);
        result = null;
      }
      return result;
    }
  }
}
