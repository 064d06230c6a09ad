/*
 * Returns a per-install identifier stored as the session value in the app preferences. On first
 * use it creates the value, then saves it, so later calls return the same string.
 */
package com.taltaro.cityss.util;

import com.taltaro.cityss.DebugFlags;
import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.prefs.PreferenciasCitySS;

import java.util.UUID;

public class DeviceIdentifier {

    public DeviceIdentifier() {
    }

    public static String getDeviceId() {
        PreferenciasCitySS prefs = MyApplication.appState.settings;
        String s = prefs.getSession();
        if (s == null) {
            if (DebugFlags.mapsOff) {
                // When maps are switched off through DebugFlags, a fixed value is stored instead
                // of a random one, so every such install reports the same id.
                s = "d351c0d3-51c0-d351-c0d3-51c0d351c0d3";
            } else {
                s = UUID.randomUUID().toString();
            }
            // The value is saved at once, so the next call finds a non-null session and skips
            // generation.
            prefs.setSession(s);
            prefs.save();
        }
        return s;
    }

}
