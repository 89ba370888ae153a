/*
 * Callback that AsyncUpdateTask runs only after a sync returns a result.
 */
package com.sollelia.speeddial.callback;

public interface UpdateCallBack {

	public void onSuccess();
}
