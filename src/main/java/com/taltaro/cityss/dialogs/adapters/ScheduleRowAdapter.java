/*
 * Supplies exactly two rows for the schedule dialog's list, each inflated from its own layout. The
 * second row is usable only when TransitData.pieRoutes is set.
 */
package com.taltaro.cityss.dialogs.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.taltaro.cityss.TransitData;
import com.taltaro.cityss.turista.ae.R;

public class ScheduleRowAdapter extends ArrayAdapter<String>
{
    public ScheduleRowAdapter(Context context, int resource)
    {
        // Two fixed rows; getView inflates its own layouts instead of using resource
        super( context, resource, new String[2] );
    }

    @SuppressLint( "ViewHolder" )
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View result = convertView;

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // convertView is never reused: a fresh row is inflated on every call, so each position
        // always gets its own layout.
        if (position == 0) {
            result = mInflater.inflate( R.layout.fila_horario_buses, parent, false);
        }
        else if (position == 1) {
            result = mInflater.inflate( R.layout.fila_horario_rutas_pie, parent, false);
            result.setEnabled(TransitData.pieRoutes);
            // When pieRoutes is false, this row is disabled and drawn at a quarter of full
            // opacity.
            result.setAlpha(TransitData.pieRoutes?1f:.25f);
        }

        return result;
    }
}
