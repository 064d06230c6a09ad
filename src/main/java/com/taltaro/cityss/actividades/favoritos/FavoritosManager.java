/*
 * Keeps the user's favorite stops, lines and routes in memory and writes them back into the
 * ListaFavoritos it was built from. The constructor indexes the three lists into maps by key and
 * removes duplicate keys; toggleParada and toggleLinea change only the maps and mark that kind as
 * changed. save copies the changed maps back into the lists, and buildItems reads those lists, so
 * a toggle shows up in buildItems only after save has run.
 */
package com.taltaro.cityss.actividades.favoritos;

import android.util.Log;

import com.taltaro.cityss.DebugFlags;
import com.taltaro.cityss.lineasjson.favoritos.LineaFavorita;
import com.taltaro.cityss.lineasjson.favoritos.ListaFavoritos;
import com.taltaro.cityss.lineasjson.favoritos.ParadaFavorita;
import com.taltaro.cityss.lineasjson.favoritos.RutaFavorita;
import com.taltaro.cityss.model.BusInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FavoritosManager {

    private ListaFavoritos lista;
    /**
     * Keys are the stop code for stops, the line code for lines, and origin and destination joined
     * by "#" for routes.
     */
    private Map<String, ParadaFavorita> paradas;
    private Map<String, LineaFavorita>  lineas;
    private Map<String, RutaFavorita>   rutas;

    /**
     * Set by the toggles and cleared by save, so save rewrites only the lists that changed.
     */
    private boolean paradasChanged = false;
    private boolean lineasChanged  = false;
    private boolean rutasChanged   = false;


    /**********************************************************************************************/
    /** Public initialization method                                                             **/
    /**********************************************************************************************/


    public FavoritosManager(ListaFavoritos favoritos) {
        this.load(favoritos);
    }

    /**********************************************************************************************/
    /** Helper methods                                                                           **/
    /**********************************************************************************************/

    private ParadaFavorita toParadaFavorita(BusInfo parada) {
        // Coordinates are stored as strings, so 28.1 becomes "28.1"; toStop parses them back.
        ParadaFavorita paradaFavorita = new ParadaFavorita();
        paradaFavorita.setCodigoParada(parada.stopCode);
        paradaFavorita.setNombreParada(parada.stopName);
        paradaFavorita.setLatitudParada(String.valueOf(parada.latitude));
        paradaFavorita.setLongitudParada(String.valueOf(parada.longitude));
        return paradaFavorita;
    }

    private String lineaKey(LineaFavorita linea) {
        return linea.Linea_Codigo;
    }

    private String paradaKey(ParadaFavorita parada) {
        return parada.getCodigoParada();
    }

    private String rutaKey(RutaFavorita ruta) {
        // Origin "A" and destination "B" give "A#B"; two routes with the same pair share one key.
        return ruta.getOrigen() + "#" + ruta.getDestino();
    }

    /**********************************************************************************************/
    /** Favorites initializations for internal "Maps"                                            **/
    /**********************************************************************************************/


    /**
     * Loads the given favorites into the internal {@link Map}s and writes the lists back
     * without duplicate keys.
     */
    private void load(ListaFavoritos lista) {
        this.lista = lista;

        paradas = new HashMap<>();
        lineas  = new HashMap<>();
        rutas   = new HashMap<>();

        // When two entries share a key, the later one in the list overwrites the earlier one.
        for(ParadaFavorita parada : lista.getParadasFavoritas()) {
            paradas.put( paradaKey(parada), parada );
        }

        for(LineaFavorita linea : lista.getLineasFavoritas()) {
            lineas.put( lineaKey(linea), linea );
        }

        for(RutaFavorita ruta : lista.getRutasFavoritas()) {
            rutas.put( rutaKey(ruta), ruta );
        }

        // Writing the map values back removes the duplicates from the lists themselves, but the
        // order then follows HashMap iteration, not the stored order.
        lista.setParadasFavoritas( new ArrayList<>(paradas.values()) );
        lista.setLineasFavoritas( new ArrayList<>(lineas.values()) );
        lista.setRutasFavoritas( new ArrayList<>(rutas.values()) );
    }

    /**********************************************************************************************/
    /** Favorites management methods                                                             **/
    /**********************************************************************************************/


    public boolean isLineaFavorita(String codLinea) {
        return lineas.containsKey(codLinea);
    }

    public boolean isParadaFavorita(String codParada) {
        return paradas.containsKey(codParada);
    }

    BusInfo toStop(ParadaFavorita fav) {
        BusInfo bus = new BusInfo();
        bus.stopCode = fav.getCodigoParada();
        bus.stopName = fav.getNombreParada();

        // A null or malformed coordinate string is caught: neither coordinate is set, or only the
        // latitude if the longitude fails, while stopCode and stopName stay filled.
        try {
            bus.latitude = Double.parseDouble(fav.getLatitudParada());
            bus.longitude = Double.parseDouble(fav.getLongitudParada());
        }
        catch (NumberFormatException | NullPointerException ex) {
            if( DebugFlags.logEnabled ) Log.d("cityss", "error parser time");
        }

        return bus;
    }

    /**
     * Returns true when the line is a favorite after the call: it adds the line if its code is
     * absent and removes it otherwise.
     */
    public boolean toggleLinea(LineaFavorita linea) {

        boolean isFavorito = true; // assume favorito
        // Marked as changed before knowing which way the toggle goes, since both ways alter the
        // map.
        lineasChanged = true;

        String key = lineaKey(linea);
        if ( lineas.containsKey(key) ) {
            lineas.remove(key);
            isFavorito = false;
        }
        else {
            lineas.put( key, linea );
        }

        return isFavorito;
    }

    public boolean toggleParada(BusInfo parada) {

        boolean isFavorito = true;
        paradasChanged = true;

        String key = parada.stopCode;

        if( isParadaFavorita(key) ) {
            paradas.remove(key);
            isFavorito = false;
        }
        else {
            // A new ParadaFavorita is built from the BusInfo, copying code, name and coordinates,
            // rather than storing the BusInfo itself.
            paradas.put( key, toParadaFavorita(parada) );
        }

        return isFavorito;
    }

    public ListaFavoritos save() {

        // Changed kinds get new ArrayLists; unchanged kinds keep their current list.
        if(paradasChanged) lista.setParadasFavoritas( new ArrayList<>(paradas.values()) );
        if(lineasChanged)  lista.setLineasFavoritas( new ArrayList<>(lineas.values()) );
        if(rutasChanged)   lista.setRutasFavoritas( new ArrayList<>(rutas.values()) );

        paradasChanged = false;
        lineasChanged  = false;
        rutasChanged   = false;

        return lista;
    }

    ArrayList<FavoritoEntry> buildItems() {
        ArrayList<FavoritoEntry> data = new ArrayList<>();

        // Reads the lists, not the maps: stops first, then lines, then routes.
        for(ParadaFavorita parada : lista.getParadasFavoritas()) {
            data.add(new FavoritoEntry(parada, FavoritoEntry.FavoritoType.Parada));
        }

        for(LineaFavorita linea : this.lista.getLineasFavoritas()) {
            data.add(new FavoritoEntry( linea, FavoritoEntry.FavoritoType.Linea ));
        }

        for(RutaFavorita ruta : this.lista.getRutasFavoritas()) {
            data.add(new FavoritoEntry( ruta, FavoritoEntry.FavoritoType.Ruta ));
        }

        return data;
    }

}
