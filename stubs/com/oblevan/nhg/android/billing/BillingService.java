/*
 * Stand-in for the service that talks to the store's billing: a plain service that nothing
 * binds to; BillingHelper answers the requests.
 */
package com.oblevan.nhg.android.billing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BillingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
