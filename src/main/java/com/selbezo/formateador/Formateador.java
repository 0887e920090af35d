package com.selbezo.formateador;

import java.util.Map;

/**
 * Formatea los valores que llegan al motor.
 */
public abstract class Formateador
{
  /**
   * Recibe los parámetros del formateador.
   */
  public abstract void constructor(Map<?,?> p_params);

  /**
   * @return el valor tal como debe guardarse en el motor
   */
  public abstract Object formatearHaciaMotor(String p_valor);
}
