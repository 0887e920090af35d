package com.selbezo.ejemplo;

import com.selbezo.ProcesadorReglas.ReglasEnCodigo.IReglas;
import com.selbezo.Puente.TablaMotorEntrada;
import com.selbezo.motorreglas.Motor.IMotorGestionFicheros;
import com.selbezo.motorreglas.Motor.IValidador;

import java.util.Map;

/**
 * Código de las reglas del modelo del ejemplo (ClaseCodigoReglas), declaradas en Reglas.xml:
 * <ul>
 * <li>1 (IMPORTE -> TOTAL): TOTAL es la suma de IMPORTE de los perceptores.</li>
 * <li>2 (NIFPERCEPTOR): el NIF del perceptor debe ser válido.</li>
 * <li>3 (PROVINCIA): la provincia debe estar en la tabla auxiliar PROVINCIAS.</li>
 * </ul>
 */
public class ReglasEjemplo implements IReglas {

	private IMotorGestionFicheros motor;

	public void constructor(IMotorGestionFicheros motor) {
		this.motor = motor;
	}

	public boolean ejecutaRegla(int numeroRegla) {
		IValidador funciones = motor.getInterfazParaEjecutarFunciones();
		switch (numeroRegla) {
		case 1:
			double total = 0;
			for (Map<String, TablaMotorEntrada> perceptor : motor.obtenerTablaEx("PERCEPTOR")) {
				total += ((Number) perceptor.get("IMPORTE").getValor()).doubleValue();
			}
			return motor.establecerPartida("TOTAL", total);
		case 2:
			return (Boolean) funciones.ejecutarFuncion("nifValido", new Object[] {motor.obtenerPartidaString("NIFPERCEPTOR")})
					|| (Boolean) funciones.ejecutarFuncion("error", new Object[] {"NIF del perceptor no válido"});
		case 3:
			return (Boolean) funciones.ejecutarFuncion("validarContraFicheroAuxiliar", new Object[] {"PROVINCIAS", "CODIGO", motor.obtenerPartidaString("PROVINCIA")})
					|| (Boolean) funciones.ejecutarFuncion("error", new Object[] {"Provincia desconocida"});
		default:
			return true;
		}
	}
}
