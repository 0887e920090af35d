package com.selbezo.OrigenDatos;

import com.selbezo.IAop;
import com.selbezo.Puente.TablaMotor;
import com.selbezo.Puente.TablaMotorEntrada;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Origen de los datos del motor (ClaseOrigenDatos). Cada operación recibe el nodo de la tabla:
 * su registro activo (getClaveActiva) y el registro del padre del que cuelga (getClaveSuperior).
 */
public interface IOrigenDatos extends IAop {

	public boolean abrirAlmacenamiento();

	/**
	 * @param datos lo necesario para conectar con los datos, según la implementación
	 */
	public boolean abrirAlmacenamiento(Object datos);

	public boolean cerrarAlmacenamiento();

	/**
	 * @return las claves de los registros que cuelgan del registro del padre, en orden
	 */
	public List<Long> listaIdsTabla(TablaMotor tabla);

	/**
	 * @return el número de registros que cuelgan del registro del padre
	 */
	public long recordCount(TablaMotor tabla);

	/**
	 * Añade un registro bajo el registro del padre.
	 * @return la clave del nuevo registro o 0 si no se ha podido añadir
	 */
	public long anniadirRegistro(TablaMotor tabla);

	/**
	 * Borra el registro activo y los que cuelgan de él.
	 */
	public boolean borrarRegistro(TablaMotor tabla);

	/**
	 * @return las partidas del registro activo o null si no hay registro activo
	 */
	public Map<String, TablaMotorEntrada> obtenerRegistroFiltroEnPosicion(TablaMotor tabla);

	public boolean establecerPartida(TablaMotor tabla, String nombre, Object valor);

	public boolean establecerPartida(TablaMotor tabla, String nombre, String valor);

	public boolean establecerPartida(TablaMotor tabla, String nombre, int valor);

	public boolean establecerPartida(TablaMotor tabla, String nombre, double valor);

	public boolean establecerPartida(TablaMotor tabla, String nombre, boolean valor);

	public boolean establecerPartida(TablaMotor tabla, String nombre, BigDecimal valor);

	public boolean establecerEstado(TablaMotor tabla, String nombre, int estado);

	/**
	 * @return el estado guardado de la partida en el registro activo o -1 si no tiene
	 */
	public int obtenerEstado(TablaMotor tabla, String nombre);

	public Object obtenerPartida(TablaMotor tabla, String nombre);

	public String obtenerPartidaString(TablaMotor tabla, String nombre);

	public Integer obtenerPartidaInteger(TablaMotor tabla, String nombre);

	public Double obtenerPartidaDouble(TablaMotor tabla, String nombre);

	public BigDecimal obtenerPartidaBigDecimal(TablaMotor tabla, String nombre);

	public Boolean obtenerPartidaBoolean(TablaMotor tabla, String nombre);

	public boolean beginTrans();

	public boolean commitTrans();

	public boolean rollBack();

	public boolean inTrans();

	/**
	 * @return una copia de todos los datos, que restauraDocumento vuelve a poner
	 */
	public Object clona();

	public boolean restauraDocumento(Object documento);

	public Object getPunteroADatos();

	public void setModoTransacciones(int modoTransacciones);

	public int getModoTransacciones();
}
