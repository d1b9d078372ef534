/*
 * Dialog that either opens a PaymentRedeemDialog or lets the user continue for free, and it closes
 * on either button. STARTUP keeps the layout's texts, while WANT_FULL_VERSION replaces the summary
 * text and the free button's label.
 */
package com.oblevan.nhg.android.billing;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.oblevan.nhg.android.R;

public class PaymentInfoDialog extends Dialog {

	public enum PaymentInfoType {STARTUP, WANT_FULL_VERSION}
	private static final String TAG = "PaymentInfoDialog";
	
	public PaymentInfoDialog(final Activity context, PaymentInfoType type) {
		super(context);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.payment_dialog_info);
		
		final Button downloadButton = (Button) findViewById(R.id.payment_dialog_info_download_button); 
		downloadButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The redeem dialog is built on the activity passed in, so it does not depend on
				// this dialog, which is dismissed before it is shown.
				PaymentRedeemDialog dialog = new PaymentRedeemDialog(context);
				PaymentInfoDialog.this.dismiss();
				dialog.show();
			}
		});

		
		final Button freeButton = (Button) findViewById(R.id.payment_dialog_info_free_button);
		freeButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PaymentInfoDialog.this.dismiss();
			}
			
		});

		if (type == PaymentInfoType.WANT_FULL_VERSION)
		{
			TextView view = (TextView) findViewById(R.id.payment_dialog_info_summary_text);
			view.setText("Momenteel maakt u gebruik van de gratis NHG-Standaarden voor de huisarts App. ");
			freeButton.setText("Verder met de gratis versie");
		}
	}

}
