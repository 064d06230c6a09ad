/*
 * Fills the day screen from the intent and the shared TransitData caches. The "ExpDetalleCodigo"
 * extra picks a day object from TransitData.expeditions, whose "d" texts in the current language
 * become the body and whose "img" key picks a cached bitmap. The buy buttons are shown whether or
 * not the day was found.
 */
package com.taltaro.cityss.actividades.experiencias;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltaro.cityss.TransitData;
import com.taltaro.cityss.base.BaseLocaleActivity;
import com.taltaro.cityss.lineasjson.JsonCityData;
import com.taltaro.cityss.turista.ae.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One day of an experience: its title, image and texts in the current language, and the buy
 * buttons.
 */
public class ActivityExperienciasDetalle extends BaseLocaleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.experiencia_dia);
        ((TextView) findViewById(R.id.expDiaTitulo)).setText(getIntent().getStringExtra("ExpDetalleTitulo"));

        // When no day is stored under the code, the text and image views keep their layout
        // defaults.
        JSONObject day = TransitData.expeditions.get(getIntent().getStringExtra("ExpDetalleCodigo"));
        if (day != null) {
            try {
                JSONArray texts = JsonCityData.getTextosIdiomaActual(day.getJSONArray("d"));
                StringBuilder text = new StringBuilder();
                // Index 0 is skipped, and each later entry becomes one line: ["x", "a", "b"] gives
                // "a\nb" once trim drops the final newline.
                for (int i = 1; i < texts.length(); i++) {
                    text.append(texts.getString(i)).append('\n');
                }
                ((TextView) findViewById(R.id.expDiaTexto)).setText(text.toString().trim());
                // When no bitmap is cached under the day's "img" value, the "exp_banner" bitmap is
                // shown instead.
                Bitmap image = TransitData.images.get(day.optString("img"));
                ((ImageView) findViewById(R.id.expDiaImagen)).setImageBitmap(image != null ? image : TransitData.images.get("exp_banner"));
            } catch (JSONException e) {
                // A JSON error stops filling the views at that point, but the buy buttons below
                // are still shown.
                e.printStackTrace();
            }
        }

        TicketButtons.showBuyButton(this);
        TicketButtons.showBuyButtonSecond(this);
    }
}
