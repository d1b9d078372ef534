/*
 * Starts NHGTabWidget twice. The first run is offline and checks that the start takes the device
 * id from ANDROID_ID, builds the four tabs and starts two services in order. The second run uses
 * the web service and checks that the login call carries the stored device id and registration
 * number.
 */
package com.oblevan.nhg.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;
import android.widget.TabHost;

import com.oblevan.nhg.android.data.UpdateEpubService;

import CylaRio.NHGObjects;
import CylaRio.StoreObjects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class NHGTabWidgetTest {

	@Test
	public void startBuildsTheFourTabsAndStartsTheServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.networkDown();
		// The device id is cleared and ANDROID_ID is set, so the assert below shows that the start
		// copies ANDROID_ID into StoreObjects.
		StoreObjects.storeObject("deviceID", null);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");

		NHGTabWidget activity = Robolectric.buildActivity(NHGTabWidget.class).setup().get();

		assertEquals("device-1", StoreObjects.getDeviceID());
		TabHost host = activity.getTabHost();
		String[][] tabs = { { "standaarden", StandaardenActivity.class.getName() }, { "selection", SelectionActivity.class.getName() },
				{ "news", NewsActivity.class.getName() }, { "about", AboutActivity.class.getName() } };
		// Each tab tag must open its own activity class through an intent.
		for (String[] tab : tabs) {
			TabHost.TabSpec spec = shadowOf(host).getSpecByTag(tab[0]);
			assertEquals(tab[1], shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		assertEquals(activity.getString(R.string.tab_news), shadowOf(shadowOf(host).getSpecByTag("news")).getIndicatorLabel());
		// Started services are taken in start order: the push registration comes first, then the
		// book update service.
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
		assertEquals(UpdateEpubService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void loginReachesTheWebServiceWithTheStoredRegistrationNumber() throws Exception {
		WebServiceStandIn standIn = TestSupport.startStandIn(11, null);
		try {
			StoreObjects.storeObject("deviceID", "device-2");
			// The registration number is read from the preferences file through NHGObjects.
			NHGObjects.putInPreferences(RuntimeEnvironment.getApplication(), "registrationNumber", "R-77");

			Robolectric.buildActivity(NHGTabWidget.class).setup();

			// Login runs asynchronously, so the test polls for the recorded LoginNHG call.
			TestSupport.waitFor(() -> standIn.getLastCall("LoginNHG") != null);
			Map<String, Object> call = standIn.getLastCall("LoginNHG");
			assertEquals("device-2", call.get("deviceId"));
			assertEquals("R-77", call.get("registrationNumber"));
			// Only the presence of the hash is checked, not its value.
			assertNotNull(call.get("hash"));
		} finally {
			standIn.stop();
		}
	}
}
