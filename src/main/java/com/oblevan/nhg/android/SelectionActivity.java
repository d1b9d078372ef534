/*
 * Reuses StandaardenActivity to show the selection. It sets the selection view type before the
 * parent's onCreate and forces the favorite sort order on every resume.
 */
package com.oblevan.nhg.android;

import android.os.Bundle;
import android.util.Log;

import java.util.Observable;
import java.util.Observer;

public class SelectionActivity extends StandaardenActivity implements Observer {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    type = ViewType.SELECTION_STANDAARDEN;
		super.onCreate(savedInstanceState); 
	}
	
	@Override
	public void onResume() {
		// The fragment is found by the tag "standaardenFragment" and must already exist here,
		// because its sort method is changed before super.onResume runs.
		StandaardenFragment standaardenFragment = (StandaardenFragment)getSupportFragmentManager().findFragmentByTag("standaardenFragment");
		standaardenFragment._sortMethod = StandaardenFragment.SortMethod.FAVORITE;
		super.onResume();
	}
	
	@Override
	public void update(Observable observable, Object data) {
			Log.i("epublib", "epub unzipped");
	}	
}
