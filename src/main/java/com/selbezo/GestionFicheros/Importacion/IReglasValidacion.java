package com.selbezo.GestionFicheros.Importacion;

import com.selbezo.Configuracion.RegError;
import com.selbezo.IAop;

import java.util.List;

/**
 * Importación de un fichero de datos en el motor bajo validación.
 */
public interface IReglasValidacion extends IAop {

	/**
	 * Lee el fichero, carga sus registros en el motor y ejecuta sus reglas.
	 * @return true si se ha leído el fichero hasta el final
	 */
	public boolean reglasDeValidacion(String nombreFichero);

	public int getNumRegistros(String nombreFichero);

	public String getLineaFichero();

	public List<RegError> getListaErrores();

	public List<RegError> getListaWarning();

	public boolean establecerCamposDeTablaConPosibilidadDeAgregar(String nombreTabla, List<String> campos);

	public boolean borrarCamposDeTablaConPosibilidadDeAgregar();

	public boolean getSuperoNumeroMaximoErrores();
}
