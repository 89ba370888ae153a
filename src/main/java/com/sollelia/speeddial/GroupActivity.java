/*
 * Lists the active call groups in a list fragment, opens a group's calls on a tap and, in manage
 * mode, lets the user edit one checked group or delete several. When a connection is available,
 * onCreateView starts an AsyncUpdateTask whose success reloads the list if the view still exists.
 * getData rebuilds the adapter and resets the header icons; the adapter reports checkbox changes
 * through setValue, which decides which icons show. A delete runs through a confirm popup, then
 * DeleteTask in the background, then an alert whose dismissal reloads the list.
 */
package com.sollelia.speeddial;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.sollelia.speeddial.adapter.GroupAdapter;
import com.sollelia.speeddial.callback.ItemCallBack;
import com.sollelia.speeddial.callback.UpdateCallBack;
import com.sollelia.speeddial.common.AdmobManager;
import com.sollelia.speeddial.common.AsyncUpdateTask;
import com.sollelia.speeddial.common.ConnectionDetector;
import com.sollelia.speeddial.common.Constants;
import com.sollelia.speeddial.common.DataManager;
import com.sollelia.speeddial.common.PreferenceManager;
import com.sollelia.speeddial.data.GroupItem;
import com.sollelia.speeddial.popup.AlertPopup;
import com.sollelia.speeddial.popup.ConfirmPopup;
import com.sollelia.speeddial.popup.PopupCallback;
import com.sollelia.speeddial.popup.ProgressPopup;

import java.util.ArrayList;
import java.util.List;

public class GroupActivity extends ListFragment implements View.OnClickListener, ItemCallBack, Constants {

	// controls
	private ProgressPopup progressPopup;
	/**
	 * Alert shown after a delete; its callback reloads the list.
	 */
	private AlertPopup alertPopup;
	private ConfirmPopup confirmPopup;
	private ImageView imageManage;
	private ImageView imageReturn;
	private ImageView imageEdit;
	private ImageView imageDelete;
	private ImageView imageAdd;

	// manager
	private DataManager dataManager;

	// preference manager
	private PreferenceManager preferenceManager;

	// detector
	private ConnectionDetector connectionDetector;

	// group position set
	private ArrayList<String> positionList = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.activity_group, container, false);

		// load ads
		AdmobManager.getInstance().loading();

		// get manager
		preferenceManager = PreferenceManager.getInstance(view.getContext());
		dataManager = DataManager.getInstance(view.getContext());
		connectionDetector = new ConnectionDetector(view.getContext());

		// init controls
		progressPopup = new ProgressPopup(view.getContext());
		alertPopup = new AlertPopup(view.getContext());
		// Only a confirmation in this popup starts DeleteTask.
		confirmPopup = new ConfirmPopup(view.getContext(), new PopupCallback() {

			@Override
			public void action() {
				new DeleteTask().execute();
			}
		});
		confirmPopup.setMessage(getResources().getString(R.string.dialog_confirm_msg_delete));
		imageAdd = (ImageView) view.findViewById(R.id.img_group_add);
		imageReturn = (ImageView) view.findViewById(R.id.img_group_return);
		imageManage = (ImageView) view.findViewById(R.id.img_group_manage);
		imageDelete = (ImageView) view.findViewById(R.id.img_group_delete);
		imageEdit = (ImageView) view.findViewById(R.id.img_group_edit);

		imageAdd.setOnClickListener(this);
		imageReturn.setOnClickListener(this);
		imageManage.setOnClickListener(this);
		imageDelete.setOnClickListener(this);
		imageEdit.setOnClickListener(this);

		// detect connection
		if (connectionDetector.isConnectingToInternet()) {

			// get auto update
			final boolean autoUpdate = (preferenceManager.getData(PREFER_AUTO_UPDATE) != null && "true".equals(preferenceManager
					.getData(PREFER_AUTO_UPDATE)));

			// create async update
			final AsyncUpdateTask updateTask = new AsyncUpdateTask(view.getContext(), autoUpdate, null, new UpdateCallBack() {

				@Override
				public void onSuccess() {
					// The page's view is gone if the user left or chose another tab meanwhile.
					if (getView() != null) {
						getData();
					}
				}
			});

			// start process
			updateTask.execute();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads on every resume, so groups added or edited in the screens this page opens show
		// on return.
		getData();
	}

	/**
	 * get data
	 */
	private void getData() {
		imageManage.setVisibility(View.VISIBLE);
		imageReturn.setVisibility(View.GONE);
		imageEdit.setVisibility(View.GONE);
		imageDelete.setVisibility(View.GONE);
		// Clearing the positions here keeps them in step with leaving manage mode above.
		positionList.clear();

		progressPopup.show();

		// get all active groups
		List<GroupItem> groupList = dataManager.getAllGroupsByActive();

		// When the query returns null, the previous adapter, if any, stays in place.
		if (groupList != null) {
			GroupAdapter adapter = new GroupAdapter(this.getView().getContext(), groupList, this);
			setListAdapter(adapter);
		}

		progressPopup.dismiss();
	}

	@Override
	public void onListItemClick(ListView listview, View view, int position, long id) {
		super.onListItemClick(listview, view, position, id);

		GroupAdapter adapter = (GroupAdapter) listview.getAdapter();
		CheckBox box = (CheckBox) view.findViewById(R.id.item_check);
		// A hidden checkbox means normal mode, where a tap opens the group's calls; in manage mode
		// the tap does nothing here.
		if (box.getVisibility() == CheckBox.GONE) {
			// admob count
			AdmobManager.getInstance().count();

			GroupItem groupItem = adapter.getItem(position);

			// next page
			Intent callIntent = new Intent(this.getView().getContext(), CallActivity.class);
			// The group's id and name go to the next screen as extras.
			callIntent.putExtra(EXTRA_GROUP_ID, groupItem.getId());
			callIntent.putExtra(EXTRA_GROUP_NAME, groupItem.getName());
			startActivity(callIntent);
		}
	}

	@Override
	public void onClick(View v) {

		// admob count
		AdmobManager.getInstance().count();

		if (v.getId() == R.id.img_group_return) {
			((GroupAdapter) getListAdapter()).showCheck(false);

			imageManage.setVisibility(View.VISIBLE);
			imageReturn.setVisibility(View.GONE);
			imageEdit.setVisibility(View.GONE);
			imageDelete.setVisibility(View.GONE);

		} else if (v.getId() == R.id.img_group_manage) {
			((GroupAdapter) getListAdapter()).showCheck(true);

			imageManage.setVisibility(View.GONE);
			imageReturn.setVisibility(View.VISIBLE);

		} else if (v.getId() == R.id.img_group_add) {

			// next page
			Intent intent = new Intent(getActivity(), GroupAddActivity.class);
			startActivity(intent);

		} else if (v.getId() == R.id.img_group_edit) {

			// get selection
			GroupItem groupItem = this.getSelection().get(0);

			// next page
			Intent intent = new Intent(getActivity(), GroupEditActivity.class);
			intent.putExtra(EXTRA_GROUP_ID, groupItem.getId());
			intent.putExtra(EXTRA_GROUP_NAME, groupItem.getName());
			startActivity(intent);

		} else if (v.getId() == R.id.img_group_delete) {

			// The delete happens only after the user confirms.
			confirmPopup.show();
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
			positionList.remove(position);
		}

		// set image to edit or delete
		int cnt = positionList.size();
		if (cnt > 0) {
			// Example: one checked group shows edit and delete, three show only delete, and none
			// hides both.
			if (cnt == 1) {
				imageEdit.setVisibility(View.VISIBLE);
			} else {
				imageEdit.setVisibility(View.GONE);
			}

			imageDelete.setVisibility(View.VISIBLE);
		} else {
			imageEdit.setVisibility(View.GONE);
			imageDelete.setVisibility(View.GONE);
		}
	}

	/**
	 * get selected item
	 * 
	 * @return new selection list
	 */
	private List<GroupItem> getSelection() {
		List<GroupItem> groupList = new ArrayList<GroupItem>();
		// Reads each item's checked flag, so the result does not depend on positionList.
		for (int i = 0; i < getListAdapter().getCount(); i++) {
			GroupItem group = (GroupItem) getListAdapter().getItem(i);
			if (group.isChecked()) {
				groupList.add(group);
			}
		}
		return groupList;
	}

	/**
	 * delete async process
	 */
	private class DeleteTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			progressPopup.show(getResources().getString(R.string.dialog_progress_msg_wait));
		}

		@Override
		protected String doInBackground(String... args) {
			// getSelection reads the adapter from this background thread.
			dataManager.deleteGroup(getSelection());

			return "ok";
		}

		@Override
		protected void onPostExecute(String result) {
			progressPopup.dismiss();

			// The list reloads, and manage mode ends, only when the user acknowledges the message.
			alertPopup.setMessageInfo(getResources().getString(R.string.dialog_alert_msg_delete), new PopupCallback() {

				@Override
				public void action() {
					getData();
				}
			});
			alertPopup.show();
		}
	}
}
