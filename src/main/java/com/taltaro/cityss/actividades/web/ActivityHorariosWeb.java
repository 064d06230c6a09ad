package com.taltaro.cityss.actividades.web;

import com.taltaro.cityss.base.BaseLocaleActivity;

/**
 * A line's timetables.
 */
public class ActivityHorariosWeb extends BaseLocaleActivity {
}
