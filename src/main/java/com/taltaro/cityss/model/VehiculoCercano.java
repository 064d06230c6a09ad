/*
 * Holds one nearby vehicle for display and turns its arrival text into tiempoMs. The no-argument
 * constructor fills blank values, while the other constructor parses tiempo and builds etiqueta as
 * comercial, a space, then nombreLinea.
 */
package com.taltaro.cityss.model;

public class VehiculoCercano {

    public final String idVehiculo, tiempo;
    public Long tiempoMs;
    public boolean sincronizado;
    public String etiqueta, comercial, nombreLinea, timestampSync, etiquetaComercial;


    public VehiculoCercano() {
        etiqueta = "";
        idVehiculo = "";
        tiempo = "";
        tiempoMs = 0L;
        sincronizado = true;
        comercial = "";
        nombreLinea = "";
        timestampSync = "";
    }

    public VehiculoCercano(String nombreLinea, String idVehiculo, String tiempo, boolean sincronizado, String comercial, String etiquetaComercial, String timestampSync) {
        this.idVehiculo = idVehiculo;
        this.sincronizado = sincronizado;
        this.tiempo = tiempo;
        // With an empty tiempo the constructor returns here, so tiempoMs and every text field
        // except idVehiculo and tiempo stay null.
        if (tiempo.isEmpty()) return;

        tiempoMs = 0L;
        try {
            // Example: "5min" gives 5 * 60000 = 300000. "02:30" strips leading zeros to 2 and 30,
            // giving (2 * 60 + 30) * 1000 = 150000. Other formats and unparsable numbers leave 0.
            if (tiempo.contains("min")) {
                tiempoMs = Long.parseLong(tiempo.split("min")[0]) * 1000 * 60;
            } else if (tiempo.contains(":")) {
                String[] hh_mm = tiempo.split(":");
                long hh = Long.parseLong(hh_mm[0].replaceFirst("^0+(?!$)", ""));
                long mm = Long.parseLong(hh_mm[1].replaceFirst("^0+(?!$)", ""));
                tiempoMs = (hh * 60 + mm) * 1000;
            }
        } catch (NumberFormatException nfe) {
            System.out.println("parse value is not valid : " + nfe);
        }

        this.comercial = comercial;
        this.nombreLinea = nombreLinea;
        etiqueta = String.format("%s %s", comercial, nombreLinea);
        this.etiquetaComercial = etiquetaComercial;
        this.timestampSync = timestampSync;
    }

}
