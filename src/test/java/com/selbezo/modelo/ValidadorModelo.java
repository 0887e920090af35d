package com.selbezo.modelo;

import com.selbezo.motorreglas.Motor.IMotor;
import com.selbezo.motorreglas.Motor.IValidador;

/**
 * Validador del modelo de pruebas (ClaseValidador): las funciones que el procesador de reglas no
 * conoce. "ejercicioActual" dice si el valor es el EJERCICIO de la declaración.
 */
public class ValidadorModelo implements IValidador {

	private IMotor motor;

	public void constructor(IMotor motor) {
		this.motor = motor;
	}

	public Object ejecutarFuncion(String nombreFuncion, Object[] argumentos) {
		if (nombreFuncion.equals("ejercicioActual"))
			return motor.obtenerPartidaString("EJERCICIO").equals(argumentos[0].toString());
		return null;
	}
}
