/*
 * Checks which bundled asset pages AboutActivity loads into its WebViews, first on a phone and
 * then on an xlarge screen.
 */
package com.oblevan.nhg.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	private static String loaded(Activity activity, int id) {
		// Returns the URL that the shadow WebView with this id last received through loadUrl.
		return shadowOf((WebView) activity.findViewById(id)).getLastLoadedUrl();
	}

	@Test
	public void phoneShowsThePhoneInstructions() {
		Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("file:///android_asset/phoneInstructions.html", loaded(activity, R.id.instructions));
		// The phone layout has no payment view at all.
		assertNull(activity.findViewById(R.id.paymentInfo));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void tabletShowsThePaymentInfoAndThePadInstructions() {
		Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("file:///android_asset/purchaseinfo.html", loaded(activity, R.id.paymentInfo));
		assertEquals("file:///android_asset/padInstructions.html", loaded(activity, R.id.instructions));
	}
}
