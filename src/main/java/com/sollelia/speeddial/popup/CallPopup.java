/*
 * Lists phone numbers in a full-screen PopupWindow and passes the tapped number to a
 * CallPopupCallback. Cancel or any selection closes the window. The list is fixed at construction,
 * so a different list needs a new CallPopup.
 */
package com.sollelia.speeddial.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sollelia.speeddial.R;
import com.sollelia.speeddial.adapter.PhoneAdapter;

import java.util.List;

public class CallPopup implements View.OnClickListener, AdapterView.OnItemClickListener {

	private CallPopupCallback callback;
	private PopupWindow popup;
	private View popupView;

	public CallPopup(Context context, List<String> phoneList, CallPopupCallback callback) {
		this.callback = callback;
		popupView = LayoutInflater.from(context).inflate(R.layout.inflate_call_popup, null);
		popup = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Focusable so the window takes key and touch focus away from the activity beneath it.
		popup.setFocusable(true);

		popupView.findViewById(R.id.button_cancel).setOnClickListener(this);

		PhoneAdapter adapter = new PhoneAdapter(context, phoneList);

		ListView listview = (ListView) popupView.findViewById(R.id.listview_phone);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);

	}

	public void show(View v) {
		// The anchor view only supplies the window token; the popup is centred with no offset.
		popup.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	public boolean isShowing() {
		return popup.isShowing();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.button_cancel) {
			popup.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The adapter item's toString() becomes the number passed on, and the callback runs before
		// the window closes.
		String phone = adapter.getAdapter().getItem(position).toString();
		callback.setPopupAction(phone);
		popup.dismiss();
	}

}
