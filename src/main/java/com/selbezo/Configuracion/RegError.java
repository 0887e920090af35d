package com.selbezo.Configuracion;

/**
 * Error o aviso producido por una regla (o por la importación de un fichero): la regla, la
 * partida, el mensaje y, al importar, la línea del fichero.
 */
public class RegError {

	private int idRegla;
	private String partida;
	private String mensaje;
	private String linea = "";
	private boolean aviso = false;

	public RegError(int idRegla, String partida, String mensaje) {
		this.idRegla = idRegla;
		this.partida = partida;
		this.mensaje = mensaje;
	}

	public int getIdRegla() {
		return idRegla;
	}

	public String getPartida() {
		return partida;
	}

	public String getMensaje() {
		return mensaje;
	}

	public String getLinea() {
		return linea;
	}

	public void setLinea(String linea) {
		this.linea = linea;
	}

	/**
	 * @return true si es un aviso (warning) y no un error
	 */
	public boolean isAviso() {
		return aviso;
	}

	public void setAviso(boolean aviso) {
		this.aviso = aviso;
	}
}
