/*
 * Turns JSON text from the city's transport services into model objects and lists, mostly through
 * a shared Gson instance, and turns favourites and string dictionaries back into JSON. Each
 * converter parses one response shape and unwraps its respuesta part. Most answer null when
 * parsing fails, while ConvertPosicionVehiculos, ConvertNotificaciones and VehiculosCercanos
 * answer empty objects or lists instead. Line concessions go through a second Gson that accepts a
 * variant list given either as an array or as one object, and route traces are copied into
 * RutaPuntos.
 */
package com.taltaro.cityss.lineasjson;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import com.taltaro.cityss.DebugFlags;
import com.taltaro.cityss.model.RutaPuntos;
import com.taltaro.cityss.model.VehiculoCercano;
import com.taltaro.cityss.lineasjson.favoritos.ListaFavoritos;
import com.taltaro.cityss.lineasjson.googledirections.GoogleDirections;
import com.taltaro.cityss.lineasjson.obtenerhorarios.Horario;
import com.taltaro.cityss.lineasjson.obtenerlineascercanasgps.Linea;
import com.taltaro.cityss.lineasjson.obtenerlineascercanasgps.Respuesta;
import com.taltaro.cityss.lineasjson.obtenerlineasconcesion.LineasConcesion;
import com.taltaro.cityss.lineasjson.obtenerlineasconcesion.Variante;
import com.taltaro.cityss.lineasjson.obtenerparadasvehiculoscercanos.ObtenerParadasVehiculosCercanos;
import com.taltaro.cityss.lineasjson.obtenerparadasvehiculoscercanos.Parada;
import com.taltaro.cityss.lineasjson.obtenertrazadovariante.ObtenerTrazado;
import com.taltaro.cityss.lineasjson.obtenertrazadovariante.Punto;
import com.taltaro.cityss.lineasjson.obtenertrazadovariante.Trazado;
import com.taltaro.cityss.lineasjson.obtenervehiculoscercanos.Obtenervehiculoscercanos;
import com.taltaro.cityss.lineasjson.obtenervehiculoscercanos.OvcVehiculo;
import com.taltaro.cityss.lineasjson.posicionvehiculos.Posicionvehiculos;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Convert_lineasjson2lineas {

    /**
     * Shared Gson with default settings, used by every converter here except
     * ConvertLineasConcesion.
     */
    static private final Gson gson = new Gson();
    @SuppressWarnings("FieldCanBeLocal")
    static private final Gson gsonObtenerlineasconcesionVariante;
    static {
        // The TypeToken captures the generic List<Variante> type, so the adapter applies to that
        // exact list type and not to every List.
        Type lineasconcesionVariante_LISTTYPE = new TypeToken<List<Variante>>() {}.getType();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(lineasconcesionVariante_LISTTYPE, new ObtenerlineasconcesionVariante_TypeAdapter());
        gsonObtenerlineasconcesionVariante = gsonBuilder.create();
    }

    /**
     * Returns the stops of a nearby-vehicles response, or null for null or empty text.
     */
    public static List<Parada> Convert2ParadasVehiculosCercanos(String jsonString) {

        List<Parada> paradas;

        if ((null == jsonString) || (jsonString.isEmpty())) {
            return null;
        }

        // Catching NullPointerException lets a missing respuesta end the same way as a syntax
        // error.
        try {
            ObtenerParadasVehiculosCercanos opvc = gson.fromJson(jsonString, ObtenerParadasVehiculosCercanos.class);
            // A response with no respuesta gives null, as malformed JSON does.
            paradas = opvc.getRespuesta().getParada();
        } catch (JsonSyntaxException | NullPointerException ex) {
            if (DebugFlags.logEnabled) {
                Log.e("cityssGSON", ex.toString());
            }
            paradas = null;
        }
        return paradas;
    }

    /**
     * Copies a parsed trace into a RutaPuntos sized by the response's pos count. The point list
     * must hold at least that many entries or get(i) throws; that exception is not a
     * JsonSyntaxException, so it reaches Json2Trazado, which returns null.
     */
    private static RutaPuntos Convert2Trazado(ObtenerTrazado src) {

        RutaPuntos lineaTrazada;
        Trazado trazado;
        Punto punto;
        long numeroDePuntos;

        try {
            trazado = src.getRespuesta().getTrazado();

            numeroDePuntos = trazado.getPos();
            lineaTrazada = new RutaPuntos((int) numeroDePuntos);

            for (int i = 0; i < numeroDePuntos; i++) {
                punto = trazado.getRuta().getPunto().get(i);
                try {
                    // Coordinates may use a decimal comma, so "-3,70" becomes "-3.70" before
                    // parsing, and longitude is passed first. When either value fails to parse,
                    // addPoint is not called and the index does not advance, so the array keeps a
                    // null slot at its end.
                    lineaTrazada.addPoint(Double.parseDouble(punto.getLon().replace(",", ".")), Double.parseDouble(punto.getLat().replace(",", ".")));
                } catch (NumberFormatException nfe) {
                    System.out.println("parse value is not valid : " + nfe);
                }
            }
        } catch (JsonSyntaxException ex) {
            lineaTrazada = null;
            if (DebugFlags.logEnabled) {
                Log.e("cityssGSON", ex.toString());
            }
        }

        return lineaTrazada;
    }

    /**
     * Returns the lines near a GPS position, or null on a syntax error.
     */
    public static List<Linea> ConvertLineasCercanasGPS(String src) {
        try {
            return gson.fromJson(src, Respuesta.class).getLineas();
        } catch (JsonSyntaxException ex) {
            if (DebugFlags.logEnabled) {
                Log.e("cityssGSON", ex.toString());
            }
            return null;
        }
    }

    /**
     * Uses the Variante-aware Gson so a concession's variants parse whether they are sent as an
     * array or as a single object.
     */
    public static com.taltaro.cityss.lineasjson.obtenerlineasconcesion.Respuesta ConvertLineasConcesion(String src) {
        try {
            return gsonObtenerlineasconcesionVariante.fromJson(src, LineasConcesion.class).getRespuesta();
        } catch (JsonSyntaxException ex) {
            if (DebugFlags.logEnabled) {
                Log.e("cityssGSON", ex.toString());
            }
            return null;
        }
    }

    /**
     * Normalises the variant field to a list: an array gives one Variante per element, in order,
     * and a lone object gives a one-element list.
     */
    private static class ObtenerlineasconcesionVariante_TypeAdapter implements JsonDeserializer<List<Variante>> {
        @Override
        public List<Variante> deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
            List<Variante> list = new ArrayList<>();
            if (jsonElement.isJsonArray()) {
                for (JsonElement e : jsonElement.getAsJsonArray()) {
                    list.add(jsonDeserializationContext.deserialize(e, Variante.class));
                }
            } else if (jsonElement.isJsonObject()) { // Object
                list.add(jsonDeserializationContext.deserialize(jsonElement, Variante.class));
            } else {
                // Any other element kind, such as a bare string or number, throws; this is not a
                // JsonSyntaxException, so ConvertLineasConcesion does not catch it.
                throw new RuntimeException("Tipo JSON no esperado: " + jsonElement.getClass());
            }
            return list;
        }
    }

    /**
     * Builds one Notificacion per element of the Notificaciones array, copying only keys that are
     * present and not null. A missing array or a bad element stops the loop, and the notifications
     * parsed before that point are still returned, so the method answers with a list rather than
     * null.
     */
    public static ArrayList<Notificacion> ConvertNotificaciones(JSONObject src) {
        ArrayList<Notificacion> notificaciones;

        notificaciones = new ArrayList<>();
        try {
            JSONArray notificacionesJSON = src.getJSONArray("Notificaciones");
            for (int i = 0; i < notificacionesJSON.length(); i++) {
                JSONObject jsobj = notificacionesJSON.getJSONObject(i);
                Notificacion notificacion = new Notificacion();

                if (!jsobj.isNull("idNotificacion")) {
                    notificacion.idNotificacion = jsobj.getInt("idNotificacion");
                }
                if (!jsobj.isNull("idEstado")) {
                    notificacion.idEstado = jsobj.getString("idEstado");
                }
                if (!jsobj.isNull("color")) {
                    notificacion.colorFondo = jsobj.getString("color");
                }
                if (!jsobj.isNull("txt")) {
                    notificacion.textos = jsobj.getJSONArray("txt");
                }

                notificaciones.add(notificacion);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return notificaciones;
    }

    /**
     * On a syntax error returns a fresh empty Posicionvehiculos instead of null, so callers get an
     * object either way.
     */
    public static Posicionvehiculos ConvertPosicionVehiculos(String src) {
        try {
            return gson.fromJson(src, Posicionvehiculos.class);
        } catch (JsonSyntaxException ex) {
            if (DebugFlags.logEnabled) {
                Log.e("cityssGSON", ex.toString());
            }
            return new Posicionvehiculos();
        }
    }

    /**
     * Returns the stops of a line-detail response; null text or a syntax error give null.
     */
    public static List<com.taltaro.cityss.lineasjson.obtenerlineasdetallepos.Parada> DetalleLineaPos(String src) {
        if (src == null) {
            return null;
        }
        try {
            return gson.fromJson(src, com.taltaro.cityss.lineasjson.obtenerlineasdetallepos.Respuesta.class).getParadas();
        } catch (JsonSyntaxException ex) {
            if (DebugFlags.logEnabled) {
                Log.e("cityssGSON", ex.toString());
            }
            return null;
        }
    }

    /**
     * Serializes the favourites list; an empty string is returned if Gson throws
     * JsonSyntaxException.
     */
    public static String FavoritosListaToJsonString(ListaFavoritos diccionario) {
        try {
            return gson.toJson(diccionario, ListaFavoritos.class);
        } catch (JsonSyntaxException ex) {
            if (DebugFlags.logEnabled) {
                Log.e("cityssGSON", ex.toString());
            }
            return "";
        }
    }

    /**
     * Null or empty text yields a new empty ListaFavoritos. Malformed text is not caught here, so
     * the JsonSyntaxException reaches the caller.
     */
    public static ListaFavoritos JsonStringToListaFavoritos(String json) {
        if ((null == json) || (json.isEmpty()))
            return new ListaFavoritos();
        return gson.fromJson(json, ListaFavoritos.class);
    }

    /**
     * Serialized through the raw Map type; a map with key 12 and value Plaza gives {"12":"Plaza"}.
     */
    public static String MapDiccionarioToJsonString(Map<String, String> diccionario) {
        return gson.toJson(diccionario, Map.class);
    }

    public static Map<String, String> JsonStringToMapDiccionario(String json) {
        if ((null == json) || json.isEmpty())
            return new HashMap<>();
        // The TypeToken makes Gson read the object with String keys and String values.
        Type diccionario_MAPTYPE = new TypeToken<Map<String, String>>() {}.getType();
        return gson.fromJson(json, diccionario_MAPTYPE);
    }

    public static List<Horario> Horarios(String src) {
        if (src == null) {
            return null;
        }
        try {
            return gson.fromJson(src, com.taltaro.cityss.lineasjson.obtenerhorarios.Respuesta.class).getHorarios();
        } catch (JsonSyntaxException ex) {
            if (DebugFlags.logEnabled) {
                Log.e("cityssGSON", ex.toString());
            }
            return null;
        }
    }

    /**
     * Parses a directions response as is; null on a syntax error.
     */
    public static GoogleDirections Json2GoogleDirections(String json) {
        try {
            return gson.fromJson(json, GoogleDirections.class);
        } catch (JsonSyntaxException ex) {
            if (DebugFlags.logEnabled) {
                Log.e("cityssGSON", ex.toString());
            }
            return null;
        }
    }

    /**
     * Null text returns null. Any exception while parsing or copying the trace, including a
     * missing respuesta or too few points, is logged and also gives null.
     */
    public static RutaPuntos Json2Trazado(String json) {
        if (json == null) return null;
        try {
            return Convert2Trazado(gson.fromJson(json, ObtenerTrazado.class));
        } catch (Exception ee) {
            try {
                if (DebugFlags.logEnabled)
                    Log.e("cityss", "Json2Trazado - ERROR " + ee.getMessage());
                return null;
            } catch (JsonSyntaxException ex) {
                if (DebugFlags.logEnabled) {
                    Log.e("cityssGSON", ex.toString());
                }
                return null;
            }
        }
    }

    /**
     * Returns the points of sale; null text or a syntax error give null.
     */
    public static List<com.taltaro.cityss.lineasjson.obtenerpuntosdeventa.Punto> PuntosDeVenta(String src) {
        if (src == null) {
            return null;
        }
        try {
            return gson.fromJson(src, com.taltaro.cityss.lineasjson.obtenerpuntosdeventa.Respuesta.class).getPuntos();
        } catch (JsonSyntaxException ex) {
            if (DebugFlags.logEnabled) {
                Log.e("cityssGSON", ex.toString());
            }
            return null;
        }
    }

    /**
     * Always returns a list, which is empty when the text is malformed or has no vehicles.
     */
    public static ArrayList<VehiculoCercano> VehiculosCercanos(String src) {
        ArrayList<VehiculoCercano> vehiculosCercanos;
        List<OvcVehiculo> vehiculos;
        VehiculoCercano v1;

        vehiculosCercanos = new ArrayList<>();

        try {
            vehiculos = gson.fromJson(src, Obtenervehiculoscercanos.class).getRespuesta().getVehiculo();
            if (vehiculos != null) {
                for (OvcVehiculo vehiculo : vehiculos) {
                    // Sync counts as synchronised only when its text form is exactly "1". A null
                    // idVehiculo or sync throws NullPointerException, which ends the loop and
                    // returns the vehicles added so far.
                    v1 = new VehiculoCercano(vehiculo.getNombreLinea(), vehiculo.getIdVehiculo().toString(),
                            vehiculo.getTiempo(), vehiculo.getSync().toString().equals("1"),
                            vehiculo.getComercial(), vehiculo.getComercial(), vehiculo.getTSync());
                    vehiculosCercanos.add(v1);
                }
            }
        } catch (JsonSyntaxException | NullPointerException ex) {
            if (DebugFlags.logEnabled) {
                Log.e("cityssGSON", ex.toString());
            }
        }

        return vehiculosCercanos;
    }

}
