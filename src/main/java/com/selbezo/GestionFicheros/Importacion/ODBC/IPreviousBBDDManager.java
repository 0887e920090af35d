package com.selbezo.GestionFicheros.Importacion.ODBC;

/**
 * Gestor de la base de datos del año anterior. Lo aporta quien usa el motor, a través de la
 * clave ClaseGestorAnnioAnterior de Clases.properties.
 */
public interface IPreviousBBDDManager {
}
