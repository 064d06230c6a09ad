/*
 * Sends one Volley JSON GET to a URL fixed at construction. Callers set the response and error
 * listeners, then call sendGet, which wraps them in a JsonObjectRequest and queues it on the
 * shared VolleySingleton queue. Logging happens only while DebugFlags.logEnabled is set.
 */
package com.taltaro.cityss.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.taltaro.cityss.DebugFlags;

import org.json.JSONObject;

public class JsonGetRequest {

	private final String baseUrl;
	private Response.Listener<JSONObject> responseListener;
	private Response.ErrorListener errorListener;
	private final DefaultRetryPolicy noRetryPolicy = new DefaultRetryPolicy(0, 1, 1f);
	private final DefaultRetryPolicy longTimeoutPolicy = new DefaultRetryPolicy(10000, -1, 1f);

	public JsonGetRequest(String baseUrl){
		this.baseUrl = baseUrl;
	}
	
	public void logError(VolleyError error){
		if(DebugFlags.logEnabled){
			// Status 0 is logged when the error carries no HTTP response.
			Log.d("cityssVolley", "response Error: " +
					(error.networkResponse != null ? error.networkResponse.statusCode : 0) + " " +
					error.toString());
		}
	}
	
	public void logResponse(JSONObject response){
		if(DebugFlags.logEnabled){
			Log.d("cityssVolley", "response: " + response.toString());
		}
	}
	
	public void setErrorListener(Response.ErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	public void setResponseListener(Response.Listener<JSONObject> responseListener) {
		this.responseListener = responseListener;
	}

	/**
	 * Set both listeners before calling, because they are captured here when the request is built.
	 */
	public void sendGet(Context context, String tag, boolean noRetry) {
		if (DebugFlags.logEnabled) {
            Log.d("cityssVolley", "M: GET URL: " + this.baseUrl);
        }

		// A null body makes this Volley constructor issue a GET.
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(this.baseUrl, null, responseListener,
                errorListener);


		// The tag lets VolleySingleton.cancelAll drop this request.
		jsObjRequest.setTag(tag);
		// true picks a 0 ms timeout with 1 retry; false picks 10000 ms with a retry count of -1.
		jsObjRequest.setRetryPolicy(noRetry ? noRetryPolicy : longTimeoutPolicy);

		// Access the RequestQueue through the singleton class.
		VolleySingleton.getInstance(context).addToRequestQueue(jsObjRequest);
	}
}
