/*
 * Lists editable phone strings for the call forms. Tapping a row's number opens the shared
 * InputPopup on that row's text view. Tapping the row's image sends the row's position, as text,
 * to the ItemCallBack together with true. In the tests the owning form then removes that row and
 * redraws.
 */
package com.sollelia.speeddial.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollelia.speeddial.R;
import com.sollelia.speeddial.callback.ItemCallBack;
import com.sollelia.speeddial.popup.InputPopup;

import java.util.List;

/**
 * Phone rows of the call forms. A tap on a number opens the keypad on it, and the remove image asks
 * the callback to drop the row at its position.
 */
public class PhoneManageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> data;
	private ItemCallBack callback;
	private InputPopup inputPopup;

	public PhoneManageAdapter(Context context, List<String> list, ItemCallBack callback, InputPopup inputPopup) {
		data = list;
		inflater = LayoutInflater.from(context);
		this.callback = callback;
		this.inputPopup = inputPopup;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			// A recycled row keeps the listeners of the position it showed before. Both listeners
			// are set again below, so a reused row acts on its new position.
			rowView = inflater.inflate(R.layout.inflate_list_phone_manage_item, null);
		}

		final TextView name = (TextView) rowView.findViewById(R.id.item_name);
		// Shows the string as held. In the tests, a number loaded from storage reads "0212345678",
		// while one just typed on the keypad reads "11-111-1111", so entries may or may not carry
		// dashes.
		name.setText(data.get(position));
		name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputPopup.show(v, name);
			}
		});
		rowView.findViewById(R.id.item_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position travels as text, so a tap on row 3 sends "3". Positions captured
				// here go stale once a row is removed, until getView runs again for the remaining
				// rows.
				callback.setValue(String.valueOf(position), true);
			}
		});
		return rowView;
	}
}
