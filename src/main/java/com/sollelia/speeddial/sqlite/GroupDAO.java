/*
 * Reads and writes rows of the group table through a caller-supplied database handle, in the same
 * pattern as CallDAO. Deletes only flag rows, and most lookups return null when nothing matches.
 * Groups and calls are linked only by the integer id that create returns and that calls store in
 * group_id.
 */
package com.sollelia.speeddial.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollelia.speeddial.data.GroupItem;

import java.util.ArrayList;
import java.util.List;

public class GroupDAO {

	// Database fields
	private String[] allColumns = { SQLiteWrapper.GROUP_COLUMN_ID,
			SQLiteWrapper.GROUP_COLUMN_CODE, SQLiteWrapper.GROUP_COLUMN_NAME,
			SQLiteWrapper.GROUP_COLUMN_MODIFIED, SQLiteWrapper.GROUP_COLUMN_DELETED};
	// method =========================================================================
	public int create(SQLiteDatabase database, GroupItem data) {
		// Returns the new row id cast to int. SQLiteDatabase.insert gives -1 on failure, for
		// example a null name against the NOT NULL column, and the cast keeps that -1.
		ContentValues values = new ContentValues();
		values.put(SQLiteWrapper.GROUP_COLUMN_CODE, data.getCode());
		values.put(SQLiteWrapper.GROUP_COLUMN_NAME, data.getName());
		values.put(SQLiteWrapper.GROUP_COLUMN_MODIFIED, 0);
		values.put(SQLiteWrapper.GROUP_COLUMN_DELETED, 0);
		long id = database
				.insert(SQLiteWrapper.TABLE_GROUP, null, values);
		return (int)id;
	}
	
	public void update(SQLiteDatabase database, GroupItem data) {
		ContentValues values = new ContentValues();
		values.put(SQLiteWrapper.GROUP_COLUMN_NAME, data.getName());
		// The modified flag comes from the item, so a false isModified clears it.
		values.put(SQLiteWrapper.GROUP_COLUMN_MODIFIED, data.isModified() ? 1:0);
		database.update(SQLiteWrapper.TABLE_GROUP, values, SQLiteWrapper.GROUP_COLUMN_ID + " = ?", new String[]{String.valueOf(data.getId())});
	}
	
	public void updateByCode(SQLiteDatabase database, GroupItem data) {
		ContentValues values = new ContentValues();
		values.put(SQLiteWrapper.GROUP_COLUMN_NAME, data.getName());
		// Unlike CallDAO.updateByCode, this keeps the item's modified flag instead of forcing 0.
		// Every row with this code is rewritten.
		values.put(SQLiteWrapper.GROUP_COLUMN_MODIFIED, data.isModified() ? 1:0);
		database.update(SQLiteWrapper.TABLE_GROUP, values, SQLiteWrapper.GROUP_COLUMN_CODE + " = ?", new String[]{String.valueOf(data.getCode())});
	}
	
	public void delete(SQLiteDatabase database, int id) { // soft delete: only flags the row
		ContentValues values = new ContentValues();
		// Only the group row is flagged; its calls keep is_deleted 0 unless CallDAO.deleteByGroup
		// is also called.
		values.put(SQLiteWrapper.GROUP_COLUMN_DELETED, 1);
		database.update(SQLiteWrapper.TABLE_GROUP, values, SQLiteWrapper.GROUP_COLUMN_ID
				+ " = ?", new String[]{String.valueOf(id)});
	}
	
	public void clear(SQLiteDatabase database) {
		// Removes the table itself, not just its rows.
		database.execSQL("DROP TABLE IF EXISTS " + SQLiteWrapper.TABLE_GROUP);
	}
	
	public boolean isExisting(SQLiteDatabase database, String code) {
		Cursor cursor = database.query(SQLiteWrapper.TABLE_GROUP, allColumns,
				SQLiteWrapper.GROUP_COLUMN_CODE + " = ?", new String[] {String.valueOf(code)}, null, null, null);
		boolean isExists = cursor.getCount() > 0;
		cursor.close();

		return isExists;
	}
	
	public boolean canUpdate(SQLiteDatabase database, String code) {
		// True only if a row with this code is neither modified nor deleted.
		Cursor cursor = database.query(SQLiteWrapper.TABLE_GROUP, allColumns, SQLiteWrapper.GROUP_COLUMN_CODE + " = ?"
				+ " AND " + SQLiteWrapper.GROUP_COLUMN_MODIFIED + " = ?" + " AND " + SQLiteWrapper.GROUP_COLUMN_DELETED + " = ?",
				new String[] {code, "0", "0"}, null, null, null);
		boolean canUpdate = cursor.getCount() > 0;
		cursor.close();

		return canUpdate;
	}
	
	public GroupItem getGroupByCode(SQLiteDatabase database, String code) {
		// Deleted groups are included; if several rows share the code, the first row the cursor
		// yields is used.
		Cursor cursor = database.query(SQLiteWrapper.TABLE_GROUP, allColumns, SQLiteWrapper.GROUP_COLUMN_CODE + " = ? ", 
				new String[] {code}, null, null, null);
		GroupItem data = null;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			data = cursorToData(cursor);
		} 
		cursor.close();
		return data;
	}
	
	public boolean isNameExisting(SQLiteDatabase database, int id, String name) {
		// Excludes the row with the given id and any soft-deleted row, so keeping a group's own
		// name is not a clash.
		Cursor cursor = database.query(SQLiteWrapper.TABLE_GROUP, allColumns,
				SQLiteWrapper.GROUP_COLUMN_NAME + " = ?"
				+ " AND " + SQLiteWrapper.GROUP_COLUMN_ID + " <> ?" + " AND " + SQLiteWrapper.GROUP_COLUMN_DELETED + " = ?",
				new String[] {name, String.valueOf(id), "0"}, null, null, null);
		boolean isExists = cursor.getCount() > 0;
		cursor.close();

		return isExists;
	}
	
	public boolean isNoData(SQLiteDatabase database) {
		// Counts every row, so a table holding only soft-deleted groups is not reported as empty.
		Cursor cursor = database.query(SQLiteWrapper.TABLE_GROUP, allColumns,
				null, null, null, null, null);
		boolean isNoData = cursor.getCount() == 0;
		cursor.close();

		return isNoData;
	}
	
	public List<GroupItem> getAllGroupsByActive(SQLiteDatabase database) {
		Cursor cursor = database.query(SQLiteWrapper.TABLE_GROUP, allColumns,
				SQLiteWrapper.GROUP_COLUMN_DELETED + " = ?", new String[] {"0"}, null, null, null);
		List<GroupItem> datas = null;
		// The guard keeps the isLast loop from running forever on an empty cursor. With no active
		// group the result is null.
		if (cursor.getCount() > 0) {
			datas = new ArrayList<GroupItem>();
			while (!cursor.isLast()) {
				cursor.moveToNext();
				datas.add(cursorToData(cursor));
			}
		}
		cursor.close();

		return datas;
	}
	
	public List<GroupItem> getAllGroups(SQLiteDatabase database) {
		// Includes soft-deleted groups.
		Cursor cursor = database.query(SQLiteWrapper.TABLE_GROUP, allColumns,
				null, null, null, null, null);
		List<GroupItem> datas = null;
		if (cursor.getCount() > 0) {
			datas = new ArrayList<GroupItem>();
			while (!cursor.isLast()) {
				cursor.moveToNext();
				datas.add(cursorToData(cursor));
			}
		}
		cursor.close();

		return datas;
	}
	
	public GroupItem getGroup(SQLiteDatabase database, int id) {
		Cursor cursor = database.query(SQLiteWrapper.TABLE_GROUP, allColumns, SQLiteWrapper.GROUP_COLUMN_ID + " = ?", 
				new String[] {String.valueOf(id)}, null, null, null);
		GroupItem data = null;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			data = cursorToData(cursor);
		} 
		cursor.close();
		return data;
	}
	
	/**
	 * Reads by position, so indexes 0 to 4 must follow the allColumns order: id, code, name,
	 * modified, deleted.
	 */
	private GroupItem cursorToData(Cursor cursor) {
		GroupItem data = new GroupItem();
		data.setId(cursor.getInt(0));
		data.setCode(cursor.getString(1));
		data.setName(cursor.getString(2));
		data.setModified(cursor.getInt(3) == 1);
		data.setDeleted(cursor.getInt(4) == 1);
		
		return data;
	}
}
