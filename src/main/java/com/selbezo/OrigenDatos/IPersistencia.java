package com.selbezo.OrigenDatos;

import com.selbezo.Configuracion.IGestorConfiguracion;
import com.selbezo.motorreglas.Motor.IMotor;

/**
 * Persistencia de los datos del motor; la aporta quien usa el motor (ClasePersistencia).
 */
public interface IPersistencia {

	public Object obtener(IMotor motor);

	public boolean establece(IOrigenDatos origenDatos, IGestorConfiguracion gestorConfiguracion, Object datos);
}
