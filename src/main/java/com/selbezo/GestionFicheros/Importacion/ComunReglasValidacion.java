package com.selbezo.GestionFicheros.Importacion;

import com.selbezo.GestionFicheros.GestorFicheros;
import com.selbezo.GestionFicheros.GestorTraducciones.XML.GestorTraduccionesXML;
import com.selbezo.Utilidades.ExceptionMotor;
import com.selbezo.Utilidades.NodoArbol;
import com.selbezo.motorreglas.Motor.IMotorGestionFicheros;
import com.selbezo.tipos.TipoDatosCampoValor;

import java.util.List;
import java.util.Map;

/**
 * Base de las importaciones bajo validación: guarda los registros leídos en el motor y ejecuta
 * sus reglas, llevando la cuenta de errores y avisos.
 */
public abstract class ComunReglasValidacion {

	private GestorFicheros gestorFichero = null;
	private GestorTraduccionesXML gestor = null;
	private IMotorGestionFicheros prvMotor = null;
	private NodoArbol arbolDelMotor = null;

	// PENDIENTE (issue 8): comportamiento real
	public boolean init(Object[] parametros) { gestorFichero = (GestorFicheros) parametros[0]; return true; }
	protected GestorFicheros getGestorFichero() { return gestorFichero; }
	protected GestorTraduccionesXML getGestor() { return gestor; }
	protected void setGestor(GestorTraduccionesXML gestor) { this.gestor = gestor; }
	protected IMotorGestionFicheros getPrvMotor() { return prvMotor; }
	protected void setPrvMotor(IMotorGestionFicheros motor) { this.prvMotor = motor; }
	protected NodoArbol getArbolDelMotor() { return arbolDelMotor; }
	protected void setArbolDelMotor(NodoArbol arbol) { this.arbolDelMotor = arbol; }
	protected void setListaTablasParaRegRegistro(List<String> lista) { }
	public boolean borrarCamposDeTablaConPosibilidadDeAgregar() { return true; }
	public boolean establecerCamposDeTablaConPosibilidadDeAgregar(String nombreTabla, List<String> campos) { return true; }
	protected String formateaValor(String valorOriginal, Map<String, String> mapaCampo) { return valorOriginal; }
	public boolean reglasDeValidacion() { return false; }
	protected abstract void recorridoFicheroReglasValidacion() throws ExceptionMotor;
	protected boolean registroNuevo(String tabla, String tablaAuxiliar, List<TipoDatosCampoValor> campos) { return false; }
	protected boolean isSuperoNumeroMaximoErrores() { return false; }
}
