/*
 * Lets the user rename one group: its id and current name arrive as intent extras, the new name is
 * checked on save, and the update runs in an AsyncTask. onClick checks the trimmed name first for
 * emptiness and then for a clash through DataManager, and shows an error popup when either check
 * fails. Only when both pass does it count the action with AdmobManager and start UpdateTask. The
 * task shows a progress popup, writes a GroupItem marked as modified, and then shows an info popup
 * whose callback closes the activity.
 */
package com.sollelia.speeddial;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollelia.speeddial.common.AdmobManager;
import com.sollelia.speeddial.common.Constants;
import com.sollelia.speeddial.common.DataManager;
import com.sollelia.speeddial.data.GroupItem;
import com.sollelia.speeddial.popup.AlertPopup;
import com.sollelia.speeddial.popup.PopupCallback;
import com.sollelia.speeddial.popup.ProgressPopup;

public class GroupEditActivity extends Activity implements View.OnClickListener, Constants {
	private DataManager dataManager;

	/**
	 * Group id from EXTRA_GROUP_ID, or 0 when the extra is absent; it is passed to both the clash
	 * check and the update, so it decides which group is changed.
	 */
	private int id;
	private String name;
	private EditText txtName;

	private ProgressPopup progressPopup;
	private AlertPopup alertPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_edit);

		dataManager = DataManager.getInstance(this);

		progressPopup = new ProgressPopup(this);
		alertPopup = new AlertPopup(this);

		id = getIntent().getIntExtra(EXTRA_GROUP_ID, 0);
		name = getIntent().getStringExtra(EXTRA_GROUP_NAME);

		txtName = (EditText) findViewById(R.id.edit_group_name);
		txtName.setText(name);

		// Set button back action
		findViewById(R.id.button_back).setOnClickListener(this);

		// Set button save action
		findViewById(R.id.button_save).setOnClickListener(this);

		// Set header text
		((TextView) findViewById(R.id.text_header)).setText(getResources().getString(R.string.group_edit_header));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_back) {
			finish();
		} else if (v.getId() == R.id.button_save) {
			// Check group name to be empty
			if ("".equals(txtName.getText().toString().trim())) {
				alertPopup.setMessageError(getResources().getString(R.string.dialog_error_msg_no_group));
				alertPopup.show();
			} else {
				// Check group name to be existing name
				if (dataManager.isGroupNameExisting(id, txtName.getText().toString().trim())) {
					alertPopup.setMessageError(getResources().getString(R.string.dialog_error_msg_existing_name));
					alertPopup.show();
				} else {
					AdmobManager.getInstance().count();
					new UpdateTask().execute();// Update group
				}
			}
		}
	}

	private class UpdateTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			progressPopup.show(getResources().getString(R.string.dialog_progress_msg_wait));
		}

		@Override
		protected String doInBackground(String... args) {
			// Create group item
			GroupItem group = new GroupItem(id, txtName.getText().toString().trim());
			group.setModified(true);
			dataManager.updateGroup(group);
			return "ok";
		}

		@Override
		protected void onPostExecute(String result) {
			progressPopup.dismiss();

			// Show alert message for updating the group
			alertPopup.setMessageInfo(getResources().getString(R.string.dialog_alert_msg_update), new PopupCallback() {
				@Override
				public void action() {
					// Closing only from the popup callback keeps this screen open until the user
					// acknowledges the success message.
					finish();
				}
			});
			alertPopup.show();
		}
	}
}
