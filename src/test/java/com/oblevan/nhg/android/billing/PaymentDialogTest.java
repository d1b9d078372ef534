/*
 * Tests the payment dialogs against the billing classes of this package. BillingHelper answers
 * every purchase request with RESULT_ERROR through its completed handler, and CheckRightsNHG on
 * WebServiceStandIn always answers false. The tests cover the info dialog shown at start, the
 * redeem flow, and a buy that only a RESULT_OK message completes.
 */
package com.oblevan.nhg.android.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblevan.nhg.android.NHGSingleton;
import com.oblevan.nhg.android.R;
import com.oblevan.nhg.android.StandaardenActivity;
import com.oblevan.nhg.android.TestSupport;

import CylaRio.NHGObjects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class PaymentDialogTest {

	/**
	 * A plain Activity gives the dialogs a window without any of the app's start-up logic.
	 */
	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static PaymentRedeemDialog redeemDialog() {
		PaymentRedeemDialog dialog = new PaymentRedeemDialog(activity());
		dialog.show();
		return dialog;
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void infoDialogShowsOnceAtStartAndItsButtonsWork() {
		// Clears the popup flag on the singleton so the first launch below shows the info dialog.
		NHGSingleton.getInstance().setCurrentStandaard(null);
		NHGSingleton.getInstance().setPopUpShown(false);
		Robolectric.buildActivity(StandaardenActivity.class).setup();
		// The second launch shows nothing more: the flag set by the first keeps the count at one.
		Robolectric.buildActivity(StandaardenActivity.class).setup();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Dialog startup = ShadowDialog.getLatestDialog();
		assertTrue(startup instanceof PaymentInfoDialog && startup.isShowing());
		// The free button only dismisses the dialog.
		startup.findViewById(R.id.payment_dialog_info_free_button).performClick();
		assertFalse(startup.isShowing());

		PaymentInfoDialog fullText = new PaymentInfoDialog(activity(), PaymentInfoDialog.PaymentInfoType.WANT_FULL_VERSION);
		fullText.show();
		assertTrue(((TextView) fullText.findViewById(R.id.payment_dialog_info_summary_text)).getText().toString().startsWith("Momenteel"));
		// The download button closes the info dialog and opens the redeem dialog in its place.
		fullText.findViewById(R.id.payment_dialog_info_download_button).performClick();
		assertFalse(fullText.isShowing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof PaymentRedeemDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void redeemStoresTheNumberAndTheRefusedCheckLeavesTheAppUnpaid() throws Exception {
		WebServiceStandIn standIn = TestSupport.startStandIn(11, null);
		try {
			// The empty number checks that an empty code is still sent and stored like any other.
			for (String number : new String[] { "NHG-123", "" }) {
				PaymentRedeemDialog dialog = redeemDialog();
				((EditText) dialog.findViewById(R.id.payment_dialog_redeem_code)).setText(number);
				dialog.findViewById(R.id.payment_dialog_redeem_sent_button).performClick();

				// Waiting for the refusal toast also ensures that the CheckRightsNHG call has
				// reached the server.
				TestSupport.waitFor(() -> "Registratie is niet gelukt.".equals(ShadowToast.getTextOfLatestToast()));
				Map<String, Object> call = standIn.getLastCall("CheckRightsNHG");
				assertEquals(number, call.get("registrationNumber"));
				// The number is stored even though the check was refused.
				assertEquals(number, NHGObjects.getRegistrationNumber(dialog.getContext()));
				assertFalse(NHGObjects.getPurchased(dialog.getContext()));
				// Without this reset, the next pass's wait would succeed at once on the old toast.
				ShadowToast.reset();
			}
		} finally {
			standIn.stop();
		}
	}

	@Test
	public void buyRequestsThePurchaseAndOnlyAPaidAnswerMarksTheAppPurchased() {
		PaymentRedeemDialog dialog = redeemDialog();
		Button buy = (Button) dialog.findViewById(R.id.payment_buy_button);
		assertEquals("Kopen", buy.getText().toString());

		// BillingHelper replies RESULT_ERROR, ordinal 6, which the dialog shows as a failed
		// purchase.
		buy.performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Er is iets misgegaan bij de aankoop", ShadowToast.getTextOfLatestToast());
		assertFalse(NHGObjects.getPurchased(dialog.getContext()));

		// The paid answer is sent by the test; the billing stand-in never sends one.
		dialog.mTransactionHandler.obtainMessage(0, C.ResponseCode.RESULT_OK.ordinal(), 0).sendToTarget();
		// RESULT_OK has ordinal 0 in arg1. The dialog closes on it, and the app is then marked as
		// purchased.
		TestSupport.waitFor(() -> !dialog.isShowing());
		assertTrue(NHGObjects.getPurchased(dialog.getContext()));
	}
}
