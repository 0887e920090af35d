package com.selbezo.Puente;

/**
 * Valor y estado de una partida de un registro.
 */
public class TablaMotorEntrada {

	private String nombreEntrada;
	private Object valor;
	private int estado;

	public TablaMotorEntrada(String nombreEntrada, Object valor) {
		this(nombreEntrada, valor, -1);
	}

	public TablaMotorEntrada(String nombreEntrada, Object valor, int estado) {
		this.nombreEntrada = nombreEntrada;
		this.valor = valor;
		this.estado = estado;
	}

	public String getNombreEntrada() {
		return nombreEntrada;
	}

	public Object getValor() {
		return valor;
	}

	public int getEstado() {
		return estado;
	}

	/**
	 * @return el nombre de la entrada
	 */
	@Override
	public String toString() {
		return nombreEntrada;
	}
}
