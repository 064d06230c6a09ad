/*
 * Keeps one Volley RequestQueue for the whole process. The queue is created on the first
 * getInstance call and reused by every JsonGetRequest.
 */
package com.taltaro.cityss.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {
	private static VolleySingleton instance = null;
	private final RequestQueue requestQueue;

	private VolleySingleton(Context context) {
		// Create an app Volley request queue
		requestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * synchronized stops two threads from each creating a queue on first use.
	 */
	public static synchronized VolleySingleton getInstance(
			Context applicationContext) {
		if (instance == null) {
			// Keeps the application context, not the caller's; later calls ignore their context
			// argument.
			instance = new VolleySingleton(applicationContext.getApplicationContext());
		}
		return instance;
	}

	void addToRequestQueue(JsonObjectRequest req) {
        requestQueue.add(req);
    }

	public void cancelAll(String mTag) {
		if (requestQueue!=null) {
			requestQueue.cancelAll(mTag);}
	}

}
