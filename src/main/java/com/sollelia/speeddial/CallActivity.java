/*
 * Lists the active calls of one group, passed in by id and name through the intent, and lets the
 * user dial, add, edit, delete or favorite them. onResume rebuilds the adapter through getData, so
 * coming back from the add or edit screens shows fresh data. A manage mode shows row checkboxes,
 * and the adapter reports each toggle through setValue, whose count of checked positions decides
 * which of edit, delete and favorite are shown. Delete and favorite run in AsyncTasks on the
 * checked items and reload the list once the user acknowledges the result popup.
 */
package com.sollelia.speeddial;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollelia.speeddial.adapter.CallAdapter;
import com.sollelia.speeddial.callback.ItemCallBack;
import com.sollelia.speeddial.common.AdmobManager;
import com.sollelia.speeddial.common.Constants;
import com.sollelia.speeddial.common.DataManager;
import com.sollelia.speeddial.common.FormatUtils;
import com.sollelia.speeddial.data.CallItem;
import com.sollelia.speeddial.popup.AlertPopup;
import com.sollelia.speeddial.popup.CallPopup;
import com.sollelia.speeddial.popup.CallPopupCallback;
import com.sollelia.speeddial.popup.ConfirmPopup;
import com.sollelia.speeddial.popup.PopupCallback;
import com.sollelia.speeddial.popup.ProgressPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CallActivity extends ListActivity implements View.OnClickListener, ItemCallBack, Constants {
	
	private DataManager dataManager;
	
	// dialog
	private ProgressPopup progressPopup;
	private AlertPopup alertPopup;
	private ConfirmPopup confirmPopup;
	
	// view
	private ImageView imageAdd;
	private ImageView imageManage;
	private ImageView imageDelete;
	private ImageView imageReturn;
	private ImageView imageEdit;
	private ImageView imageFavorite;
	
	/**
	 * Group whose calls are listed; it is 0 when the intent has no EXTRA_GROUP_ID, and it is
	 * forwarded with groupName to the add and edit screens.
	 */
	private int groupId;
	private String groupName;
	
	/**
	 * Positions of the checked rows, as reported through setValue. Only its size drives the toolbar,
	 * and it is emptied on every reload.
	 */
	private ArrayList<String> positionList = new ArrayList<String>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        
        dataManager = DataManager.getInstance(this);
        
        // init dialog
        progressPopup = new ProgressPopup(this);
        alertPopup = new AlertPopup(this);
        // Confirming this prompt is the only path that starts a DeleteTask.
        confirmPopup = new ConfirmPopup(this, new PopupCallback() {
			
			@Override
			public void action() {
				new DeleteTask().execute();
			}
		});
        
        confirmPopup.setMessage(getResources().getString(R.string.dialog_confirm_msg_delete));
        
        // add actions
        imageAdd = (ImageView) findViewById(R.id.img_call_add);
        imageReturn = (ImageView) findViewById(R.id.img_call_return);
        imageManage = (ImageView) findViewById(R.id.img_call_manage);
        imageDelete = (ImageView) findViewById(R.id.img_call_delete);
        imageEdit = (ImageView) findViewById(R.id.img_call_edit);
        imageFavorite = (ImageView) findViewById(R.id.img_call_favorite);
        
        imageAdd.setOnClickListener(this);
        imageReturn.setOnClickListener(this);
        imageManage.setOnClickListener(this);
        imageDelete.setOnClickListener(this);
        imageEdit.setOnClickListener(this);
        imageFavorite.setOnClickListener(this);
        
        // get passed data
        groupId = getIntent().getIntExtra(EXTRA_GROUP_ID, 0);
        groupName = getIntent().getStringExtra(EXTRA_GROUP_NAME);
        
        findViewById(R.id.button_back).setOnClickListener(this);
        // The shared header offers back and save, and save is hidden on this screen.
        findViewById(R.id.button_save).setVisibility(View.GONE);
        
        ((TextView) findViewById(R.id.text_header)).setText(groupName);
    }
	
	/**
	 * Resets the toolbar to browse mode, clears the checked positions and binds a new adapter over
	 * the group's active calls, so checkbox state held by the old adapter is dropped. A null
	 * result from the data manager is shown as an empty list, and the progress popup only wraps
	 * this synchronous query.
	 */
	private void getData() {
        imageManage.setVisibility(View.VISIBLE);
        imageReturn.setVisibility(View.GONE);
        imageEdit.setVisibility(View.GONE);
        imageDelete.setVisibility(View.GONE);
        imageFavorite.setVisibility(View.GONE);
        
        positionList.clear();
        
        progressPopup.show();
        
        List<CallItem> callList = dataManager.getActiveCallsByGroup(groupId);
        
        if (callList == null) {
            callList = new ArrayList<CallItem>();
        }
        
        CallAdapter adapter = new CallAdapter(this, callList, this);
        setListAdapter(adapter);
        progressPopup.dismiss();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        getData();
	}
	
	@Override
	public void onClick(View v) {
		// Every click, back included, is counted by the shared ad manager before the branch is
		// chosen.
		AdmobManager.getInstance().count();
		
		if (v.getId() == R.id.button_back) {
			finish();
		} else if (v.getId() == R.id.img_call_return) {
			((CallAdapter) getListAdapter()).showCheck(false);
			imageManage.setVisibility(View.VISIBLE);
			imageReturn.setVisibility(View.GONE);
			imageEdit.setVisibility(View.GONE);
			imageDelete.setVisibility(View.GONE);
			imageFavorite.setVisibility(View.GONE);
		} else if (v.getId() == R.id.img_call_manage) {
			((CallAdapter) getListAdapter()).showCheck(true);
			imageManage.setVisibility(View.GONE);
			imageReturn.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.img_call_add) {
            Intent intent = new Intent(this, CallAddActivity.class);
    		
    		intent.putExtra(EXTRA_GROUP_ID, groupId);
    		intent.putExtra(EXTRA_GROUP_NAME, groupName);
            
            startActivity(intent);
        } else if (v.getId() == R.id.img_call_edit) {
        	// Edit is shown only while exactly one position is checked, so the first selected item
        	// is the one edited; getSelection reads the items' own checked flags, not
        	// positionList.
        	CallItem call = getSelection().get(0);
        	
            Intent intent = new Intent(this, CallEditActivity.class);
    		
    		intent.putExtra(EXTRA_GROUP_ID, groupId);
    		intent.putExtra(EXTRA_GROUP_NAME, groupName);
            intent.putExtra(EXTRA_CALL_ID, call.getId());
            intent.putExtra(EXTRA_CALL_NAME, call.getName());
            
            startActivity(intent);
        } else if (v.getId() == R.id.img_call_delete) {
        	confirmPopup.show();
        } else if (v.getId() == R.id.img_call_favorite) {
        	new FavoriteTask().execute();
        }
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The clicked row's checkbox visibility tells browse mode from manage mode; in manage mode
		// a row click does nothing here.
		CheckBox check = (CheckBox)v.findViewById(R.id.item_check);
		// not in checking mode
		if (check.getVisibility() == View.GONE) {
			AdmobManager.getInstance().count();
			
			CallAdapter adapter = (CallAdapter)l.getAdapter();
			CallItem callItem = adapter.getItem(position);
			
			// Phones are stored comma-joined, so "0101,0202" yields two entries and a picker popup
			// anchored at the row, while "0101" is dialled directly.
			List<String> phoneList = Arrays.asList(callItem.getPhone().split(","));
			
			if (phoneList.size() > 1) {
				CallPopup callPopup = new CallPopup(this, phoneList, new CallPopupCallback() {
					
					@Override
					public void setPopupAction(String value) {
						call(value);
					}
				});
				
				callPopup.show(v);
			} else {
				call(callItem.getPhone());
			}
		}
	}
	
	/**
	 * Dials right away with ACTION_CALL on the number cleaned by formatClear, which on Android
	 * needs the CALL_PHONE permission.
	 */
	private void call(String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + FormatUtils.formatClear(phone)));
    	startActivity(intent);
	}
	
	/**
	 * Called by the adapter when a row checkbox toggles. Unchecking removes only the first
	 * equal position string.
	 */
	@Override
	public void setValue(String position, boolean isChecked) {
		if (isChecked) {
			positionList.add(position);
		} else {
			positionList.remove(position);
		}
		
		// For example, one checked row shows edit, delete and favorite; a second one hides edit;
		// unchecking back to zero hides all three.
		int cnt = positionList.size();
		
		if (cnt > 0) {
			if (cnt == 1) {
				imageEdit.setVisibility(View.VISIBLE);
			} else {
				imageEdit.setVisibility(View.GONE);
			}
			
			imageDelete.setVisibility(View.VISIBLE);
			imageFavorite.setVisibility(View.VISIBLE);
		} else {
			imageEdit.setVisibility(View.GONE);
			imageDelete.setVisibility(View.GONE);
			imageFavorite.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Walks every adapter item in list order and collects those whose checked flag is set; the
	 * result is empty when nothing is checked.
	 */
	private List<CallItem> getSelection() {
		List<CallItem> selected = new ArrayList<CallItem>();
		
		for (int i = 0; i < getListAdapter().getCount(); i++) {
			CallItem item = (CallItem) getListAdapter().getItem(i);
			if (item.isChecked()) {
				selected.add(item);
			}
		}
		
		return selected;
	}
	
	/**
	 * Deletes the checked calls off the UI thread, then shows an info popup whose acknowledgement
	 * reloads the list through getData.
	 */
	private class DeleteTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			dataManager.deleteCall(getSelection());
			
			return "ok";
		}

		@Override
		protected void onPostExecute(String message) {
			alertPopup.setMessageInfo(getResources().getString(R.string.dialog_alert_msg_delete), new PopupCallback() {
				
				@Override
				public void action() {
					getData();
				}
			});
			alertPopup.show();
		}

	}
	
	/**
	 * Marks each checked call as favorite, passing true, behind a wait popup, then reloads on
	 * acknowledgement as DeleteTask does.
	 */
	private class FavoriteTask extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
			progressPopup.show(getResources().getString(R.string.dialog_progress_msg_wait));
		}

		@Override
		protected String doInBackground(String... params) {
			dataManager.favorite(getSelection(), true);
			
			return "ok";
		}

		@Override
		protected void onPostExecute(String message) {
			progressPopup.dismiss();
			alertPopup.setMessageInfo(getResources().getString(R.string.dialog_alert_msg_favorite_add), new PopupCallback() {
				
				@Override
				public void action() {
					getData();
				}
			});
			alertPopup.show();
		}

	}
}
