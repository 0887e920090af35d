package com.selbezo.motorreglas.Motor;

/**
 * Escuchador de partidas y tablas del motor, registrado con addPartidaModificadaListener o
 * addTablaModificadaListener.
 */
public interface IPartidaModificada {

	/**
	 * Nuevo valor y estado de una partida.
	 */
	public void refrescaPartida(String nombrePartida, long idInf, long id, String valor, int estado);

	/**
	 * Se ha añadido el registro id, que cuelga del registro idInf del padre.
	 */
	public void registroAniadido(String nombreTabla, long idInf, long id);

	/**
	 * Se ha eliminado el registro id, que colgaba del registro idInf del padre.
	 */
	public void registroEliminado(String nombreTabla, long idInf, long id);
}
