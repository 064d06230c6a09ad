package com.taltaro.cityss.actividades.experiencias;

import com.taltaro.cityss.base.BaseLocaleActivity;

/**
 * One day of an experience.
 */
public class ActivityExperienciasDetalle extends BaseLocaleActivity {
}
