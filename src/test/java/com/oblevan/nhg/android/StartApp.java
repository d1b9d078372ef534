/*
 * Starts the launcher NHGTabWidget against WebServiceStandIn and prints each tab's label and
 * target activity, then every service the launch started. It then runs UpdateEpubService itself,
 * waits for its LoginNHG call and prints the installed library. The finally block stops the server
 * even when a wait times out.
 */
package com.oblevan.nhg.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TabHost;

import com.oblevan.nhg.android.data.StandaardenContent;
import com.oblevan.nhg.android.data.UpdateEpubService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebServiceStandIn;

/**
 * Starts the app under Robolectric, its host here, against the stand-in web service of stubs/:
 * the launcher NHGTabWidget, then the services it starts. Prints the tabs and the library.
 * Run it with the command in the README; it is no test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// A null epub means CheckVersion offers no download link, so the library comes from the
		// app's bundled files.
		WebServiceStandIn standIn = TestSupport.startStandIn(UpdateEpubService.INAPP_SUMMARY_VERSION, null);
		try {
			Application app = RuntimeEnvironment.getApplication();
			NHGTabWidget activity = Robolectric.buildActivity(NHGTabWidget.class).setup().get();
			TabHost host = activity.getTabHost();
			System.out.println("NHGTabWidget started with the tabs:");
			for (String tag : new String[] { "standaarden", "selection", "news", "about" }) {
				TabHost.TabSpec spec = shadowOf(host).getSpecByTag(tag);
				System.out.println("  " + tag + " \"" + shadowOf(spec).getIndicatorLabel() + "\" opens "
						+ shadowOf(spec).getContentAsIntent().getComponent().getClassName());
			}
			// Each getNextStartedService call removes the intent it returns, so the loop ends at
			// null. Implicit intents have no component, so their action is printed instead.
			for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
				System.out.println("started service: " + (service.getComponent() != null ? service.getComponent().getClassName() : service.getAction()));
			}
			// Robolectric records started services without running them, so the update service is
			// run here.
			TestSupport.runUpdateService(UpdateEpubService.INAPP_SUMMARY_VERSION);
			// runUpdateService only waits for the stored version, so the login call may still be
			// on its way and is awaited separately.
			TestSupport.waitFor(() -> standIn.getLastCall("LoginNHG") != null);
			System.out.println("login sent for registration number " + standIn.getLastCall("LoginNHG").get("registrationNumber"));
			System.out.println("library version " + TestSupport.storedVersion(UpdateEpubService.CURRENT_SUMMARY_VERSION) + " installed with "
					+ new StandaardenContent(app).getNumberOfStandaards() + " standards");
		} finally {
			standIn.stop();
		}
	}
}
