package com.selbezo;

/**
 * Clases que FactoriaMotor inicializa tras crearlas: recibe los parámetros de construcción.
 */
public interface IAop {

	/**
	 * Inicializa la instancia con los parámetros de su creación.
	 * @param parametros parámetros que dependen de cada clase
	 * @return true si se ha inicializado o false en otro caso
	 */
	public boolean init(Object[] parametros);
}
