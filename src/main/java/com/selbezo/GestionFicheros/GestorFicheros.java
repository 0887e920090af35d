package com.selbezo.GestionFicheros;

import com.selbezo.Configuracion.RegError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gestor de los ficheros que se exportan o importan. Guarda el fichero de traducciones y su gestor
 * ya cargado, el avance del proceso (total de pasos y paso actual), los registros leídos por tabla
 * y los errores y avisos de la importación.
 */
public class GestorFicheros implements IGestorFicheros {

	private String ficheroGestorTraducciones;
	private Object gestorTraducciones = null;
	private int pasoActual = 0;
	private int totalPasos = 0;
	private Map<String, Integer> registrosLeidos = new HashMap<String, Integer>();
	private List<RegError> listaErrores = new ArrayList<RegError>();
	private List<RegError> listaWarning = new ArrayList<RegError>();

	/**
	 * @param ficheroGestorTraducciones ruta del fichero de traducciones (trans de BOE o de XML)
	 */
	public GestorFicheros(String ficheroGestorTraducciones) {
		this.ficheroGestorTraducciones = ficheroGestorTraducciones;
	}

	public String getFicheroGestorTraducciones() {
		return ficheroGestorTraducciones;
	}

	public Object getGestorTraducciones() {
		return gestorTraducciones;
	}

	public void setGestorTraducciones(Object gestorTraducciones) {
		this.gestorTraducciones = gestorTraducciones;
	}

	/**
	 * Avanza un paso.
	 */
	public void fireProgressEvent() {
		fireProgressEvent(1);
	}

	/**
	 * Avanza los pasos indicados.
	 */
	public void fireProgressEvent(int pasos) {
		pasoActual += pasos;
	}

	/**
	 * Empieza un proceso: el paso en que está y su total de pasos.
	 */
	public void fireProgressEvent(int pasoActual, int totalPasos) {
		this.pasoActual = pasoActual;
		this.totalPasos = totalPasos;
	}

	public int getPasoActual() {
		return pasoActual;
	}

	public int getTotalPasos() {
		return totalPasos;
	}

	/**
	 * Vacía los errores, avisos y registros leídos de la importación anterior.
	 */
	public void errClear() {
		listaErrores.clear();
		listaWarning.clear();
		registrosLeidos.clear();
	}

	public void addRegistroLeido(String nombreTabla) {
		Integer leidos = registrosLeidos.get(nombreTabla);
		registrosLeidos.put(nombreTabla, Integer.valueOf(leidos == null ? 1 : leidos.intValue() + 1));
	}

	/**
	 * @return los registros leídos de cada tabla
	 */
	public Map<String, Integer> getRegistrosLeidos() {
		return registrosLeidos;
	}

	public List<RegError> getListaErrores() {
		return listaErrores;
	}

	public List<RegError> getListaWarning() {
		return listaWarning;
	}
}
