package com.selbezo.GestionFicheros;

/**
 * Proceso largo (exportación) que se puede cancelar mientras avanza.
 */
public interface IProcessEvents {

	public void cancelar();
}
