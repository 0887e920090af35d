package com.selbezo.ProcesadorReglas;

/**
 * Funciones de comprobación que las reglas ejecutan por nombre (ejecutarFuncion).
 */
public final class Comprobaciones {

	private Comprobaciones() {
	}

	// PENDIENTE (issue 5): cuerpos reales
	public static Object nifValido(Object[] args) { return null; }
	public static Object nifFisica(Object[] args) { return null; }
	public static Object nifJuridica(Object[] args) { return null; }
	public static Object dameTipoNif(Object[] args) { return null; }
	public static Object nombreyNif(Object[] args) { return null; }
	public static Object nombreValido(Object[] args) { return null; }
	public static Object validarFecha(Object[] args) { return null; }
	public static Object compararFecha(Object[] args) { return null; }
	public static Object valCntaPCampos(Object[] args) { return null; }
	public static Object valCntaPCadena(Object[] args) { return null; }
	public static Object comprobarNumeroJustificante(String numero) { return null; }
	public static Object compNumJust(String numero, String modelo) { return null; }
	public static Object validarCodigoPostal(Object[] args) { return null; }
	public static Object rnd(Object valor, Object decimales) { return null; }
	public static Object cabeceraNumeroJustificante(Object[] args) { return null; }
	public static Object comprobarNombreFisica(Object[] args) { return null; }
	public static Object valorAbsoluto(Object valor) { return null; }
	public static Object nifRegimenAtribucionRentas(Object[] args) { return null; }
	public static Double abs(Object valor) { return null; }
}
