package com.taltaro.cityss.actividades.navigationmenu;

/**
 * The city's map screen, host of the navigation drawer.
 */
public class IconograficoNav extends NavigationDrawerActivity {

    /**
     * The city shown last; ActivityCiudad compares it with the loaded city.
     */
    public static String lastCity;
}
