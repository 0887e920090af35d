/*
 * Single-method callback that passes a table name, a data type and a message.
 */
package com.selbezo.motorreglas.Motor;

public interface IOverFlow {

	public abstract void eventoOverFlow(String nombreTabla,String tipoDato, String mensaje);
}
