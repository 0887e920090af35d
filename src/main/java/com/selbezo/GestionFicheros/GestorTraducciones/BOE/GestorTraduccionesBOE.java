package com.selbezo.GestionFicheros.GestorTraducciones.BOE;

import com.selbezo.motorreglas.Motor.IMotor;
import com.selbezo.tipos.TipoDatosTabla;

import java.util.List;
import java.util.Map;

/**
 * Estructura del fichero trans de una exportación BOE: tablas principales y auxiliares, con sus
 * propiedades y sus campos.
 */
public class GestorTraduccionesBOE {

	public GestorTraduccionesBOE(IMotor motor) {
	}

	// PENDIENTE (issue 7): cuerpos reales
	public boolean cargarEstructura(String fichero) { return false; }
	public List<TipoDatosTabla> getTablas() { return null; }
	public List<TipoDatosTabla> getTablasAuxiliares() { return null; }
	public Map<String, String> getTabla(String nombreTabla) { return null; }
}
