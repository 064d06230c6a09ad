package com.taltaro.cityss.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(wrapContext(context), attrs);
    }

    /**
     * Wraps the context if needed.
     *
     * @param context
     * @return
     */
    private static Context wrapContext(Context context) {
        int sdk = Build.VERSION.SDK_INT;
        // Only on API 21 and 22 is the WebView built on a context made from an empty
        // Configuration. On every other version the context passes through unchanged.
        if (sdk >= Build.VERSION_CODES.LOLLIPOP && sdk < Build.VERSION_CODES.M) {
            // En API 21 y 22 se usa un contexto con una configuración nueva
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}
