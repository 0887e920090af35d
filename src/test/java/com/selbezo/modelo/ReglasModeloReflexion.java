package com.selbezo.modelo;

import com.selbezo.motorreglas.Motor.IMotor;

/**
 * Código de reglas en la forma que el procesador llama por reflexión: constructor(Object) y un
 * método público reglaN() por regla. Tiene las reglas 1 y 2 de Reglas.xml, no la 3.
 */
public class ReglasModeloReflexion {

	private IMotor motor;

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
