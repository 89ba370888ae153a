/*
 * Feeds a list of phone strings to a list view, one inflated row per entry. Each row shows its
 * entry through FormatUtils.formatPhone, while getItem hands back the string as stored.
 */
package com.sollelia.speeddial.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollelia.speeddial.R;
import com.sollelia.speeddial.common.FormatUtils;

import java.util.List;

/**
 * The numbers of a call in the chooser popup; each item is the phone as stored.
 */
public class PhoneAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> data;

	public PhoneAdapter(Context context, List<String> list) {
		// The caller's list is kept by reference, not copied, so later changes to it show once the
		// adapter is told its data changed.
		data = list;
		inflater = LayoutInflater.from(context);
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
		// Positions double as ids, so an id stays stable only while the list keeps its order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// A recycled row is reused as it is and only its text is rewritten, so every row layout
		// must hold item_phone.
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.inflate_list_phone_item, null);
		}
		((TextView) rowView.findViewById(R.id.item_phone)).setText(FormatUtils.formatPhone(data.get(position)));
		return rowView;
	}
}
