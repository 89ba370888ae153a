/*
 * An indeterminate spinner dialog the user cannot cancel, so callers must dismiss it;
 * show(message) sets the text and then displays it.
 */
package com.sollelia.speeddial.popup;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressPopup extends ProgressDialog {

	public ProgressPopup(Context context) {
		super(context);
		setIndeterminate(true);
		setCancelable(false);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	public void show(String message) {
		setMessage(message);
		show();
	}

}
