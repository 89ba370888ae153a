/*
 * Edits one stored speed-dial call: its name, its group and a list of up to five phone numbers.
 * onCreate reads the call id, name and group from the launching intent, loads the stored phone
 * string and splits it on commas into phoneList, which the list adapter shows and edits. Text
 * typed into rows lives in the row views until updatePhone copies it back into phoneList, so every
 * rebuild of the adapter and every save calls it first. Save checks the name and numbers on the UI
 * thread, then UpdateTask writes the call in the background, and the activity finishes once the
 * user dismisses the confirmation.
 */
package com.sollelia.speeddial;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollelia.speeddial.adapter.PhoneManageAdapter;
import com.sollelia.speeddial.callback.ItemCallBack;
import com.sollelia.speeddial.common.AdmobManager;
import com.sollelia.speeddial.common.Constants;
import com.sollelia.speeddial.common.DataManager;
import com.sollelia.speeddial.data.CallItem;
import com.sollelia.speeddial.data.GroupItem;
import com.sollelia.speeddial.popup.AlertPopup;
import com.sollelia.speeddial.popup.InputPopup;
import com.sollelia.speeddial.popup.InputPopupCallback;
import com.sollelia.speeddial.popup.ListGroupPopup;
import com.sollelia.speeddial.popup.ListGroupPopupCallback;
import com.sollelia.speeddial.popup.PopupCallback;
import com.sollelia.speeddial.popup.ProgressPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CallEditActivity extends ListActivity implements View.OnClickListener, ItemCallBack, Constants {

	/**
	 * Identifier of the call being edited; 0 when the intent carries no EXTRA_CALL_ID.
	 */
	private int id;
	private String name;
	/**
	 * Group the call is saved under; it starts from the intent and is replaced by a choice made in
	 * listGroupPopup.
	 */
	private int groupId;
	private String groupName;

	// phone list
	private List<String> phoneList = new ArrayList<String>();

	// controls
	private ProgressPopup progressPopup;
	private AlertPopup alertPopup;

	// manager
	private DataManager dataManager;

	// controls
	private EditText txtName;
	private InputPopup popupInput;
	private TextView txtGroup;
	private ListGroupPopup listGroupPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_edit);

		id = getIntent().getIntExtra(EXTRA_CALL_ID, 0);
		name = getIntent().getStringExtra(EXTRA_CALL_NAME);
		groupId = getIntent().getIntExtra(EXTRA_GROUP_ID, 0);
		groupName = getIntent().getStringExtra(EXTRA_GROUP_NAME);

		dataManager = DataManager.getInstance(this);

		progressPopup = new ProgressPopup(this);
		alertPopup = new AlertPopup(this);

		// After the popup writes its value into the row's text view, updatePhone copies it into
		// phoneList at once.
		popupInput = new InputPopup(this, new InputPopupCallback() {

			@Override
			public void setPopupAction(TextView textOutput, String value) {
				textOutput.setText(value);
				updatePhone();
			}
		});

		listGroupPopup = new ListGroupPopup(this, "Group List", -1, new ListGroupPopupCallback() {

			@Override
			public void setPopupAction(GroupItem item) {
				// UpdateTask reads groupId when saving, so a group picked here is the one that
				// gets stored.
				groupId = item.getId();
				groupName = item.getName();

				txtGroup.setText(item.getName());
			}
		});

		txtGroup = (TextView) findViewById(R.id.text_call_group);
		txtName = (EditText) findViewById(R.id.edit_call_name);

		txtName.setText(name);

		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.button_save).setOnClickListener(this);
		findViewById(R.id.img_call_add).setOnClickListener(this);
		txtGroup.setOnClickListener(this);
		((TextView) findViewById(R.id.text_header)).setText(getResources().getString(R.string.call_edit_header));

		txtGroup.setText(groupName);

		// get call data
		String phone = dataManager.getCall(id).getPhone();

		// get phones
		phoneList = new ArrayList<String>(Arrays.asList(phone.split(",")));

		// The adapter gets phoneList itself, this activity as the ItemCallBack that receives row
		// removals through setValue, and popupInput for editing a row. phoneList was copied into
		// an ArrayList above because Arrays.asList is fixed-size and addPhone and removePhone
		// change its length. An empty stored string splits into one empty entry.
		PhoneManageAdapter adapter = new PhoneManageAdapter(this, phoneList, this, popupInput);
		setListAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_back) {
			finish();
		} else if (v.getId() == R.id.text_call_group) {
			listGroupPopup.show(v, groupId);
		} else if (v.getId() == R.id.img_call_add) {
			// The add button is refused once five numbers are in the list.
			if (phoneList.size() == 5) {
				alertPopup.setMessageError(getResources().getString(R.string.dialog_error_msg_max_phone));
				alertPopup.show();
			} else {
				addPhone();
			}
		} else if (v.getId() == R.id.button_save) {

			// no name
			if ("".equals(txtName.getText().toString().trim())) {
				alertPopup.setMessageError(getResources().getString(R.string.dialog_error_msg_no_name));
				alertPopup.show();
			}
			// no sub phones
			else if (phoneList.isEmpty() || "".equals(getPhone().trim())) {
				alertPopup.setMessageError(getResources().getString(R.string.dialog_error_msg_no_phone));
				alertPopup.show();
			}
			// already exist
			else if (dataManager.isCallNameExisting(id, txtName.getText().toString().trim())) {
				alertPopup.setMessageError(getResources().getString(R.string.dialog_error_msg_existing_name));
				alertPopup.show();
			} else {
				AdmobManager.getInstance().count();

				// The name and the joined numbers are read here on the UI thread and handed to the
				// task as its two arguments.
				new UpdateTask().execute(txtName.getText().toString().trim(), getPhone());
			}
		}
	}

	/**
	 * add phone
	 */
	private void addPhone() {
		// Syncs typed text into phoneList first, since the new adapter rebuilds every row from the
		// list.
		updatePhone();

		// The new row is a null entry at the top; getPhone skips nulls, so a row left unfilled is
		// never saved.
		phoneList.add(0, null);
		PhoneManageAdapter adapter = new PhoneManageAdapter(this, phoneList, this, popupInput);
		setListAdapter(adapter);

		if (getListView().getChildCount() > 0) {
			TextView txt = (TextView) getListView().getChildAt(getListView().getChildCount() - 1);
			txt.setFocusableInTouchMode(true);
			txt.requestFocus();
		}
	}

	/**
	 * remove phone
	 * 
	 * @param position
	 */
	private void removePhone(String position) {
		// Integer.parseInt yields a primitive int, so List.remove(int) removes by index, not by
		// value; a non-numeric position throws NumberFormatException.
		updatePhone();

		phoneList.remove(Integer.parseInt(position));
		PhoneManageAdapter adapter = new PhoneManageAdapter(this, phoneList, this, popupInput);
		setListAdapter(adapter);
	}

	/**
	 * update phone list
	 */
	private void updatePhone() {
		// Copies the text of the rows that have a child view in the ListView into their places;
		// rows scrolled out of view keep theirs.
		for (int i = 0; i < getListView().getChildCount(); i++) {
			TextView txt = (TextView) getListView().getChildAt(i).findViewById(R.id.item_name);
			// Example: with the third row at the top of the screen, child 0 updates phoneList
			// index 2.
			phoneList.set(getListView().getFirstVisiblePosition() + i, txt.getText().toString());
		}
	}

	/**
	 * get phone
	 * 
	 * @return phone
	 */
	private String getPhone() {
		updatePhone();

		String phone = "";
		if (!phoneList.isEmpty()) {

			// Joins the non-blank entries with commas, untrimmed: ["123", null, " ", "456"] gives
			// "123,456," before the trim below.
			for (int i = 0; i < phoneList.size(); i++) {
				String value = phoneList.get(i);
				if (value != null && !"".equals(value.trim())) {
					phone += value + ",";
				}
			}

			// A comma is present only if something was appended, and every append ends with one,
			// so dropping the last character removes exactly the trailing comma.
			if (phone.indexOf(",") > -1) {
				phone = phone.substring(0, phone.length() - 1);
			}
		}

		return phone;
	}

	@Override
	public void setValue(String position, boolean value) {
		// Every callback from the adapter removes that row; the boolean is not read.
		removePhone(position);
	}

	/**
	 * update async process
	 */
	private class UpdateTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			progressPopup.show(getResources().getString(R.string.dialog_progress_msg_wait));
		}

		@Override
		protected String doInBackground(String... args) {
			CallItem call = new CallItem();
			call.setId(id);
			// The trimmed name and the phones, read on the UI thread when save was pressed.
			call.setName(args[0]);
			call.setPhone(args[1]);
			call.setGroupId(groupId);
			call.setModified(true);
			// updateCall runs on the background thread; onPostExecute then runs back on the UI
			// thread.
			dataManager.updateCall(call);

			return "ok";
		}

		@Override
		protected void onPostExecute(String result) {
			progressPopup.dismiss();

			// The activity finishes only when the user acknowledges the message.
			alertPopup.setMessageInfo(getResources().getString(R.string.dialog_alert_msg_update), new PopupCallback() {

				@Override
				public void action() {
					finish();
				}
			});
			alertPopup.show();
		}
	}
}
