package com.selbezo.motorreglas.Motor;

/**
 * Clase que ejecuta funciones de validación por nombre: el procesador de reglas y el validador
 * del modelo (ClaseValidador).
 */
public interface IValidador {

	public void constructor(IMotor motor);

	public Object ejecutarFuncion(String nombreFuncion, Object[] argumentos);
}
