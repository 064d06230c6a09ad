/*
 * Fixed-size coordinate array filled in order by addPoint; adding beyond the constructed size
 * throws ArrayIndexOutOfBoundsException.
 */
package com.taltaro.cityss.model;

public class RutaPuntos {

    private int indice = 0;
    public final Coordenada[] puntos;

    public RutaPuntos(int numeroDePuntos) {
        puntos = new Coordenada[numeroDePuntos];
    }

    public void addPoint(double longitud, double latitud) {
        puntos[indice++] = new Coordenada(longitud, latitud);
    }

}
