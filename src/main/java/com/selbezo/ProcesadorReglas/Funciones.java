package com.selbezo.ProcesadorReglas;

import com.selbezo.Configuracion.RegError;
import com.selbezo.motorreglas.Motor.GestorPrincipal;

import java.util.List;

/**
 * Funciones de las reglas que trabajan sobre el motor: estados, errores y registros.
 */
public class Funciones {

	public Funciones(GestorPrincipal gp, String separadorDestinos, int numDecimales, List<RegError> listaErrores) {
	}

	// PENDIENTE (issue 5): cuerpos reales
	public Object setst(Object[] args) { return null; }
	public Object error(Object[] args) { return null; }
	public Object comprobarEstadodePartida(Object[] args) { return null; }
	public Object comprobarRegistro(Object[] args) { return null; }
	public Object comprobarRegistroConDiscriminante(Object[] args) { return null; }
	public Object comprobarRegistroWarning(Object[] args) { return null; }
	public Object validarContraFicheroAuxiliar(Object[] args) { return null; }
	public Object formatoNombreCorrecto(Object[] args) { return null; }
	public Object nombreFisicoCorrecto(Object[] args) { return null; }
}
