/*
 * Main tabbed screen. On creation it stores the device ID if none is stored yet and builds four
 * tabs, each hosting its own activity. It then starts push registration and the epub update
 * service, enlarges the tab heights and starts a login call with the stored registration number.
 * The activity is registered as the login task's listener, but both of its callbacks ignore the
 * results.
 */
package com.oblevan.nhg.android;

import CylaRio.NHGObjects;
import CylaRio.StoreObjects;

import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.oblevan.nhg.android.data.UpdateEpubService;
import com.oblevan.nhg.android.webservice.LoginNHGWSCallTask;
import com.oblevan.nhg.android.webservice.WebServiceCallTask;

import java.util.List;

public class NHGTabWidget extends TabActivity implements WebServiceCallTask.WebServiceCallListener {
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {	
	    super.onCreate(savedInstanceState);		
		
	    setContentView(R.layout.main);
	    
	    Log.i("TABWIDGET", "Create tab widget");
	    
    	// The ANDROID_ID is stored only when no device ID exists, so later launches reuse the
    	// stored value.
    	if(StoreObjects.getDeviceID() == null) {
			StoreObjects.storeObject("deviceID", Settings.Secure.getString(this.getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID));
    	}
    	
	    Resources res = getResources(); // Resource object to get Drawables
	    TabHost tabHost = getTabHost();  // The activity TabHost
	    TabHost.TabSpec spec;  // Resusable TabSpec for each tab
	    Intent intent;  // Reusable Intent for each tab
	    	    
	    // Create an Intent to launch an Activity for the tab (to be reused)
	    intent = new Intent().setClass(this, StandaardenActivity.class);
	   	// The order of addTab calls sets the tab indices: standaarden is 0, selection 1, news 2
	   	// and about 3, and setCurrentTab(0) below relies on this.
	   	spec = tabHost.newTabSpec("standaarden").setIndicator(getString(R.string.tab_standaarden), res.getDrawable(R.drawable.ic_tab_standaarden))
	   	.setContent(intent);
	   	tabHost.addTab(spec);
	    
	    
	   	// Create an Intent to launch an Activity for the tab (to be reused)
	    intent = new Intent().setClass(this, SelectionActivity.class);
	   	spec = tabHost.newTabSpec("selection").setIndicator(getString(R.string.tab_selectie), res.getDrawable(R.drawable.ic_tab_selection))
	   	.setContent(intent);
	   	tabHost.addTab(spec);
	    
	   	// Create an Intent to launch an Activity for the tab (to be reused)
	    intent = new Intent().setClass(this, NewsActivity.class);
	    spec = tabHost.newTabSpec("news").setIndicator(getString(R.string.tab_news), res.getDrawable(R.drawable.ic_tab_news))
	    .setContent(intent);
	    tabHost.addTab(spec);
	    
	    intent = new Intent().setClass(this, AboutActivity.class);
	    spec = tabHost.newTabSpec("about").setIndicator(getString(R.string.tab_about), res.getDrawable(R.drawable.ic_tab_about))
	    .setContent(intent);
	    tabHost.addTab(spec);

	    tabHost.setCurrentTab(0);
	    
	    // Sends a C2DM registration request; the PendingIntent identifies this app to the service,
	    // and the sender names the account allowed to push messages to it.
	    Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
	    registrationIntent.setPackage("com.google.android.gsf");
	    registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
	    registrationIntent.putExtra("sender", "push@sender.example");
	    startService(registrationIntent);
	    
	    // UpdateEpubService is started each time this activity is created.
	    Intent updateEpub = new Intent(this, UpdateEpubService.class);
	    startService(updateEpub);
	    
	    // Each tab view's height is multiplied by 1.2 and truncated, so 60 px becomes 72. A
	    // WRAP_CONTENT height of -2 becomes -2.4 and truncates back to -2, so such tabs keep their
	    // size.
	    for(int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) 
	    {
	        View tabView = tabHost.getTabWidget().getChildTabViewAt(i);
	        if (tabView != null) 
	        {
	            ViewGroup.LayoutParams p = tabView.getLayoutParams();
	            p.height = (int)(p.height*1.2);
	        }
	    }
	    
	    LoginNHGWSCallTask loginTask = new LoginNHGWSCallTask(this);
	    // Passes the stored registration number, which is "0" when none was ever saved.
	    loginTask.setRegistrationNumber(NHGObjects.getRegistrationNumber(this));
	    loginTask.execute();
	    
	}


	@Override
	public void onRemoteCallComplete(List<?> list) {
		// not used
	}

	@Override
	public void onError(Exception e) {
		// not used 		
	}
	
}
