package com.taltaro.cityss.actividades.tutorial;

import com.taltaro.cityss.base.BaseLocaleActivity;

/**
 * The help screen.
 */
public class ActivityAyuda extends BaseLocaleActivity {
}
