package com.taltaro.cityss.actividades.tutorial;

import android.os.Bundle;

import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.base.BaseLocaleActivity;
import com.taltaro.cityss.turista.ae.R;

/**
 * The help screen: what each part of the app does. Once seen, it no longer opens by itself.
 */
public class ActivityAyuda extends BaseLocaleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayuda);
        // Set and saved on opening, so leaving the screen by any path counts as seen.
        // IconograficoNav checks this flag before opening help.
        MyApplication.appState.settings.setMostradaAyuda(true);
        MyApplication.appState.saveSettings();
    }
}
