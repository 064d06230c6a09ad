/*
 * Immutable saved route made of ten strings: endpoints, their coordinates and place ids, a
 * date-time and a type. It travels through an Android Parcel. writeToParcel packs the fields into
 * one string array in a fixed order. The private constructor, reached only through CREATOR, reads
 * them back by index in that same order.
 */
package com.taltaro.cityss.lineasjson.favoritos;

import android.os.Parcel;
import android.os.Parcelable;

public class RutaFavorita implements Parcelable {

    public static final Creator<RutaFavorita> CREATOR = new Parcelable.Creator<RutaFavorita>() {

        @Override
        public RutaFavorita createFromParcel(Parcel in) {
            return new RutaFavorita(in);
        }

        @Override
        public RutaFavorita[] newArray(int size) {
            return new RutaFavorita[size];
        }
    };
    private final String origen;
    private final String destino;
    private final String fechaHora;
    private final String tipo;
    private final String origenLat;
    private final String origenLon;
    private final String destinoLat;
    private final String destinoLon;
    private final String origenPlaceId;
    private final String destinoPlaceId;

    /**
     * Allocates exactly ten slots because readStringArray fills an array the caller sizes. Index
     * order must match writeToParcel, so adding a field means changing the size and both orders
     * together.
     */
    private RutaFavorita(Parcel parcel) {
        String[] elementos = new String[10];
        parcel.readStringArray(elementos);
        this.origen = elementos[0];
        this.destino = elementos[1];
        this.fechaHora = elementos[2];
        this.tipo = elementos[3];
        this.origenLat = elementos[4];
        this.origenLon = elementos[5];
        this.destinoLat = elementos[6];
        this.destinoLon = elementos[7];
        this.origenPlaceId = elementos[8];
        this.destinoPlaceId = elementos[9];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDestino() {
        return destino;
    }

    public String getOrigen() {
        return origen;
    }

    @Override
    public String toString() {
        // Shows only type and date-time: a tipo of "bus" with a fechaHora of "10:00" gives "bus
        // 10:00", and a null field prints as "null".
        return this.tipo + " " + this.fechaHora;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{
                origen,
                destino,
                fechaHora,
                tipo,
                origenLat,
                origenLon,
                destinoLat,
                destinoLon,
                origenPlaceId,
                destinoPlaceId});
    }
}
