package com.selbezo.GestionFicheros.Importacion;

import com.selbezo.Configuracion.RegError;
import com.selbezo.GestionFicheros.GestorFicheros;
import com.selbezo.GestionFicheros.GestorTraducciones.XML.GestorTraduccionesXML;
import com.selbezo.Utilidades.ExceptionMotor;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.Utilidades.NodoArbol;
import com.selbezo.formateador.Formateador;
import com.selbezo.motorreglas.Motor.IMotorGestionFicheros;
import com.selbezo.tipos.TipoDatosCampoValor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base de las importaciones bajo validación: guarda los registros leídos en el motor y ejecuta
 * sus reglas, llevando la cuenta de errores y avisos.
 * <p>
 * Cada registro leído es un registro nuevo de su tabla del motor (o completa el registro actual de
 * su tabla auxiliar); sus campos se establecen como partidas y después se ejecutan las reglas de
 * cada una. Los errores y avisos que anotan las reglas quedan, con la línea del fichero, en los del
 * gestor de ficheros. Superado el número máximo de errores se detiene la lectura.
 */
public abstract class ComunReglasValidacion {

	/**
	 * Número máximo de errores por defecto: superado, se detiene la lectura del fichero.
	 */
	public static final int NUMERO_MAXIMO_ERRORES = 1000;

	private GestorFicheros gestorFichero = null;
	private GestorTraduccionesXML gestor = null;
	private IMotorGestionFicheros prvMotor = null;
	private NodoArbol arbolDelMotor = null;
	private List<String> listaTablasParaRegRegistro = null;
	/** Tabla del motor -> campos que identifican el registro al que se agrega uno leído */
	private Map<String, List<String>> camposDeTablaConPosibilidadDeAgregar = new HashMap<String, List<String>>();
	private int numeroMaximoErrores = NUMERO_MAXIMO_ERRORES;
	private boolean superoNumeroMaximoErrores = false;

	/**
	 * @param parametros [0] -> GestorFicheros, [1] -> IMotor, [2] -> List (de String) tablas de prelectura
	 * @return true
	 */
	public boolean init(Object[] parametros) {
		gestorFichero = (GestorFicheros) parametros[0];
		superoNumeroMaximoErrores = false;
		return true;
	}

	protected GestorFicheros getGestorFichero() { return gestorFichero; }
	protected GestorTraduccionesXML getGestor() { return gestor; }
	protected void setGestor(GestorTraduccionesXML gestor) { this.gestor = gestor; }
	protected IMotorGestionFicheros getPrvMotor() { return prvMotor; }
	protected void setPrvMotor(IMotorGestionFicheros motor) { this.prvMotor = motor; }
	protected NodoArbol getArbolDelMotor() { return arbolDelMotor; }
	protected void setArbolDelMotor(NodoArbol arbol) { this.arbolDelMotor = arbol; }

	/**
	 * @param lista tablas para el registro de registros (se guarda; la importación XML no la usa)
	 */
	protected void setListaTablasParaRegRegistro(List<String> lista) { this.listaTablasParaRegRegistro = lista; }

	/**
	 * @param numeroMaximoErrores errores a partir de los cuales (superados) se detiene la lectura
	 */
	public void setNumeroMaximoErrores(int numeroMaximoErrores) { this.numeroMaximoErrores = numeroMaximoErrores; }

	/**
	 * Olvida los campos de todas las tablas con posibilidad de agregar: cada registro leído vuelve a
	 * ser un registro nuevo.
	 * @return true
	 */
	public boolean borrarCamposDeTablaConPosibilidadDeAgregar() {
		camposDeTablaConPosibilidadDeAgregar.clear();
		return true;
	}

	/**
	 * Un registro leído de la tabla cuyos campos indicados valgan lo mismo que los de un registro de
	 * la tabla (bajo el mismo registro padre) se agrega a ese registro en lugar de añadir uno nuevo.
	 * @param nombreTabla tabla del motor
	 * @param campos      partidas que identifican el registro
	 * @return true
	 */
	public boolean establecerCamposDeTablaConPosibilidadDeAgregar(String nombreTabla, List<String> campos) {
		List<String> partidas = new ArrayList<String>();
		for (String campo : campos) {
			partidas.add(campo.toUpperCase());
		}
		camposDeTablaConPosibilidadDeAgregar.put(nombreTabla.toUpperCase(), partidas);
		return true;
	}

	/**
	 * Tipo de dato "FUNCION:clase": el valor lo da el Formateador de esa clase, que recibe las
	 * propiedades del campo.
	 * @param valorOriginal valor leído
	 * @param mapaCampo     propiedades del campo
	 * @return el valor formateado, o el original si no se puede formatear
	 */
	protected String formateaValor(String valorOriginal, Map<String, String> mapaCampo) {
		try {
			String tipoDato = getGestor().traduceCadena(mapaCampo.get("TIPODATO"));
			Formateador formateador = (Formateador) Class.forName(tipoDato.substring(tipoDato.indexOf(':') + 1).trim()).getDeclaredConstructor().newInstance();
			formateador.constructor(mapaCampo);
			return FuncionesUtiles.getFuncionesUtiles().object2String(formateador.formatearHaciaMotor(valorOriginal));
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			return valorOriginal;
		}
	}

	/**
	 * Lee el fichero cargando sus registros en el motor.
	 * @return true si se ha leído el fichero hasta el final
	 */
	public boolean reglasDeValidacion() {
		try {
			superoNumeroMaximoErrores = false;
			getGestorFichero().errClear();
			recorridoFicheroReglasValidacion();
			return !superoNumeroMaximoErrores;
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			return false;
		}
	}

	protected abstract void recorridoFicheroReglasValidacion() throws ExceptionMotor;

	/**
	 * @return la línea del fichero que se está leyendo
	 */
	public abstract String getLineaFichero();

	/**
	 * Guarda un registro leído en el motor y ejecuta las reglas de sus partidas.
	 * @param tabla         tabla del motor en la que el registro es nuevo (null si no la hay)
	 * @param tablaAuxiliar tabla del motor cuyo registro actual completa (null si no la hay)
	 * @param campos        campos leídos (nombre del campo del fichero y valor)
	 * @return true si se ha guardado y sus reglas se cumplen, false en otro caso
	 * @throws ExceptionMotor superado el número máximo de errores, para detener la lectura
	 */
	protected boolean registroNuevo(String tabla, String tablaAuxiliar, List<TipoDatosCampoValor> campos) throws ExceptionMotor {
		boolean correcto = true;
		try {
			// Las partidas del registro, con su valor para el motor
			Map<String, String> partidas = new LinkedHashMap<String, String>();
			for (TipoDatosCampoValor campo : campos) {
				Map<String, String> mapaCampo = getGestor().getCampo(campo.getNombreCampo());
				String partida = mapaCampo.get("PARTIDA") != null ? mapaCampo.get("PARTIDA").toUpperCase() : campo.getNombreCampo().toUpperCase();
				partidas.put(partida, formateaValor(campo.getValor(), mapaCampo));
			}

			if (tabla != null) {
				if (!posicionaRegistroParaAgregar(tabla, partidas) && getPrvMotor().anniadirRegistro(tabla) <= 0) {
					throw new ExceptionMotor("Imposible añadir registro en la tabla " + tabla);
				}
			} else if (tablaAuxiliar != null && getPrvMotor().obtenerClaveActiva(tablaAuxiliar) <= 0) {
				// Sin registro actual que completar, se añade uno.
				if (getPrvMotor().anniadirRegistro(tablaAuxiliar) <= 0) throw new ExceptionMotor("Imposible añadir registro en la tabla " + tablaAuxiliar);
			}

			for (Map.Entry<String, String> partida : partidas.entrySet()) {
				if (!getPrvMotor().establecerPartida(partida.getKey(), partida.getValue())) {
					FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor("Imposible establecer la partida " + partida.getKey() + " (línea " + getLineaFichero() + ")"));
					correcto = false;
				}
			}

			// Reglas de cada partida: sus errores y avisos pasan, con la línea, al gestor de ficheros.
			List<RegError> enReglas = getPrvMotor().getListaErroresEnReglas();
			enReglas.clear();
			for (String partida : partidas.keySet()) {
				correcto = getPrvMotor().partidaModificada(partida, null) && correcto;
			}
			for (RegError error : enReglas) {
				error.setLinea(getLineaFichero());
				if (error.isAviso()) getGestorFichero().getListaWarning().add(error);
				else getGestorFichero().getListaErrores().add(error);
			}
			enReglas.clear();
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			correcto = false;
		}

		if (getGestorFichero().getListaErrores().size() > numeroMaximoErrores) {
			superoNumeroMaximoErrores = true;
			throw new ExceptionMotor("Superado el número máximo de errores (" + numeroMaximoErrores + ")");
		}
		return correcto;
	}

	/**
	 * En una tabla con posibilidad de agregar, busca bajo el registro padre actual el registro cuyos
	 * campos indicados valgan lo mismo que los leídos y lo deja como actual.
	 * @return true si lo ha encontrado
	 */
	private boolean posicionaRegistroParaAgregar(String tabla, Map<String, String> partidas) {
		List<String> clave = camposDeTablaConPosibilidadDeAgregar.get(tabla.toUpperCase());
		if (clave == null) return false;
		long registros = getPrvMotor().recordCount(tabla);
		for (long i = 0; i < registros; i++) {
			if (i == 0) getPrvMotor().moveFirst(tabla);
			else getPrvMotor().moveNext(tabla);
			boolean igual = true;
			for (String partida : clave) {
				igual = igual && String.valueOf(partidas.get(partida)).equals(getPrvMotor().obtenerPartidaString(partida));
			}
			if (igual) return true;
		}
		return false;
	}

	protected boolean isSuperoNumeroMaximoErrores() { return superoNumeroMaximoErrores; }
}
