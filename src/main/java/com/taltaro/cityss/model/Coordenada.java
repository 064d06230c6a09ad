/*
 * Immutable longitude and latitude pair; only classes in this package can create one.
 */
package com.taltaro.cityss.model;

public class Coordenada {

    public final double longitud, latitud;

    Coordenada(double longitud, double latitud) {
        this.longitud = longitud;
        this.latitud = latitud;
    }
}
