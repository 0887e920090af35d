package com.selbezo.Puente;

import com.selbezo.Configuracion.IGestorConfiguracion;
import com.selbezo.Configuracion.RegEntrada;
import com.selbezo.OrigenDatos.IOrigenDatos;
import com.selbezo.motorreglas.Motor.GestorPrincipal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Nodo del árbol de tablas del motor: el nombre de la tabla, su nivel, el registro activo
 * (claveActiva), el registro del padre del que cuelga (claveSuperior) y sus tablas hijas.
 * Los datos del registro activo se leen y escriben en el origen de datos.
 */
public class TablaMotor implements Cloneable {

	private String nombre;
	private TablaMotor padre;
	private GestorPrincipal gp;
	private int nivel = 0;
	private long claveActiva = 0;
	private long claveSuperior = 0;
	private ListaTablaMotor relacionadas = new ListaTablaMotor();

	public TablaMotor(String nombre, TablaMotor padre, GestorPrincipal gp) {
		this.nombre = nombre.toUpperCase();
		this.padre = padre;
		this.gp = gp;
	}

	public String getNombre() {
		return nombre;
	}

	/**
	 * @return el nombre de la tabla padre o "" en la raíz
	 */
	public String getNombreTablaPadre() {
		return padre == null ? "" : padre.getNombre();
	}

	public int getNivel() {
		return nivel;
	}

	public void setNivel(int nivel) {
		this.nivel = nivel;
	}

	public long getClaveActiva() {
		return claveActiva;
	}

	public void setClaveActiva(long claveActiva) {
		this.claveActiva = claveActiva;
	}

	public long getClaveSuperior() {
		return claveSuperior;
	}

	public void setClaveSuperior(long claveSuperior) {
		this.claveSuperior = claveSuperior;
	}

	public ListaTablaMotor getRelacionadas() {
		return relacionadas;
	}

	public void setRelacionadas(ListaTablaMotor relacionadas) {
		this.relacionadas = relacionadas;
	}

	public TablaMotor getTablaMotor(Integer posicion) {
		return relacionadas.getTablaMotor(posicion);
	}

	private IOrigenDatos getOrigenDatos() {
		return (IOrigenDatos) gp.getClass("ClaseOrigenDatos");
	}

	/**
	 * @return las partidas del registro activo (ID e IDINF incluidas) o null si no hay registro
	 */
	public Map<String, TablaMotorEntrada> getRsDatosReferencia() {
		return getOrigenDatos().obtenerRegistroFiltroEnPosicion(this);
	}

	/**
	 * @return el valor de la partida en el registro activo o null si no hay registro o valor
	 */
	public String obtenerPartidaString(String nombrePartida) {
		if (claveActiva <= 0) {
			return null;
		}
		return getOrigenDatos().obtenerPartidaString(this, nombrePartida);
	}

	/**
	 * @return el estado guardado de la partida en el registro activo o -1 si no tiene
	 */
	public int obtenerEstado(String nombrePartida) {
		if (claveActiva <= 0) {
			return -1;
		}
		return getOrigenDatos().obtenerEstado(this, nombrePartida);
	}

	public boolean establecerPartida(String nombrePartida, String valor) {
		return getOrigenDatos().establecerPartida(this, nombrePartida, valor);
	}

	/**
	 * Devuelve las partidas del registro activo a su valor y estado iniciales.
	 */
	public boolean limpiaRegistro() {
		if (claveActiva <= 0) {
			return true;
		}
		IGestorConfiguracion configuracion = (IGestorConfiguracion) gp.getClass("ClaseGestorConfiguracion");
		boolean resultado = true;
		for (String campo : configuracion.getCamposDeTabla(nombre)) {
			RegEntrada entrada = configuracion.getEntrada(campo);
			resultado &= getOrigenDatos().establecerPartida(this, campo, entrada.getValorInicial());
			resultado &= getOrigenDatos().establecerEstado(this, campo, entrada.getEstadoInicial());
		}
		return resultado;
	}

	/**
	 * Deja la tabla y las que cuelgan de ella sin registro activo.
	 */
	public void cerrarTabla() {
		claveActiva = 0;
		claveSuperior = 0;
		for (int i = 0; relacionadas != null && i < relacionadas.count(); i++) {
			if (relacionadas.get(i) != null) {
				relacionadas.get(i).cerrarTabla();
			}
		}
	}

	/**
	 * @return las claves activas desde la raíz hasta esta tabla, separadas por '-'
	 */
	public String getLocalizacion(TablaMotor raiz) {
		List<TablaMotor> camino = new ArrayList<TablaMotor>();
		if (raiz == null || !buscarCamino(raiz, camino)) {
			camino.clear();
			for (TablaMotor nodo = this; nodo != null; nodo = nodo.padre) {
				camino.add(0, nodo);
			}
		}
		StringBuilder localizacion = new StringBuilder();
		for (TablaMotor nodo : camino) {
			if (localizacion.length() > 0) {
				localizacion.append('-');
			}
			localizacion.append(nodo.getClaveActiva());
		}
		return localizacion.toString();
	}

	private boolean buscarCamino(TablaMotor nodo, List<TablaMotor> camino) {
		if (nodo == null) {
			return false;
		}
		camino.add(nodo);
		if (nodo == this) {
			return true;
		}
		for (int i = 0; nodo.relacionadas != null && i < nodo.relacionadas.count(); i++) {
			if (buscarCamino(nodo.relacionadas.get(i), camino)) {
				return true;
			}
		}
		camino.remove(camino.size() - 1);
		return false;
	}

	/**
	 * @return ";TABLA;HIJA;...;" con esta tabla y todas las que cuelgan de ella
	 */
	public String dameListaTablas() {
		StringBuilder lista = new StringBuilder(";");
		anniadirNombres(lista);
		return lista.toString();
	}

	private void anniadirNombres(StringBuilder lista) {
		lista.append(nombre).append(';');
		for (int i = 0; relacionadas != null && i < relacionadas.count(); i++) {
			if (relacionadas.get(i) != null) {
				relacionadas.get(i).anniadirNombres(lista);
			}
		}
	}

	/**
	 * @return una copia de esta tabla y de las que cuelgan de ella
	 */
	@Override
	public TablaMotor clone() {
		TablaMotor copia = new TablaMotor(nombre, padre, gp);
		copia.nivel = nivel;
		copia.claveActiva = claveActiva;
		copia.claveSuperior = claveSuperior;
		copia.relacionadas = new ListaTablaMotor();
		for (int i = 0; relacionadas != null && i < relacionadas.count(); i++) {
			TablaMotor hijo = relacionadas.get(i) == null ? null : relacionadas.get(i).clone();
			if (hijo != null) {
				hijo.padre = copia;
			}
			copia.relacionadas.anniadirElemento(Integer.valueOf(i), hijo);
		}
		return copia;
	}

	/**
	 * @return las claves (activa y superior) de esta tabla y de las que cuelgan de ella
	 */
	public ArrayList<Long> lightClone() {
		ArrayList<Long> claves = new ArrayList<Long>();
		recorrer(claves, false);
		return claves;
	}

	/**
	 * Vuelve a poner las claves guardadas con lightClone.
	 */
	public void overwriteLightClone(ArrayList<Long> claves) {
		recorrer(new ArrayList<Long>(claves), true);
	}

	private void recorrer(ArrayList<Long> claves, boolean restaurar) {
		if (restaurar) {
			claveActiva = claves.remove(0).longValue();
			claveSuperior = claves.remove(0).longValue();
		} else {
			claves.add(Long.valueOf(claveActiva));
			claves.add(Long.valueOf(claveSuperior));
		}
		for (int i = 0; relacionadas != null && i < relacionadas.count(); i++) {
			if (relacionadas.get(i) != null) {
				relacionadas.get(i).recorrer(claves, restaurar);
			}
		}
	}

	@Override
	public String toString() {
		return nombre;
	}
}
