/*
 * Plain line-name record whose text form is tipo and nombre joined by a space.
 */
package com.taltaro.cityss.model;

public class LineaNombre {
    public String codigo;
    public String nombre;
    public String tipo;
    public String descripcion;

    @Override
    public String toString() {
        return tipo + " " + nombre;
    }
}
