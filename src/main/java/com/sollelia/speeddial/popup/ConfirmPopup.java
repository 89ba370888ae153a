/*
 * A yes/no confirmation dialog: Yes runs the PopupCallback and then dismisses, and No only
 * dismisses. The title starts as a resource string until setTitle replaces it, and the button
 * labels and message are set after construction.
 */
package com.sollelia.speeddial.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sollelia.speeddial.R;

public class ConfirmPopup extends Dialog {

	private TextView txtTitle;
	private TextView txtMsg;
	private Button btnYes;
	private Button btnNo;

	public ConfirmPopup(Context context, final PopupCallback callback) {
		super(context);
		// Requested before setContentView, since window features cannot be added once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inflate_confirm_popup);
		setCancelable(true);
		txtMsg = (TextView) findViewById(R.id.text_confirm_message);
		txtTitle = (TextView) findViewById(R.id.text_confirm_title);
		txtTitle.setText(getContext().getResources().getString(R.string.dialog_confirm_title));

		btnYes = (Button) findViewById(R.id.button_yes);
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike in AlertPopup, the callback runs while the dialog is still showing, and
				// the dialog closes afterwards.
				callback.action();
				dismiss();
			}
		});
		btnNo = (Button) findViewById(R.id.button_no);
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	public void setButtonTitle(String yesTitle, String noTitle) {
		btnYes.setText(yesTitle);
		btnNo.setText(noTitle);
	}

	public void setTitle(String title) {
		txtTitle.setText(title);
	}

	public void setMessage(String msg) {
		txtMsg.setText(msg);
	}
}
