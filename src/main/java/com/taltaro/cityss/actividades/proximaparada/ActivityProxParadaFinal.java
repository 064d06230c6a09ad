package com.taltaro.cityss.actividades.proximaparada;

import com.taltaro.cityss.base.BaseLocaleActivity;

/**
 * The stops of one line, opened with the line's extras.
 */
public class ActivityProxParadaFinal extends BaseLocaleActivity {
}
