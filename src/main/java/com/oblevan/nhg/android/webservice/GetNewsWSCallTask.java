/*
 * Fetches the news from the remote GetNews method and parses it into NewsItem objects, which the
 * listener receives as the result list. Any error is logged and turned into an empty list.
 */
package com.oblevan.nhg.android.webservice;

import android.util.Log;

import com.oblevan.nhg.android.data.models.NewsItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetNewsWSCallTask extends WebServiceCallTask {

	public GetNewsWSCallTask(WebServiceCallListener listener) {
		super(listener);
	}
	
	@Override
	protected List<NewsItem> doInBackground(String... params) {
		List<NewsItem> results;
		try {
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			
			String jsonResult = getJSONfromURL("GetNews", parameters);
			jsonResult = jsonResult.substring(5, jsonResult.length() - 1);
			Log.i("Webservice response", jsonResult);
			// The TypeToken subclass keeps the generic element type, so Gson builds NewsItem
			// objects rather than plain maps.
			Type collectionType = new TypeToken<List<NewsItem>>(){}.getType();
			results = new Gson().fromJson(jsonResult, collectionType);
		} catch (Exception e) {
			Log.e("Parse error", "error parsing news json", e);
			results = new ArrayList<NewsItem>();
		}
		
		return results;
	}
	
	/**
	 * Empty override, so cancelling does not reach the listener.
	 */
	@Override
    protected void onCancelled() {
    }
}
