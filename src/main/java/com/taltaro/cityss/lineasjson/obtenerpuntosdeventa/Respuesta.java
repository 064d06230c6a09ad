/*
 * Wraps the Puntos array of a sales-points reply. The list starts empty, so a missing key gives no
 * points.
 */
package com.taltaro.cityss.lineasjson.obtenerpuntosdeventa;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Respuesta{

    @Expose
    private final List<Punto> Puntos = new ArrayList<>();

    public List<Punto> getPuntos() {
        return Puntos;
    }
}
