/*
 * Shows a one-button alert dialog with a title from string resources and a message from the
 * caller. Both constructors build the same layout, and OK always dismisses the dialog, optionally
 * running a PopupCallback afterwards. setMessageInfo and setMessageError differ only in which
 * title resource they use.
 */
package com.sollelia.speeddial.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sollelia.speeddial.R;

public class AlertPopup extends Dialog {
	
	private TextView txtTitle;
	private TextView txtMsg;
	
	public AlertPopup(Context context) {
		super(context);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// window feature requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inflate_alert_popup);
		setCancelable(true);
		txtMsg = (TextView)findViewById(R.id.text_alert_message);
		txtTitle = (TextView)findViewById(R.id.text_alert_title);
		Button button = (Button)findViewById(R.id.button_ok);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public AlertPopup(Context context, final PopupCallback callback) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inflate_alert_popup);
		setCancelable(true);
		txtMsg = (TextView)findViewById(R.id.text_alert_message);
		txtTitle = (TextView)findViewById(R.id.text_alert_title);
		Button button = (Button)findViewById(R.id.button_ok);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, so the callback runs while the dialog is already
				// closing.
				dismiss();
				callback.action();
			}
		});
	}

	public void setMessageInfo(String msg) {
		txtTitle.setText(getContext().getResources().getString(R.string.dialog_alert_title));
		txtMsg.setText(msg);
	}

	public void setMessageInfo(String msg, final PopupCallback callback) {
		txtTitle.setText(getContext().getResources().getString(R.string.dialog_alert_title));
		txtMsg.setText(msg);
		// This replaces whichever OK listener a constructor installed, so on the next tap this
		// callback runs instead of the constructor's.
		findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				callback.action();
			}
		});
	}

	public void setMessageError(String msg) {
		txtTitle.setText(getContext().getResources().getString(R.string.dialog_error_title));
		txtMsg.setText(msg);
	}
}
