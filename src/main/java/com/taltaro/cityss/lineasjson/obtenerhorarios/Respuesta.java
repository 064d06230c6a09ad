/*
 * Wrapper for a timetable response's Horarios array. The list starts empty, so a missing key
 * yields an empty list rather than null.
 */
package com.taltaro.cityss.lineasjson.obtenerhorarios;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Respuesta {

    @Expose
    private final List<com.taltaro.cityss.lineasjson.obtenerhorarios.Horario> Horarios = new ArrayList<>();

    /**
     * @return The Horarios
     */
    public List<com.taltaro.cityss.lineasjson.obtenerhorarios.Horario> getHorarios() {
        return Horarios;
    }
}
