/*
 * Shows one Standaard from the launching intent. onCreate adds a new StandaardItemFragment to the
 * right-hand container, or takes the one restored there, and onResume loads the Standaard into it.
 * Menu events and back presses are forwarded to that same fragment.
 */
package com.oblevan.nhg.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.oblevan.nhg.android.data.models.Standaard;

public class StandaardItemActivity extends FragmentActivity {

	private StandaardItemFragment standaardItemFragment; 
	Standaard _standaard;
	boolean _selectionChanged = false;
    boolean _fulltext = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.standaarditem_fragement);

		// Requires a "Standaard" extra, because getExtras() returns null when the intent carries
		// no extras.
		_standaard = (Standaard)getIntent().getExtras().get("Standaard");
		
		// create item fragment
	    FragmentManager fragmentManager = getSupportFragmentManager();
	    // After a rotation the fragment is restored from saved state and is driven again.
	    standaardItemFragment = (StandaardItemFragment)fragmentManager.findFragmentById(R.id.right_fragment_layout);
	    if (standaardItemFragment == null) {
		    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		    standaardItemFragment = new StandaardItemFragment();
		    fragmentTransaction.add(R.id.right_fragment_layout, standaardItemFragment);
		    fragmentTransaction.commit();
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		standaardItemFragment.loadStandaard(_standaard);
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	return standaardItemFragment.onCreateOptionsMenu(menu);
    }
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu){
		// The fragment's result is ignored and true is always returned, so the menu is always
		// shown.
		standaardItemFragment.onPrepareOptionsMenu(menu);
    	return true;
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	return standaardItemFragment.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() {
    	// The fragment handles the back press first. Only when it returns false does the
    	// activity's default back handling run.
    	boolean isBackPressedConsumed = standaardItemFragment.onBackPressed();

    	if (!isBackPressedConsumed) {
    		super.onBackPressed();
    	}
    }   

}
