package com.selbezo.GestionFicheros.Exportacion.BOE;

import com.selbezo.GestionFicheros.Exportacion.Exportacion;
import com.selbezo.GestionFicheros.GestorTraducciones.BOE.GestorTraduccionesBOE;
import com.selbezo.GestionFicheros.IProcessEvents;
import com.selbezo.Puente.TablaMotorEntrada;
import com.selbezo.Utilidades.ExceptionMotor;
import com.selbezo.Utilidades.FileWriterAEAT;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.Utilidades.NodoArbol;
import com.selbezo.motorreglas.Motor.FactoriaMotor;
import com.selbezo.motorreglas.Motor.IMotor;
import com.selbezo.motorreglas.Motor.IMotorGestionFicheros;
import com.selbezo.tipos.TipoDatosAExportar;
import com.selbezo.tipos.TipoDatosFicherosResultado;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Clase concreta que se encarga  de generar la exportación en una sóla transacción 
 * es decir no se realiza exportación parcial. El fichero 
 * generado está  exportado en formato BOE.
 * @see com.selbezo.GestionFicheros.Exportacion.BOE.GeneradorLineas
 * @see com.selbezo.GestionFicheros.GestorTraducciones.BOE.GestorTraduccionesBOE
 * @see com.selbezo.GestionFicheros.Exportacion.Exportacion
 * 
 */
public class ExportacionBOE extends Exportacion implements IProcessEvents
{
   private GeneradorLineas lineGen=null;
   private GestorTraduccionesBOE gestorBoe=null;
   private FileWriterAEAT fw=null;
   private FileWriterAEAT fwAuxiliar=null;
   private NodoArbol arbolMotor=null;
   private List<String> listaFicheros=null;
   private List<String> listaFicherosAuxiliares=null;
   private long contadorVolumenActual=0;
   private long contadorVolumenActualAuxiliares=0;
   private boolean crlf=true;   /** añadimos line feed si es true */
   
   
   /**
     * Función que realiza parte  de la inicialización
     * @param parametros se pasan el motor, el gestor de ficheros y la marca
     * de generación de ficheros auxiliares
     */
    @Override
    public boolean init(Object[] parametros)
    {
      try
      {
         IMotor m=(IMotor)parametros[0];
         // Index 2 must be a Boolean holding the auxiliary-file flag. A null or missing entry
         // fails here, before super.init assigns anything.
         boolean marca=(Boolean)parametros[2];
         boolean result=super.init(parametros);
         arbolMotor=this.getMotor().getArbolDatos();
         // The translation manager is kept on the file manager. It is loaded from its file only
         // when absent and is then stored there, so later exports reuse it.
         gestorBoe=(GestorTraduccionesBOE)this.getGestorFichero().getGestorTraducciones();
         if (gestorBoe==null)
         {
            gestorBoe=new GestorTraduccionesBOE(m);
            if (!gestorBoe.cargarEstructura(this.getGestorFichero().getFicheroGestorTraducciones())) 
            {
               gestorBoe=null;
               FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor("Imposible abrir GestorTraducciones"));
               return false;
            }
            this.getGestorFichero().setGestorTraducciones(gestorBoe);
         }
         // lineGen exists only after a successful init, so setFicheroLogPrivado and
         // getFicheroLogPrivado fail if called before it.
         lineGen=(GeneradorLineas)FactoriaMotor.getInstancia(GeneradorLineas.class, new Object[] {this});
         lineGen.setGenerarAuxiliar(marca);
         return result;
      }
      catch (Exception ex)
      {
         FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
         return false;
      }
    }
    
    public GestorTraduccionesBOE getGestorTraduccionesBOE()
    {
        return gestorBoe;
    }
    
    public void setGestorTraduccionesBOE(GestorTraduccionesBOE man)
    {
        gestorBoe=man;
    }
    
    
    public void setCrLf(boolean activado) { this.crlf=activado; }
    public boolean getCrLf() { return this.crlf; }

    /**
    * Función que que vacia los estados de salida de una tabla del motor 
    * el estado define una línea en un fichero ASCII
    * @param tabla  nombre de la tabla de estados de la que tenemos que exportar 
    * el estado del registro en el que se encuentre posicionado el puntero al lanzar esta 
    * función
    * @param estadosTabla lista con todos los campos de combinación que forman las 
    * líneas de la tabla de estados a exportar
    * @return true o false dependiento de si se produce correctamente la exportación
    */
    public boolean exportaRegistro(String tabla,Map<String,TablaMotorEntrada> estadosTabla)
    {
        try
        {
            // Cancellation is checked once per record, child records included. A cancel makes this
            // return false, and exporta then deletes every file it produced.
            if (this.isFueCancelado()) return false;
            List<String> lineas=lineGen.generaLinea(tabla,estadosTabla);
            // An empty result also counts as failure and stops the whole export.
            if ((lineas==null)||(lineas.size()==0)) return false;
            String linea="",lineaAux="",ficheroTemporal="";

             // las líneas vienen por pares: línea principal y línea auxiliar
             for (int k=0;k<lineas.size();k+=2)
             {
               linea=lineas.get(k).toString();
               // The list must hold an even number of entries. An odd count throws here and the
               // record fails.
               lineaAux=lineas.get(k+1).toString();
               contadorVolumenActual+=linea.length();
               // The counter already includes the current line, so a volume is closed before this
               // line would push it past the limit. Line terminators are not counted.
               if ((this.getTamVolumenes()>0)&&(contadorVolumenActual>this.getTamVolumenes()*CTE_MIL))
               {
                  // The new volume starts with this line's length because the line is written into
                  // the new file.
                  contadorVolumenActual=linea.length(); // para añadir tamaño de línea
                  fw.close();
                  ficheroTemporal=this.getFicheroTemporal();
                  if (ficheroTemporal.length()==0)
                     throw new ExceptionMotor("Imposible generar "+ficheroTemporal+"compruebe la ruta o la protección contra escritura");
                  listaFicheros.add(ficheroTemporal);
                  fw=new FileWriterAEAT(ficheroTemporal);
               }
               if (crlf) 
                  fw.writeln(linea);
               else
                  fw.write(linea);
               if (lineaAux.length()>0)
               {
                  contadorVolumenActualAuxiliares+=lineaAux.length();
                  // The auxiliary file is opened on the first non-empty auxiliary line. If every
                  // auxiliary line is empty, no auxiliary file exists.
                  if (((this.getTamVolumenes()>0)&&(contadorVolumenActualAuxiliares>this.getTamVolumenes()*CTE_MIL))||(fwAuxiliar==null))
                  {
                     contadorVolumenActualAuxiliares=lineaAux.length(); // para añadir tamaño de línea
                     if (fwAuxiliar!=null)
                        fwAuxiliar.close();
                     ficheroTemporal=this.getFicheroTemporal();
                     if (ficheroTemporal.length()==0)
                        throw new ExceptionMotor("Imposible generar "+ficheroTemporal+"compruebe la ruta o la protección contra escritura");
                     listaFicherosAuxiliares.add(ficheroTemporal);
                     fwAuxiliar=new FileWriterAEAT(ficheroTemporal);
                  }
                  if (crlf) 
                     fwAuxiliar.writeln(lineaAux);
                  else
                     fwAuxiliar.write(lineaAux);
               }
             }
             // One progress step per record, whatever the number of lines. This matches the one
             // step per record counted by calcularPasosExportacion.
             this.getGestorFichero().fireProgressEvent(1);
             // Recursion alternates with exportaRegistroHIJOS, so its depth follows the depth of
             // the table tree.
             return this.exportaRegistroHIJOS(tabla);
        }
        catch (Exception ex)
        {
           FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
           return false;
        }
    }

    /**
     * Realiza la exportación de los registros hijos recursivamente
     * @param tabla tabla de la que depende la exportación
     * @return true si correcto false en caso contrario
     */
     protected boolean exportaRegistroHIJOS(final String tabla)
     {
        try
        {
           NodoArbol nodo=arbolMotor.buscaHijo(tabla);
           if (nodo==null) 
              throw new ExceptionMotor("Imposible encontrar en arbol motor tabla "+tabla);

           long registro=-1,ultimo=-2;
           for (int hijo=0;hijo<nodo.numeroHijos();hijo++)
           {
              registro=getMotor().moveFirst(nodo.getHijo(hijo).getNombreNodo());
              ultimo=-2;
              // Stops when moveNext returns the same position (end of table) or when the position
              // is 0 or less (empty table). One failing child record aborts all remaining
              // children.
              while ((registro!=ultimo)&&(registro>0))
              {
                 if (!this.exportaRegistro(nodo.getHijo(hijo).getNombreNodo(),getMotor().obtenerRegistroDatosTabla(nodo.getHijo(hijo).getNombreNodo()))) return false;
                 ultimo=registro;
                 registro=getMotor().moveNext(nodo.getHijo(hijo).getNombreNodo());
              }
           }
        }
        catch (Exception ex)
        {
           FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
           return false;
        }
        return true;
     }

    /**
    * Función que se encarga de exportar los datos  al sistema
    * destino definido por las clases que heredan de esta
    * @param datos lista de estructuras TipoDatosAExportar con datos a exportar
    * Esta estructura debe estar ordenada por tabla salvo que no se requiera un orden
    * especial para exportar los datos
    * @return resultado con los ficheros generados, null si la exportación no es correcta
    */
   public TipoDatosFicherosResultado exporta(List <TipoDatosAExportar> datos)
   {
     boolean marcaTransaccion=false;
     // Saved before the try so the finally block can restore the caller's setting on every path.
     boolean estaIgnorandoEstados=((IMotorGestionFicheros)this.getMotor()).getIgnorarRegistrosDeEstados();
     try
     {
       this.setFueCancelado(false);
       contadorVolumenActual=0L;
       contadorVolumenActualAuxiliares=0L;
       this.listaFicheros=new ArrayList<String>();
       this.listaFicherosAuxiliares=new ArrayList<String>();
       // The first main volume is created before the steps are counted, so an unwritable temporary
       // file fails before any progress event.
       String ficheroTemporal=this.getFicheroTemporal();
       if (ficheroTemporal.length()==0)
         throw new ExceptionMotor("Imposible generar "+ficheroTemporal+"compruebe la ruta o la protección contra escritura");
       // Sends the total number of steps first. Each exported record later adds one step.
       this.getGestorFichero().fireProgressEvent(0,calcularPasosExportacion(datos));
       listaFicheros.add(ficheroTemporal);
       boolean correcto=true;
       fw=new FileWriterAEAT(ficheroTemporal);
       this.getMotor().getFreezer().freeze();
       marcaTransaccion=true;
       ((IMotorGestionFicheros)this.getMotor()).setIgnorarRegistrosDeEstados(true);
       for (int i=0;i<datos.size();i++)
       {
         // An id of 0 or less exports the table's current record without moving.
         if ((datos.get(i).getId()>0) && (this.getMotor().move(datos.get(i).getTabla(),datos.get(i).getId())==-1))
         {
            correcto=false;
            break;
         }
         correcto=(correcto&&exportaRegistro(datos.get(i).getTabla(),getMotor().obtenerRegistroDatosTabla(datos.get(i).getTabla())));
         if (!correcto) break;
       }
       ((IMotorGestionFicheros)this.getMotor()).setIgnorarRegistrosDeEstados(estaIgnorandoEstados);
       // Writers are closed before their files are deleted or sealed. They are then set to null so
       // the next export opens new files.
       fw.close();
       fw=null;
       if (fwAuxiliar!=null)
       {
          fwAuxiliar.close();
          fwAuxiliar=null;
       }
       this.getMotor().getFreezer().unfreeze();
       marcaTransaccion=false;
       // Borrado de ficheros si el resultado es incorrecto
       if (!correcto)
       {
          for (int i=0;i<listaFicheros.size();i++)
          {
            new File(listaFicheros.get(i).toString()).delete();
          }
          listaFicheros.clear();
          for (int i=0;i<this.listaFicherosAuxiliares.size();i++)
          {
            new File(this.listaFicherosAuxiliares.get(i).toString()).delete();
          }
          listaFicherosAuxiliares.clear();

       }
       // fin de borrado de ficheros si el resultado es incorrecto
       if ((listaFicheros.size()>0) && (this.getPosicionSello()>-1))
       {
          // Only main volumes are sealed, never auxiliary ones. After a failure the list has been
          // cleared, so nothing is sealed.
          for (int i=0;i<listaFicheros.size();i++)
            FuncionesUtiles.getFuncionesUtiles().selloPos(listaFicheros.get(i).toString(),this.getPosicionSello(),this.getCaracterFinalSello());
       }
       // A failed export returns null, while an exception returns a result with null lists;
       // callers must handle both.
       if (!correcto) return null;
       return new TipoDatosFicherosResultado(listaFicheros,listaFicherosAuxiliares);
     }
     catch (Exception ex)
     {
         FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
         // An exception skips the closing above, so the writers are closed and dropped here and
         // the next export opens new files.
         try
         {
            if (fw!=null) fw.close();
            if (fwAuxiliar!=null) fwAuxiliar.close();
         }
         catch (Exception e) { }
         fw=null;
         fwAuxiliar=null;
     }
     finally
     {
        ((IMotorGestionFicheros)this.getMotor()).setIgnorarRegistrosDeEstados(estaIgnorandoEstados);
        // Unfreezes only when the freeze above succeeded and the normal path has not already
        // released it.
        if (marcaTransaccion)
          this.getMotor().getFreezer().unfreeze();
     }
     return new TipoDatosFicherosResultado(null,null);
   }
   
    /**
    * Cancela la exportación de los datos
    */
   public void cancelar()
   {
      // exporta resets this flag when it starts, so a cancel made before an export begins does not
      // affect that export.
      this.setFueCancelado(true);
   }

   
    /**
     * Establece el nombre del fichero de log privado del generador de líneas
     * @param ruta nombre del fichero de log
     */
   public void setFicheroLogPrivado(final String ruta)
   {
     this.lineGen.setFicheroLogPrivado(ruta);
   }

   /**
    * devuelve el nombre del fichero para log privado
    * @return nombre del fichero de log privado del generador de líneas
    */
   public String getFicheroLogPrivado()
   {
      return this.lineGen.getFicheroLogPrivado();
   }

   protected void setLineGen(GeneradorLineas lineGen) { this.lineGen = lineGen; }
   protected GeneradorLineas getLineGen() { return lineGen; }

   protected void setGestorBoe(GestorTraduccionesBOE gestorBoe)
     { this.gestorBoe = gestorBoe; }
   
   protected GestorTraduccionesBOE getGestorBoe()
     { return gestorBoe; }

}
