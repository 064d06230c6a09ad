/*
 * Wires the bottom navigation bar of any activity that has one: it shows the bar, highlights the
 * tab for the current screen, then maps each other tab to a screen. The map tab goes back up to
 * IconograficoNav. The experiences, schedules and stops tabs are turned into the matching drawer
 * ids and passed to NavigationDispatcher, so both menus open screens the same way.
 */
package com.taltaro.cityss.actividades.navigationmenu;

import android.content.Intent;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.NavUtils;

import com.taltaro.cityss.turista.ae.R;

public class BottomNavigationHelper {

    public static void setupBottomNavigation(final androidx.appcompat.app.AppCompatActivity activity, final int selectedItemId) {

        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        if (navigation == null) {
            return;
        }

        navigation.setVisibility(View.VISIBLE);
        View item = navigation.findViewById(selectedItemId);
        // Clicking the current tab before the listener is attached marks it selected without
        // triggering any navigation.
        item.performClick();

        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int itemId = item.getItemId();

                // Every branch returns false, which tells the view not to move the highlight, so
                // the current screen's tab stays selected while the next screen opens.
                if (selectedItemId == itemId) {
                    return false;
                }

                if (itemId == R.id.action_bottom_mapa) {
                    Intent intent = new Intent(activity, IconograficoNav.class);
                    NavUtils.navigateUpTo(activity, intent);
                    return false;
                }

                if (itemId == R.id.action_bottom_experiencias) {
                    NavigationDispatcher.getInstance().handleNavigation(R.id.nav_experiencias, activity);
                    return false;
                }

                if (itemId == R.id.action_bottom_horarios) {
                    NavigationDispatcher.getInstance().handleNavigation(R.id.nav_horarios, activity);
                    return false;
                }

                if (itemId == R.id.action_bottom_paradas) {
                    NavigationDispatcher.getInstance().handleNavigation(R.id.nav_paradas, activity);
                    return false;
                }

                return false;
            }
        });
    }
}
