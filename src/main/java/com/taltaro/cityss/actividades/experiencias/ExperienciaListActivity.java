package com.taltaro.cityss.actividades.experiencias;

import com.taltaro.cityss.base.BaseLocaleActivity;

/**
 * The list of experiences.
 */
public class ExperienciaListActivity extends BaseLocaleActivity {
}
