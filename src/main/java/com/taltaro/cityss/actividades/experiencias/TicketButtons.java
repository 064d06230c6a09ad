/*
 * Shows a ticket-purchase button and makes a tap on it open, through an ACTION_VIEW intent, the
 * ticket URL that JsonCityData gives for the device language. The three show methods differ only
 * in which button id they use and whether they search the activity or a given view; when the
 * button is absent, each does nothing.
 */
package com.taltaro.cityss.actividades.experiencias;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

import com.taltaro.cityss.lineasjson.JsonCityData;
import com.taltaro.cityss.turista.ae.R;

import java.util.Locale;

class TicketButtons {

    static void showBuyButton(final Activity activity){
        ImageButton buyButton = activity.findViewById(R.id.buttonComprarTicket);
        if(null != buyButton){
            buyButton.setVisibility(View.VISIBLE);
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openTicketUrl(activity);
                }
            });
        }
    }

    static void showBuyButtonSecond(final Activity activity){
        ImageButton buyButton = activity.findViewById(R.id.buttonComprarTicket2);
        if(null != buyButton){
            buyButton.setVisibility(View.VISIBLE);
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openTicketUrl(activity);
                }
            });
        }
    }

    static void showBuyButtonInView(View view , final Activity activity){
        ImageButton buyButton = view.findViewById(R.id.buttonComprarTicket2);
        if(null != buyButton){
            buyButton.setVisibility(View.VISIBLE);
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openTicketUrl(activity);
                }
            });
        }
    }

    /**
     * Locale.getDefault().getLanguage() yields a lowercase code such as "es" or "en"; because the
     * URL is read at click time, a language change made after the button was set up is still
     * picked up.
     */
    private static void openTicketUrl(Activity activity) {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String webUrl = JsonCityData.getURLticketSegunLocaleActual(language);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
        activity.startActivity(browserIntent);
    }

}
