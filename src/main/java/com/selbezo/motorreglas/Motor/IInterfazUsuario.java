package com.selbezo.motorreglas.Motor;

/**
 * Interfaz de usuario de quien usa el motor; se la entrega con IMotor.setInterfazUsuario.
 */
public interface IInterfazUsuario {
}
