/*
 * Turns a navigation item id into the screen it opens, for both the drawer and the bottom bar,
 * through one lazily created shared instance that holds no other state. Most ids start a matching
 * activity on top of the caller. The sales points and Twitter items do nothing unless their debug
 * flag is on, schedules show a choice dialog when debugOn is set, and the city item also finishes
 * the calling activity. An id with no branch shows a short toast.
 */
package com.taltaro.cityss.actividades.navigationmenu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.taltaro.cityss.DebugFlags;
import com.taltaro.cityss.TransitData;
import com.taltaro.cityss.actividades.ciudad.ActivityCiudad;
import com.taltaro.cityss.actividades.experiencias.ExperienciaListActivity;
import com.taltaro.cityss.actividades.favoritos.ActivityFavoritos;
import com.taltaro.cityss.actividades.mapa.ActivityMapaPuntosVenta;
import com.taltaro.cityss.actividades.proximaguagua.ActivityEscogeParadaTabbed;
import com.taltaro.cityss.actividades.proximaparada.ActivityProxParadaEscoger;
import com.taltaro.cityss.actividades.tutorial.ActivityAyuda;
import com.taltaro.cityss.actividades.web.ActivityHorariosWeb;
import com.taltaro.cityss.actividades.web.ActivityWeb;
import com.taltaro.cityss.dialogs.ScheduleDialog;
import com.taltaro.cityss.turista.ae.R;

/**
 *  Opens the screens behind the navigation drawer and bottom navigation items.
 */
class NavigationDispatcher {

    private static NavigationDispatcher instance;

    private void openHorariosWeb(Activity activity) {
        Intent intent = new Intent(activity, ActivityHorariosWeb.class);
        activity.startActivity(intent);
    }
    private void openHorariosPieWeb(Activity activity) {
        Intent intent = new Intent(activity, ActivityWeb.class);
        intent.putExtra("TipoWebActivity",  ActivityWeb.WebType.HorariosPie);
        // The Concesion extra is a '#'-delimited string built around the localized walking-routes
        // title.
        String concesion = "#" + activity.getString(R.string.horarios_rutas_a_pie) + "##E2001A";
        intent.putExtra("Concesion", concesion);
        activity.startActivity(intent);
    }


    private void showHorariosDialog(final androidx.appcompat.app.AppCompatActivity activity) {

        final ScheduleDialog scheduleDialogFragment = new ScheduleDialog();
        scheduleDialogFragment.positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = scheduleDialogFragment.getSelectedIndex();
                // Index 0 opens the bus schedules, and index 1 opens the walking-route schedules
                // only when TransitData.pieRoutes is set. In every other case the dialog stays
                // open, since dismiss is called only after a screen is started.
                switch (index) {
                    case 0:
                        openHorariosWeb(activity);
                        scheduleDialogFragment.dismiss();
                        break;
                    case 1:
                        if (!TransitData.pieRoutes) break;
                        openHorariosPieWeb(activity);
                        scheduleDialogFragment.dismiss();
                        break;
                }
            }
        };
        scheduleDialogFragment.negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleDialogFragment.dismiss();
            }
        };
        scheduleDialogFragment.show(activity.getSupportFragmentManager(), "HorarioDialogFragment");

    }

    public static NavigationDispatcher getInstance() {
        if (instance == null) {
            instance = new NavigationDispatcher();
        }
        return instance;
    }



    /**
     * Each branch returns once its id is handled, so at most one screen opens per call.
     */
    void handleNavigation(int id, final androidx.appcompat.app.AppCompatActivity activity) {
        Intent intent;

        if (id == R.id.nav_paradas) {
            intent = new Intent(activity, ActivityEscogeParadaTabbed.class);
            activity.startActivity(intent);
            return;
        }

        if (id == R.id.nav_prox_parada) {
            intent = new Intent(activity, ActivityProxParadaEscoger.class);
            activity.startActivity(intent);
            return;
        }

        if (id == R.id.nav_experiencias) {
            intent = new Intent(activity, ExperienciaListActivity.class);
            activity.startActivity(intent);
            return;
        }


        if (id == R.id.nav_puntos_de_venta) {
            // With traceOn off the item is ignored here, matching the drawer, which also disables
            // it.
            if (!DebugFlags.traceOn) {
                return;
            }
            intent = new Intent(activity, ActivityMapaPuntosVenta.class);
            activity.startActivity(intent);
            return;
        }

        if (id == R.id.nav_horarios) {

            // With debugOn the user picks between bus and walking schedules; otherwise the bus
            // schedules open directly.
            if (DebugFlags.debugOn) {
                showHorariosDialog(activity);
                return;
            }
            openHorariosWeb(activity);
            return;
        }

        if (id == R.id.nav_twitter) {
            // Same gate as the sales points item, but using profileOn.
            if (!DebugFlags.profileOn) {
                return;
            }
            intent = new Intent(activity, ActivityWeb.class);
            intent.putExtra("TipoWebActivity",  ActivityWeb.WebType.Twitter);
            activity.startActivity(intent);
            return;
        }

        if (id == R.id.nav_favoritos) {
            intent = new Intent(activity, ActivityFavoritos.class);
            activity.startActivity(intent);
            return;
        }

        if (id == R.id.nav_ayuda) {
            intent = new Intent(activity, ActivityAyuda.class);
            activity.startActivity(intent);
            return;
        }

        if (id == R.id.nav_ciudad) {
            intent = new Intent(activity, ActivityCiudad.class);
            activity.startActivity(intent);
            // Finishing the caller drops it from the back stack, so Back from the city screen does
            // not return to it.
            activity.finish();
            return;
        }

        // Reached by any id without a branch, such as nav_tarifas, which the drawer forwards.
        Toast.makeText(activity, "otro caso", Toast.LENGTH_SHORT).show();

    }
}
