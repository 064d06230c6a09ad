/*
 * An Application subclass that owns the process-wide AppState and the static entry points other
 * code calls to install city data. onCreate creates appState, sets up LocationHelper and picks a
 * language. attachBaseContext wraps the base context with any saved language. initialize uses
 * appState, so it can only run after onCreate. It runs a fixed pipeline: parse the city JSON into
 * JsonCityData, copy it into TransitData, parse the expeditions, reset caches, reload favourites,
 * then persist both JSON texts. applyRouteData and applyRouteJson later feed per-line route traces
 * into TransitData and persist them.
 */
package com.taltaro.cityss;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.util.Log;

import com.android.volley.VolleyLog;

import com.taltaro.cityss.actividades.mapa.MapMarkerLoader;
import com.taltaro.cityss.language.CustomLanguage;
import com.taltaro.cityss.lineasjson.JsonCityData;
import com.taltaro.cityss.model.RutaPuntos;
import com.taltaro.cityss.network.ApiUrls;
import com.taltaro.cityss.network.VolleySingleton;
import com.taltaro.cityss.util.ImageResources;
import com.taltaro.cityss.util.LocationHelper;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class MyApplication extends Application
{
  ///////////////////////////////////////////////////////////////////////
  // Data/functionality shared from any activity.

  public static AppState appState;

  //////////////////////////////////////////////////////////////////////
  // Establish the processed JSON data as the current app data.
  public static boolean initialize(String json,String jsonText,Context context)
  {
    // Don't attempt to initialize if json is corrupt
    try
    {
      // JsonCityData.Build must come first because TransitData.loadCityData reads its fields. If
      // any later step throws JSONException, the steps already run are not undone.
      JsonCityData.Build(json);
      TransitData.loadCityData();
      // setRawJson parses the "expd" array of jsonText. A text without that array throws here,
      // before any cache reset or save.
      TransitData.setRawJson(jsonText);
      appState.clearState();
      ImageResources.loadImages(context);
      ApiUrls.initUrls();
      MapMarkerLoader.clearCache();
      appState.loadFavorites(context,true);
      // Settings are written only after every load step succeeded, so JSON that failed to parse is
      // never saved as the current city.
      appState.settings.setCiudadJson(json);
      appState.settings.setExperiencias(jsonText);
      appState.settings.save();
      return true;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Takes traces already converted to points, so it skips parsing. Any exception is only printed,
   * and the caller gets no result.
   */
  public static void applyRouteData(Map<String,String> trazadosJson,Map<String,RutaPuntos> trazados)
  {
    try
    {
      TransitData.applyRoutes(trazados);
      appState.settings.setTrazados(trazadosJson);
      appState.settings.save();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Each trace text is parsed inside TransitData. The texts are saved to settings only if parsing
   * and applying succeeded; otherwise it returns false.
   */
  public static boolean applyRouteJson(Map<String,String> trazadosJson)
  {
    try
    {
      TransitData.applyRouteJsons(trazadosJson);
      appState.settings.setTrazados(trazadosJson);
      appState.settings.save();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  //////////////////////////////////////////////////////////////////////
  // Locale related methods

  public static void setLocale(String lang, ContextWrapper context)
  {
    // Applies the language to the given context first, then saves it so later launches pick it up.
    CustomLanguage.setLanguage(context, lang, true);

    CustomLanguage.saveLanguage(context, lang);
  }

  // Returns true if TransitData is initialized.
  public static boolean ensureLoaded(Context context)
  {
    boolean loaded;

    // A null cityId means no city has been loaded in this process, so the answer falls back to
    // appState's session check.
    if (TransitData.cityId==null)
      loaded=appState.isSessionValid(context);
    else loaded=true;

    return loaded;
  }

  ////////////////////////////////////////////////////////////////////
  // App startup methods

  private static boolean initialized = false;

  // Runs only once per process.
  public static void initOnce(Context context)
  {
    if (initialized)
      return;
    // The flag is set before the work runs, so any later call returns at once.
    initialized = true;

    appState.loadFavorites(context,false);
    VolleySingleton.getInstance(context);
  }

  /////////////////////////////////////////////////////////////////////
  // App lifecycle methods

  @Override
  protected void attachBaseContext(Context base)
  {
    // logEnabled is false, so this log line does not run.
    if (DebugFlags.logEnabled)
      Log.d("cityss", "attachBaseContext - "+ CustomLanguage.getLanguage());
    // An empty language means none is saved, and the base context is used unchanged.
    if (CustomLanguage.getLanguage().equals(""))
      super.attachBaseContext(base);
    else super.attachBaseContext(CustomLanguage.wrapContext(base,CustomLanguage.getLanguage()));
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Reapplies the saved language after a configuration change, so the app language wins over the
    // new system configuration.
    CustomLanguage.applySavedLanguage(this);  // update the app-specific language
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    if (DebugFlags.logEnabled)
      Log.d("cityss", "MyApplication onCreate");
    // Volley's debug logging follows the same flag, so it is off.
    VolleyLog.DEBUG=DebugFlags.logEnabled;

    CustomLanguage.applySavedLanguage(this);

    // appState is created only here. Static methods that touch appState therefore fail if called
    // before onCreate.
    appState=new AppState();
    LocationHelper.getInstance().init(this,LocationHelper.LocationProvider.ServiciosGoogle,
        0,1,LocationHelper.Accuracy.Alto);

    // No saved language yet: use the device language, falling back to English unless Spanish.
    if (CustomLanguage.getLanguage().equals(""))
    {
      // Example: for a device in "fr", "fr" is set and then replaced by "en". A device in "es"
      // keeps "es".
      setLocale(Locale.getDefault().getLanguage(),this);
      if (!CustomLanguage.getLanguage().equals("es"))
        setLocale("en",this);
    }
  }
}
