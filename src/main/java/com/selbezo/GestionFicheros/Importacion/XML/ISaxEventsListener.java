package com.selbezo.GestionFicheros.Importacion.XML;

/**
 * Recibe lo que XMLReaderSAX encuentra en un fichero de datos: tablas, campos y el final.
 */
public interface ISaxEventsListener {

	public boolean addTable(String nombreTabla);

	public boolean checkField(String nombreCampo, Object valor);

	public boolean endOfTable(String nombreTabla);

	public boolean endOfFile();
}
