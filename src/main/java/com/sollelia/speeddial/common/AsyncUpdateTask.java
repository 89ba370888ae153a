package com.sollelia.speeddial.common;

import android.content.Context;
import android.os.AsyncTask;

import com.sollelia.speeddial.R;
import com.sollelia.speeddial.callback.UpdateCallBack;
import com.sollelia.speeddial.data.CallItem;
import com.sollelia.speeddial.data.GroupItem;
import com.sollelia.speeddial.popup.AlertPopup;
import com.sollelia.speeddial.popup.ProgressPopup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncUpdateTask extends AsyncTask<Void, Void, JSONObject> implements Constants {

	private Context context;

	private ProgressPopup progressPopup;

	private AlertPopup alertPopup;

	private PreferenceManager preferenceManager;

	private DataManager dataManager;

	private DateUtils dateUtils;

	private boolean autoUpdate;

	private String message;

	private UpdateCallBack callback;

	private List<GroupItem> addGroupList = new ArrayList<GroupItem>();

	private List<GroupItem> updateGroupList = new ArrayList<GroupItem>();

	private List<GroupItem> removeGroupList = new ArrayList<GroupItem>();

	private List<GroupItem> existGroupList = new ArrayList<GroupItem>();

	private List<CallItem> addCallList = new ArrayList<CallItem>();

	private List<CallItem> updateCallList = new ArrayList<CallItem>();

	private List<CallItem> removeCallList = new ArrayList<CallItem>();

	private List<CallItem> existCallList = new ArrayList<CallItem>();

	public AsyncUpdateTask(Context context, boolean autoUpdate, String message,
			UpdateCallBack callback) {
		this.context = context;
		this.progressPopup = new ProgressPopup(context);
		this.alertPopup = new AlertPopup(context);
		this.preferenceManager = PreferenceManager.getInstance(context);
		this.dataManager = DataManager.getInstance(context);
		this.dateUtils = DateUtils.getInstance();
		this.autoUpdate = autoUpdate;
		this.message = message;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		// show dialog waiting
		progressPopup.setMessage(context.getResources().getString(
				R.string.dialog_progress_msg_wait));
		progressPopup.show();

		// clear data
		addGroupList.clear();
		updateGroupList.clear();
		removeGroupList.clear();
		existGroupList.clear();
	}

	@Override
	protected JSONObject doInBackground(Void... params) {

		String date = preferenceManager.getData(PREFER_LAST_UPDATE);
		JSONObject json = null;
		try {
			// get json object from url
			json = JSONParserUtils.getJSONFromUrl(API_URL);
			// get remote group list and last update date
			List<GroupItem> remoteGroupList = getGroupList(json);
			String lastUpdate = getLastUpdate(json);

			if (remoteGroupList != null) {
				if (date == null || dataManager.isNoData()) {
					for (GroupItem g : remoteGroupList) {
						dataManager.initData(g);
					}
					preferenceManager.setData(PREFER_LAST_UPDATE, lastUpdate);
				} else {
					boolean canUpdate = dateUtils.canUpdate(date, lastUpdate);
					if (canUpdate && autoUpdate) {
						//---------------- Update Group ---------------
						List<GroupItem> localGroupList = dataManager.getAllGroups();
						if (localGroupList != null) {
							// update local group list by remote group list
							for (GroupItem lg : localGroupList) {
								boolean exist = false;
								for (GroupItem rg : remoteGroupList) {
									if (rg.getCode().equals(lg.getCode())) {
										exist = true;
										existGroupList.add(rg);
										// check is local deleted or not
										if (!lg.isDeleted()) {
											// add to group update list
											rg.setId(lg.getId());
											rg.setModified(lg.isModified());
											updateGroupList.add(rg);
										}
										if (addGroupList.contains(rg)) {
											addGroupList.remove(rg);
										}
									} else {
										if (!addGroupList.contains(rg) && !existGroupList.contains(rg)) {
											addGroupList.add(rg);
										}
										if (existGroupList.contains(rg) && addGroupList.contains(rg)) {
											addGroupList.remove(rg);
										}
									}
								}
								if (!exist && lg.getCode() != null && !"".equals(lg.getCode().trim())) {
									// group in local have been deleted in remote
									// add into remove list
									removeGroupList.add(lg);
								}
							}
							// group will be added to local
							for (GroupItem g : addGroupList) {
								dataManager.initData(g);
							}
							// group will be updated to local
							for (GroupItem g : updateGroupList) {
								if (!g.isModified()) {
									// update
									dataManager.updateGroup(g);
								}
							}
							// group will be removed from local
							for (GroupItem g : removeGroupList) {
								// delete
								dataManager.deleteGroup(g.getId());
							}
						}
						//---------------- End Update Group ---------------

						//---------------- Update Call ---------------
						if (!updateGroupList.isEmpty()) {
							// get call list by each updated group from remote
							for (GroupItem g : updateGroupList) {
								// clear data
								addCallList.clear();
								updateCallList.clear();
								removeCallList.clear();
								existCallList.clear();

								List<CallItem> remoteCallList = g.getCallList();
								// get all call data of the group from local database
								List<CallItem> localCallList = dataManager.getCallsByGroup(g.getId());
								if (localCallList != null) {
									// compare with remote call list
									// by contact code
									for (CallItem lc : localCallList) {
										boolean exist = false;
										for (CallItem rc : remoteCallList) {
											if (rc.getCode().equals(lc.getCode())) {
												exist = true;
												rc.setId(lc.getId());
												existCallList.add(rc);
												if (!lc.isModified() && !lc.isDeleted()) {
													// add to call update list
													updateCallList.add(rc);
												}
												if (addCallList.contains(rc)) {
													addCallList.remove(rc);
												}
											} else {
												if (!addCallList.contains(rc) && !existCallList.contains(rc)) {
													addCallList.add(rc);
												}
												if (existCallList.contains(rc) && addCallList.contains(rc)) {
													addCallList.remove(rc);
												}
											}
										}
										if (!exist && lc.getCode() != null && !"".equals(lc.getCode().trim())) {
											// call in local have been deleted in remote
											// add into remove list
											removeCallList.add(lc);
										}
									}
								} else {
									// no call of the group on the device: each remote call is new
									addCallList.addAll(remoteCallList);
								}
								// call will be added to local
								for (CallItem c : addCallList) {
									c.setGroupId(g.getId());
									dataManager.createCall(c);
								}
								// call will be updated to local
								for (CallItem c : updateCallList) {
									c.setGroupId(g.getId());
									dataManager.updateCall(c);
								}
								// call will be removed from local
								for (CallItem c : removeCallList) {
									c.setGroupId(g.getId());
									// delete
									dataManager.deleteCall(c.getId());
								}
							}
						}
						//---------------- End Update Call ---------------
						// only a sync that went through moves the date on
						preferenceManager.setData(PREFER_LAST_UPDATE, lastUpdate);
					}
				}
			} else {
				// the server's groups could not be read: nothing was done
				json = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	@Override
	protected void onPostExecute(JSONObject result) {

		// execute callback only when the update went through
		if (callback != null && result != null) {
			callback.onSuccess();
		}

		// dismiss dialog
		try {
			progressPopup.dismiss();
		} catch (IllegalArgumentException e) {
		}

		// show alert dialog
		if (message != null) {
			if (result != null) {
				alertPopup.setMessageInfo(message);
			} else {
				alertPopup.setMessageError(context.getResources().getString(R.string.dialog_error_msg_no_connection));
			}
			alertPopup.show();
		}
	}

	private String getLastUpdate(JSONObject json) {
		String lastUpdate = null;
		try {
			lastUpdate = json.getString("last_update");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lastUpdate;
	}

	private List<GroupItem> getGroupList(JSONObject json) {
		List<GroupItem> groupList = new ArrayList<GroupItem>();
		try {
			if (json != null) {
				JSONArray group = json.getJSONArray("data");
				for (int i = 0; i < group.length(); i++) {
					JSONObject groupObj = group.getJSONObject(i);
					GroupItem groupItem = new GroupItem();
					groupItem.setCode(groupObj.getString("code"));
					groupItem.setName(groupObj.getString("name"));

					JSONArray call = groupObj.getJSONArray("call");
					if (call != null) {
						groupItem.setCallList(new ArrayList<CallItem>());
						for (int j = 0; j < call.length(); j++) {
							JSONObject callObj = call.getJSONObject(j);
							CallItem callItem = new CallItem();
							callItem.setCode(callObj.getString("code"));
							callItem.setName(callObj.getString("name"));
							callItem.setPhone(callObj.getString("phone"));
							groupItem.getCallList().add(callItem);
						}
					}
					groupList.add(groupItem);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// no partial list, or the groups left out would be taken as removed on the server
			groupList = null;
		}
		return groupList;
	}
}
