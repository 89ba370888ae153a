/*
 * Lets the user pick one active group from a list in a full-screen PopupWindow. Groups are loaded
 * through DataManager once, at construction. show marks the entry for the given value, and save
 * passes the adapter's current selection to the ListGroupPopupCallback before closing. Back closes
 * the window without calling the callback.
 */
package com.sollelia.speeddial.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollelia.speeddial.R;
import com.sollelia.speeddial.adapter.GroupPopupAdapter;
import com.sollelia.speeddial.common.DataManager;
import com.sollelia.speeddial.data.GroupItem;

import java.util.List;

public class ListGroupPopup {

	private Context context;
	private DataManager dataManager;

	private PopupWindow popup;
	private ListView listview;
	private View popupView;
	private int value;

	public ListGroupPopup(Context context, String title, int valueDefault, final ListGroupPopupCallback callback) {
		this.value = valueDefault;
		this.context = context;
		popupView = LayoutInflater.from(this.context).inflate(R.layout.inflate_group_popup, null);
		dataManager = DataManager.getInstance(this.context);

		// The groups are loaded only here, so changes made after construction show up only in a
		// new popup.
		List<GroupItem> groupList = dataManager.getAllGroupsByActive();

		listview = (ListView) popupView.findViewById(R.id.list_group);
		listview.setAdapter(new GroupPopupAdapter(context, groupList));

		((TextView) popupView.findViewById(R.id.text_header)).setText(title);

		popup = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popup.setFocusable(true);
		// Touches outside the window close it. PopupWindow handles those touches and the back key
		// only when it has a background, which is why an empty BitmapDrawable is set.
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());

		Button btnBack = (Button) popupView.findViewById(R.id.button_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		Button btnSave = (Button) popupView.findViewById(R.id.button_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GroupItem group = ((GroupPopupAdapter) listview.getAdapter()).getSelection();
				callback.setPopupAction(group);
				popup.dismiss();
			}
		});
	}

	/**
	 * Stores value and marks it in the adapter after the window is shown. The constructor's
	 * valueDefault stays only in the field until this call replaces it.
	 */
	public void show(View v, int value) {
		this.value = value;
		popup.showAtLocation(v, Gravity.CENTER, 0, 0);
		((GroupPopupAdapter) listview.getAdapter()).setSelection(this.value);
	}
}
