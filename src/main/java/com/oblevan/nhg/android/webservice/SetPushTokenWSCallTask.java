/*
 * Registers a push token for the android platform with the remote SetPushToken method and reports
 * the parsed Boolean reply in a one-element list. The token comes from the first execute argument.
 */
package com.oblevan.nhg.android.webservice;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SetPushTokenWSCallTask extends WebServiceCallTask {

	public SetPushTokenWSCallTask(WebServiceCallListener listener) {
		super(listener);
	}
	
	@Override
	protected List<Boolean> doInBackground(String... params) {
		List<Boolean> results;
		try {
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("platform", "android");
			// Calling execute with no arguments throws here, before any request is made, and the
			// listener gets an empty list.
			parameters.put("pushToken", params[0]);
			
			String jsonResult = getJSONfromURL("SetPushToken", parameters);
			Log.i("SetPushTokeWSCallTask", "Response: " + jsonResult);
			jsonResult = jsonResult.substring(5, jsonResult.length() - 1);
			Log.i("Webservice response", jsonResult);
			results = new ArrayList<Boolean>();
			results.add(Boolean.parseBoolean(jsonResult));
		} catch (Exception e) {
			Log.e("Parse error", "error parsing news json", e);
			results = new ArrayList<Boolean>();
		}
		
		return results;
	}
	
	@Override
	protected void onCancelled() {
	}
}
