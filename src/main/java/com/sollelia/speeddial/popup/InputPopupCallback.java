/*
 * Receives the edited TextView and the formatted number that InputPopup produced.
 */
package com.sollelia.speeddial.popup;

import android.widget.TextView;

public interface InputPopupCallback {
	public void setPopupAction(TextView textView, String value);
}
