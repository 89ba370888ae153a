/*
 * Callback that receives a string value together with its checked state.
 */
package com.sollelia.speeddial.callback;

public interface ItemCallBack {

	public void setValue(String value, boolean isChecked);
}
