/*
 * A line-variant stop as decoded from JSON, and also the base class of the nearby-vehicles stop,
 * so both replies share these fields. Position arrives as Double latitude and longitude, and
 * status as a text Estado plus a numeric Id_estado. Each boxed field is null when its key is
 * missing. Latitud and Longitud have no setters, so position can only come from parsing, while the
 * other JSON fields can be amended afterwards.
 */
package com.taltaro.cityss.lineasjson.obtenervariantelinea;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Parada {

    @Expose
    private String Estado;
    @Expose
    private Integer Id_estado;
    @Expose
    @SerializedName("Latitud")
    private Double Latitud;
    @Expose
    @SerializedName("Longitud")
    private Double Longitud;
    @Expose
    private Integer Bus;
    @Expose
    @SerializedName("IDParada")
    private Integer IDParada;
    @Expose
    @SerializedName("NombreParada")
    private String NombreParada;
    @Expose
    @SerializedName("PComercial")
    private String PComercial;
    public Bitmap imagen;
    @Expose
    private Integer ParadaCercana;

    public Integer getBus() {
        return Bus;
    }

    public String getEstado() {
        return Estado;
    }

    public Integer getIDParada() {
        return IDParada;
    }

    public Integer getId_estado() {
        return Id_estado;
    }

    public Double getLatitud() {
        return Latitud;
    }

    public Double getLongitud() {
        return Longitud;
    }

    public String getNombreParada() {
        return NombreParada;
    }

    public String getPComercial() {
        return PComercial;
    }

    public Integer getParadaCercana() {
        return ParadaCercana;
    }

    public void setBus(Integer bus) {
        this.Bus = bus;
    }

    public void setEstado(String estado) {
        this.Estado = estado;
    }

    public void setIDParada(Integer IDParada) {
        this.IDParada = IDParada;
    }

    public void setId_estado(Integer id_estado) {
        this.Id_estado = id_estado;
    }

    public void setNombreParada(String nombreParada) {
        this.NombreParada = nombreParada;
    }

    public void setPComercial(String PComercial) {
        this.PComercial = PComercial;
    }

    public void setParadaCercana(Integer paradaCercana) {
        this.ParadaCercana = paradaCercana;
    }
}
