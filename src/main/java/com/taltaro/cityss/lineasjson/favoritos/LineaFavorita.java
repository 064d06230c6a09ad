package com.taltaro.cityss.lineasjson.favoritos;

/**
 * Clase que contiene información sobre las lineas favoritas.
 */
public class LineaFavorita {

    /**
     * Field names keep their underscores and capitals, so any mapping by field name must match
     * these exact keys.
     */
    public String Linea_Codigo;
    public String Comercial_Codigo;
    public String Linea_Descripcion;
    public String Comercial_Color;
}
