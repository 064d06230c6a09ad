package com.taltaro.cityss.lineasjson;

import org.json.JSONArray;

/**
 * One stop-status notice: its id, state ("0" is an error), background colour and texts per
 * language.
 */
public class Notificacion {

    public int idNotificacion;
    public String idEstado;
    public String colorFondo;
    /**
     * Texts for each language, kept as the received JSON array.
     */
    public JSONArray textos;
}
