package com.taltaro.cityss.actividades.favoritos;

/* Class that represents any necessary information on the favorites lists */
class FavoritoEntry {

    /**
     * Ruta entries get view type -1 in the adapter and are drawn with the stop layout, but nothing
     * is bound to them.
     */
    enum FavoritoType {Parada, Linea, Ruta}

    final FavoritoType type;
    /**
     * Holds a ParadaFavorita, LineaFavorita or RutaFavorita, matching type.
     */
    final Object data;

    FavoritoEntry(Object data, FavoritoType type) {
        this.type = type;
        this.data = data;
    }
}
