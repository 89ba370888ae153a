/*
 * A parameterless action run by AlertPopup's OK button or ConfirmPopup's Yes button.
 */
package com.sollelia.speeddial.popup;

public interface PopupCallback {
	public void action();
}
