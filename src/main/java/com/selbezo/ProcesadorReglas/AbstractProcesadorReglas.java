package com.selbezo.ProcesadorReglas;

import com.selbezo.Configuracion.IGestorConfiguracion;
import com.selbezo.Configuracion.RegError;
import com.selbezo.Configuracion.RegRegla;
import com.selbezo.ProcesadorReglas.GestionReglas.TipoValidacionReglas;
import com.selbezo.Puente.IPuenteOperacionesConDatos;
import com.selbezo.Puente.PuenteOperacionesConDatos;
import com.selbezo.Utilidades.ExceptionMotor;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.motorreglas.Motor.GestorPrincipal;
import com.selbezo.motorreglas.Motor.IMotorGestionFicheros;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Base de los procesadores de reglas: recibe las partidas modificadas y dispara sus reglas.
 * Guarda el estado de la ejecución (tipo de búsqueda, discriminante, errores de las reglas) y
 * ejecuta cada disparo dentro de una transacción del puente, para que las reglas puedan leer el
 * valor y el estado que tenían las partidas antes de la ejecución.
 */
public abstract class AbstractProcesadorReglas implements IProcesadorReglas {

	private GestorPrincipal gp = null;
	private String separadorDestinos = ";";

	/**
	 * Tipo de búsqueda de reglas actual: se ejecutan las reglas de este tipo y las que no indican tipo.
	 */
	private int tipoReglaBusqueda = 0;

	/**
	 * Tipos de búsqueda con los que se dispara cada partida; null: sólo el tipo actual.
	 */
	private List<Integer> listaTipoReglasBusqueda = null;

	/**
	 * Discriminante de la ejecución; las reglas con otro discriminante no se ejecutan.
	 */
	private String discriminante = "";

	/**
	 * Tipo de validación (TipoValidacionReglas): letras de las reglas que se ejecutan.
	 */
	private int tipoValidacionReglas = TipoValidacionReglas.TODAS;

	/**
	 * Número de la regla en ejecución, -1 si no hay ninguna.
	 */
	private int ultimaReglaProcesada = -1;

	private boolean ejecutandoReglas = false;

	/**
	 * Durante un chequear "normal" las comprobaciones contra los ficheros auxiliares no se hacen.
	 */
	private boolean sinComprobacionAuxiliares = false;

	/**
	 * Errores y avisos de las reglas; la misma lista la rellena Funciones.
	 */
	private List<RegError> listaErroresEnReglas = new ArrayList<RegError>();

	/**
	 * Inicialización común, una vez establecido el gestor principal.
	 * @return true si existe el gestor de configuración que da las reglas
	 */
	protected boolean constructor() {
		return getGestorConfigManager() != null;
	}

	public GestorPrincipal getGp() { return gp; }

	public void setGp(GestorPrincipal gp) { this.gp = gp; }

	public String getSeparadorDestinos() { return separadorDestinos; }

	public void setSeparadorDestinos(String separadorDestinos) { this.separadorDestinos = separadorDestinos; }

	protected IGestorConfiguracion getGestorConfigManager() { return (IGestorConfiguracion) gp.getClass("ClaseGestorConfiguracion"); }

	protected IMotorGestionFicheros getMotor() { return (IMotorGestionFicheros) gp.getClass("ClaseMotor"); }

	protected IPuenteOperacionesConDatos getPuente() { return (IPuenteOperacionesConDatos) gp.getClass("ClasePuenteOperacionesConDatos"); }

	/**
	 * Deja las reglas del tipo de búsqueda actual (las que no indican tipos son de todos) ordenadas
	 * por número de regla.
	 * @return la lista ordenada, o null si no hay lista
	 */
	protected List<RegRegla> ordenaReglas(List<RegRegla> reglas) {
		if (reglas == null)
			return null;

		List<RegRegla> ordenadas = new ArrayList<RegRegla>();
		for (RegRegla regla : reglas) {
			if (regla.getTipos().isEmpty() || regla.getTipos().contains(getTipoReglaBusqueda()))
				ordenadas.add(regla);
		}
		Collections.sort(ordenadas, Comparator.comparingInt(RegRegla::getIdRegla));
		return ordenadas;
	}

	protected int getTipoValidacionReglas() { return tipoValidacionReglas; }

	/**
	 * @param tipo uno de los tipos de TipoValidacionReglas
	 */
	public void setTipoValidacionReglas(int tipo) { this.tipoValidacionReglas = tipo; }

	protected void setUltimaReglaProcesada(int idRegla) { this.ultimaReglaProcesada = idRegla; }

	protected int getUltimaReglaProcesada() { return ultimaReglaProcesada; }

	protected boolean isSinComprobacionAuxiliares() { return sinComprobacionAuxiliares; }

	protected List<RegError> getReferenciaListaErroresEnReglas() { return listaErroresEnReglas; }

	/**
	 * @return el valor actual del destino en el origen de datos ("" si no tiene)
	 */
	protected Object obtenerDestino(String destino) {
		return ((PuenteOperacionesConDatos) getPuente()).obtenerDestino(destino);
	}

	/**
	 * Dispara las reglas de la partida dentro de una transacción del puente (sólo la ejecución más
	 * externa la abre), con getEjecutandoReglas a true mientras duran.
	 * @return false si alguna regla no se cumple
	 */
	protected boolean ejecutaReglas(String nombrePartida) {
		boolean ejecutandoAntes = ejecutandoReglas;
		boolean transaccion = false;
		try {
			if (!ejecutandoAntes)
				transaccion = getPuente().beginTrans();
			ejecutandoReglas = true;
			return dispararRegla(nombrePartida);
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e, nombrePartida);
			return false;
		} finally {
			ejecutandoReglas = ejecutandoAntes;
			if (transaccion)
				getPuente().commitTrans();
		}
	}

	public boolean partidaModificada(String nombrePartida, Object datoOrigen) {
		return ejecutaReglas(nombrePartida);
	}

	public boolean ejecutaReglasDePartida(String nombrePartida) {
		return ejecutaReglas(nombrePartida);
	}

	/**
	 * Ejecuta las reglas de la partida y comprueba que no dejan errores.
	 * @param normal true: las reglas disparadoras y afectadas, sin las comprobaciones contra los
	 *            ficheros auxiliares; false: también éstas
	 * @return false si alguna regla no se cumple o añade un error (los avisos no cuentan)
	 */
	public boolean chequear(String nombrePartida, boolean normal) {
		int erroresAntes = listaErroresEnReglas.size();
		boolean sinAuxiliaresAntes = sinComprobacionAuxiliares;
		boolean resultado;
		try {
			sinComprobacionAuxiliares = normal;
			resultado = ejecutaReglas(nombrePartida);
		} finally {
			sinComprobacionAuxiliares = sinAuxiliaresAntes;
		}
		for (int i = erroresAntes; i < listaErroresEnReglas.size(); i++) {
			if (!listaErroresEnReglas.get(i).isAviso())
				resultado = false;
		}
		return resultado;
	}

	public List<RegError> getListaErroresEnReglas() { return listaErroresEnReglas; }

	public void setTipoReglaBusqueda(int tipo) { this.tipoReglaBusqueda = tipo; }

	public int getTipoReglaBusqueda() { return tipoReglaBusqueda; }

	public List<Integer> getListaTipoReglasBusqueda() { return listaTipoReglasBusqueda; }

	public void setListaTipoReglasBusqueda(List<Integer> lista) { this.listaTipoReglasBusqueda = lista; }

	public String getDiscriminante() { return discriminante; }

	public void setDiscriminante(String discriminante) { this.discriminante = discriminante; }

	/**
	 * Establece los datos de una partida sin ejecutar reglas.
	 * @param nombrePartida partida, o tabla si se añaden registros
	 * @param valorDefecto valor de la partida; al añadir registros, colección de Map (partida, valor)
	 *            con un registro cada uno
	 * @param exportar true: añade a la tabla nombrePartida un registro por cada Map de valorDefecto
	 * @return true si se han establecido todos los datos
	 */
	public boolean establecerDatosExportacionPartida(String nombrePartida, Object valorDefecto, boolean exportar) {
		try {
			IMotorGestionFicheros motor = getMotor();
			if (!exportar)
				return motor.establecerPartida(nombrePartida, valorDefecto);

			boolean resultado = true;
			for (Object registro : (Collection<?>) valorDefecto) {
				if (motor.anniadirRegistro(nombrePartida) <= 0)
					throw new ExceptionMotor("Imposible añadir registro a " + nombrePartida);
				for (Map.Entry<?, ?> campo : ((Map<?, ?>) registro).entrySet()) {
					if (!motor.establecerPartida(campo.getKey().toString(), campo.getValue()))
						resultado = false;
				}
			}
			return resultado;
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e, nombrePartida);
			return false;
		}
	}

	public boolean getEjecutandoReglas() { return ejecutandoReglas; }

	protected abstract void resetearParser();

	public abstract boolean procesaRegla(RegRegla regla, String partida);

	protected abstract boolean dispararRegla(String destino);

	protected abstract boolean dispararRegla(String destino, List<Integer> listaTiposDeRegla);

	public abstract boolean procesarReglas(Map<String, List<RegRegla>> listasReglas, String idPartida);
}
