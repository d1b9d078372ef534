/*
 * Shows the about screen by loading bundled HTML pages from the app's assets into its web views.
 */
package com.oblevan.nhg.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class AboutActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        
        WebView paymentInfo = (WebView) findViewById(R.id.paymentInfo);
        
        if(paymentInfo != null) {
        	paymentInfo.loadUrl("file:///android_asset/purchaseinfo.html");
        }
        
        WebView instructions = (WebView) findViewById(R.id.instructions);
        
        if(instructions!= null)
        {
        	// The layout variant is chosen by whether a paymentInfo view exists: if it does, the
        	// pad instructions load; if not, the phone instructions load.
        	if(paymentInfo != null) {
        		instructions.loadUrl("file:///android_asset/padInstructions.html");
        	} else {
        		instructions.loadUrl("file:///android_asset/phoneInstructions.html");
        	}
        }
	}

}
