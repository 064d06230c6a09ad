/*
 * Draws the activity's vehicle rows, choosing for each row one of three looks. A real vehicle
 * shows its colours, codes and time. A "*" row at position 0 shows an error message. Any other row
 * is blank. Row views are recycled through RowHolder, so every field a row can change is set again
 * on each bind.
 */
package com.taltaro.cityss.actividades.proximaguagua;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltaro.cityss.DebugFlags;
import com.taltaro.cityss.TransitData;
import com.taltaro.cityss.model.VehiculoCercano;
import com.taltaro.cityss.turista.ae.R;
import com.taltaro.cityss.util.ColorUtils;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Reads the activity's own busList, which changes in place before notifyDataSetChanged.
 */
class ProxGuaguaAdapter extends ArrayAdapter<VehiculoCercano> {

	private final Context context;

	/**
	 * Colour used for rows whose vehicle is not synchronised.
	 */
	private final int highlightColor;
	/**
	 * Fades from transparent to opaque over 500 ms and back, with no end. One instance is shared
	 * by every arriving row.
	 */
	private final Animation blinkAnimation;

	ProxGuaguaAdapter(Context context, ArrayList<VehiculoCercano> busList) {
		super(
				/* context= */context,
				/* resourceId= */R.layout.guagua_proxima_cityss,
				/* list= */busList);

		this.context = context;

		// Color for units not synchronized
		highlightColor = androidx.core.content.ContextCompat.getColor(context, R.color.guaguaNoSincronizada);

		// Blinking animation.
		blinkAnimation = new AlphaAnimation(0, 1);
		blinkAnimation.setDuration(500);
		blinkAnimation.setStartOffset(20);
		blinkAnimation.setRepeatMode(Animation.REVERSE);
		blinkAnimation.setRepeatCount(Animation.INFINITE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return buildRow(position, convertView, parent, context);
	}

	/**
	 * A row counts as a vehicle when it has a label and its comercial is not "*". Otherwise it is
	 * blank, or the error row when at position 0 with "*".
	 */
	private View buildRow(int position, View convertView, ViewGroup parent, Context context) {
		RowHolder holder;

		// LAYOUT FOR THIS ROW
		final VehiculoCercano vehiculo = getItem(position);
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.guagua_proxima_cityss, parent, false);

			// LAYOUT HOLDER
			holder = new RowHolder();
			holder.busLayout = convertView.findViewById(R.id.relativeLayoutBus);
			holder.titleText = convertView.findViewById(R.id.textViewBustitle);
			holder.codeText = convertView.findViewById(R.id.textViewBuscode);
			holder.separator = convertView.findViewById(R.id.separadorBusTiempo);
			holder.arrivingText = convertView.findViewById(R.id.textViewLlegando);
			holder.timeLayout = convertView.findViewById(R.id.relativeLayoutTiempo);
			holder.timeText = convertView.findViewById(R.id.textViewTiempo);
			holder.minText = convertView.findViewById(R.id.textViewMin);
			holder.lineLayout = convertView.findViewById(R.id.relativeLayoutLinea);
			holder.commercialText = convertView.findViewById(R.id.textViewComercial);

			// Cache holder
			convertView.setTag(holder);
		} else {
			holder = (RowHolder) convertView.getTag();
		}

		// CELL TEXT
		holder.arrivingText.setVisibility(View.INVISIBLE);
		holder.arrivingText.setTextSize(22);
		holder.arrivingText.clearAnimation();
		// Note that if a cell row is empty with the only exception of the first cell
		// this will be used to show an error message.
		if (vehiculo != null &&
				vehiculo.etiqueta != null &&
				!vehiculo.etiqueta.isEmpty() &&
				!vehiculo.comercial.equals("*")) {
			holder.busLayout.setVisibility(View.VISIBLE);
			holder.separator.setVisibility(View.VISIBLE);
			holder.timeLayout.setVisibility(View.VISIBLE);
			holder.lineLayout.setVisibility(View.VISIBLE);
			// Units not connected take the highlight colour. Synchronised units take their line
			// colour, or the primary colour when the line is unknown or has none, so a recycled
			// row never keeps the previous colours.
			int color = highlightColor;
			if (vehiculo.sincronizado) {
				color = androidx.core.content.ContextCompat.getColor(context, R.color.colorPrimary);
				TreeMap<String, TransitData.Line> lineas = TransitData.lines;
				// The line colour is looked up only once TransitData.lines is loaded; with no
				// lines, the primary colour is kept.
				if (lineas.size() > 0) {
					TransitData.Line linea = lineas.get(vehiculo.comercial);
					if (linea != null) {
						final String lineColor = linea.color;
						if (lineColor != null) {
							color = ColorUtils.parseColor(lineColor);
						}
					}
				}
			}
			holder.titleText.setTextColor(color);
			holder.codeText.setTextColor(color);
			holder.separator.setBackgroundColor(color);
			holder.timeText.setTextColor(color);
			holder.minText.setTextColor(color);
			holder.lineLayout.setBackgroundColor(color);
			holder.arrivingText.setTextColor(color);

			// Load text.
			holder.commercialText.setText(vehiculo.comercial);
			// An id of "0" is shown as an empty code.
			holder.codeText.setText(vehiculo.idVehiculo.equals("0") ? "" : vehiculo.idVehiculo);
			String time = vehiculo.tiempo;
			// Times starting "00:" or "0:" are under a minute away, so the blinking arriving label
			// replaces the time block.
			if (time.startsWith("00:") || vehiculo.tiempo.startsWith("0:")) {
				holder.arrivingText.setVisibility(View.VISIBLE);
				holder.timeLayout.setVisibility(View.INVISIBLE);
				holder.arrivingText.startAnimation(blinkAnimation);
				holder.arrivingText.setText(context.getResources().getString(R.string.miLinea_llegando));
			} else {
				// Parse time
				if (time.contains(":")) {
					try {
						time = String.valueOf(Integer.parseInt(time.split(":")[0]));
					} catch (NumberFormatException nfe) {
						if (DebugFlags.logEnabled) {
							Log.d("cityss", "error parser time");
						}
					}
				}
			}
			holder.timeText.setText(time);
		} else {
			// Tweak for state where error
			if (position == 0 &&
					vehiculo != null &&
					vehiculo.comercial.equals("*")) {
				holder.arrivingText.setText(context.getResources().getString(R.string.ProxBusIconograficoNoInfo));
				holder.arrivingText.setVisibility(View.VISIBLE);
				holder.arrivingText.setTextSize(18);
			}
			holder.busLayout.setVisibility(View.INVISIBLE);
			holder.separator.setVisibility(View.INVISIBLE);
			holder.timeLayout.setVisibility(View.INVISIBLE);
			holder.lineLayout.setVisibility(View.INVISIBLE);

			// Reset text since cached views
			holder.commercialText.setText("");
			holder.codeText.setText("");
			holder.timeText.setText("");
		}

		return convertView;
	}

	/**
	 * Caches the row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	private class RowHolder {
		RelativeLayout busLayout;
		TextView titleText;
		TextView codeText;
		View separator;
		TextView arrivingText;
		RelativeLayout timeLayout;
		TextView timeText;
		TextView minText;
		RelativeLayout lineLayout;
		TextView commercialText;
	}
}
