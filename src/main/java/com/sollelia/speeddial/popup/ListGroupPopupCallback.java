/*
 * Receives the group that was selected when ListGroupPopup's save button is tapped.
 */
package com.sollelia.speeddial.popup;

import com.sollelia.speeddial.data.GroupItem;

public interface ListGroupPopupCallback {
	public void setPopupAction(GroupItem group);
}
