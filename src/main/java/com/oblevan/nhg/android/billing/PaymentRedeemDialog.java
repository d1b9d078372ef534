/*
 * Unlocks the full version in one of two ways. A typed registration number is checked by
 * CheckRightsNHGWSCallTask, with the result arriving in onRemoteCallComplete. A purchase goes
 * through BillingHelper, with the outcome arriving on mTransactionHandler. Either success stores
 * true under "NHGPurchased" in preferences and dismisses the dialog. The constructor starts
 * BillingService and registers the handler before checking billing support, which sets the buy
 * button's text and enabled state.
 */
package com.oblevan.nhg.android.billing;

import CylaRio.NHGObjects;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.oblevan.nhg.android.R;
import com.oblevan.nhg.android.webservice.CheckRightsNHGWSCallTask;
import com.oblevan.nhg.android.webservice.WebServiceCallTask;

import java.util.List;

public class PaymentRedeemDialog extends Dialog implements View.OnClickListener, WebServiceCallTask.WebServiceCallListener {


	private final String TAG = "PaymentRedeemDialog";
	private Activity context;
	public Handler mTransactionHandler;

	public PaymentRedeemDialog(Activity context) {
		super(context);
		mTransactionHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.i(TAG, "Transaction complete: " + C.ResponseCode.valueOf(msg.arg1));

				// Outcome depends on the response code in msg.arg1: OK records the purchase and
				// closes, developer error only closes, and any other code keeps the dialog open
				// with an error toast.
				switch (C.ResponseCode.valueOf(msg.arg1))
				{
					case RESULT_OK:
						PaymentRedeemDialog.this.dismiss();
						NHGObjects.putInPreferences(context, "NHGPurchased", true) ;
						break;
					case RESULT_DEVELOPER_ERROR:
						PaymentRedeemDialog.this.dismiss();
						break;
					default:
						Toast.makeText(context, "Er is iets misgegaan bij de aankoop", 1000).show();
						break;
				}
			}
		};

		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.payment_dialog_redeem);

		Button redeemButton = (Button) findViewById(R.id.payment_dialog_redeem_sent_button);
		redeemButton.setOnClickListener(this);

		Button buyButton = (Button) findViewById(R.id.payment_buy_button);
		buyButton.setOnClickListener(this);

		// The service is started and the handler set before isBillingSupported is read below.
		context.startService(new Intent(context, BillingService.class));
		BillingHelper.setCompletedHandler(mTransactionHandler);


		if (BillingHelper.isBillingSupported())
		{
			buyButton.setText("Kopen");
			buyButton.setEnabled(true);
		}
		else
		{
			buyButton.setText("Billing is niet beschikbaar op dit device");
			buyButton.setEnabled(false);
 		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.payment_dialog_redeem_sent_button: {
				EditText editText = (EditText) findViewById(R.id.payment_dialog_redeem_code);
				// The typed code is saved to preferences first and then read back for the task, so
				// it stays stored even when the check fails.
				NHGObjects.putInPreferences(context, "registrationNumber", editText.getText().toString());

				CheckRightsNHGWSCallTask task = new CheckRightsNHGWSCallTask(this);
				task.setRegistrationNumber(NHGObjects.getRegistrationNumber(context));
				task.execute();
				break;
			}
			case R.id.payment_buy_button: {
				// Support is checked again at click time; if it is gone, the button is disabled
				// instead.
				if (BillingHelper.isBillingSupported()) {
					BillingHelper.requestPurchase(context, "nhg_standaard");
				} else {
					Log.i(TAG, "Can't purchase on this device");
					v.setEnabled(false);
				}
				break;
			}
		}
	}

	@Override
	public void onRemoteCallComplete(List<?> result) {
		Log.i("CheckRights", "onEnded");
		List<Boolean> values = (List<Boolean>)result;
		// Only a first value of true counts as success; null or false shows the failure toast and
		// leaves the dialog open for another try.
		if (values.get(0) != null && values.get(0) == true)
		{
			NHGObjects.putInPreferences(context, "NHGPurchased", true) ;

			Toast status = Toast.makeText(context, "Registratie is voltooid", 6000);
			status.show();
			this.dismiss();
		}
		else
		{
			Toast status = Toast.makeText(context, "Registratie is niet gelukt.", 6000);
			status.show();
		}
	}

	@Override
	public void onError(Exception exception) {
	}

}
