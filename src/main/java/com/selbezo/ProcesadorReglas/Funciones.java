package com.selbezo.ProcesadorReglas;

import com.selbezo.Configuracion.RegError;
import com.selbezo.Puente.TablaMotorEntrada;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.motorreglas.Motor.GestorPrincipal;
import com.selbezo.motorreglas.Motor.IMotorGestionFicheros;

import java.util.List;
import java.util.Map;

/**
 * Funciones de las reglas que trabajan sobre el motor: estados, errores y registros. Reciben
 * nombres de partidas y tablas (varias partidas separadas por el separador de destinos) y
 * devuelven Boolean; un error se muestra y da Boolean.FALSE.
 */
public class Funciones {

	private GestorPrincipal gp;
	private String separadorDestinos;
	private int numDecimales;
	private List<RegError> listaErrores;

	public Funciones(GestorPrincipal gp, String separadorDestinos, int numDecimales, List<RegError> listaErrores) {
		this.gp = gp;
		this.separadorDestinos = separadorDestinos;
		this.numDecimales = numDecimales;
		this.listaErrores = listaErrores;
	}

	/**
	 * Establece el estado de las partidas.
	 * @param args partidas (separadas por el separador de destinos) y estado
	 * @return true si se ha establecido en todas
	 */
	public Object setst(Object[] args) {
		try {
			boolean resultado = true;
			int estado = Integer.parseInt(args[1].toString().trim());
			for (String partida : partidas(args[0])) {
				if (!getMotor().establecerEstado(partida, estado))
					resultado = false;
			}
			return resultado;
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e, "setst");
			return Boolean.FALSE;
		}
	}

	/**
	 * Añade a la lista de errores de las reglas uno de la regla en ejecución y de la partida que
	 * la disparó.
	 * @param args mensaje del error
	 * @return false, el resultado de la regla que falla
	 */
	public Object error(Object[] args) {
		anniadeError(null, args[0].toString(), false);
		return Boolean.FALSE;
	}

	/**
	 * @param args partidas (separadas por el separador de destinos) y estado
	 * @return true si todas tienen ese estado
	 */
	public Object comprobarEstadodePartida(Object[] args) {
		try {
			int estado = Integer.parseInt(args[1].toString().trim());
			for (String partida : partidas(args[0])) {
				if (getMotor().obtenerEstadoPartida(partida) != estado)
					return Boolean.FALSE;
			}
			return Boolean.TRUE;
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e, "comprobarEstadodePartida");
			return Boolean.FALSE;
		}
	}

	/**
	 * Comprueba que la partida de cada registro de la tabla (bajo el registro activo de su padre)
	 * cumple la condición; por cada registro que no la cumple añade un error con el mensaje.
	 * @param args tabla, partida, operador (=, !, G mayor, H mayor o igual, L menor, M menor o
	 *            igual), valor y mensaje
	 * @return true si todos los registros la cumplen
	 */
	public Object comprobarRegistro(Object[] args) {
		return comprobarRegistro(args, 0, false);
	}

	/**
	 * Como comprobarRegistro, sólo si el discriminante de la ejecución es el indicado.
	 * @param args discriminante, y los argumentos de comprobarRegistro
	 * @return true si el discriminante es otro o todos los registros cumplen la condición
	 */
	public Object comprobarRegistroConDiscriminante(Object[] args) {
		if (!getProcesador().getDiscriminante().equals(args[0].toString()))
			return Boolean.TRUE;
		return comprobarRegistro(args, 1, false);
	}

	/**
	 * Como comprobarRegistro, pero cada registro que no cumple la condición añade un aviso
	 * (RegError.isAviso) y la regla no falla.
	 * @return true siempre
	 */
	public Object comprobarRegistroWarning(Object[] args) {
		comprobarRegistro(args, 0, true);
		return Boolean.TRUE;
	}

	/**
	 * Comprueba que un valor está en una tabla de los ficheros auxiliares. Durante un chequear
	 * normal no se comprueba.
	 * @param args tabla auxiliar, campo y valor
	 * @return true si alguna fila de la tabla tiene ese valor en el campo
	 */
	public Object validarContraFicheroAuxiliar(Object[] args) {
		try {
			if (getProcesador().isSinComprobacionAuxiliares())
				return Boolean.TRUE;
			List<?> filas = getMotor().getTablaFiltradaFicherosAuxiliares(args[0].toString(), args[1].toString(), args[2].toString());
			return filas != null && !filas.isEmpty();
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e, "validarContraFicheroAuxiliar");
			return Boolean.FALSE;
		}
	}

	/**
	 * @param args partida con un nombre o razón social
	 * @return true si su valor es un nombre válido (Comprobaciones.nombreValido)
	 */
	public Object formatoNombreCorrecto(Object[] args) {
		try {
			return Comprobaciones.nombreValido(new Object[] { getMotor().obtenerPartidaString(args[0].toString()) });
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e, "formatoNombreCorrecto");
			return Boolean.FALSE;
		}
	}

	/**
	 * @param args partida con el nombre de una persona física
	 * @return true si su valor es el nombre de una persona física (Comprobaciones.comprobarNombreFisica)
	 */
	public Object nombreFisicoCorrecto(Object[] args) {
		try {
			return Comprobaciones.comprobarNombreFisica(new Object[] { getMotor().obtenerPartidaString(args[0].toString()) });
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e, "nombreFisicoCorrecto");
			return Boolean.FALSE;
		}
	}

	/**
	 * @param inicio posición de la tabla en args
	 */
	private Object comprobarRegistro(Object[] args, int inicio, boolean aviso) {
		try {
			String tabla = args[inicio].toString();
			String partida = args[inicio + 1].toString().toUpperCase();
			String operador = args[inicio + 2].toString();
			Object valor = args[inicio + 3];
			String mensaje = args[inicio + 4].toString();

			boolean resultado = true;
			for (Map<String, TablaMotorEntrada> registro : getMotor().obtenerTablaEx(tabla)) {
				if (!Boolean.TRUE.equals(Operaciones.evaluarOperacion(registro.get(partida).getValor(), valor, operador, numDecimales))) {
					resultado = false;
					anniadeError(partida, mensaje, aviso);
				}
			}
			return resultado;
		} catch (Exception e) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(e, "comprobarRegistro");
			return Boolean.FALSE;
		}
	}

	/**
	 * @param partida partida del error; null: la que disparó la regla en ejecución
	 */
	private void anniadeError(String partida, String mensaje, boolean aviso) {
		int regla = getProcesador().getUltimaReglaProcesada();
		if (partida == null)
			partida = getMotor().partidaQueHizoSaltarRegla(regla);
		RegError error = new RegError(regla, partida, mensaje);
		error.setAviso(aviso);
		listaErrores.add(error);
	}

	private String[] partidas(Object lista) {
		return lista.toString().split(java.util.regex.Pattern.quote(separadorDestinos));
	}

	private IMotorGestionFicheros getMotor() {
		return (IMotorGestionFicheros) gp.getClass("ClaseMotor");
	}

	private AbstractProcesadorReglas getProcesador() {
		return (AbstractProcesadorReglas) gp.getClass("ClaseProcesadorReglas");
	}
}
