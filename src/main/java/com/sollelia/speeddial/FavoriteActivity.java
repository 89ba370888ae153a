/*
 * Shows the favourite calls in a list fragment and either dials one or, in manage mode, takes the
 * checked ones out of favourites. getData rebuilds the adapter and resets the header icons on
 * every resume and after a removal. The adapter reports each checkbox change through setValue,
 * which keeps positionList and the delete icon in step. FavoriteTask reads the checked items from
 * the adapter itself and passes them to dataManager.favorite with false in the background.
 */
package com.sollelia.speeddial;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.sollelia.speeddial.adapter.FavoriteAdapter;
import com.sollelia.speeddial.callback.ItemCallBack;
import com.sollelia.speeddial.common.AdmobManager;
import com.sollelia.speeddial.common.DataManager;
import com.sollelia.speeddial.common.FormatUtils;
import com.sollelia.speeddial.data.CallItem;
import com.sollelia.speeddial.popup.AlertPopup;
import com.sollelia.speeddial.popup.CallPopup;
import com.sollelia.speeddial.popup.CallPopupCallback;
import com.sollelia.speeddial.popup.ProgressPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoriteActivity extends ListFragment implements View.OnClickListener, ItemCallBack {

	// controls
	private ProgressPopup progressPopup;
	/**
	 * Header icons: imageManage enters manage mode, imageReturn leaves it, and imageDelete shows
	 * only while positionList holds entries.
	 */
	private AlertPopup alertPopup;
	private ImageView imageManage;
	private ImageView imageReturn;
	private ImageView imageDelete;

	// manager
	private DataManager dataManager;

	// call position set
	private ArrayList<String> positionList = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_favorite, container, false);

		// get manager
		dataManager = DataManager.getInstance(view.getContext());

		// init controls
		alertPopup = new AlertPopup(view.getContext());
		progressPopup = new ProgressPopup(view.getContext());
		imageReturn = (ImageView) view.findViewById(R.id.img_favorite_return);
		imageManage = (ImageView) view.findViewById(R.id.img_favorite_manage);
		imageDelete = (ImageView) view.findViewById(R.id.img_favorite_remove);
		imageReturn.setOnClickListener(this);
		imageManage.setOnClickListener(this);
		imageDelete.setOnClickListener(this);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// load ads
		AdmobManager.getInstance().loading();

		// Reloading on each resume also returns the page to normal mode and clears the recorded
		// positions.
		getData();
	}

	/**
	 * get data
	 */
	public void getData() {
		imageManage.setVisibility(View.VISIBLE);
		imageReturn.setVisibility(View.GONE);
		imageDelete.setVisibility(View.GONE);
		positionList.clear();

		// Shown and dismissed within this same UI-thread call, around the synchronous database
		// read.
		progressPopup.show();

		// get favorite calls
		List<CallItem> favoriteList = dataManager.getCallsByFavorite();
		// A null result becomes an empty list, so the adapter is always replaced.
		if (favoriteList == null) {
			favoriteList = new ArrayList<CallItem>();
		}

		// getView() is set only after onCreateView returns, so this must not run earlier.
		FavoriteAdapter adapter = new FavoriteAdapter(this.getView().getContext(), favoriteList, this);
		setListAdapter(adapter);

		progressPopup.dismiss();
	}

	@Override
	public void onClick(View v) {

		// admob count
		AdmobManager.getInstance().count();

		if (v.getId() == R.id.img_favorite_return) {
			((FavoriteAdapter) getListAdapter()).showCheck(false);

			imageManage.setVisibility(View.VISIBLE);
			imageReturn.setVisibility(View.GONE);
			imageDelete.setVisibility(View.GONE);

		} else if (v.getId() == R.id.img_favorite_manage) {
			((FavoriteAdapter) getListAdapter()).showCheck(true);

			imageManage.setVisibility(View.GONE);
			imageReturn.setVisibility(View.VISIBLE);

		} else if (v.getId() == R.id.img_favorite_remove) {

			new FavoriteTask().execute();
		}
	}

	@Override
	public void onListItemClick(ListView listview, View view, int position, long id) {
		super.onListItemClick(listview, view, position, id);

		CheckBox box = (CheckBox) view.findViewById(R.id.item_check);
		// A hidden checkbox means normal mode, where the click dials; in manage mode the click
		// does nothing here.
		if (box.getVisibility() == CheckBox.GONE) {
			// admob count
			AdmobManager.getInstance().count();

			FavoriteAdapter adapter = (FavoriteAdapter) listview.getAdapter();
			final CallItem callItem = adapter.getItem(position);

			// Stored numbers are comma-separated: "111,222" gives two entries and opens a chooser,
			// while a single number is dialled as stored.
			List<String> phoneList = Arrays.asList(callItem.getPhone().split(","));
			if (phoneList.size() > 1) {
				CallPopup popup = new CallPopup(getActivity(), phoneList, new CallPopupCallback() {

					@Override
					public void setPopupAction(String value) {
						call(value);
					}
				});
				popup.show(view);
			} else {
				call(callItem.getPhone());
			}
		}
	}

	/**
	 * set value
	 * 
	 * @param position
	 * @param value
	 */
	@Override
	public void setValue(String position, boolean value) {

		// add/remove position list
		if (value) {
			positionList.add(position);
		} else {
			// position is a String, so this is remove(Object): it removes the first equal entry
			// and does nothing if none matches.
			positionList.remove(position);
		}

		// set button to delete
		int cnt = positionList.size();
		// One or more recorded positions show the delete icon; none hides it.
		if (cnt > 0) {
			imageDelete.setVisibility(View.VISIBLE);
		} else {
			imageDelete.setVisibility(View.GONE);
		}
	}

	/**
	 * call
	 * 
	 * @param toCall
	 */
	private void call(String toCall) {
		// ACTION_CALL places the call at once instead of opening the dialer, and it needs the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + FormatUtils.formatClear(toCall)));
		startActivity(intent);
	}

	/**
	 * get selected item
	 * 
	 * @return new selection list
	 */
	private List<CallItem> getSelection() {
		// The selection comes from each item's checked flag, not from positionList.
		List<CallItem> callList = new ArrayList<CallItem>();
		for (int i = 0; i < getListAdapter().getCount(); i++) {
			CallItem call = (CallItem) getListAdapter().getItem(i);
			if (call.isChecked()) {
				callList.add(call);
			}
		}
		return callList;
	}

	/**
	 * remove favorite async process
	 */
	private class FavoriteTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			progressPopup.show(getResources().getString(R.string.dialog_progress_msg_wait));
		}

		@Override
		protected String doInBackground(String... args) {
			// getSelection reads the adapter from this background thread before the checked items
			// go to dataManager.favorite with false.
			dataManager.favorite(getSelection(), false);

			return "ok";
		}

		@Override
		protected void onPostExecute(String result) {
			progressPopup.dismiss();

			alertPopup.setMessageInfo(getResources().getString(R.string.dialog_alert_msg_favorite_remove));
			alertPopup.show();

			// Reloads the list, which also leaves manage mode and clears positionList.
			getData();
		}
	}
}
