/*
 * Shows the welcome screen with two buttons: the upper one opens a ticket web page and the lower
 * one moves on to IconograficoNav and closes this screen. The title is looked up in
 * TransitData.nameMap by the language from CustomLanguage, while the ticket link is chosen by
 * Locale.getDefault(), so the two can follow different languages.
 */
package com.taltaro.cityss.actividades.welcome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.taltaro.cityss.DebugFlags;
import com.taltaro.cityss.TransitData;
import com.taltaro.cityss.actividades.navigationmenu.IconograficoNav;
import com.taltaro.cityss.base.BaseLocaleActivity;
import com.taltaro.cityss.language.CustomLanguage;
import com.taltaro.cityss.lineasjson.JsonCityData;
import com.taltaro.cityss.turista.ae.R;

import java.util.Locale;

public class ActivityWelcome extends BaseLocaleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_welcome_screenslidepage);
        // This runs after super.onCreate, so it replaces the manifest label that
        // BaseLocaleActivity has just set as the title.
        setTitle(TransitData.nameMap.get(CustomLanguage.getLanguage()));

        ImageButton BotonArriba= findViewById(R.id.buttonWelcomeArriba);
        ImageButton BotonAbajo = findViewById(R.id.buttonWelcomeAbajo);
        BotonArriba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTicketUrl();
            }
        });
        BotonAbajo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNavigationMenu();
            }
        });

        // Up navigation is turned off only when DebugFlags.disabled is false and the theme
        // provides an action bar.
        if(!DebugFlags.disabled && getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }


    }

    private void openNavigationMenu(){
        Intent intent = new Intent(this, IconograficoNav.class);
        // The extra is only added when DebugFlags.disabled is false.
        if(!DebugFlags.disabled){intent.putExtra("EXTRA_VENGO_DE_SPLASH", true);}

        startActivity(intent);
        // Finishing here takes the welcome screen off the back stack, so Back from the menu does
        // not return to it.
        finish();
    }
    private void openTicketUrl(){
        String strLocaleLanguage = Locale.getDefault().getLanguage();
        String urlTicket = JsonCityData.getURLticketSegunLocaleActual(strLocaleLanguage);

        // The URL is parsed as returned, and ACTION_VIEW leaves the choice of app that opens it to
        // the system.
        Intent urlIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(urlTicket));
        startActivity(urlIntent);
    }

}
