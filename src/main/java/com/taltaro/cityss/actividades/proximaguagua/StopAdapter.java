/*
 * Lists a line's stops in a RecyclerView with connector lines above and below each stop marker.
 * setStops replaces the list contents and the line colour, then redraws every row. A tap passes
 * the stop at the row's current position to the FavoritoListener.
 */
package com.taltaro.cityss.actividades.proximaguagua;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltaro.cityss.lineasjson.obtenervariantelinea.Parada;
import com.taltaro.cityss.turista.ae.R;
import com.taltaro.cityss.util.FavoritoListener;

import java.util.ArrayList;

class StopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	// Componentes
	private final Context context;
	private final FavoritoListener clickListener;
	/**
	 * Owned list that setStops and clearStops empty and refill in place, so outside references see
	 * the same object.
	 */
	private final ArrayList<Parada> stops;

	/**
	 * Set by setStops and parsed on each bind, not stored as an int.
	 */
	private String lineColor;

	StopAdapter(Context context, FavoritoListener clickListener, ArrayList<Parada> stops) {
		this.context = context;
		this.clickListener = clickListener;
		this.stops = stops;
	}

	@Override
	public int getItemCount() {
		return stops.size();
	}

	@Override
	public int getItemViewType(int position) {
		// All rows use one view type; this value is what the click listener receives from
		// getItemViewType.
		return -1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		StopViewHolder viewHolder = (StopViewHolder) holder;
		if (stops.get(position) != null) {
			Parada parada = stops.get(position);
			if (parada != null) {
				// A missing or unparseable colour leaves 0, which is transparent, so the
				// connectors disappear.
				int lineColorInt = 0;
				try {
					lineColorInt = Color.parseColor(lineColor);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Imagen en circulo
				Bitmap bitmap = parada.imagen;
				if (bitmap != null) {
					viewHolder.circleImage.setImageBitmap(bitmap);
				} else {
					viewHolder.circleImage.setImageDrawable(null);
				}
				// Lineas caracteristicas
				if (position == 0) {
					viewHolder.topLine.setBackgroundColor(0);
					if (position == stops.size() - 1) {
						viewHolder.bottomLine.setBackgroundColor(0);
					} else {
						viewHolder.bottomLine.setBackgroundColor(lineColorInt);
					}
				} else {
					if (position == stops.size() - 1) {
						viewHolder.topLine.setBackgroundColor(lineColorInt);
						viewHolder.bottomLine.setBackgroundColor(0);
					} else {
						viewHolder.topLine.setBackgroundColor(lineColorInt);
						viewHolder.bottomLine.setBackgroundColor(lineColorInt);
					}
				}
				// Descripcion de parada
				viewHolder.nameText.setText(parada.getNombreParada());
				// A state id of 0 shows the alert icon; a null or any other id hides it.
				if (parada.getId_estado() != null && parada.getId_estado() == 0) {
					viewHolder.alertIcon.setVisibility(View.VISIBLE);
				} else {
					viewHolder.alertIcon.setVisibility(View.GONE);
				}
				if (parada.getEstado() != null) {
					viewHolder.vehiclesText.setText(parada.getEstado());
				} else {
					viewHolder.vehiclesText.setText("");
				}
			}
		}
		// Eventos
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onItemSelected(stops.get(holder.getAdapterPosition()), holder.getItemViewType());
				}
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		return new StopViewHolder(inflater.inflate(
				/* resource= */R.layout.filaescogeparada,
				/* root= */parent,
				/* attachToRoot= */false));
	}

	/**
	 * Stores the colour before notifyDataSetChanged, so the rebound rows use it; a null newStops
	 * leaves the list empty.
	 */
	void setStops(ArrayList<Parada> newStops, String lineColor) {
		this.lineColor = lineColor;
		// Limpiar lista
		if (this.stops != null) {
			this.stops.clear();
		}
		// Agregar nuevos elementos
		if (newStops != null && this.stops != null) {
			this.stops.addAll(newStops);
		}
		// Notificar cambios
		notifyDataSetChanged();
	}

	void clearStops() {
		if (this.stops != null) {
			this.stops.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * Looks up the six child views once per inflated row for reuse on later binds.
	 */
	static class StopViewHolder extends RecyclerView.ViewHolder {

		final View topLine;
		final View bottomLine;
		final ImageView circleImage;
		final TextView nameText;
		final TextView vehiclesText;
		final ImageView alertIcon;

		StopViewHolder(View v) {
			super(v);
			nameText = v.findViewById(R.id.filaparaprox_textViewParada);
			topLine = v.findViewById(R.id.filaparaprox_rayaarriba);
			bottomLine = v.findViewById(R.id.filaparaprox_rayaabajo);
			circleImage = v.findViewById(R.id.filaparaprox_circulito);
			vehiclesText = v.findViewById(R.id.filaparaprox_textVehiculos);
			alertIcon = v.findViewById(R.id.filaparaprox_ivAlerta);
		}
	}
}
