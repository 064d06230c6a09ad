/*
 * Holds a favourite stop's code, name and coordinates as plain strings behind getters and setters.
 * There is no parsing or checking, so a coordinate may be any text.
 */
package com.taltaro.cityss.lineasjson.favoritos;

/**
 * A favourite stop: its code, name and coordinates, all kept as strings.
 */
public class ParadaFavorita {

    /**
     * Every field is null until its setter is called.
     */
    private String CodigoParada;
    private String NombreParada;
    private String LatitudParada;
    private String LongitudParada;

    public String getCodigoParada() {
        return CodigoParada;
    }

    public void setCodigoParada(String codigoParada) {
        CodigoParada = codigoParada;
    }

    public String getNombreParada() {
        return NombreParada;
    }

    public void setNombreParada(String nombreParada) {
        NombreParada = nombreParada;
    }

    public String getLatitudParada() {
        return LatitudParada;
    }

    public void setLatitudParada(String latitudParada) {
        LatitudParada = latitudParada;
    }

    public String getLongitudParada() {
        return LongitudParada;
    }

    public void setLongitudParada(String longitudParada) {
        LongitudParada = longitudParada;
    }
}
