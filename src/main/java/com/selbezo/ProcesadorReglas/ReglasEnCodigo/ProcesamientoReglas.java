package com.selbezo.ProcesadorReglas.ReglasEnCodigo;

import com.selbezo.Configuracion.RegRegla;
import com.selbezo.ProcesadorReglas.AbstractProcesadorReglas;
import com.selbezo.ProcesadorReglas.Comprobaciones;
import com.selbezo.ProcesadorReglas.Funciones;
import com.selbezo.ProcesadorReglas.GestionReglas.TipoValidacionReglas;
import com.selbezo.Utilidades.ExceptionMotor;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.Utilidades.FuncionesUtilesExportacion;
import com.selbezo.motorreglas.Motor.GestorPrincipal;
import com.selbezo.motorreglas.Motor.IMotor;
import com.selbezo.motorreglas.Motor.IMotorGestionFicheros;
import com.selbezo.motorreglas.Motor.IValidador;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Procesamiento de reglas que se generan a partir de una expresión en Java y se evalua
 * de acuerdo con los parámetros de ejecución utilizados.
 * 
 */

public class ProcesamientoReglas extends AbstractProcesadorReglas  implements IValidador
{
    /**
     * Referencia al motor de gestión de ficheros
     */
    private IMotorGestionFicheros refMotor=null;

    /**
     * B&uacute;squeda del tipo de reglas a procesar, lista con los tipos que ser&aacute;n buscados.
     */
    private List<Integer> listaTipoReglasBusqueda=null;    
 
    /**
     * Objeto con la clase que contienen las reglas, lo forma el motor 
     */
    private Object claseReglasV2 = null;
 
    /**
     * Objeto si es una clase con interfaz IReglas
     */
    private IReglas claseReglasV3 = null;

    /**
     * Funciones de comprobación utilizadas por las reglas
     */
    private Funciones claseFunciones=null;
    
    /**
     * N&uacute;mero de decimales con los que trabajar&aacute;n las reglas (redondeo)
     * @see setNumDecimales
     */
    private int numDecimales=2;
 
    /**
     * A null reference with the flag still true means the model validator has not been looked up
     * yet.
     */
    private IValidador refValidadorModelo=null;
    private boolean existeClaseValidadorModelo=true;
         
    /**
     * Constructor
     */
    public ProcesamientoReglas()
    {
    }

    /**
     * Procesamiento inicial: comprueba que se ha especificado la clase que va a
     * contener el codigo de las reglas y la crea.
     * @return <b>true</b> Si todo ha ido bien.
     */
    @Override
    public boolean init(Object[] argumentos)
    {
        try
        {
            setGp((GestorPrincipal)argumentos[0]);
            // The separator must be set before super.constructor and before Funciones is created,
            // because both read it.
            setSeparadorDestinos(";");
            
            // Both problems are only shown to the user. init still continues and returns the
            // result of super.constructor.
            if(!getGp().existsClass("ClaseCodigoReglas"))
                FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor("No se especificó clase CodigoReglas, el procesador no funcionará"));
            
            if(!getGp().createClass("ClaseCodigoReglas", new Object[0]))
                FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor("Imposible crear clase CodigoReglas"));
            
            return super.constructor();
        }
        catch (Exception e)
        {
            FuncionesUtiles.getFuncionesUtiles().muestraError(e);
            return false;
        }
    }

    private Object getEjecutarFuncionDelValidador(String funcionName,Object[] args)
    {        
        // The validator class is looked up at most once. After a failed load, or when
        // ClaseValidador is not configured, the flag stops any further attempts.
        if(this.getRefValidadorModelo()==null && this.isExisteClaseValidadorModelo())
        {
            //Si no pudo ser cargada que el valor a false
            if(getGp().getPropiedad("ClaseValidador")!=null)
            {
                setRefValidadorModelo((IValidador) getGp().getClass("ClaseValidador"));
	            if(getRefValidadorModelo()==null)
    	        {
                    this.setExisteClaseValidadorModelo(false);
        	        FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor("Imposible cargar la clase "+getGp().getPropiedad("ClaseValidador")));
	            }
            }
            else
            {
                this.setExisteClaseValidadorModelo(false);    
            }
        }
        
        if(getRefValidadorModelo()==null)
           return null;   
        
        return getRefValidadorModelo().ejecutarFuncion(funcionName, args);
    }
    

    protected boolean inicializarClases()
    {
        try
        {
            // A non-null refMotor marks the classes as already initialised, so later calls return
            // at once.
            if(getRefMotor()!=null)
                return true;
                
            setRefMotor((IMotorGestionFicheros) getGp().getClass("ClaseMotor"));
          
            // If the rule class implements IReglas it is used directly. If the cast or its
            // constructor throws, the same class is driven by reflection instead, and it must then
            // expose a public constructor(Object) method.
            try
            {
              setClaseReglasV3((IReglas) getGp().getClass("ClaseCodigoReglas"));
              getClaseReglasV3().constructor(getRefMotor());
            }
            catch(Exception e)
            {
              setClaseReglasV3(null);
              setClaseReglasV2(getGp().getClass("ClaseCodigoReglas"));
              getClaseReglasV2().getClass().getMethod("constructor", Object.class).invoke(getClaseReglasV2(),getRefMotor());
            }
          
            // numDecimales is passed by value when Funciones is built, so setNumDecimales must be
            // called before the first rule or function call to have any effect.
            setClaseFunciones(new Funciones(getGp(),getSeparadorDestinos(),this.getNumDecimales(),this.getReferenciaListaErroresEnReglas()));
            
            return true;
        }
        catch (Exception e)
        {
            setRefMotor(null);
            return false;
        }
    }

     
    /**
     * Establece el n&uacute;mero de decimales para las reglas.
     * @param numDec N&uacute;mero de decimales
     */
    public void setNumDecimales(int numDec)
    {
        numDecimales = numDec;
    }

    /**
     * Obtener el n&uacute;mero de decimales configurado para las reglas
     * @return numDecimales N&uacute;mero de decimales
     */
    public int getNumDecimales()
    {
        return numDecimales;
    }
 
    
    @Override
	protected void resetearParser()
    {
	}

    @Override
	public void constructor(IMotor refMotor)
    {
    }

    
    @Override
    public Object ejecutarFuncion(String nombreFuncion, Object[] args)
    {
        try
        {
          //***************************************/
          //1) Al llamarla comprobamos si tenemos las clases inicializadas, si no es así las inicializamos
          //2) Direccionamos las diferentes funciones
          //3) Por defecto invocamos a la funcion del validador del modelo
          //SI NO EXISTE esa función lanza unaexcepcion y la suelta arriba
          //***************************************/
          if(getClaseFunciones()==null)
        	  this.inicializarClases();
          
          Object resultadoReturn=null;
          
			// Names are matched ignoring case, so the mixed-case entries below also match their
			// lowercase forms. compfechapost only shows an error and then returns null.
			if(nombreFuncion.equalsIgnoreCase("setst"))
				{return getClaseFunciones().setst(args);}
			else if(nombreFuncion.equalsIgnoreCase("error"))
				{return getClaseFunciones().error(args);}
			else if (nombreFuncion.equalsIgnoreCase("comprobarestadodepartida"))
				{return getClaseFunciones().comprobarEstadodePartida(args);}
			else if (nombreFuncion.toLowerCase().compareTo("nifvalido") == 0)
				{return Comprobaciones.nifValido(args);}
			else if (nombreFuncion.equalsIgnoreCase("niffisica") )
				{return Comprobaciones.nifFisica(args);}
			else if (nombreFuncion.equalsIgnoreCase("nifjuridica") )
				{return Comprobaciones.nifJuridica(args);}
			else if (nombreFuncion.equalsIgnoreCase("dametiponif"))
				{return Comprobaciones.dameTipoNif(args);}
			else if (nombreFuncion.equalsIgnoreCase("nombreynif"))
				{return Comprobaciones.nombreyNif(args);}
			else if (nombreFuncion.equalsIgnoreCase("nombrevalido"))
				{return Comprobaciones.nombreValido(args);}
			else if (nombreFuncion.equalsIgnoreCase("validarfecha"))
				{return Comprobaciones.validarFecha(args);}
			else if (nombreFuncion.equalsIgnoreCase("compararfecha"))
				{return Comprobaciones.compararFecha(args);}
			else if (nombreFuncion.equalsIgnoreCase("compfechapost"))
				{FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor("Falta implementación de la función "+nombreFuncion));}
			else if (nombreFuncion.equalsIgnoreCase("valcntapcampos"))
				{return Comprobaciones.valCntaPCampos(args);}
			else if (nombreFuncion.equalsIgnoreCase("valcntapcadena"))
				{return Comprobaciones.valCntaPCadena(args);}
			else if (nombreFuncion.equalsIgnoreCase("comprobarnumerojustificante")) 
				{return Comprobaciones.comprobarNumeroJustificante(args[0].toString());}
			else if (nombreFuncion.equalsIgnoreCase("compNumJust"))
				{return Comprobaciones.compNumJust(args[0].toString(), args[1].toString());}
			else if (nombreFuncion.equalsIgnoreCase("validarcodigopostal"))
				{return Comprobaciones.validarCodigoPostal(args);}
			else if (nombreFuncion.equalsIgnoreCase("rnd"))
				{return Comprobaciones.rnd(args[0], args[1]);}
			else if (nombreFuncion.equalsIgnoreCase("comprobarregistro"))
				{return getClaseFunciones().comprobarRegistro(args);}
			else if (nombreFuncion.equalsIgnoreCase("comprobarregistrocondiscriminante"))
				{return getClaseFunciones().comprobarRegistroConDiscriminante(args);}
			else if (nombreFuncion.equalsIgnoreCase("comprobarregistrowarning"))
				{return getClaseFunciones().comprobarRegistroWarning(args);}
			else if (nombreFuncion.equalsIgnoreCase("cabeceranumerojustificante"))
				{return Comprobaciones.cabeceraNumeroJustificante(args);}
			else if (nombreFuncion.equalsIgnoreCase("comprobarnombrefisica"))
				{return Comprobaciones.comprobarNombreFisica(args);}
			else if (nombreFuncion.equalsIgnoreCase("valorabsoluto"))
				{return Comprobaciones.valorAbsoluto(args[0]);}
			else if (nombreFuncion.equalsIgnoreCase("validarcontraficheroauxiliar"))
				{return getClaseFunciones().validarContraFicheroAuxiliar(args);}
			else if (nombreFuncion.equalsIgnoreCase("generaNumeroJustificante"))
				{return FuncionesUtilesExportacion.getFuncionesUtilesExportacion().generaNumeroJustificante(args).toString();}
			else if (nombreFuncion.equalsIgnoreCase("formatonombrecorrecto"))
				{return getClaseFunciones().formatoNombreCorrecto(args);}
			else if (nombreFuncion.equalsIgnoreCase("nombrefisicocorrecto"))
				{return getClaseFunciones().nombreFisicoCorrecto(args);}
			else if (nombreFuncion.equalsIgnoreCase("nifregimenatribucionrentas"))
				{return Comprobaciones.nifRegimenAtribucionRentas(args);}
			else if (nombreFuncion.equalsIgnoreCase("abs"))
				{return Comprobaciones.abs(args[0]);}
			else
			{
				// Any name not listed above goes to the model validator. A null result is treated
				// as "not found", so a validator function that returns null is reported as an
				// error and the caller gets null.
				resultadoReturn=getEjecutarFuncionDelValidador(nombreFuncion,args);
			
				if(resultadoReturn!=null)
					return resultadoReturn;
				
				throw new ExceptionMotor("No se encuentra la implementación de la función "+nombreFuncion);
			}
			
			return resultadoReturn;
        }
        catch (Exception e)
        {
        	FuncionesUtiles.getFuncionesUtiles().muestraError(e,"Error al ejecutar "+nombreFuncion);
        	return null;
        }
    }

    /**
     * Ejecuta la regla con el numero indicado en la clase de codigo de reglas.
     * @param NumeroRegla Numero de regla
     * @return resultado de la regla, si cumple o no
     */
    private boolean ejecucionDeReglaEnCodigoNumero(int NumeroRegla)
    {
    	try
    	{
    		// claseReglasV3 takes precedence whenever it is non-null. Otherwise the rule is looked
    		// up by name, for example rule 15 calls a public no-argument regla15() that returns
    		// Boolean.
    		if(getClaseReglasV3()!=null)
    			return getClaseReglasV3().ejecutaRegla(NumeroRegla);
    		
          Method method = getClaseReglasV2().getClass().getMethod("regla"+NumeroRegla,(Class[])null);

            if (method == null)
            {
                throw new ExceptionMotor("No se encuentra la regla "+NumeroRegla+" en la clase de código de reglas");
            }
            // A null Boolean from the rule method throws on unboxing, and that is reported as a
            // failed rule.
            return ((Boolean) method.invoke(getClaseReglasV2(),(Object[])null)).booleanValue();
        }
        catch (Exception e)
        {
        	FuncionesUtiles.getFuncionesUtiles().muestraError(e);
            return false;
        }
    }


    @Override
	public boolean procesaRegla(RegRegla regla, String partida)
    {
        try
        {
			//**************/
			//1)Primera vez inicializar variables
			//2)Obtener la informacion de la regla
			//3)Ejecutar la regla
			//   si no cumple salir...
			//4)Disparar los destinos que hayan cambiado
			//**************/    	

    	    if(getRefMotor()==null)
            {
                if(!inicializarClases())
                {
                    throw new ExceptionMotor("Imposible inicializar las clases....");    
                }
            }
            
            // Recorded before the discriminant check, so a rule is logged against the partida even
            // when it is skipped.
            getRefMotor().addPartidaQueHizoSaltarRegla(regla.getIdRegla(),partida);
 
            boolean todoBien=true;
            
            String[] destinos=regla.getDestinos();
            
            //Objeto destinos antiguo
          Map destinosOld=new HashMap();
            
            for (int destino=0;destino<destinos.length;destino++)
            {
                // Snapshot of every destination value before the rule runs, so that only the
                // destinations the rule actually changed are fired afterwards.
                destinosOld.put(destinos[destino],this.obtenerDestino(destinos[destino]));
            }

            //discriminante...
            String idDiscriminante=null;
            if(regla.getDiscriminante()==null)
                idDiscriminante="";
            else
                idDiscriminante=regla.getDiscriminante();
            
            // An empty or null discriminant applies the rule always. Otherwise the rule runs only
            // on an exact, case-sensitive match with the current discriminant. A skipped rule
            // still returns true.
            if(idDiscriminante.length()==0 || getDiscriminante().compareTo(idDiscriminante)==0)
            {
                setUltimaReglaProcesada(regla.getIdRegla());
                
                if(this.ejecucionDeReglaEnCodigoNumero(regla.getIdRegla()))
                {
                    for (int destino=0;destino<destinos.length;destino++)
                    {
                        // A destination fires its rules only when its value, compared as text and
                        // ignoring case, differs from the value taken before the rule ran. A null
                        // destination value throws here, and the catch turns it into false.
                        if(!destinosOld.get(destinos[destino]).toString().equalsIgnoreCase(this.obtenerDestino(destinos[destino]).toString()))
                        {
                            if(!dispararRegla(destinos[destino]))
                                todoBien=false;
                        }
                    }
                }     
                else
                {
                     todoBien=false;
                }
            }

            return todoBien;
        }
        catch (Exception e)
        {
        	FuncionesUtiles.getFuncionesUtiles().muestraError(e);    
            return false;
        }
        finally
        {
        	// Reset to -1 even when the rule fails. A nested call reached through dispararRegla
        	// also resets it, so after the first changed destination the outer rule's id is no
        	// longer set.
        	setUltimaReglaProcesada(-1);	
        }
    }

    /**
     * Dispara las reglas del destino con los tipos de regla de busqueda configurados
     * @param destino Nombre del destino
     * @return True si no hay problemas OJO PUEDE HABER UN ADVERTENCIA Y DEVOLVER TRUE 
     */
    @Override
	protected boolean dispararRegla(String destino)
    {
        try
        {
           // Uses the configured list of search types. When the list is null, only the current
           // type is used.
           return dispararRegla(destino,getListaTipoReglasBusqueda());
        }
        catch (Exception e)
        {
        	// Failures here return false without showing any message.
        	return false;
        }
    }

    /**
     * Permite disparar las reglas de un destino para cada tipo de regla indicado
     */
    @Override
	protected boolean dispararRegla(String destino,List<Integer> listaTiposDeRegla)
    {
        // The caller's search type is saved and restored in finally, because each type in the list
        // overwrites it while its rules run.
        int tipoReglaBusquedaOld=this.getTipoReglaBusqueda();
        
        try
        {
            // With no list given, only the current search type is used, so the loop runs once and
            // changes nothing.
            if(listaTiposDeRegla==null)
            {
                listaTiposDeRegla=new ArrayList<Integer>();
                listaTiposDeRegla.add(tipoReglaBusquedaOld);
            }
            
            for(int indice=0;indice<listaTiposDeRegla.size();indice++)
            {
                setTipoReglaBusqueda(listaTiposDeRegla.get(indice));
                
                Map mapaDeReglas=getGestorConfigManager().getReglasDePartidaClasificadas(destino);
                
                if(mapaDeReglas!=null)
                {
                    // Processing stops at the first type whose rules fail. Later types are not
                    // tried.
                    if(!procesarReglas(mapaDeReglas,destino))
                        return false;
                }
            }
            
            return true;
        }
        catch (Exception e)
        {
        	FuncionesUtiles.getFuncionesUtiles().muestraError(e,destino);    
            return false;
        }
        finally
        {
            setTipoReglaBusqueda(tipoReglaBusquedaOld);
        }
    }


	@Override
	public boolean procesarReglas(Map<String,List<RegRegla>> listasReglas, String idPartida)
	{
		 try
		 {
		     if(listasReglas!=null)
		     {
				List<String> lista=new ArrayList<String>();
				
				// TODAS runs the "V" rules and then the "O" rules, in that order. Any other type
				// runs only the rules for its single letter.
				if(this.getTipoValidacionReglas()==TipoValidacionReglas.TODAS)
				{
					lista.add("V");
					lista.add("O");
				}
				else
					lista.add(TipoValidacionReglas.getLetraCorrespondencia(this.getTipoValidacionReglas()));
				
				for(int indiceLista=0;indiceLista<lista.size();indiceLista++)
				{	
					// Rules are ordered within each letter. A null result for a letter means there
					// are no rules for it, and the letter is skipped.
					List<RegRegla> listaReglas=ordenaReglas(listasReglas.get(lista.get(indiceLista).toString()));
				
					if(listaReglas!=null)
					{
						for(int regla=0;regla<listaReglas.size();regla++)
						{
							// The first rule that fails stops all remaining rules and letters, and
							// the failure propagates up the cascade.
							if(!procesaRegla(listaReglas.get(regla), idPartida))
								return false;
						}
					}
				}
		     }

			 return true;
		 }	
		 catch(Exception e)
		 {
			 FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			 return false;
		 }	
	}

	
            
            
	    /**
     * Asignamos la clase Motor para poder realizar referencia sobre los metodos y clases que se encuentren dentro de el
     */
    protected void setRefMotor(IMotorGestionFicheros refMotor) {
        this.refMotor = refMotor;
    }

    /**
     * Obtenemos el Motor para poder acceder al resto de metodos del Motor
     */
    protected IMotorGestionFicheros getRefMotor() {
        return refMotor;
    }   
    
    protected void setClaseReglasV2(Object obj) {
        this.claseReglasV2 = obj;
    }
    
    protected Object getClaseReglasV2()
    {
        return claseReglasV2;
    }
    
    protected void setClaseReglasV3(IReglas obj)
    {
        this.claseReglasV3 = obj;
    }
    
    protected IReglas getClaseReglasV3()
    {
        return claseReglasV3;
    }
    
    protected void setClaseFunciones(Funciones obj)
    {
        this.claseFunciones = obj;
    }
    
    protected Funciones getClaseFunciones()
    {
        return claseFunciones;
    }
    
    protected void setRefValidadorModelo(IValidador obj)
    {
        this.refValidadorModelo = obj;
    }
    
    protected IValidador getRefValidadorModelo()
    {
        return refValidadorModelo;
    }
    
    protected void setExisteClaseValidadorModelo(boolean valor)
    {
        this.existeClaseValidadorModelo = valor;
    }
    
    protected boolean isExisteClaseValidadorModelo()
    {
        return this.existeClaseValidadorModelo;
    }

}
