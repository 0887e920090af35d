package com.selbezo.ProcesadorReglas.ReglasEnCodigo;

import com.selbezo.motorreglas.Motor.IMotorGestionFicheros;

/**
 * Código de las reglas de un modelo (ClaseCodigoReglas).
 */
public interface IReglas {

	public void constructor(IMotorGestionFicheros motor);

	/**
	 * Ejecuta la regla indicada.
	 * @return true si la regla se cumple
	 */
	public boolean ejecutaRegla(int numeroRegla);
}
