/*
 * Sends the push service's registration broadcast to the app and checks that C2DMReceiver passes
 * the registration id to the web service under the device id stored in StoreObjects.
 */
package com.oblevan.nhg.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import CylaRio.StoreObjects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {

	@Test
	public void registrationIdReachesTheWebService() throws Exception {
		WebServiceStandIn standIn = TestSupport.startStandIn(11, null);
		try {
			// The web service records the token under this device id.
			StoreObjects.storeObject("deviceID", "device-3");
			Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "token-42");
			// setPackage addresses the broadcast to the app's own receivers.
			RuntimeEnvironment.getApplication().sendBroadcast(registration.setPackage("com.oblevan.nhg.android"));

			// The receiver sends the token from a background task, so the test polls until the
			// token arrives.
			TestSupport.waitFor(() -> standIn.getPushToken("device-3") != null);
			assertEquals("token-42", standIn.getPushToken("device-3"));
		} finally {
			standIn.stop();
		}
	}
}
