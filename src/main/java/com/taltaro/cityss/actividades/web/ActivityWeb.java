/*
 * Shows one of three kinds of web content in a single WebView, chosen by a serialized WebType
 * extra: a tweet page built from a bundled template, a schedule page built from a JSON response,
 * or a remote tour page. onCreate enables JavaScript and DOM storage, reads the type and sets the
 * title and bottom menu. onResume then calls loadByType, so the content is reloaded on every
 * resume. A progress loader is shown before loading and dismissed once content is placed, on
 * error, and on pause or destroy. The schedule request is sent with logTag, the same tag onStop
 * passes to cancelAll.
 */
package com.taltaro.cityss.actividades.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.taltaro.cityss.DebugFlags;
import com.taltaro.cityss.NearbyExperienceNotifier;
import com.taltaro.cityss.actividades.navigationmenu.BottomNavigationHelper;
import com.taltaro.cityss.base.BaseLocaleActivity;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.lineasjson.obtenerhorarios.Horario;
import com.taltaro.cityss.lineasjson.obtenerlineasdetallepos.Parada;
import com.taltaro.cityss.network.ApiUrls;
import com.taltaro.cityss.network.JsonGetRequest;
import com.taltaro.cityss.network.VolleySingleton;
import com.taltaro.cityss.model.LineaNombre;
import com.taltaro.cityss.turista.ae.R;
import com.taltaro.cityss.util.DialogHelper;
import com.taltaro.cityss.util.MessageBar;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class ActivityWeb extends BaseLocaleActivity {

    /**
     * Chooses which content loadByType builds; the value arrives as a Serializable extra under the
     * key TipoWebActivity.
     */
    public enum WebType {Twitter, Iconografico, HorariosPie};

    /**
     * Holds the runtime class name, which doubles as the tag for the schedule request and for
     * cancelAll in onStop.
     */
    private final String logTag = this.getClass().getName();

    /**
     * Static, so it outlives this instance: if a later launch carries no extras, the type read by
     * an earlier launch stays in effect.
     */
    private static WebType webType;
    private WebView webView;
    /**
     * Each setup method builds these clients only while they are still null, so repeated resumes
     * reuse the same client objects.
     */
    private WebChromeClient chromeClient;
    private WebViewClient pageClient;
    private DialogHelper.ProgressDialogHelper loader;
    /**
     * Set only for HorariosPie from the Concesion extra; the schedule page reads its name, type
     * and description.
     */
    private LineaNombre concesion;

    /**
     * Returns without loading anything when no type is known, leaving the WebView empty. Twitter
     * and HorariosPie fill the view from generated HTML, while Iconografico loads a remote page
     * and relies on onPageFinished to dismiss the loader.
     */
    private void loadByType() {
        if (webType == null) return;

        loader.show();
        switch (webType) {
            case Twitter:
                setupTwitterView(webView);
                loadTwitterPage();
                break;

            case HorariosPie:
                loadHorarios();
                break;

            case Iconografico:
                setupIconoClients(webView);
                loadTourUrl();
                break;
        }
    }

    private void loadTourUrl() {
        webView.loadUrl("http://mobile.tours.example/tour.aspx?tourid=139&set-currency=EUR");
    }

    private void loadTwitterPage() {
        // The HTML comes from a bundled asset and is loaded with base about:blank; the loader is
        // dismissed right after the HTML is handed over, without waiting for the page to finish.
        String page = new TwitterPageBuilder().buildTwitterPage(this);
        webView.loadDataWithBaseURL("about:blank", page, "text/html", "UTF-8", null);
        loader.dismiss();
    }

    private NearbyExperienceNotifier experienceNotifier;
    /**
     * Stops any earlier notifier before replacing it, so at most one is held; the new one is
     * started from onResume.
     */
    private void startExperienceNotifier() {
        MessageBar messageBar = new MessageBar(this);
        if (experienceNotifier != null)
            experienceNotifier.stop(false);
        experienceNotifier = new NearbyExperienceNotifier(this, messageBar);
    }

    /**
     * Lets the tour page open extra windows: onCreateWindow builds a fresh WebView for each and
     * hands it back through the WebViewTransport carried in resultMsg.obj.
     */
    private void setupIconoClients(WebView webView) {
        webView.getSettings().setSupportMultipleWindows(true);

        if (pageClient == null) {
            pageClient = new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Dismissing here rather than right after loadUrl keeps the loader visible
                    // until the remote page has finished.
                    loader.dismiss();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return false;
                }

            };
        }

        if (chromeClient == null) {
            final Activity activity = this;
            chromeClient = new WebChromeClient() {

                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    WebView newWebView = new WebView(activity);
                    newWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            view.loadUrl(url);
                        }
                    });

                    // The transport must receive the new view and the message must be sent,
                    // otherwise the page's window request is never fulfilled.
                    WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();

                    return true;
                }

            };
        }

        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(chromeClient);
    }

    private void setupTwitterView(WebView view) {
        // only below Android 4.4 (API 19)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            setupWebViewClients(view);
    }

    /**
     * Used only for the Twitter page on old Android versions; loading about:blank resets the view
     * before loadTwitterPage supplies the generated HTML.
     */
    private void setupWebViewClients(WebView embeddedWebView) {
        embeddedWebView.getSettings().setSupportMultipleWindows(true);

        if (pageClient == null) {
            // http page requests are launched in external apps
            final Activity activity = this;
            pageClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Only URLs starting with http, which includes https, go to ACTION_VIEW;
                    // anything else, such as about:blank, stays in the WebView because false is
                    // returned.
                    if (url != null && url.startsWith("http")) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                    return false;
                }
            };
        }

        if (chromeClient == null) {
            // popups open in a new embedded view that hands
            // its first page to an external app
            chromeClient = new PopupChromeClient(this, this);
        }

        embeddedWebView.setWebViewClient(pageClient);
        embeddedWebView.setWebChromeClient(chromeClient);
        embeddedWebView.loadUrl("about:blank");
    }

    /**
     * Must run before the first loadByType, since it sets webType and, for schedules, concesion.
     * Iconografico returns early and so gets no bottom navigation; Twitter highlights the map item
     * and HorariosPie the schedules item.
     */
    private void applyTypeFromIntent() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            webType = (WebType) extras.getSerializable("TipoWebActivity");
        }

        if (webType != null) {
            int menuItemId;

            switch (webType) {
                case Twitter:
                    setTitle(getString(R.string.miLinea_menu_Twitter));
                    menuItemId = R.id.action_bottom_mapa;
                    break;

                case HorariosPie:
                    setTitle(getString(R.string.miLinea_menu_Horarios));

                    // extras can only be null here when webType survived from an earlier instance,
                    // hence the guard.
                    parseConcesion(extras == null ? null :
                        extras.getString("Concesion"));

                    menuItemId = R.id.action_bottom_horarios;
                    break;

                case Iconografico:
                    setTitle("Iconográfico");
                    return;

                default: return;
            }

            BottomNavigationHelper.setupBottomNavigation(this, menuItemId);
        }
    }

    /**
     * Fetches schedules for the device language; success renders them through showHorarios, and
     * failure shows a communication error, both paths dismissing the loader.
     */
    private void loadHorarios() {
        loader.show();
        String language = Locale.getDefault().getLanguage();
        String url = ApiUrls.formatWalkingSchedules(language);

        final JsonGetRequest request = new JsonGetRequest(url);
        request.setResponseListener(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                request.logResponse(response);
                showHorarios(response.toString());
                }
            }
        );

        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                request.logError(error);
                onHorariosError();
            }
        });

        // A pending request carries logTag, so cancelAll in onStop drops it once the activity
        // stops.
        request.sendGet(this, logTag, false);
    }

    private void onHorariosError() {
        loader.dismiss();
        DialogHelper.getInstance().showCommunicationError(this);
    }

    private void showHorarios(String response) {
		// Converts the raw JSON text into Horario objects before templating.
		List<Horario> horarios = Convert_lineasjson2lineas.Horarios(response);

        HorariosHtmlBuilder horariosBuilder = new HorariosHtmlBuilder();
        // The stops map is passed empty, so every schedule's [PARADATXT] becomes an empty string;
        // concesion must already be set by parseConcesion because the builder reads its fields
        // directly.
        String contenido = horariosBuilder.buildHorariosPage(horarios, new HashMap<String,List<Parada>>(), concesion, this);

        webView.loadDataWithBaseURL("about:blank", contenido, "text/html", "UTF-8", null);
        loader.dismiss();
	}

    /**
     * Expects at least four '#'-separated fields in the order code, name, type, description; e.g.
     * "L1#Centro#C1#FFDD00" gives codigo L1, nombre Centro, tipo C1, descripcion FFDD00. A null
     * string leaves concesion unchanged.
     */
    private void parseConcesion(String concesionString) {
        if (concesionString == null) return;

        String[] tokens = concesionString.split("#");

        concesion = new LineaNombre();
        concesion.codigo = tokens[0];
        concesion.nombre = tokens[1];
        concesion.tipo = tokens[2];
        concesion.descripcion = tokens[3];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = findViewById(R.id.webView1);
        // JavaScript and DOM storage are enabled for all three content types before any page is
        // loaded.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);

        loader = DialogHelper.getInstance().createProgressDialog(this);
        applyTypeFromIntent();

        // The notifier exists only when the debug flag is set, which is why onPause and onResume
        // check it for null.
        if(DebugFlags.enabled) {
            startExperienceNotifier();
        }
    }

    @Override
    protected void onDestroy() {
        // The loader belongs to this activity's window, so it is closed before the activity is
        // torn down.
        loader.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The helper gets the first chance to handle the home item; other items fall through to
        // the default handling.
        return DialogHelper.getInstance().onHomeItemSelected(item, this)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        loader.dismiss();
        // stop(false) mirrors start() in onResume, so the notifier runs only while the activity is
        // in the foreground.
        if(experienceNotifier != null) experienceNotifier.stop(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(experienceNotifier != null) experienceNotifier.start();
        // Loading here rather than in onCreate means the content is fetched again every time the
        // activity returns to the foreground.
        loadByType();
    }

    @Override
	protected void onStop() {
		super.onStop();
		// Cancels pending Volley requests under this tag, so a late schedule response is not
		// delivered to a stopped activity.
		VolleySingleton.getInstance(this).cancelAll(logTag);
	}

    /**
     * Opens each popup window in a throwaway WebView whose only job is to pass its first URL to an
     * external app through ACTION_VIEW.
     */
    static class PopupChromeClient extends WebChromeClient {

        static class ExternalLinkClient extends WebViewClient {

            final PopupChromeClient popup;
            /**
             * Ensures at most one external launch per popup view, even if that view starts further
             * pages, e.g. after a redirect.
             */
            boolean opened = false;

            ExternalLinkClient(PopupChromeClient popup) {
                this.popup = popup;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (opened) return;

                opened = true;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                popup.context.startActivity(intent);
            }

        }

        final Context context;

        PopupChromeClient(ActivityWeb activity, Context context) {
            this.context = context;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The same context both builds the popup view and, through ExternalLinkClient, starts
            // the external activity.
            final WebView result = new WebView(context);
            result.setWebViewClient(new ExternalLinkClient(this));

            WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
            transport.setWebView(result);
            resultMsg.sendToTarget();
            return true;
        }

    }

}
