/*
 * Reads a whole asset file into a String in the platform default charset, with the buffer sized by
 * available(), and returns null when opening or reading throws.
 */
package com.taltaro.cityss.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetLoader {

    public String readAsset(Context context, String filename) {
        String text = null;
        try {
            InputStream is = context.getAssets().open(filename);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            text = new String(buffer);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return text;
    }
}
