/*
 * Holds one stop entry from a JSON reply. Gson fills it from keys that match the capitalised field
 * names, and every value stays a String. After parsing, only Color and Activo can be changed.
 */
package com.taltaro.cityss.lineasjson.obtenerlineasdetallepos;

import com.google.gson.annotations.Expose;

public class Parada {

    @Expose
    private String Color;
    @Expose
    private String Parada;
    @Expose
    private String PComercial;
    @Expose
    private String Activo;
    @Expose
    private String Nombre;

    public String getColor() {
        return Color;
    }

    public void setColor(String color) {
        this.Color = color;
    }

    public String getParada() {
        return Parada;
    }

    public String getPComercial() {
        return PComercial;
    }

    public String getActivo() {
        return Activo;
    }

    public void setActivo(String activo) {
        this.Activo = activo;
    }

    public String getNombre() {
        return Nombre;
    }
}
