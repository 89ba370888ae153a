/*
 * Singleton facade that keeps contact groups and their calls in SQLite, handing each query to
 * GroupDAO or CallDAO. Every public method runs its work between open() and close() in
 * try/finally, so each call is its own transaction and leaves the helper closed afterwards. A
 * value returned from inside try is computed before close() runs. AsyncUpdateTask drives it during
 * a sync: isNoData decides on a full load through initData, then groups and calls are compared by
 * code and written back one transaction per item.
 */
package com.sollelia.speeddial.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sollelia.speeddial.data.CallItem;
import com.sollelia.speeddial.data.GroupItem;
import com.sollelia.speeddial.sqlite.CallDAO;
import com.sollelia.speeddial.sqlite.GroupDAO;
import com.sollelia.speeddial.sqlite.SQLiteWrapper;

import java.util.ArrayList;
import java.util.List;

public class DataManager {

	private SQLiteWrapper dbHelper;

	/**
	 * Replaced by open() on every call, since close() closes the helper that produced it.
	 */
	private SQLiteDatabase database;

	private static DataManager instance;

	private GroupDAO groupDAO;

	private CallDAO callDAO;

	public static DataManager getInstance(Context context) {

		if (instance == null)
			instance = new DataManager(context);

		return instance;
	}

	private DataManager(Context context) {

		dbHelper = new SQLiteWrapper(context);
		// Opens the database once at construction; later methods get their own handle through
		// open().
		database = dbHelper.getWritableDatabase();
		groupDAO = new GroupDAO();
		callDAO = new CallDAO();
	}

	private void open() {
		database = dbHelper.getWritableDatabase();
		// A transaction is begun here so that each method's DAO calls commit together.
		database.beginTransaction();
	}

	private void close() {
		// Marked successful before ending, and called from finally, so changes made before an
		// exception in the method are still committed.
		database.setTransactionSuccessful();
		database.endTransaction();
		dbHelper.close();
	}

	/**
	 * Init data for contact group
	 * @param group
	 */
	public void initData(GroupItem group) {

		try {
			open();

			// The new group's id becomes the group id of each call inserted after it, all in one
			// transaction; a null call list inserts just the group.
			int groupId = groupDAO.create(database, group);

			if (group.getCallList() != null) {
				for (CallItem c : group.getCallList()) {
					c.setGroupId(groupId);
					callDAO.create(database, c);
				}
			}
		} finally {
			close();
		}
	}

	/**
	 * Clear all data from device
	 */
	public void clearData() {

		try {
			open();

			groupDAO.clear(database);
			callDAO.clear(database);
			// Runs the helper's onCreate in the same transaction, after both tables are cleared.
			dbHelper.onCreate(database);
		} finally {
			close();
		}

	}

	/**
	 * create group
	 * 
	 * @param group
	 * @return group id
	 */
	public int createGroup(GroupItem group) {
		try {
			open();

			return groupDAO.create(database, group);
		} finally {
			close();
		}
	}

	/**
	 * update group
	 * 
	 * @param group
	 */
	public void updateGroup(GroupItem group) {
		try {
			open();
			// Sync calls this only for groups not modified locally, after copying the local id
			// onto the remote item.
			groupDAO.update(database, group);
		} finally {
			close();
		}
	}

	/**
	 * update group by code
	 * 
	 * @param group
	 */
	public void updateGroupByCode(GroupItem group) {
		try {
			open();
			groupDAO.updateByCode(database, group);
		} finally {
			close();
		}
	}

	/**
	 * delete list group
	 * 
	 * @param groupList
	 */
	public void deleteGroup(List<GroupItem> groupList) {

		try {
			open();

			if (groupList != null) {
				for (GroupItem g : groupList) {
					groupDAO.delete(database, g.getId());
					// Calls are removed by group id along with each group, so none keep pointing
					// at a deleted group; a null list commits an empty transaction.
					callDAO.deleteByGroup(database, g.getId());
				}
			}
		} finally {
			close();
		}
	}

	/**
	 * delete group by id
	 * 
	 * @param id
	 */
	public void deleteGroup(int id) {

		try {
			open();

			groupDAO.delete(database, id);
			// Removes the group and then its calls, both in the one transaction.
			callDAO.deleteByGroup(database, id);
		} finally {
			close();
		}
	}

	public GroupItem getGroup(int id) {
		try {
			open();

			return groupDAO.getGroup(database, id);
		} finally {
			close();
		}
	}

	/**
	 * Get ACTIVE group list
	 * 
	 * @return group list
	 */
	public List<GroupItem> getAllGroupsByActive() {
		List<GroupItem> groupList = new ArrayList<GroupItem>();
		try {
			open();

			// The empty list is replaced by the DAO's result, which is returned as is.
			groupList = groupDAO.getAllGroupsByActive(database);
		} finally {
			close();
		}
		return groupList;
	}

	public List<GroupItem> getAllGroups() {
		List<GroupItem> groupList = new ArrayList<GroupItem>();
		try {
			open();

			groupList = groupDAO.getAllGroups(database);
		} finally {
			close();
		}
		return groupList;
	}

	public GroupItem getGroupByCode(String code) {
		try {
			open();

			return groupDAO.getGroupByCode(database, code);
		} finally {
			close();
		}
	}

	public boolean isGroupNameExisting(int id, String name) {
		try {
			open();

			return groupDAO.isNameExisting(database, id, name);
		} finally {
			close();
		}
	}

	/**
	 * check can update status
	 * @param code
	 * @return whether the group can be updated
	 */
	public boolean canUpdateGroup(String code) {
		try {
			open();

			return groupDAO.canUpdate(database, code);
		} finally {
			close();
		}
	}

	/**
	 * create new call
	 * 
	 * @param call
	 */
	public void createCall(CallItem call) {
		try {
			open();

			callDAO.create(database, call);
		} finally {
			close();
		}
	}

	/**
	 * Update call
	 * 
	 * @param call
	 */
	public void updateCall(CallItem call) {
		try {
			open();

			callDAO.update(database, call);
		} finally {
			close();
		}
	}

	/**
	 * Update call by code
	 * 
	 * @param call
	 */
	public void updateCallByCode(CallItem call) {
		try {
			open();

			callDAO.updateByCode(database, call);
		} finally {
			close();
		}
	}

	/**
	 * set favorite status of calls
	 * 
	 * @param callList
	 * @param isFavorited
	 */
	public void favorite(List<CallItem> callList, boolean isFavorited) {

		try {
			open();

			if (callList != null) {
				for (CallItem c : callList) {
					// Sets the favorite flag by call id, one update per call, all in one
					// transaction.
					callDAO.favorite(database, c.getId(), isFavorited);
				}
			}
		} finally {
			close();
		}
	}

	/**
	 * delete list call
	 * 
	 * @param callList
	 */
	public void deleteCall(List<CallItem> callList) {

		try {
			open();

			if (callList != null) {
				for (CallItem c : callList) {
					callDAO.delete(database, c.getId());
				}
			}
		} finally {
			close();
		}
	}

	/**
	 * delete call by id
	 * 
	 * @param id
	 */
	public void deleteCall(int id) {

		try {
			open();

			callDAO.delete(database, id);
		} finally {
			close();
		}
	}

	public CallItem getCall(int id) {
		try {
			open();

			return callDAO.getCall(database, id);
		} finally {
			close();
		}
	}

	/**
	 * Get active call by group
	 * 
	 * @param groupId
	 * @return active call list
	 */
	public List<CallItem> getActiveCallsByGroup(int groupId) {

		List<CallItem> callList = new ArrayList<CallItem>();
		try {
			open();
			callList = callDAO.getActiveCallsByGroup(database, groupId);
		} finally {
			close();
		}
		return callList;
	}

	/**
	 * AsyncUpdateTask matches these by code with the server's calls; on null it adds every remote
	 * call of the group.
	 */
	public List<CallItem> getCallsByGroup(int groupId) {
		List<CallItem> callList = new ArrayList<CallItem>();
		try {
			open();
			callList = callDAO.getCallsByGroup(database, groupId);
		} finally {
			close();
		}
		return callList;
	}

	public List<CallItem> getCallsByFavorite() {
		List<CallItem> callList = new ArrayList<CallItem>();
		try {
			open();
			callList = callDAO.getCallsByFavorite(database);
		} finally {
			close();
		}
		return callList;
	}

	public boolean isCallCodeExisting(String code) {
		try {
			open();
			return callDAO.isCodeExisting(database, code);
		} finally {
			close();
		}
	}
	
	public boolean isCallNameExisting(int id, String name) {
		try {
			open();
			return callDAO.isNameExisting(database, id, name);
		} finally {
			close();
		}
	}
	
	// check can update status
	public boolean canUpdateCall(String code) {
		try {
			open();
			return callDAO.canUpdate(database, code);
		} finally {
			close();
		}
	}

	// check no data
	public boolean isNoData() {
		// AsyncUpdateTask treats true, like a missing last update date, as a first sync and loads
		// every remote group through initData.
		try {
			open();
			return groupDAO.isNoData(database);
		} finally {
			close();
		}
	}
}
