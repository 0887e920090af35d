package com.selbezo.Configuracion;

/**
 * Entrada (partida) del modelo: su tabla, tipo de dato (CADENA, CADNUM, ENTERO, DOBLE, BIGDECIMAL,
 * LOGICO o FICTICIA), valor y estado iniciales y número de decimales.
 */
public class RegEntrada {

	private String idEntrada;
	private String idTabla;
	private String tipoDato;
	private String valorInicial;
	private int estadoInicial;
	private int numDecimales;

	public RegEntrada(String idEntrada, String idTabla, String tipoDato, String valorInicial, int estadoInicial, int numDecimales) {
		this.idEntrada = idEntrada;
		this.idTabla = idTabla;
		this.tipoDato = tipoDato;
		this.valorInicial = valorInicial;
		this.estadoInicial = estadoInicial;
		this.numDecimales = numDecimales;
	}

	public String getIdEntrada() {
		return idEntrada;
	}

	public String getIdTabla() {
		return idTabla;
	}

	public String getTipoDato() {
		return tipoDato;
	}

	public String getValorInicial() {
		return valorInicial;
	}

	public int getEstadoInicial() {
		return estadoInicial;
	}

	public int getNumDecimales() {
		return numDecimales;
	}

	/**
	 * @return true para los tipos numéricos: CADNUM, ENTERO, DOBLE y BIGDECIMAL
	 */
	public boolean esTipoNumerico() {
		return tipoDato.equalsIgnoreCase("CADNUM") || tipoDato.equalsIgnoreCase("ENTERO")
				|| tipoDato.equalsIgnoreCase("DOBLE") || tipoDato.equalsIgnoreCase("BIGDECIMAL");
	}
}
