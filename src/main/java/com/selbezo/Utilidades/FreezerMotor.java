/*
 * Saves a snapshot of a rule engine's state and later restores or discards it. freeze stores a
 * clone of the engine's main node list and sets the frozen flag; freezeCompleto does that and also
 * keeps a full clone from clona. unfreeze writes the saved node list back and, if a full clone
 * exists, passes it to restauraDocumento; cancelfreeze drops both. Both need a prior freeze, and a
 * second freeze before either fails. Errors go to muestraError and come back as false.
 */
package com.selbezo.Utilidades;

import com.selbezo.Puente.BusquedaNodos;
import com.selbezo.motorreglas.Motor.IMotor;
import com.selbezo.motorreglas.Motor.IMotorGestionFicheros;

public class FreezerMotor {
	private IMotorGestionFicheros motor=null;
	private BusquedaNodos buscadorDeNodosTablaMotor=null;
	private boolean isfreezed=false;
	private Object nodoSalvado=null;
	private Object datosSalvados=null;
	
	public FreezerMotor(IMotor motor) {
		super();
		// The cast throws ClassCastException when the engine does not also implement
		// IMotorGestionFicheros.
		this.motor=(IMotorGestionFicheros)motor;
		this.isfreezed=false;
	}

	// freeze------------------------------------------------------------------------------------------------------------------------
	public boolean freezeCompleto() {
		try {
			// si el motor ya estaba congelado no se puede volver a congelar
			if (isIsfreezed()) {
				throw new ExceptionMotor("no se puede freeze dos veces, llame a unfreeze o a cancelfreeze");
			}

			// 1. freezamos
			if (!this.freeze()) {
				throw new java.lang.Exception("Error al congelar!!!");
			}

			// 2. clonamos

			this.datosSalvados=this.getMotor().clona();

			// The node list is already saved and the flag stays set, so after this false the
			// engine is still frozen and unfreeze or cancelfreeze must follow.
			if (this.datosSalvados==null) {
				return false;
			}

			return true;
		}  catch (ExceptionMotor em) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(em);
			// The flag is cleared, but nodoSalvado may still hold the node clone that freeze
			// stored.
			this.setIsfreezed(false);
		} catch (Exception ex) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
			this.setIsfreezed(false);
		}
		return false;
	}

	public boolean freeze() {
		try {
			// si el motor ya estaba congelado no se puede volver a congelar
			if (isIsfreezed()) {
				throw new ExceptionMotor("no se puede freeze dos veces, llame a unfreeze o a cancelfreeze");
			}
			
			// A plain freeze drops any earlier full clone, so its unfreeze restores only the node
			// list.
			this.datosSalvados=null;
			
			this.setNodoSalvado(null);
			this.setNodoSalvado(this.getMotor().cloneListaNodosPrincipales());
			this.setIsfreezed(true);

			return this.isIsfreezed();
		}  catch (ExceptionMotor em) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(em);
			this.setIsfreezed(false);
		} catch (Exception ex) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
			this.setIsfreezed(false);
		}
		return false;
	}

	public boolean cancelfreeze() {
		try {
			if (!isIsfreezed()) {
				throw new ExceptionMotor("llame antes a freeze");
			}
			this.setNodoSalvado(null);
			this.datosSalvados=null;
			this.setIsfreezed(false);
			return true;
		}  catch (ExceptionMotor em) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(em);

		} catch (Exception ex) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
		}
		return false;
	}

	public boolean unfreeze() {
		try {
			if (!isIsfreezed()) {
				throw new ExceptionMotor("llame antes a freeze");
			}
			// Cleared before restoring; if a step below throws, the handlers set it back so the
			// call can be retried, though the node list may already be overwritten.
			this.setIsfreezed(false);
			// se restauran los nodos principales guardados al congelar
			this.getMotor().overwriteListaNodosPrincipales(this.getNodoSalvado());

			// volcamos los clonados en el origen de datos
			
			if (this.datosSalvados!=null) {
				if (!this.motor.restauraDocumento(this.datosSalvados)) {
					throw new java.lang.Exception("Error al restaurar los datos sobre el origen de datos!!!");
				}
				this.datosSalvados=null;
			}
			this.setNodoSalvado(null);
			
			return true;
		}  catch (ExceptionMotor em) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(em);
			this.setIsfreezed(true);
		} catch (Exception ex) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
			this.setIsfreezed(true);
		}
		return false;
	}

	/**
	 * The frozen flag is left as is; afterwards getMotor returns null, so freeze and unfreeze fail
	 * inside their try blocks and return false.
	 */
	public void liberaMemoria() {
	motor=null;
	buscadorDeNodosTablaMotor=null;
	nodoSalvado=null;
	datosSalvados=null;
	}

	public boolean isFreezed() {
		return this.isIsfreezed();
	}
	protected void setMotor(IMotorGestionFicheros motor) {
		this.motor = motor;
	}

	protected IMotorGestionFicheros getMotor() {
		return motor;
	}

	protected void setBuscadorDeNodosTablaMotor(
			BusquedaNodos buscadorDeNodosTablaMotor) {
		this.buscadorDeNodosTablaMotor = buscadorDeNodosTablaMotor;
	}

	protected BusquedaNodos getBuscadorDeNodosTablaMotor() {
		return buscadorDeNodosTablaMotor;
	}

	protected void setIsfreezed(boolean isfreezed) {
		this.isfreezed = isfreezed;
	}

	protected boolean isIsfreezed() {
		return isfreezed;
	}

	protected void setNodoSalvado(Object nodoSalvado) {
		this.nodoSalvado = nodoSalvado;
	}

	protected Object getNodoSalvado() {
		return nodoSalvado;
	}
}
