/*
 * Base for the web service tasks: a subclass builds parameters in doInBackground and calls
 * getJSONfromURL, which signs them with a SHA-1 hash and invokes the named method. onPostExecute
 * then passes the returned list to the listener on the UI thread, and onCancelled reports
 * onError(null) unless a subclass overrides it.
 */
package com.oblevan.nhg.android.webservice;

import CylaRio.StoreObjects;

import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import josecgomez.com.android.webservices.json.WebService;

public abstract class WebServiceCallTask extends AsyncTask<String, Void, List<?>> {
	private WebServiceCallListener _listener = null;
	
	public WebServiceCallTask(WebServiceCallListener listener) {
		_listener = listener;
	}
	
	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException  { 
	    MessageDigest md = MessageDigest.getInstance("SHA-1"); 
	    md.reset();
	    md.update(text.getBytes("utf-8"));
	    BigInteger code = new BigInteger(1, md.digest());
	    
	    return code.toString(16);
	}
	
	public static String getJSONfromURL(String method, Map<String,Object> params) {
		String secretkey = "YOUR_SECRET_KEY";
		WebService webService = new WebService("https://api.example/webservices/mobile.asmx/");
		String timestamp = Long.toString((new Date()).getTime());
		String paramString = "";
		
		// Overwrites any deviceId the caller put, so the signed value always comes from
		// StoreObjects.
		params.put("deviceId", StoreObjects.getDeviceID());
		
		Set<String> allKeys = params.keySet();
		String[] allKeysArr = new String[allKeys.size()];
		allKeys.toArray(allKeysArr);
		
		List<String> tmpKeyList = Arrays.asList(allKeysArr);
		// Arrays.asList is backed by the array, so sorting the list orders the keys, for example
		// deviceId before registrationNumber.
		Collections.sort(tmpKeyList);
		
		// Parameter values are concatenated in key order for the request signature
		for (Object key : tmpKeyList) {
			paramString += params.get(key);
			Log.i("PARAM", key + ": " + params.get(key));
		}
		
		// Added after the loop, so the timestamp is hashed once, between the key string and the
		// joined values, not among them.
		params.put("timestamp", timestamp);
		
		try {
			String tobehashed = secretkey + timestamp + paramString;
			Log.w("General", timestamp + paramString);
			String hash = SHA1(tobehashed);
			params.put("hash", hash);
			Log.i("hash created", hash);
		} catch (Exception ex) {
			Log.e("hash error", "hash problem", ex);
			
			// Callers get null here, which makes their substring call throw and end in an empty
			// list.
			return null;
		}
		
		return webService.webInvoke(method, params);
	}

	@Override
	protected void onPostExecute(List<?> resultList) {
		_listener.onRemoteCallComplete(resultList);
	}
	
	@Override
    protected void onCancelled() {
    	_listener.onError(null);
    }
	
	public interface WebServiceCallListener {
		public void onRemoteCallComplete(List<?> jsonFromNet);
		public void onError(Exception e);
	}
}
