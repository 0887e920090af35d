package com.selbezo.modelo;

import com.selbezo.Configuracion.IGestorConfiguracion;
import com.selbezo.GestionFicheros.Importacion.ODBC.IPreviousBBDDManager;
import com.selbezo.OrigenDatos.IPersistencia;
import com.selbezo.OrigenDatos.IOrigenDatos;
import com.selbezo.motorreglas.Motor.IMotor;

/**
 * Persistencia (ClasePersistencia) y gestor del año anterior (ClaseGestorAnnioAnterior) del modelo
 * de pruebas: obtener da el NIF de la declaración y establece guarda los datos recibidos.
 */
public class PersistenciaModelo implements IPersistencia, IPreviousBBDDManager {

	public static Object datosRecibidos = null;

	public Object obtener(IMotor motor) {
		return motor.obtenerPartidaString("NIF");
	}

	public boolean establece(IOrigenDatos origenDatos, IGestorConfiguracion gestorConfiguracion, Object datos) {
		datosRecibidos = datos;
		return origenDatos != null && gestorConfiguracion.getEntrada("NIF") != null;
	}
}
