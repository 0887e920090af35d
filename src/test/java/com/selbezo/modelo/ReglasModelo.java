package com.selbezo.modelo;

import com.selbezo.ProcesadorReglas.ReglasEnCodigo.IReglas;
import com.selbezo.motorreglas.Motor.IMotorGestionFicheros;

/**
 * Código de las reglas del modelo de pruebas (ClaseCodigoReglas).
 */
public class ReglasModelo implements IReglas {

	private IMotorGestionFicheros motor;

	public void constructor(IMotorGestionFicheros motor) {
		this.motor = motor;
	}

	public boolean ejecutaRegla(int numeroRegla) {
		return true;
	}
}
