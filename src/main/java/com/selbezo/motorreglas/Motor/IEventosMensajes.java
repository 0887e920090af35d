package com.selbezo.motorreglas.Motor;

/**
 * Receptor de los mensajes del motor (errores, avisos e información de depuración). Se registra
 * con FactoriaMotor.addEventosMensajes.
 */
public interface IEventosMensajes {

	public void mostrarError(String mensaje);

	public void mostrarAviso(String mensaje);

	public void mostrarInfoDebug(String mensaje);
}
