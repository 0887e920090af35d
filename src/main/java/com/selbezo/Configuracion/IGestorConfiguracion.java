package com.selbezo.Configuracion;

import java.util.List;
import java.util.Map;

/**
 * Gestor de la configuración del modelo: tablas, entradas (partidas), relaciones entre tablas,
 * correspondencias de alias y rutas, y reglas.
 */
public interface IGestorConfiguracion {

	/**
	 * Lee los ficheros del modelo.
	 * @param parametros InputStream o rutas (String) de los ficheros
	 * @return true si se han leído todos
	 */
	public boolean abrirAlmacenamiento(List<?> parametros);

	public boolean cerrarAlmacenamiento();

	/**
	 * @return la entrada (partida) indicada o null si no existe
	 */
	public RegEntrada getEntrada(String idEntrada);

	/**
	 * @return la tabla indicada o null si no existe
	 */
	public RegTabla getTabla(String idTabla);

	/**
	 * @return la primera tabla del nivel indicado o null si no hay ninguna
	 */
	public RegTabla getTablaNivel(int nivel);

	/**
	 * @return las tablas hijas de la tabla indicada o null si no tiene
	 */
	public RegRelacionada getRelacionada(String idTabla);

	/**
	 * @return los nombres de las partidas de la tabla, en el orden del modelo
	 */
	public List<String> getCamposDeTabla(String idTabla);

	/**
	 * Empieza un recorrido de los elementos del tipo indicado ("TABLAS").
	 * @return el primer elemento o null si no hay
	 */
	public Object getPrimerElemento(String tipo);

	/**
	 * @return el siguiente elemento del recorrido empezado con getPrimerElemento o null al final
	 */
	public Object getSiguienteElemento();

	/**
	 * @return la ruta que corresponde al alias o "" si no hay
	 */
	public String getRuta(String alias);

	/**
	 * @return el alias que corresponde a la ruta o "" si no hay
	 */
	public String getAlias(String ruta);

	/**
	 * @return las reglas que dispara la partida agrupadas por letra ("V", "O"), o null si no tiene
	 */
	public Map<String, List<RegRegla>> getReglasDePartidaClasificadas(String idPartida);
}
