package com.selbezo.Utilidades;

import com.selbezo.GestionFicheros.GestorTraducciones.BOE.GestorTraduccionesBOE;
import com.selbezo.Puente.TablaMotorEntrada;
import com.selbezo.motorreglas.Motor.IEventosMensajes;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

/**
 * Funciones de uso general del motor: mensajes, ficheros, cadenas y números.
 */
public final class FuncionesUtiles {

	private static FuncionesUtiles funcionesUtiles = null;

	private FuncionesUtiles() {
	}

	public static synchronized FuncionesUtiles getFuncionesUtiles() {
		if (funcionesUtiles == null) {
			funcionesUtiles = new FuncionesUtiles();
		}
		return funcionesUtiles;
	}

	// PENDIENTE (issue 2): cuerpos reales
	public void muestraError(Exception e) { }
	public void muestraError(Exception e, String texto) { }
	public void muestraError(String texto) { }
	public void muestraAviso(Exception e) { }
	public void muestraAviso(String texto) { }
	public void muestraInfoDebug(Exception e) { }
	public void muestraInfoDebug(String texto) { }
	public boolean addEventosMensajes(IEventosMensajes eventosMensajes) { return false; }
	public boolean removeEventosMensajes() { return false; }
	public boolean fileExists(String ruta) { return new File(ruta).exists(); }
	public File creaArchivoTemporal() { return null; }
	public File creaArchivoTemporal(String prefijo, String sufijo) { return null; }
	public boolean ficheroEscribible(String ruta) { return false; }
	public boolean copyFile(InputStream origen, File destino) { return false; }
	public boolean selloPos(String fichero, int posicion, char caracterFinal) { return false; }
	public String doubleToString(double valor) { return String.valueOf(valor); }
	public boolean esNumerico(String cadena) { return false; }
	public String rellena(String cadena, char relleno, int longitud) { return cadena; }
	public String object2String(Object valor) { return valor == null ? "" : valor.toString(); }
	public boolean sonIguales(boolean numerico, Object valor1, Object valor2) { return false; }
	public Object limpiaCadenaDeCaracteresDeControl(Object valor) { return valor; }
	public String codificaCadena(String cadena) { return cadena; }
	public String desCodificaCadena(String cadena) { return cadena; }
	public String comprimeCadena(String cadena, Charset codificacion) { return cadena; }
	public String desComprimeCadena(String cadena, Charset codificacion) { return cadena; }
	public List<TablaMotorEntrada> hashMap2ArrayListTablaMotorEntrada(Map<String, TablaMotorEntrada> mapa) { return null; }
	public Map<String, String> traducirTipoCampo(Map<String, String> propiedades, GestorTraduccionesBOE gestor, Map<String, TablaMotorEntrada> registro) { return propiedades; }
}
