/*
 * Holds three mutable lists of favourites: stops, lines and routes, each starting empty. The
 * getters return the live lists, so a caller that adds to one changes this object directly. The
 * setters replace a whole list with whatever reference is passed, null included.
 */
package com.taltaro.cityss.lineasjson.favoritos;

import java.util.ArrayList;
import java.util.List;

public class ListaFavoritos {

    private List<ParadaFavorita> paradasFavoritas = new ArrayList<>();

    private List<LineaFavorita> lineasFavoritas = new ArrayList<>();

    private List<RutaFavorita> rutasFavoritas = new ArrayList<>();

    public List<LineaFavorita> getLineasFavoritas() {
        return lineasFavoritas;
    }

    public List<ParadaFavorita> getParadasFavoritas() {
        return paradasFavoritas;
    }

    public List<RutaFavorita> getRutasFavoritas() {
        return rutasFavoritas;
    }

    public void setLineasFavoritas(List<LineaFavorita> lineasFavoritas) {
        this.lineasFavoritas = lineasFavoritas;
    }

    public void setParadasFavoritas(List<ParadaFavorita> paradasFavoritas) {
        this.paradasFavoritas = paradasFavoritas;
    }

    public void setRutasFavoritas(List<RutaFavorita> rutasFavoritas) {
        this.rutasFavoritas = rutasFavoritas;
    }
}
