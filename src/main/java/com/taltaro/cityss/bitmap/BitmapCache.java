/*
 * Produces bitmaps for line icons and keeps them in one process-wide map keyed by image name.
 * getBitmap tries, in order, the map, the transit data images, a drawable resource of that name
 * and finally a circle drawn from the line label and colour, and stores whatever it finds.
 * createCircleBitmap renders an inflated layout off screen into a bitmap. scaleBitmap resizes a
 * bitmap to fit a view while keeping its aspect ratio.
 */
package com.taltaro.cityss.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.taltaro.cityss.DebugFlags;
import com.taltaro.cityss.TransitData;
import com.taltaro.cityss.turista.ae.R;
import com.taltaro.cityss.util.ImageResources;

import java.util.HashMap;

public class BitmapCache {

	private static BitmapCache instance;

	/**
	 * Static, so every instance shares it and it lives as long as the process; nothing here ever
	 * removes an entry.
	 */
	private static final HashMap<String, Bitmap> bitmapMap = new HashMap<>();

	/**
	 * Creates the single instance on first use; synchronized on the class so two threads cannot
	 * both see null and build two instances.
	 */
	public synchronized static BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	/**
	 * Returns null only when no inflater service is available. A colour string that cannot be
	 * parsed is logged, and the circle keeps the layout's own tint and text colour.
	 */
	public Bitmap createCircleBitmap(Context context, String lineLabel, String lineColor, boolean drawShadow) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater == null) return null;
		View layout = inflater.inflate(R.layout.parada_circulo, null);

		TextView textView = layout.findViewById(R.id.circulo_textView);
		textView.setText(lineLabel);

		ImageView imageView = layout.findViewById(R.id.circulo_imageView);

		try {
			int lineColorAsInt = Color.parseColor(lineColor);
			// Color de la línea principal
			if (lineColorAsInt != 0) imageView.setColorFilter(lineColorAsInt, PorterDuff.Mode.MULTIPLY);
			// Texto blanco o negro
			if (lineColorAsInt == -13312) {
				int color = ContextCompat.getColor(context, android.R.color.black);
				textView.setTextColor(color);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Mostrar u ocultar sombra
		if (!drawShadow) {
			ImageView sombraParada = layout.findViewById(R.id.circulo_ivSombra);
			sombraParada.setVisibility(View.GONE);
		}
		layout.setDrawingCacheEnabled(true);
		//!IMPORTANTE
		layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		// UNSPECIFIED lets the view take its natural size, since it has no parent to limit it.
		layout.measure(View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));

		// Para no hacer la bolita elipse.
		int lado = Math.min(layout.getMeasuredWidth(), layout.getMeasuredHeight());
		//!IMPORTANTE
		layout.layout(0, 0, lado, lado);

		// The square side is the smaller measured dimension, so a view measured 48 wide by 40 high
		// is laid out as 40 by 40, and the drawing cache holds exactly that square.
		layout.buildDrawingCache(true);
		// Copies the cache so the returned bitmap stays valid after the next line disables the
		// cache.
		Bitmap b = Bitmap.createBitmap(layout.getDrawingCache());
		layout.setDrawingCacheEnabled(false); // clear drawing cache
		return b;
	}


	/**
	 * The cache key is only imageName, so a circle generated once for a name is returned later
	 * even when lineLabel or lineColor differ. Returns null when no source yields an image, and
	 * nulls are not stored, so that lookup repeats on every call.
	 */
	public Bitmap getBitmap(Context context, String imageName, String lineLabel, String lineColor) {

		if (bitmapMap.containsKey(imageName)) return bitmapMap.get(imageName);

		Bitmap image = null;
		// The transit image map is consulted only when it is non-empty.
		if (TransitData.images.size() > 0) image = TransitData.images.get(imageName);

		if (image == null) {
			int res = ImageResources.getResourceId(imageName, context);
			// -1 means no drawable has that name.
			if (res != -1) {
				image = BitmapFactory.decodeResource(context.getResources(), res);
			}
		}

		// The circle is drawn without a shadow, and a null lineColor skips this fallback.
		if (image == null && lineColor != null) {
			image = createCircleBitmap(context, lineLabel, lineColor, false);
		}
		if (image != null) bitmapMap.put(imageName, image);

		if (DebugFlags.logEnabled) Log.e("cityss", "No encuentra la imagen " + imageName);
		return image;
	}

	/**
	 * Fits the image inside the view box while keeping its ratio. A 200x100 image (ratio 2.0) in a
	 * 100x100 view has a view ratio of 1.0, which is not greater than 2.0, so the width becomes
	 * 100 and the height 100 / 2.0 = 50. A null image or a size that is not positive returns the
	 * input unchanged.
	 */
	public Bitmap scaleBitmap(Bitmap image, int view_width, int view_height) {
		if (image != null && view_width > 0 && view_height > 0) {
			float ratio = (float) image.getWidth() / (float) image.getHeight();
			int scaledWidth, scaledHeight;

			if ((float) view_width / (float) view_height > ratio) {
				scaledWidth = (int) ((float) view_height * ratio);
				scaledHeight = view_height;
			} else {
				scaledWidth = view_width;
				scaledHeight = (int) ((float) view_width / ratio);
			}

			image = Bitmap.createScaledBitmap(image, scaledWidth, scaledHeight, true);
		}
		return image;
	}


}
