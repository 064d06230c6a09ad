/*
 * Base activity that gives subclasses a navigation drawer, an optional toolbar action bar and a
 * per-app language. After onCreate, onPostCreate finds the drawer and its NavigationView, hooks
 * item selection and marks the item a subclass reports through getCheckedItemId. It also adjusts
 * menu items and the header banner from TransitData and DebugFlags. Screen items go to
 * NavigationDispatcher. The language item opens a dialog whose choice sets the locale and
 * recreates the activity, and attachBaseContext then wraps the new context in the chosen language.
 */
package com.taltaro.cityss.actividades.navigationmenu;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.taltaro.cityss.DebugFlags;
import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.TransitData;
import com.taltaro.cityss.base.BaseLocaleActivity;
import com.taltaro.cityss.language.CustomLanguage;
import com.taltaro.cityss.language.LanguageDialogs;
import com.taltaro.cityss.turista.ae.R;
import com.google.android.material.navigation.NavigationView;

public abstract class NavigationDrawerActivity extends BaseLocaleActivity {

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;

    private final LanguageDialogs.OnLanguageSelectedListener languageChangeListener = new LanguageDialogs.OnLanguageSelectedListener() {
        @Override
        public void onLanguageSelected(String language, Application application) {
            // Only the text before the first '#' is used; a value without '#' is used whole.
            String[] parts = language.split("#"); // parts[0] is the language
            MyApplication.setLocale(parts[0], application);
            MyApplication.appState.isSessionValid(application);

            // Recreate from the resulting context
            NavigationDrawerActivity.this.recreate();
        }
    };

    /**
     * Looks up the toolbar once and installs it as the support action bar; layouts without one get
     * whatever getSupportActionBar returns.
     */
    androidx.appcompat.app.ActionBar getActionBarCompat() {
        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        return getSupportActionBar();
    }

    private void updateCheckedItem(NavigationView navigationView) {
        int id = getCheckedItemId();
        navigationView.setCheckedItem(id);
    }

    // Override this to get the current checked item
    int getCheckedItemId() {
        // Subclasses return their own drawer item id; the default -1 marks nothing.
        return -1;
    }

    private void setupNavigationListener(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                // Returning false keeps the tapped item from becoming checked, so the highlight
                // stays on the current screen's item.
                drawerLayout.closeDrawers();
                handleNavigationItem(item.getItemId());
                return false;
            }
        });
    }


    // Handles a selected drawer item
    void handleNavigationItem(int id) {

        // nav_tarifas is forwarded too; any other id apart from nav_idioma is ignored.
        if (id == R.id.nav_paradas ||
           id == R.id.nav_prox_parada ||
           id == R.id.nav_experiencias ||
           id == R.id.nav_tarifas ||
           id == R.id.nav_twitter ||
           id == R.id.nav_favoritos ||
           id == R.id.nav_ayuda ||
           id == R.id.nav_ciudad ||
           id == R.id.nav_puntos_de_venta ||
           id == R.id.nav_horarios) {

                   NavigationDispatcher.getInstance().handleNavigation(id, this);

        } else if (id == R.id.nav_idioma) {
            LanguageDialogs.showLanguageDialog(this,getApplication(),languageChangeListener);
         }
    }



    private void setupDrawer() {

        // Layouts without the drawer or nav view skip setup and leave drawerLayout null, which
        // closeDrawer guards against.
        drawerLayout = findViewById(R.id.drawer_layout);

        if (drawerLayout == null) {
            return;
        }

        NavigationView navView = findViewById(R.id.nav_view);
        if (navView == null) {
            return;
        }

        navView.setItemIconTintList(null); // keep the icons' own colors

        setupNavigationListener(navView);
        updateCheckedItem(navView);

        Menu menu = navView.getMenu();
        MenuItem mId = menu.findItem(R.id.nav_idioma);

        mId.setIcon(LanguageDialogs.getFlagResource());

        MenuItem exp = menu.findItem(R.id.nav_experiencias);
        // The experiences item is disabled when no expeditions are loaded.
        exp.setEnabled(TransitData.expeditions.size() != 0);

        if (!DebugFlags.profileOn) {
            final MenuItem mlt = menu.findItem(R.id.nav_twitter);
            // An alpha of 130 out of 255 dims the icon to about half opacity; setEnabled receives
            // the flag, which is false inside this block.
            int alphaItem = 130;
            mlt.getIcon().setAlpha(alphaItem);
            mlt.setEnabled(DebugFlags.profileOn);
        }

        if (!DebugFlags.traceOn) {
            final MenuItem p = menu.findItem(R.id.nav_puntos_de_venta);
            int alphaItem = 130;
            p.getIcon().setAlpha(alphaItem);
            p.setEnabled(DebugFlags.traceOn);
        }

        RelativeLayout relativeLayout = (RelativeLayout) navView.getHeaderView(0);
        if (relativeLayout != null) {
            ImageView iv = relativeLayout.findViewById(R.id.nav_view_ivBanner);
            if (iv != null) {
                // The banner is set only when some images are loaded, using the one stored under
                // "exp_banner".
                if (TransitData.images.size() > 0) {
                    Bitmap bmp = TransitData.images.get("exp_banner");
                    iv.setImageBitmap(bmp);
                }
            }
        }
    }

    // Closes the navigation drawer
    void closeDrawer() {
        if (drawerLayout == null) {
            return;
        }
        drawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    protected void attachBaseContext(Context base) {
        if (DebugFlags.logEnabled) {
            Log.d("cityss", "attachBaseContext - " + CustomLanguage.getLanguage());
        }

        // An empty language keeps the system locale; otherwise the context is wrapped before the
        // activity uses its resources, which is why a language change needs recreate.
        if (CustomLanguage.getLanguage().equals("")) {
            super.attachBaseContext(base);
        } else {
            super.attachBaseContext(CustomLanguage.wrapContext(base, CustomLanguage.getLanguage()));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the subclass's content view and its drawer already exist.
        setupDrawer();
    }
}
