package com.taltaro.cityss.util;

public class ColorUtils {

    /**
     * Parséa un color con formato RGB (7 dígitos hexadecimales)
     */
    public static int parseColor(String color) {
        // "#102030" becomes "FF102030", i.e. opaque 0xFF102030. Parsing as long avoids overflow
        // before the cast to int.
        String str = color.replace("#", "FF");
        return (int) Long.parseLong(str, 16);
    }

    /**
     * Parséa un color sustituyendo '#' por el prefijo indicado.
     */
    public static int parseColorWithPrefix(String color, String prefix) {
        // With prefix "80", "#102030" becomes 0x80102030, half-transparent.
        String str = color.replace("#", prefix);
        return (int) Long.parseLong(str, 16);
    }
}
