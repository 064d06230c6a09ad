/*
 * Static store of the loaded city and queries over it. loadCityData copies JsonCityData into the
 * header fields and into maps of images, lines, names, map bounds and stops. setRawJson parses
 * expeditions out of a separate JSON text. applyRoutes and applyRouteJsons turn per-line traces
 * into coloured polylines in routeMap. Each load clears and refills its maps, so readers see only
 * the latest city. loadLines empties routeMap and the colours come from lines, so routes must be
 * applied after loadCityData. The query methods find a stop within a radius, the closest stop,
 * expeditions within 500 m, and an expedition's text.
 */
package com.taltaro.cityss;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.taltaro.cityss.actividades.mapa.MapConfig;
import com.taltaro.cityss.actividades.mapa.PolylineFactory;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.lineasjson.JsonCityData;
import com.taltaro.cityss.model.RutaPuntos;
import com.taltaro.cityss.util.ColorUtils;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransitData
{
  /**
   * Filled with every field by loadLines; parseTrazados fills only id and traceable.
   */
  public static class Line
  {
    public String id;
    public String color;
    public String name;
    public String comment;
    public Boolean traceable;
  }

  ////////////////////////////////////////////////////////////////////////
  // Data structures

  public static String version;
  /**
   * Null until loadCityData runs; MyApplication.ensureLoaded uses that null to detect an unloaded
   * city.
   */
  public static String cityId;
  public static String twitter;
  /**
   * After loading, it always ends with "/".
   */
  public static String baseUrl;

  // Public accessors
  public static final Map<String,String> nameMap=new HashMap<>();
  public static final TreeMap<String,Line> lines=new TreeMap<>();
  public static final HashMap<String,Bitmap> images=new HashMap<>();
  public static final TreeMap<String,JSONObject> stopJsons=new TreeMap<>();
  /**
   * Sorted by id string, so "10" comes before "2". StopMatch.forStop falls back to the first key
   * in this order.
   */
  public static final TreeMap<String,Location> stopLocations=new TreeMap<>();
  /**
   * Values may be null for expeditions with no usable position; nearbyExpeditionIds skips those.
   */
  private static final Map<String,Location> expeditionLocations=new HashMap<>();
  /**
   * Holds every expedition, including those without a position.
   */
  public static final Map<String,JSONObject> expeditions=new HashMap<>();
  public static String rawJson=null;

  // GoogleMaps derived location
  public static final Map<String,PolylineOptions> routeMap=new TreeMap<>();  // Per lineId

  /**
   * True only when RutasPie is exactly "1".
   */
  public static Boolean pieRoutes=false;

  ////////////////////////////////////////////////////////////////////////
  // Methods

  static void setRawJson(String _rawJson) throws JSONException
  {
    rawJson=_rawJson;
    // loadExpeditions clears its maps only after the "expd" array is found, so a text without it
    // leaves the previous expeditions in place.
    loadExpeditions();
  }

  static void applyRoutes(Map<String,RutaPuntos> rutas)
  {
    applyRouteColors(rutas);
  }

  // Parses the route traces from their JSON text before applying them.
  static void applyRouteJsons(Map<String,String> trazadosJSON)
  {
    Map<String,RutaPuntos> trazadosPuntos=new TreeMap<>();
    for (Map.Entry<String,String> e : trazadosJSON.entrySet())
    {
      // Keys are line ids and must match keys of lines to get the line colour.
      RutaPuntos rp=Convert_lineasjson2lineas.Json2Trazado(e.getValue());
      trazadosPuntos.put(e.getKey(),rp);
    }
    applyRouteColors(trazadosPuntos);
  }

  ////////////////////////////////////////////////////////////////////////
  // Converts a Base64 encoded png/jpeg image string to a Bitmap image object

  public static Bitmap decodeBitmap(String s)
  {
    // Null or blank input, invalid Base64 (IllegalArgumentException) and undecodable image bytes
    // all give null. Any other exception is rethrown unchecked.
    if (s==null)
      return null;
    if (s.trim().equals(""))
      return null;

    try
    {
      byte[] decodedByte=Base64.decode(s,Base64.DEFAULT);
      if (decodedByte==null)
      {
        return null;
      }
      Bitmap bitmap=BitmapFactory.decodeByteArray(decodedByte,0,decodedByte.length);
      if (bitmap==null)
      {
        return null;
      }
      // Marking the bitmap as xhdpi makes Android scale it relative to 320 dpi when drawn.
      bitmap.setDensity(DisplayMetrics.DENSITY_XHIGH); // 320
      return bitmap;
    }
    catch (IllegalArgumentException e)
    {
      return null;
    }
    catch (Exception ee)
    {
      throw new RuntimeException(ee);
    }
  }

  ////////////////////////////////////////////////////////////////////////
  // Load static data into TransitData structure from JsonCityData

  static void loadCityData() throws JSONException
  {
    // Chained assignment resets all four header fields to null before they are read again.
    version=
    cityId=
    baseUrl=
    twitter=null;

    version=JsonCityData.Version;
    cityId=JsonCityData.Id;
    twitter=JsonCityData.Twitter;
    baseUrl=JsonCityData.URLBase;
    // Example: a base of "api" becomes "api/", while "api/" is left as is.
    if (!baseUrl.endsWith("/")) baseUrl=baseUrl+"/";

    pieRoutes=JsonCityData.RutasPie!=null && JsonCityData.RutasPie.equals("1");

    // loadLines must run before any route is applied, because it clears routeMap and supplies the
    // line colours.
    loadImages();
    loadLines();
    loadNames();
    loadCoordinates();
    loadStops();
  }

  /////////////////////////////////////////////////////////////////////////////////
  // Expedition display

  // Returns the first text of the expedition in the current language.
  static String getExpeditionText(String expId)
  {
    JSONObject expeditionJson=expeditions.get(expId);
    if (expeditionJson==null)
      return null;

    try
    {
      // Reads the "d" array and keeps the texts for the current language. An unknown id or a JSON
      // error gives null, and no texts gives "".
      JSONArray textos=JsonCityData.getTextosIdiomaActual(expeditionJson.getJSONArray("d"));

      if (textos==null || textos.length()<=0)
        return "";

      return textos.getString(0);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }

    return null;
  }

  ////////////////////////////////////////////////////////////////////////////////////
  // Expeditions close to given location

  static ArrayList<String> nearbyExpeditionIds(Location loc)
  {
    ArrayList<String> ids=new ArrayList<>();
    // Distances are in metres and must be strictly under 500. Order follows the HashMap and is
    // unspecified, and the result is empty when there are no expeditions.
    for (Map.Entry<String,Location> e:expeditionLocations.entrySet())
      if (e.getValue()!=null && loc.distanceTo(e.getValue())<500)
        ids.add(e.getKey());
    return ids;
  }

  ////////////////////////////////////////////////////////////////////////////////////
  // Stop location queries

  public static class StopMatch
  {
    public Location location;
    public String stopId;
    public boolean isFound;

    ////
    // If stopIdString is null or not found, uses the first stop instead.
    public static StopMatch forStop(String stopIdString,Boolean found)
    {
      StopMatch sm=new StopMatch();
      sm.isFound=found;
      if (stopLocations.size()>0)
      {
        Location matchLocation;
        String matchStopId;
        if (stopIdString==null
            || !stopLocations.containsKey(stopIdString))
        {
          Map.Entry<String,Location> firstPair=stopLocations.entrySet().iterator().next();
          matchStopId=firstPair.getKey();
          matchLocation=firstPair.getValue();
        }
        else
        {
          matchStopId=stopIdString;
          matchLocation=stopLocations.get(matchStopId);
        }
        sm.stopId=matchStopId;
        sm.location=matchLocation;
      }
      return sm;
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////
  // Location queries

  // Returns position and stop ID of closest stop if one is found in area.
  public static StopMatch findNearest(Location loc,float radius)
  {
    // Falls back to stop "1", or to the first stop if "1" does not exist.
    return findNearestWithin(loc,radius,"1");
  }

  private static StopMatch findNearestWithin(Location loc,float radius,String defaultStopId)
  {
    Map.Entry<String,Location> nearest=null;

    // With no location, the result is the default stop with isFound false.
    if (loc==null)
      return StopMatch.forStop(defaultStopId,false);

    // nearestDist starts at the radius, so only stops strictly inside it can win. Example: radius
    // 300 with stops at 250 and 120 picks 120. If every stop is 300 or farther, the default stop
    // is returned with isFound false.
    float dist=radius;
    float nearestDist=dist;
    for (Map.Entry<String,Location> stopData : stopLocations.entrySet())
    {
      dist=loc.distanceTo(stopData.getValue());
      if (dist<radius && dist<nearestDist)
      {
        nearestDist=dist;
        nearest=stopData;
      }
    }

    if (nearest==null)
      return StopMatch.forStop(defaultStopId,false);
    else return StopMatch.forStop(nearest.getKey(),true);
  }

  ////
  // May return null for empty city.
  public static StopMatch findClosest(Location loc)
  {
    if (loc==null)
      return null;
    Map.Entry<String,Location> nearest=null;
    float nearestDist=0;
    for (Map.Entry<String,Location> stopData : stopLocations.entrySet())
    {
      // On equal distances the earlier key wins.
      float dist=loc.distanceTo(stopData.getValue());
      // The first stop is taken unconditionally, then only a strictly smaller distance replaces
      // it. No stops gives null.
      if (nearest==null || dist<nearestDist)
      {
        nearestDist=dist;
        nearest=stopData;
      }
    }
    if (nearest==null)
      return null;
    return StopMatch.forStop(nearest.getKey(),true);
  }

  ////////////////////////////////////////////////////////////////////////////////////
  // File processing

  private static void loadCoordinates() throws JSONException
  {
    // Every map setting is reset so keys missing from the new city do not keep the previous city's
    // values.
    MapConfig.startZoom=0;
    MapConfig.maxLatitude=0;
    MapConfig.minLongitude=0;
    MapConfig.minLatitude=0;
    MapConfig.maxLongitude=0;
    MapConfig.cityCode=null;
    MapConfig.companyCode=null;
    MapConfig.boundsPadding=0;
    MapConfig.markerWidth=0;
    MapConfig.markerHeight=0;

    if (JsonCityData.Coordenadas==null)
      return;

    try
    {
      // Keys are parsed in this order. A NumberFormatException stops the rest, which keep their
      // reset values, while those already parsed keep theirs.
      if (JsonCityData.Coordenadas.has("base_lat")) MapConfig.startZoom=Integer.parseInt(JsonCityData.Coordenadas.getString("base_lat"));
      if (JsonCityData.Coordenadas.has("lim_N")) MapConfig.maxLatitude=Float.parseFloat(JsonCityData.Coordenadas.getString("lim_N"));
      if (JsonCityData.Coordenadas.has("lim_S")) MapConfig.minLatitude=Float.parseFloat(JsonCityData.Coordenadas.getString("lim_S"));
      if (JsonCityData.Coordenadas.has("lim_E")) MapConfig.maxLongitude=Float.parseFloat(JsonCityData.Coordenadas.getString("lim_E"));
      if (JsonCityData.Coordenadas.has("lim_W")) MapConfig.minLongitude=Float.parseFloat(JsonCityData.Coordenadas.getString("lim_W"));
      if (JsonCityData.Coordenadas.has("cnt_lat")) MapConfig.cityCode=JsonCityData.Coordenadas.getString("cnt_lat");
      if (JsonCityData.Coordenadas.has("cnt_lon")) MapConfig.companyCode=JsonCityData.Coordenadas.getString("cnt_lon");
      if (JsonCityData.Coordenadas.has("padding")) MapConfig.boundsPadding=Integer.parseInt(JsonCityData.Coordenadas.getString("padding"));
      if (JsonCityData.Coordenadas.has("lat_nodo_ori")) MapConfig.markerWidth=Float.parseFloat(JsonCityData.Coordenadas.getString("lat_nodo_ori"));
      if (JsonCityData.Coordenadas.has("lon_nodo_ori")) MapConfig.markerHeight=Float.parseFloat(JsonCityData.Coordenadas.getString("lon_nodo_ori"));
    }
    catch (NumberFormatException nfe)
    {
      System.out.println("parse value is not valid : "+nfe);
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////
  // Expeditions from the raw JSON

  private static void loadExpeditions() throws JSONException
  {
    if (rawJson==null)
      return;
    // rawJson must be a JSON object holding an "expd" array; otherwise this throws JSONException.
    JSONObject rootJson=new JSONObject(rawJson);
    JSONArray expdJsons=rootJson.getJSONArray("expd");

    expeditions.clear();
    expeditionLocations.clear();

    for (int i=0; i<expdJsons.length(); i++)
    {
      JSONObject jobj=expdJsons.getJSONObject(i);
      String id=jobj.getString("id");
      // Store even expeditions without a location
      expeditions.put(id,jobj);
      Location l=null;
      final String lat=jobj.getString("lat");
      final String lon=jobj.getString("lon");
      // A position is built only when lat and lon are non-empty and "pop" is not "0", with a
      // missing "pop" counting as "1". Otherwise the id maps to null and is skipped by
      // nearbyExpeditionIds.
      if (!lat.equals("") && !lon.equals(""))
      {
        final String pop=jobj.has("pop") ? jobj.getString("pop") : "1";
        if (!pop.equals("0"))
        {
          l=new Location(id);
          // A coordinate that fails to parse keeps Location's initial 0, yet the Location is still
          // stored and used in distance checks.
          try
          {
            l.setLatitude(Double.parseDouble(lat));
            l.setLongitude(Double.parseDouble(lon));
          }
          catch (NumberFormatException nfe)
          {
            System.out.println("parse value is not valid : "+nfe);
          }
        }
      }
      expeditionLocations.put(id,l);
    }
  }

  private static void loadImages() throws JSONException
  {
    // Images are cleared even when the new city has none. An image that fails to decode is stored
    // as null under its id.
    images.clear();
    if (JsonCityData.Imagenes==null)
      return;

    for (int i=0; i<JsonCityData.Imagenes.length(); i++)
    {
      JSONObject imagenJson=JsonCityData.Imagenes.getJSONObject(i);
      final String data=imagenJson.getString("d");
      Bitmap bmImage=decodeBitmap(data);
      String key=imagenJson.getString("id");
      images.put(key,bmImage);
    }
  }

  private static void loadLines() throws JSONException
  {
    lines.clear();
    for (int i=0; i<JsonCityData.Lineas.length(); i++)
    {
      // Missing "nom" gives "", missing "com" gives the id, and missing "trz" counts as traceable;
      // otherwise only "1" is traceable. A repeated id overwrites the earlier line.
      JSONObject lineaJson=JsonCityData.Lineas.getJSONObject(i);
      Line linea=new Line();
      linea.id=lineaJson.getString("id");
      linea.color=lineaJson.getString("col");
      linea.name=lineaJson.has("nom") ? lineaJson.getString("nom") : "";
      linea.comment=lineaJson.has("com") ? lineaJson.getString("com") : linea.id;
      linea.traceable=lineaJson.has("trz") ? lineaJson.getString("trz").equals("1") : true;
      lines.put(linea.id,linea);
    }
    // Existing polylines belong to the previous lines, so routes must be applied again after this.
    routeMap.clear();
  }

  private static void loadNames() throws JSONException
  {
    nameMap.clear();
    for (int i=0; i<JsonCityData.Nombre.length(); i++)
    {
      JSONObject nomJson=JsonCityData.Nombre.getJSONObject(i);
      String l=nomJson.getString("l");
      // Only the first entry of each "t" array is kept.
      String text=nomJson.getJSONArray("t").getString(0);
      nameMap.put(l,text);
    }
  }

  private static void loadStops() throws JSONException
  {
    stopJsons.clear();
    stopLocations.clear();
    for (int i=0; i<JsonCityData.Paradas.length(); i++)
    {
      JSONObject parada=JsonCityData.Paradas.getJSONObject(i);
      String id=parada.getString("id");
      stopJsons.put(id,parada);
      // As with expeditions, a coordinate that fails to parse keeps Location's initial 0, and the
      // stop is still stored.
      Location l=new Location(id);
      try
      {
        l.setLatitude(Double.parseDouble(parada.getString("lat")));
        l.setLongitude(Double.parseDouble(parada.getString("lon")));
      }
      catch (NumberFormatException nfe)
      {
        System.out.println("parse value is not valid : "+nfe);
      }
      stopLocations.put(id,l);
    }
  }

  // Builds a coloured polyline per route, semi-transparent when there are several lines.
  private static void applyRouteColors(Map<String,RutaPuntos> trazados)
  {
    routeMap.clear();

    // With no lines loaded, routeMap stays empty whatever traces are passed.
    if (lines.size()<=0)
      return;

    for (Map.Entry<String,RutaPuntos> trazadoData : trazados.entrySet())
    {
      String lineaId=trazadoData.getKey();
      Line linea=lines.get(lineaId);
      // One line gives "FF", fully opaque. Two or more give "8F", so overlapping routes show
      // through. An unknown line id or a line without a colour falls back to black.
      String alpha=lines.size()>1 ? "8F" : "FF";
      String color=(linea==null || linea.color==null) ? "#000000" : linea.color;
      int lineColorInt=ColorUtils.parseColorWithPrefix(color,alpha);

      PolylineOptions polyLine=
          PolylineFactory.buildPolyline(trazadoData.getValue().puntos,lineColorInt);

      routeMap.put(lineaId,polyLine);
    }
  }

  ////////////////////////////////////////////////////////////////////////////////

  public static TreeMap<String,Line> parseTrazados(String json,String key)
  {
    JSONArray jsonArray;
    try
    {
      JSONObject rootJson=new JSONObject(json);
      jsonArray=rootJson.has(key) ? rootJson.getJSONArray(key) : null;
      if (jsonArray==null) return null;
      TreeMap<String,TransitData.Line> trazados=new TreeMap<>();
      for (int i=0; i<jsonArray.length(); i++)
      {
        JSONObject lineaJson=jsonArray.getJSONObject(i);
        TransitData.Line linea=new TransitData.Line();
        linea.id=lineaJson.getString("id");
        linea.traceable=!lineaJson.has("trz") || lineaJson.getString("trz").equals("1");
        trazados.put(linea.id,linea);
      }
      return trazados;
    }
    catch (Exception ignore)
    {
    }
    return null;
  }

  ////////////////////////////////////////////////////////////////////////////////
}
