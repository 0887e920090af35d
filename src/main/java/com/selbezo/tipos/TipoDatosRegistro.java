/*
 * One item of a record: its name plus a data type, a value and a state. These start as an empty
 * string, null and -1 until set. The three-argument constructor fills the value and state but
 * leaves the type empty.
 */
package com.selbezo.tipos;

/**
 * Partida de un registro: nombre, tipo de dato, valor y estado.
 */
public class TipoDatosRegistro {

	private String nombre;
	private String tipoDato = "";
	private Object valor = null;
	private int estado = -1;

	public TipoDatosRegistro(String nombre) {
		this.nombre = nombre;
	}

	public TipoDatosRegistro(String nombre, Object valor, int estado) {
		this.nombre = nombre;
		this.valor = valor;
		this.estado = estado;
	}

	public String getNombre() {
		return nombre;
	}

	public String getTipoDato() {
		return tipoDato;
	}

	public void setTipoDato(String tipoDato) {
		this.tipoDato = tipoDato;
	}

	public Object getValor() {
		return valor;
	}

	public void setValor(Object valor) {
		this.valor = valor;
	}

	public int getEstado() {
		return estado;
	}

	public void setEstado(int estado) {
		this.estado = estado;
	}
}
