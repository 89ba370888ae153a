/*
 * Receives the phone number picked from CallPopup's list.
 */
package com.sollelia.speeddial.popup;

public interface CallPopupCallback {
	public void setPopupAction(String phone);
}
