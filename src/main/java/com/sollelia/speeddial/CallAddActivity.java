/*
 * Collects a new call's name, group and up to five phone numbers and stores it through the data
 * manager. The numbers live in phoneList and are edited in rows of a PhoneManageAdapter; because
 * the rows hold the typed text, updatePhone copies it back into phoneList before each change to
 * the list, and the adapter is rebuilt afterwards. The group starts from the intent's extras and
 * can be switched through a group list popup. Save checks the name, the phones and name uniqueness
 * on the UI thread, then AddTask writes the call and closes the screen once the user acknowledges.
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
import java.util.List;

public class CallAddActivity extends ListActivity implements View.OnClickListener, ItemCallBack, Constants {
	
	private DataManager dataManager;
	
	// dialogs
	private ProgressPopup progressPopup;
	private AlertPopup alertPopup;
	private InputPopup inputPopup;
	private ListGroupPopup listGroupPopup;
	
	/**
	 * Starts from the intent, or 0 when the extra is absent, is replaced when a group is picked,
	 * and is read by AddTask when inserting.
	 */
	private int groupId;
	private String groupName;
	
	// views
	private EditText txtName;
	private TextView txtGroup;
	
	private List<String> phoneList = new ArrayList<String>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_add);
        
        groupId = getIntent().getIntExtra(EXTRA_GROUP_ID, 0);
        groupName = getIntent().getStringExtra(EXTRA_GROUP_NAME);
        
        txtGroup = (TextView) findViewById(R.id.text_call_group);
        txtName = (EditText) findViewById(R.id.edit_call_name);
        
        // init db
        dataManager = DataManager.getInstance(this);
        
        // init dialog
        progressPopup = new ProgressPopup(this);
        alertPopup = new AlertPopup(this);
        // The popup's value is written into the row's TextView, and then all attached rows are
        // synced back into phoneList.
        inputPopup = new InputPopup(this, new InputPopupCallback() {
			
			@Override
			public void setPopupAction(TextView textView, String value) {
				textView.setText(value);
				updatePhone();
			}
		});
        // Picking a group replaces groupId and groupName and shows the name, so a later save files
        // the call under that group.
        listGroupPopup = new ListGroupPopup(this, "Group List", -1, new ListGroupPopupCallback() {
        	
			@Override
			public void setPopupAction(GroupItem group) {
				groupId = group.getId();
                groupName = group.getName();
                txtGroup.setText(group.getName());
			}
		});
        
        // add actions
        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.button_save).setOnClickListener(this);
        findViewById(R.id.img_call_add).setOnClickListener(this);
        
        txtGroup.setOnClickListener(this);
        
        // add values
        ((TextView) findViewById(R.id.text_header)).setText(getResources().getString(R.string.call_add_header));
        
        txtGroup.setText(groupName);
        
        // phone list
        PhoneManageAdapter adapter = new PhoneManageAdapter(this, phoneList, this, inputPopup);
        setListAdapter(adapter);
    }
	
	/**
	 * Syncs typed text first, then inserts an empty slot at index 0, so the existing numbers shift
	 * down by one; getPhone skips the null slot until it gets a value.
	 */
	private void addPhone() {
    	updatePhone();
    	
		phoneList.add(0, null);
		
    	PhoneManageAdapter adapter = new PhoneManageAdapter(this, phoneList, this, inputPopup);
        setListAdapter(adapter);
        
        // When the list view has attached rows, the last attached child is made focusable in touch
        // mode and given focus.
        if (getListView().getChildCount() > 0) {
        	TextView txt = (TextView) getListView().getChildAt(getListView().getChildCount() - 1);
        	
        	// focus the last row
        	txt.setFocusableInTouchMode(true);
			txt.requestFocus();
        }
    }
	
	/**
	 * The position is the row index as a string from the adapter, so "2" removes the third number;
	 * syncing first keeps edits typed in the other rows through the rebuild.
	 */
	private void removePhone(String position) {
    	updatePhone();
		
		phoneList.remove(Integer.parseInt(position));
		
    	PhoneManageAdapter adapter = new PhoneManageAdapter(this, phoneList, this, inputPopup);
        setListAdapter(adapter);
	}
	
	private void updatePhone() {
		// Copies the item_name text of the rows currently attached to the list view into their
		// places in phoneList; rows scrolled out of view keep theirs. Blank rows come back as "".
		 
		for (int i = 0; i < getListView().getChildCount(); i++) {
			TextView txt = (TextView) getListView().getChildAt(i).findViewById(R.id.item_name);
			// Child i maps to adapter position firstVisible + i, so with row 2 scrolled to the
			// top, child 0 writes phoneList[2].
			phoneList.set(getListView().getFirstVisiblePosition() + i, txt.getText().toString());
		}
	}
    
    @Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_back) {
			finish();
		} else if (v.getId() == R.id.text_call_group) {
			listGroupPopup.show(v, groupId);
		} else if (v.getId() == R.id.img_call_add) {
    		// max 5 numbers
			if (phoneList.size() == 5) {
				alertPopup.setMessageError(getResources().getString(R.string.dialog_error_msg_max_phone));
				alertPopup.show();
			} else {
				addPhone();
			}
		} else if (v.getId() == R.id.button_save) {
    		// empty validation
			if ("".equals(txtName.getText().toString().trim())) {
				alertPopup.setMessageError(getResources().getString(R.string.dialog_error_msg_no_name));
				alertPopup.show();
    		} else if (phoneList.isEmpty() || "".equals(getPhone().trim())) {
				alertPopup.setMessageError(getResources().getString(R.string.dialog_error_msg_no_phone));
				alertPopup.show();
    		} else if (dataManager.isCallNameExisting(0, txtName.getText().toString().trim())) {
    			alertPopup.setMessageError(getResources().getString(R.string.dialog_error_msg_existing_name));
				alertPopup.show();
    		} else {
				// The ad counter only advances for saves that pass every check.
				AdmobManager.getInstance().count();
				
    			new AddTask().execute(txtName.getText().toString().trim(), getPhone());
    		}
    	}
    }
    
    /**
     * Joins the non-null, non-blank entries with commas in list order, so [null, "0101", " ",
     * "0202"] becomes "0101,0202". Kept values are not trimmed, and with no valid entry the result
     * is empty.
     */
    private String getPhone() {
        updatePhone();
        
        String phone = "";
        
        if (!phoneList.isEmpty()) {
            for (int i = 0 ; i < phoneList.size(); i++) {
            	String value = phoneList.get(i);
            	
            	if (value != null && !"".equals(value.trim())) {
                	phone += value + ",";
                }
            }
            
            if (phone.indexOf(",") > -1) {
            	// remove last comma
            	phone = phone.substring(0, phone.length() - 1);
            }
        }
        
        return phone;
    }
	
    @Override
	public void setValue(String position, boolean isChecked) {
		removePhone(position);
	}
    
    /**
     * Inserts the call under the current groupId behind a wait popup, then closes the screen when
     * the user acknowledges the success popup.
     */
    private class AddTask extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
			progressPopup.show(getResources().getString(R.string.dialog_progress_msg_wait));
		}

		@Override
		protected String doInBackground(String... params) {
			CallItem item = new CallItem();
			
    		// The trimmed name and the phones, read on the UI thread when save was pressed.
    		item.setName(params[0]);
    		item.setPhone(params[1]);
    		item.setGroupId(groupId);
    		
    		dataManager.createCall(item);
    		
			return "ok";
		}

		@Override
		protected void onPostExecute(String message) {
			progressPopup.dismiss();
			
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
