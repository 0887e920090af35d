/*
 * Holds a map from string keys to lists of regTablaModificada records, storing and returning the
 * caller's map reference without copying it.
 */
package com.selbezo.tipos;

import com.selbezo.Puente.PuenteOperacionesConDatos;

import java.util.List;
import java.util.Map;

public final class TipoListaRegistroDeTablasAfectadasEnUnaEjecucion {

    /**
     * Starts as null, but the only constructor always assigns it, so it is null only when null is
     * passed in or set.
     */
    private Map<String, List<PuenteOperacionesConDatos.regTablaModificada>> lista = null;

    public TipoListaRegistroDeTablasAfectadasEnUnaEjecucion(Map<String, List<PuenteOperacionesConDatos.regTablaModificada>> lista) {
        this.lista = lista;
    }

    public void setLista(Map<String, List<PuenteOperacionesConDatos.regTablaModificada>> lista) {
        this.lista = lista;
    }

    public Map<String, List<PuenteOperacionesConDatos.regTablaModificada>> getLista() {
        return this.lista;
    }

}
