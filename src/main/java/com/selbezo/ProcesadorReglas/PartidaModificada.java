/*
 * Captures one field's change in one record of a table: the table's parent key and active key,
 * plus the value and state before and after. The constructor snapshots the field from the table's
 * active record, so before and after start out equal. Callers then set the after values and the
 * location. With no active record, or no such field in it, the values stay "" and the states stay
 * 0.
 */
package com.selbezo.ProcesadorReglas;

import com.selbezo.Puente.TablaMotor;
import com.selbezo.Puente.TablaMotorEntrada;

import java.util.Map;

/**
 * Cambio de una partida en un registro: valor y estado antes y después. Al crearse toma el
 * valor y el estado que tiene la partida en el registro activo de la tabla.
 */
public class PartidaModificada {

	private long idinf;
	private long id;
	private Object valorAnterior = "";
	private Object valorPosterior = "";
	private int estadoAnterior = 0;
	private int estadoPosterior = 0;
	private String localizacion = "";

	public PartidaModificada(TablaMotor tabla, String nombrePartida) {
		this.idinf = tabla.getClaveSuperior();
		this.id = tabla.getClaveActiva();
		Map<String, TablaMotorEntrada> registro = tabla.getRsDatosReferencia();
		// getRsDatosReferencia can return null when there is no active record. The name is
		// upper-cased to match the record's keys.
		TablaMotorEntrada entrada = registro == null ? null : registro.get(nombrePartida.toUpperCase());
		if (entrada != null) {
			// A null stored value is kept as "", so neither the before nor the after value starts
			// out null.
			this.valorAnterior = entrada.getValor() == null ? "" : entrada.getValor();
			this.valorPosterior = this.valorAnterior;
			this.estadoAnterior = entrada.getEstado();
			this.estadoPosterior = entrada.getEstado();
		}
	}

	public long getIdinf() {
		return idinf;
	}

	public long getId() {
		return id;
	}

	public Object getValorAnterior() {
		return valorAnterior;
	}

	public void setValorAnterior(Object valorAnterior) {
		this.valorAnterior = valorAnterior;
	}

	public Object getValorPosterior() {
		return valorPosterior;
	}

	public void setValorPosterior(Object valorPosterior) {
		this.valorPosterior = valorPosterior;
	}

	public int getEstadoAnterior() {
		return estadoAnterior;
	}

	public void setEstadoAnterior(int estadoAnterior) {
		this.estadoAnterior = estadoAnterior;
	}

	public int getEstadoPosterior() {
		return estadoPosterior;
	}

	public void setEstadoPosterior(int estadoPosterior) {
		this.estadoPosterior = estadoPosterior;
	}

	public String getLocalizacion() {
		return localizacion;
	}

	public void setLocalizacion(String localizacion) {
		this.localizacion = localizacion;
	}
}
