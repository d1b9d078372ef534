/*
 * Receives the registration id that the push service answers the start's REGISTER intent with,
 * and sends it to the web service (SetPushToken).
 */
package com.oblevan.nhg.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.oblevan.nhg.android.webservice.SetPushTokenWSCallTask;
import com.oblevan.nhg.android.webservice.WebServiceCallTask;

import java.util.List;

public class C2DMReceiver extends BroadcastReceiver implements WebServiceCallTask.WebServiceCallListener {

	@Override
	public void onReceive(Context context, Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		if (registrationId != null) {
			new SetPushTokenWSCallTask(this).execute(registrationId);
		}
	}

	@Override
	public void onRemoteCallComplete(List<?> list) {
		Log.i("C2DM", "push token sent: " + list);
	}

	@Override
	public void onError(Exception e) {
	}
}
