/*
 * Sends the device and a registration number to the remote LoginNHG method and reports the
 * server's answer as a one-element Boolean list, or an empty list on any failure.
 * setRegistrationNumber must run before execute; a null number throws at the equals check, so no
 * request is sent.
 */
package com.oblevan.nhg.android.webservice;

import CylaRio.NHGObjects;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoginNHGWSCallTask extends WebServiceCallTask {
	private String registrationNumber;
	
	public LoginNHGWSCallTask(WebServiceCallListener listener) {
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
			// An empty number is sent as "0", so the parameter is present and takes part in the
			// signature.
			if (!registrationNumber.equals("")) {
				parameters.put("registrationNumber", registrationNumber);
			} else {
				parameters.put("registrationNumber", "0");
			}
			
			String jsonResult = getJSONfromURL("LoginNHG", parameters);
			jsonResult = jsonResult.substring(5, jsonResult.length() - 1);
			results = new ArrayList<Boolean>();
			results.add(Boolean.parseBoolean(jsonResult));
		} catch (Exception e) {
			Log.e("Parse error", "error parsing login json", e);
			results = new ArrayList<Boolean>();
		}
		
		return results;
	}
	
	@Override
	protected void onCancelled() {
	}
}
