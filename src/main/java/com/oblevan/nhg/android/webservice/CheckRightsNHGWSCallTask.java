/*
 * Asks the remote CheckRightsNHG method whether the device and a registration number have rights,
 * and the base class hands the listener a one-element Boolean list. setRegistrationNumber must run
 * before execute, as the worker thread reads that field.
 */
package com.oblevan.nhg.android.webservice;

import CylaRio.NHGObjects;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CheckRightsNHGWSCallTask extends WebServiceCallTask {
	private String registrationNumber;
	
	public CheckRightsNHGWSCallTask(WebServiceCallListener listener) {
		super(listener);
	}
	
	public void setRegistrationNumber(String registrationNumber) {
		this.registrationNumber = registrationNumber;
	}

	@Override
	protected List<Boolean> doInBackground(String... params) {
		List<Boolean> results;
		try {
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("deviceId", NHGObjects.getDeviceID());
			parameters.put("registrationNumber", registrationNumber);
			
			String jsonResult = getJSONfromURL("CheckRightsNHG", parameters);
			Log.i("CheckRights response", "RESPONSE: " + jsonResult);
			// Keeps the reply from index 5 to just before its last character; a null reply, or one
			// under six characters, throws here and gives an empty list.
			jsonResult = jsonResult.substring(5, jsonResult.length() - 1);
			results = new ArrayList<Boolean>();
			
			// parseBoolean yields true only for "true", ignoring case, and false for any other
			// text.
			results.add(Boolean.parseBoolean(jsonResult));
		} catch (Exception e) {
			Log.e("Parse error", "error parsing check rights json", e);
			results = new ArrayList<Boolean>();
		}
		
		return results;
	}
	
	/**
	 * Empty override, so cancelling skips the base class's onError(null).
	 */
	@Override
	protected void onCancelled() {
	}
	
	public static class RightsResponse {
		@SerializedName("Version")
		private int _version = -1;
		@SerializedName("DownloadLink")
		private String _downloadLink = "";
		
		public int version() {
			return _version;
		}
		
		public String link() {
			return _downloadLink;
		}
	}
}
