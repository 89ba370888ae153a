/*
 * Creates a new call group from a single name field. Save rejects an empty name or one that
 * dataManager reports as existing, then AddTask stores the group in the background, and the
 * activity finishes once the user acknowledges the confirmation.
 */
package com.sollelia.speeddial;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollelia.speeddial.common.AdmobManager;
import com.sollelia.speeddial.common.DataManager;
import com.sollelia.speeddial.data.GroupItem;
import com.sollelia.speeddial.popup.AlertPopup;
import com.sollelia.speeddial.popup.PopupCallback;
import com.sollelia.speeddial.popup.ProgressPopup;

public class GroupAddActivity extends Activity implements View.OnClickListener {

	// controls
	private ProgressPopup progressPopup;
	private AlertPopup alertPopup;

	// manager
	private DataManager dataManager;

	// controls
	private EditText txtName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_add);

		dataManager = DataManager.getInstance(this);

		progressPopup = new ProgressPopup(this);
		alertPopup = new AlertPopup(this);

		txtName = (EditText) findViewById(R.id.edit_group_name);

		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.button_save).setOnClickListener(this);
		((TextView) findViewById(R.id.text_header)).setText(getResources().getString(R.string.group_add_header));
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.button_back) {
			finish();
		} else if (v.getId() == R.id.button_save) {

			// no name
			if ("".equals(txtName.getText().toString().trim())) {
				alertPopup.setMessageError(getResources().getString(R.string.dialog_error_msg_no_group));
				alertPopup.show();
			}
			// already exist
			else if (dataManager.isGroupNameExisting(0, txtName.getText().toString().trim())) {
				alertPopup.setMessageError(getResources().getString(R.string.dialog_error_msg_existing_name));
				alertPopup.show();
			} else {
				// admob count
				AdmobManager.getInstance().count();

				// The task reads the name from the field itself rather than taking it as an
				// argument.
				new AddTask().execute();
			}
		}
	}

	/**
	 * add async process
	 */
	private class AddTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			progressPopup.show(getResources().getString(R.string.dialog_progress_msg_wait));
		}

		@Override
		protected String doInBackground(String... args) {
			// The group is created with the trimmed text that was checked.
			dataManager.createGroup(new GroupItem(txtName.getText().toString().trim()));

			return "ok";
		}

		@Override
		protected void onPostExecute(String result) {
			progressPopup.dismiss();

			// finish runs only from the alert's callback, after the user responds.
			alertPopup.setMessageInfo(getResources().getString(R.string.dialog_alert_msg_add), new PopupCallback() {

				@Override
				public void action() {
					finish();
				}
			});
			alertPopup.show();
		}
	}
}
