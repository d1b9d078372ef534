/*
 * Stand-in for the billing service: it says billing is supported and answers every purchase
 * request as not paid (RESULT_ERROR) through the completed handler. No store is reached.
 */
package com.oblevan.nhg.android.billing;

import android.content.Context;
import android.os.Handler;

public class BillingHelper {

	private static Handler completedHandler;

	public static void setCompletedHandler(Handler handler) {
		completedHandler = handler;
	}

	public static boolean isBillingSupported() {
		return true;
	}

	public static void requestPurchase(Context context, String itemId) {
		if (completedHandler != null) {
			completedHandler.obtainMessage(0, C.ResponseCode.RESULT_ERROR.ordinal(), 0).sendToTarget();
		}
	}
}
