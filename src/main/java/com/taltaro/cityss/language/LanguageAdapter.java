/*
 * Adapts LineVariant items to rows of the language list, each showing a flag image and a label,
 * and recycles rows through a ViewHolder kept in the row's tag.
 */
package com.taltaro.cityss.language;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltaro.cityss.turista.ae.R;

class LanguageAdapter extends ArrayAdapter<com.taltaro.cityss.dialogs.adapters.LineVariant> {

	private final Context context;

	LanguageAdapter(Context context, com.taltaro.cityss.dialogs.adapters.LineVariant[] objects) {
		super(context, R.layout.filaidioma, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		ViewHolder holder;
		if (convertView == null) {
			// Create new ViewHolder if there is no recycled view
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.filaidioma, parent, false);
			holder = new ViewHolder(
					rowView.findViewById(R.id.filaIdioma_ImageView),
					rowView.findViewById(R.id.filaIdioma_TextViewTexto));
			rowView.setTag(holder);
		} else {
			// Get ViewHolder if an existing view is being recycled
			rowView = convertView;
			holder = (ViewHolder) rowView.getTag();
		}

		// A null item leaves the row's views untouched.
		com.taltaro.cityss.dialogs.adapters.LineVariant lineVariant = getItem(position);
		if (lineVariant != null) {
			// A resourceId of 0 is treated as having no flag.
			if (lineVariant.getCacheEntry() != null && lineVariant.getCacheEntry().resourceId != 0) {
				holder.flagView.setImageResource(lineVariant.getCacheEntry().resourceId);
				holder.textView.setText(lineVariant.getLabel());
			} else {
				// Clears the image so a recycled row does not keep an earlier flag; a label of "$"
				// is shown as empty text.
				holder.flagView.setImageBitmap(null);
				holder.textView.setText(lineVariant.getLabel().equals("$") ? "" : lineVariant.getLabel());
			}
		}
		return rowView;
	}

	/**
	 * Caches the two child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		ImageView flagView;
		TextView textView;

		ViewHolder(ImageView flagView, TextView textView) {
			this.flagView = flagView;
			this.textView = textView;
		}
	}
}
