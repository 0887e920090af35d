package com.selbezo.GestionFicheros.GestorTraducciones.XML;

import com.selbezo.motorreglas.Motor.IMotor;

import java.util.Map;

/**
 * Estructura del fichero de traducción de una importación XML: qué elementos son tablas (y
 * tablas auxiliares) y de qué tabla del motor, qué elementos son campos y de qué partida, con sus
 * propiedades, y las variables globales.
 */
public class GestorTraduccionesXML {

	public GestorTraduccionesXML(IMotor motor) {
	}

	// PENDIENTE (issue 8): cuerpos reales
	public boolean cargarEstructura(String fichero) { return false; }
	public Map<String, String> getTabla(String nombreTabla) { return null; }
	public Map<String, String> getCampo(String nombreCampo) { return null; }
	public Map<String, String> getVariables() { return null; }
	public String getTablaEntry(String nombreTabla) { return null; }
	public String getTablaAuxiliarEntry(String nombreTabla) { return null; }
	public String traduceCadena(String cadena) { return cadena; }
}
