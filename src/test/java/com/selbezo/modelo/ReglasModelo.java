package com.selbezo.modelo;

import com.selbezo.ProcesadorReglas.ReglasEnCodigo.IReglas;
import com.selbezo.Puente.TablaMotorEntrada;
import com.selbezo.motorreglas.Motor.IMotorGestionFicheros;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Código de las reglas del modelo de pruebas (ClaseCodigoReglas), declaradas en Reglas.xml:
 * <ul>
 * <li>1 (IMPORTE): un IMPORTE negativo da el error "Importe negativo" y la regla falla.</li>
 * <li>2 (IMPORTE -> TOTAL): TOTAL es la suma de IMPORTE de los perceptores; su estado pasa a 1.</li>
 * <li>3 (TOTAL -> COMPLEMENTARIA): COMPLEMENTARIA es TOTAL mayor que 1000; anota en OBSERVADO lo que
 * ve dentro de la regla.</li>
 * <li>4 a 8 (CLAVE): sólo se anotan; 4 con discriminante 0001, 5 de letra O, 6 del tipo de búsqueda
 * 1, 7 del tipo 2, 8 de todos.</li>
 * <li>9 (PROVINCIA): PROVINCIA debe estar en la tabla auxiliar PROVINCIAS.</li>
 * </ul>
 * Cada regla ejecutada anota su número en EJECUTADAS.
 */
public class ReglasModelo implements IReglas {

	public static final List<Integer> EJECUTADAS = new ArrayList<Integer>();
	public static final Map<String, Object> OBSERVADO = new HashMap<String, Object>();

	private IMotorGestionFicheros motor;

	public void constructor(IMotorGestionFicheros motor) {
		this.motor = motor;
	}

	public boolean ejecutaRegla(int numeroRegla) {
		EJECUTADAS.add(numeroRegla);
		switch (numeroRegla) {
		case 1:
			if (Double.parseDouble(motor.obtenerPartidaString("IMPORTE")) < 0)
				return (Boolean) motor.getInterfazParaEjecutarFunciones().ejecutarFuncion("error", new Object[] { "Importe negativo" });
			return true;
		case 2:
			double total = 0;
			for (Map<String, TablaMotorEntrada> registro : motor.obtenerTablaEx("PERCEPTOR"))
				total += Double.parseDouble(registro.get("IMPORTE").getValor().toString());
			motor.establecerPartida("TOTAL", total);
			return (Boolean) motor.getInterfazParaEjecutarFunciones().ejecutarFuncion("setst", new Object[] { "TOTAL", 1 });
		case 3:
			OBSERVADO.put("partida", motor.partidaQueHizoSaltarRegla(3));
			OBSERVADO.put("valorAnterior", motor.obtenerPartidaAnteriorDuranteReglaString("total"));
			OBSERVADO.put("estadoAnterior", motor.obtenerEstadoPartidaAnteriorDuranteRegla("total"));
			OBSERVADO.put("ejecutando", motor.getEjecutandoReglas());
			return motor.establecerPartida("COMPLEMENTARIA", Double.parseDouble(motor.obtenerPartidaString("TOTAL")) > 1000);
		case 9:
			return (Boolean) motor.getInterfazParaEjecutarFunciones().ejecutarFuncion("validarContraFicheroAuxiliar",
					new Object[] { "PROVINCIAS", "CODIGO", motor.obtenerPartidaString("PROVINCIA") })
					|| (Boolean) motor.getInterfazParaEjecutarFunciones().ejecutarFuncion("error", new Object[] { "Provincia desconocida" });
		default:
			return true;
		}
	}
}
