package com.selbezo.GestionFicheros.Exportacion;

import com.selbezo.GestionFicheros.GestorFicheros;
import com.selbezo.IAop;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.Utilidades.NodoArbol;
import com.selbezo.motorreglas.Motor.IMotor;
import com.selbezo.tipos.TipoDatosAExportar;
import com.selbezo.tipos.TipoDatosFicherosResultado;

import java.util.List;

/**
 Clase abstracta que define la estructura de la clase que se encarga de exportar
 * los contenidos de las tablas del motor. Todas las clases que heredan 
 * de esta clase se realizarán a través de la capa AOP
 * @see com.selbezo.GestionFicheros.GestorFicheros 
 * @see com.selbezo.motorreglas.Motor.IMotor
 * @see com.selbezo.IAop
 * @see com.selbezo.GestionFicheros.Exportacion.Exportacion
 * @see com.selbezo.GestionFicheros.Exportacion.BOE.ExportacionBOE
 * @see com.selbezo.GestionFicheros.Exportacion.BOE.GeneradorLineas
 */
public abstract class Exportacion implements IAop
{
    protected static final int CTE_MIL=1000;

    /**
     * Stored multiplied by CTE_MIL, so setTamVolumenes(64) keeps 64000 and getTamVolumenes() gives
     * back 64. Zero or any negative value means a single file, because the volume split only runs
     * when the size is above 0.
     */
    private long tamVolumenes=0;      /** Tamaño de los volúmenes (KB * CTE_MIL), 0= un único fichero  */
    private int posicionSello=-1;     /** Posición del sello, si es -1 no hay sello */
    private char caracterFinalSello='M';  /** carácter final que se usa en el sellado */
    private String rutaFichero="";
    private IMotor motor=null;
    private GestorFicheros gestorFichero=null;
    private boolean fueCancelado=false;

    /**
     * Inicialización de las variables
     * @param parametros
     * El primer parámetro del array es el motor 
     * El segundo parámetro es el gestor de ficheros
     * @return true si la inicialización es correcta false en caso contrario
     */
    public boolean init(Object[] parametros)
    {
        // Expects the motor at index 0 and the file manager at index 1. A wrong type or a shorter
        // array returns false, but a motor already assigned from index 0 stays set.
        try
        {
            motor=(IMotor)parametros[0];
            gestorFichero=(GestorFicheros)parametros[1];
            return true;
        }
        catch (Exception ex)
        {
            FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
            return false;
        }
    }

   /**
    * Crea un fichero temporal y obtiene su ruta
    * @return retorna la ruta del fichero creado si se puede escribir, vacío en caso contrario
    */
   protected String getFicheroTemporal()
   {
      try
      {
         // Callers must treat an empty string as failure. A file that was created but is not
         // writable also gives "".
         String rutaTemporal=FuncionesUtiles.getFuncionesUtiles().creaArchivoTemporal("EXPT",".Tmp").getAbsolutePath();
         if (FuncionesUtiles.getFuncionesUtiles().ficheroEscribible(rutaTemporal)) return rutaTemporal;
         else return "";
      }
      catch (Exception e) { return ""; }
   }

    /**
    *  Definimos, en caso de usarse, la posición del carácter en la línea para realizar el sellado
    * del fichero resultado. Si la posición es -1 entonces no hay sellado
    * @param pos posición del carácter que se codifica
    * @return retorna siempre true
    */
    public boolean setPosicionSello(int pos)
    { this.posicionSello=pos; return true; }

    /**
    * Devuelve la posición en la que se efectua el sellado 
    * @return retorna el número que indica donde se produce la codificación o -1 si no hay sellado
    */
    public int getPosicionSello()
    { return this.posicionSello; }

    /**
    *  Establece el carácter final que se usa en el sellado
     * @param caracter carácter final del sello
     * @return retorna siempre true
     */
    public boolean setCaracterFinalSello(char caracter)
    { this.caracterFinalSello=caracter; return true; }

    /**
     * @return  retorna el carácter final que se usa en el sellado 
     */
    public char getCaracterFinalSello()
    { return this.caracterFinalSello; }

    /**
     * @param tamaño, tamaño en KB de los volumenes 0 un único volumen
     * @return true si se establece correctamente 
     */

    public boolean setTamVolumenes(long tamaño)
    { this.tamVolumenes=tamaño*CTE_MIL; return true;}

    /**
     * @return tamaño en KB de cada volumen
     */
    public long getTamVolumenes()
    { return this.tamVolumenes/CTE_MIL; }

   /**
    * Función que se encarga de exportar los datos 
    * al sistema destino definido por las clases que heredan de esta
    * @param lDatos lista de estructuras TipoDatosAExportar con datos a exportar
    * Esta estructura debe estar ordenada por tabla salvo que no se requiera un orden 
    * especial para exportar los datos
    * @return resultado con los ficheros generados
    */
    abstract public TipoDatosFicherosResultado exporta(List<TipoDatosAExportar> lDatos);

    /**
     * Función que que nos indica los registros que quedan por proceso en una tabla
     * @param EstructuraArbol objeto de tipo Arbol con los jerarquía de tablas a  partir de un registro
     * @param tExporta nombre de la tabla de la que depende el proceso
     * @return Retorna el número de registros o 0 si da error
     */
    private int calculaPasosTabla(final NodoArbol EstructuraArbol,String tExporta)
    {
        // A table with no child tables counts as its record count. Any other table counts one step
        // per record, plus the steps of each child table taken while the parent sits on that
        // record. Example: 3 records, with one leaf child that reports 2 records each time, gives
        // 3 + 3*2 = 9.
        try
        {
            int pasos=0;
            NodoArbol nodo=EstructuraArbol.buscaHijo(tExporta);
            if (nodo.numeroHijos()==0) return (int)this.getMotor().recordCount(tExporta);
            long registroActual=this.getMotor().getPosicion(tExporta);
            long ultimaClave=0,clave=this.getMotor().moveFirst(tExporta);
            long numeroReg=this.getMotor().recordCount(tExporta);
            // The walk ends when moveNext no longer changes the active key.
            while (ultimaClave!=clave)
            {
                pasos++;
                for (int hijo=0;hijo<nodo.numeroHijos();hijo++)  pasos+=calculaPasosTabla(EstructuraArbol,nodo.getHijo(hijo).getNombreNodo());
                ultimaClave=clave;
                clave=this.getMotor().moveNext(tExporta);
            }
            // Puts the cursor back so the caller's position is unchanged. On an exception this
            // restore is skipped and 0 is returned.
            getMotor().move(tExporta,registroActual);
            return pasos;

        }
        catch (Exception ex)
        {
            FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
            return 0;
        }
    }

    

    /**
     * Función que que nos indica los registros que quedan por proceso
     * @param lDatos contiene por cada registro la tabla  y la posición en la que exporta
     * @return Retorna el número de registros o 0 si da error
     */
    protected int calcularPasosExportacion(List<TipoDatosAExportar> lDatos)
    {
        // Records whether freeze() succeeded, so the catch only unfreezes a freeze made by this
        // method.
        boolean hayFreeze=false;
        try
        {
            int pasos=0;
            long registroActual=0,indice=0;
            NodoArbol estructuraArbol=this.getMotor().getArbolDatos();
            this.getMotor().getFreezer().freeze();
            hayFreeze=true;
            for (int i=0;i<lDatos.size();i++ )
            {
                registroActual=this.getMotor().getPosicion(lDatos.get(i).getTabla());
                // A position of 0 or less keeps the table on its current record. Otherwise the
                // cursor goes to that position, as in exporta.
                indice=lDatos.get(i).getId()-1;
                if (indice>-1)
                {
                    this.getMotor().moveFirst(lDatos.get(i).getTabla());
                    // A record that cannot be reached makes the whole total 0, not a partial
                    // count.
                    if (this.getMotor().move(lDatos.get(i).getTabla(),indice+1)==-1)
                    {
                        pasos=0;
                        this.getMotor().move(lDatos.get(i).getTabla(),registroActual);
                        break;
                    }
                }
                pasos++;
                NodoArbol nodo=estructuraArbol.buscaHijo(lDatos.get(i).getTabla());
                for (int hijo=0;hijo<nodo.numeroHijos();hijo++)  pasos+=calculaPasosTabla(estructuraArbol,nodo.getHijo(hijo).getNombreNodo());
                // Each entry restores the table's previous position, so later entries and the
                // export itself start from the same cursor state.
                getMotor().move(lDatos.get(i).getTabla(),registroActual);
            }
            getMotor().getFreezer().unfreeze();
            hayFreeze=false;
            return pasos;
        }
        catch (Exception ex)
        {
            if (hayFreeze) this.getMotor().getFreezer().unfreeze();
            FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
            return 0;
        }
    }

    public IMotor getMotor()
     {        
        try
        {
            return motor;
        }
        catch (Exception ex)
        {
          FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
          return null;
        }
     }

    protected void setRutaFichero(String rutaFichero) { this.rutaFichero = rutaFichero; }
    protected String getRutaFichero() { return rutaFichero; }
    protected void setMotor(IMotor motor) { this.motor = motor; }
    protected void setGestorFichero(GestorFicheros gestorFichero) { this.gestorFichero = gestorFichero; }
    protected GestorFicheros getGestorFichero() { return gestorFichero; }
    protected void setFueCancelado(boolean fueCancelado) { this.fueCancelado = fueCancelado; }
    protected boolean isFueCancelado() { return fueCancelado; }
}
