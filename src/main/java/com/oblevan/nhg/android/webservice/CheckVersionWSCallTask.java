/*
 * Calls the remote CheckVersion method with no parameters of its own and parses the reply into a
 * VersionResponse, which the listener gets as the only element of a list. Any failure leaves the
 * list empty, and since onCancelled is not overridden, cancelling reports onError(null).
 */
package com.oblevan.nhg.android.webservice;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CheckVersionWSCallTask extends WebServiceCallTask {

	public CheckVersionWSCallTask(WebServiceCallListener listener) {
		super(listener);
	}
	
	@Override
	protected List<?> doInBackground(String... params) {
		List<VersionResponse> results;
		try {
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			
			String jsonResult = WebServiceCallTask.getJSONfromURL("CheckVersion", parameters);
			Log.i("CheckVersion", jsonResult);
			jsonResult = jsonResult.substring(5, jsonResult.length() - 1);
			Gson gson = new Gson();
			VersionResponse version = gson.fromJson(jsonResult, VersionResponse.class);
			results = new ArrayList<VersionResponse>();
			results.add(version);
		} catch (Exception e) {
			Log.e("Parse error", "error parsing version json", e);
			results = new ArrayList<VersionResponse>();
		}

		return results;
	}
	
	/**
	 * Gson fills these fields by their JSON names; a missing key leaves the version at -1 or the
	 * link empty.
	 */
	public static class VersionResponse {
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
