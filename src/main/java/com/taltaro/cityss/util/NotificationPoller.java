/*
 * Polls a server endpoint for notifications while an activity is in the foreground, and shows each
 * new one in turn as a snackbar in that activity. onResume attaches the snackbar and starts a
 * RepeatingTask that fetches at once. Each reply is deduplicated by notification id, new ones are
 * queued, and the first in the queue is shown. The next 60-second countdown starts only when the
 * queue is empty or a request fails, so polling waits while a notification is on screen until the
 * user closes it.
 */
package com.taltaro.cityss.util;

import android.app.Activity;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.taltaro.cityss.DebugFlags;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.lineasjson.JsonCityData;
import com.taltaro.cityss.lineasjson.Notificacion;
import com.taltaro.cityss.network.ApiUrls;
import com.taltaro.cityss.network.JsonGetRequest;
import com.taltaro.cityss.turista.ae.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationPoller {

    private static NotificationPoller instance;
    private final String tag = NotificationPoller.class.getName();
    private RepeatingTask timer;
    /**
     * Notifications waiting to be shown; index 0 is the one currently on screen.
     */
    private final ArrayList<Notificacion> pending = new ArrayList<>();
    /**
     * Every notification id ever queued, so a notification returned by later polls is shown only
     * once until clear().
     */
    private final SparseArray<Notificacion> shown = new SparseArray<>();
    private Activity activity;

    public static synchronized NotificationPoller getInstance() {
        if (instance == null) {
            instance = new NotificationPoller();
        }
        return instance;
    }

    /**
     * Relies on the activity stored by onResume, so it must not run first. Stops polling, so that
     * a reply still on its way cannot start it again, removes the snackbar view and lets the
     * activity go.
     */
    public void onPause() {
        if (DebugFlags.logEnabled) {
            Log.d("cityssNotiC", "OnPause");
        }
        cancelCountdown();
        ViewGroup parent = activity.findViewById(R.id.nav_coordinator_snack_bar_notification);
        SnackbarManager.getInstance().detach(parent);
        activity = null;
    }

    public void onResume(Activity activity) {
        if (DebugFlags.logEnabled) {
            Log.d("cityssNotiC", "OnResume");
        }
        this.activity = activity;
        restartTimer();
        ViewGroup parent = activity.findViewById(R.id.nav_coordinator_snack_bar_notification);
        SnackbarManager.getInstance().attach(parent);
    }

    private void restartTimer() {
        if (timer != null) {
            // The old task is stopped as well as cancelled, so it cannot start again after being
            // replaced.
            timer.cancelCountDown(true);
            timer.cancel();
            timer = null;
        }
        // A fresh RepeatingTask has stopped cleared, which lets polling run again after onPause
        // stopped the old one.
        timer = new RepeatingTask(60, refreshTask);
        startCountdown(true);
    }

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // refreshTask runs on the RepeatingTask's executor thread, so the fetch is moved to
            // the UI thread. After onPause the activity is null, and that tick is skipped.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fetchNotifications();
                    }
                });
            }
        }
    };

    private void fetchNotifications() {
        if (DebugFlags.logEnabled) {
            Log.d("cityssNotiC", "ObtenerNotificaciones");
        }
        String url = ApiUrls.stopStatusUrl;
        final JsonGetRequest request = new JsonGetRequest(url);
        request.setResponseListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                request.logResponse(response);
                handleResponse(response);
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                request.logError(error);
                // After a failed request the next try waits a full countdown.
                startCountdown(false);
            }
        });
        request.sendGet(activity, tag, false);
    }

    private void startCountdown(boolean force) {
        if (timer != null) {
            // With force true, any running countdown is cancelled and refreshTask runs at once.
            // With force false, the 60-second countdown starts, and its end runs refreshTask.
            timer.start(force, force);
        }
    }

    private void cancelCountdown() {
        if (timer != null) {
            timer.cancelCountDown(true);
            timer.cancel();
        }
    }

    private void handleResponse(JSONObject response) {
        ArrayList<Notificacion> notifications = Convert_lineasjson2lineas.ConvertNotificaciones(response);
        for (int i = 0; i < notifications.size(); i++) {
            Notificacion notification = notifications.get(i);
            // Example: in a reply with ids 4 and 7, where 4 was already seen, only 7 is added to
            // pending.
            if (shown.get(notification.idNotificacion) == null) {
                shown.put(notification.idNotificacion, notification);
                pending.add(notification);
            }
        }
        processQueue();
    }

    private void processQueue() {
        if (DebugFlags.logEnabled) {
            Log.d("cityssNotiC", "ComprobarNotificacionesPendientes " + pending.size());
        }
        if (pending.size() > 0) {
            showSnackbar();
        } else {
            startCountdown(false);
        }
    }

    private void showSnackbar() {
        Notificacion notification = pending.get(0);
        try {
            String languageLocal = Locale.getDefault().getLanguage();
            JSONArray array = JsonCityData.getTextosIdioma(notification.textos, languageLocal);
            if (DebugFlags.logEnabled) {
                Log.d("cityssNotiC", "mensaje  " + notification.textos);
            }
            if (array != null) {
                SnackbarManager.SnackbarType tipo = SnackbarManager.SnackbarType.Informativo;
                // A state of "0" marks the notification as an error; any other or missing state is
                // informational.
                if (notification.idEstado != null
                        && notification.idEstado.equals("0")) {
                    tipo = SnackbarManager.SnackbarType.Error;
                }
                SnackbarManager.getInstance().show(array.getString(0),
                        notification.colorFondo, tipo, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Runs after the snackbar's close animation ends.
                                dismissCurrent();
                            }
                        });
            } else {
                // A notification with no text for the device language is dropped without being
                // shown.
                dismissCurrent();
            }
        } catch (JSONException e) {
            if (DebugFlags.logEnabled) {
                Log.d("cityssNotiC", "ERROR " + (e.getMessage() != null ? e.getMessage() : ""));
            }
            dismissCurrent();
            e.printStackTrace();
        }
    }

    private void dismissCurrent() {
        if (pending.size() > 0) {
            // The size check lets this run on an empty queue, where it only restarts the
            // countdown.
            pending.remove(0);
        }
        processQueue();
    }

    /**
     * Forgets the seen ids too, so notifications the server still returns are shown again on the
     * next poll.
     */
    public void clear() {
        pending.clear();
        shown.clear();
    }
}
