/*
 * Holds a map of string keys to PartidaModificada values; the constructor and setter keep the
 * caller's map reference, not a copy, so the getter returns that same map.
 */
package com.selbezo.tipos;

import com.selbezo.ProcesadorReglas.PartidaModificada;

import java.util.Map;

public final class TipoListaPartidasAfectadasEnUnaEjecucion {

    private Map<String, PartidaModificada> lista = null;


    public TipoListaPartidasAfectadasEnUnaEjecucion(Map<String, PartidaModificada> lista) {
        this.lista = lista;
    }


    public void setLista(Map<String, PartidaModificada> lista) {
        this.lista = lista;
    }

    public Map<String, PartidaModificada> getLista() {
        return this.lista;
    }

}
