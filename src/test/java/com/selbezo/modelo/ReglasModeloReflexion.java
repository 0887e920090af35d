package com.selbezo.modelo;

import com.selbezo.ProcesadorReglas.ReglasEnCodigo.IReglas;
import com.selbezo.motorreglas.Motor.IMotor;
import com.selbezo.motorreglas.Motor.IMotorGestionFicheros;

/**
 * Código de reglas en la forma que el procesador llama por reflexión: constructor(Object) y un
 * método público reglaN() por regla. Tiene las reglas 1 y 2 de Reglas.xml, no la 3. Implementa
 * IReglas, pero su constructor de IReglas falla, así que el procesador la llama por reflexión.
 */
public class ReglasModeloReflexion implements IReglas {

	private IMotor motor;

	public void constructor(IMotorGestionFicheros motor) {
		throw new IllegalStateException("Sólo por reflexión");
	}

	public boolean ejecutaRegla(int numeroRegla) {
		return true;
	}

	public void constructor(Object motor) {
		this.motor = (IMotor) motor;
	}

	public Boolean regla1() {
		return Double.parseDouble(motor.obtenerPartidaString("IMPORTE")) >= 0;
	}

	public Boolean regla2() {
		return motor.establecerPartida("TOTAL", motor.obtenerPartidaString("IMPORTE"));
	}
}
