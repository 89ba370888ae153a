/*
 * Reads and writes rows of the call table through a database handle passed into every method, so
 * the class holds no connection and the caller owns opening, closing and any transaction. Writes
 * bind values through ContentValues and ? placeholders. Deletes only set is_deleted, and only the
 * queries that filter on that flag hide those rows. Reads map rows back through cursorToData, and
 * list queries return null rather than an empty list when nothing matches.
 */
package com.sollelia.speeddial.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollelia.speeddial.data.CallItem;

import java.util.ArrayList;
import java.util.List;

public class CallDAO {

	// Database fields
	private String[] allColumns = { SQLiteWrapper.CALL_COLUMN_ID,
			SQLiteWrapper.CALL_COLUMN_CODE, SQLiteWrapper.CALL_COLUMN_NAME,
			SQLiteWrapper.CALL_COLUMN_PHONE, SQLiteWrapper.CALL_COLUMN_MODIFIED,  SQLiteWrapper.CALL_COLUMN_DELETED,
			SQLiteWrapper.CALL_COLUMN_FAVORITED, SQLiteWrapper.CALL_COLUMN_GROUP };
	
	// methods =================================================================
	public void create(SQLiteDatabase database, CallItem data) {
		// The item's id and flags are ignored: the id comes from the autoincrement key, and a new
		// call always starts unmodified, undeleted and not favorited. Unlike GroupDAO.create, the
		// new row id is not returned.
		ContentValues values = new ContentValues();
		values.put(SQLiteWrapper.CALL_COLUMN_CODE, data.getCode());
		values.put(SQLiteWrapper.CALL_COLUMN_NAME, data.getName());
		values.put(SQLiteWrapper.CALL_COLUMN_PHONE, data.getPhone());
		values.put(SQLiteWrapper.CALL_COLUMN_MODIFIED, 0);
		values.put(SQLiteWrapper.CALL_COLUMN_DELETED, 0);
		values.put(SQLiteWrapper.CALL_COLUMN_FAVORITED, 0);
		values.put(SQLiteWrapper.CALL_COLUMN_GROUP, data.getGroupId());
		database.insert(SQLiteWrapper.TABLE_CALL, null, values);
	}

	public void update(SQLiteDatabase database, CallItem data) {
		// Matches by primary key and rewrites name, phone, group and the modified flag from the
		// item; code, deleted and favorited keep their stored values.
		ContentValues values = new ContentValues();
		values.put(SQLiteWrapper.CALL_COLUMN_NAME, data.getName());
		values.put(SQLiteWrapper.CALL_COLUMN_PHONE, data.getPhone());
		values.put(SQLiteWrapper.CALL_COLUMN_MODIFIED, data.isModified() ? 1:0);
		values.put(SQLiteWrapper.CALL_COLUMN_GROUP, data.getGroupId());
		database.update(SQLiteWrapper.TABLE_CALL, values, SQLiteWrapper.CALL_COLUMN_ID + " = ?", new String[]{String.valueOf(data.getId())});
	}
	
	public void updateByCode(SQLiteDatabase database, CallItem data) {
		// Matches by code, so every row sharing that code is rewritten. The modified flag is
		// forced back to 0, which leaves the row eligible for canUpdate; group is untouched.
		ContentValues values = new ContentValues();
		values.put(SQLiteWrapper.CALL_COLUMN_NAME, data.getName());
		values.put(SQLiteWrapper.CALL_COLUMN_PHONE, data.getPhone());
		values.put(SQLiteWrapper.CALL_COLUMN_MODIFIED, 0);
		database.update(SQLiteWrapper.TABLE_CALL, values, SQLiteWrapper.CALL_COLUMN_CODE + " = ?", new String[]{String.valueOf(data.getCode())});
	}

	
	public void favorite(SQLiteDatabase database, int id, boolean isFavorite) {
		ContentValues values = new ContentValues();
		// Stored as 1 or 0, matching the "1" that getCallsByFavorite compares against.
		values.put(SQLiteWrapper.CALL_COLUMN_FAVORITED, isFavorite ? 1:0);
		database.update(SQLiteWrapper.TABLE_CALL, values, SQLiteWrapper.CALL_COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
	}
	
	public void delete(SQLiteDatabase database, int id) { // soft delete: only flags the row
		ContentValues values = new ContentValues();
		// The row stays in the table, so getCall and getCallsByGroup still return it.
		values.put(SQLiteWrapper.CALL_COLUMN_DELETED, 1);
		database.update(SQLiteWrapper.TABLE_CALL, values, SQLiteWrapper.CALL_COLUMN_ID
				+ " = ?", new String[]{String.valueOf(id)});
	}
	
	public void deleteByGroup(SQLiteDatabase database, int groupId) { // soft delete: only flags the rows
		ContentValues values = new ContentValues();
		values.put(SQLiteWrapper.CALL_COLUMN_DELETED, 1);
		database.update(SQLiteWrapper.TABLE_CALL, values, SQLiteWrapper.CALL_COLUMN_GROUP
				+ " = ?", new String[]{String.valueOf(groupId)});
	}

	public void clear(SQLiteDatabase database) {
		// Removes the table itself, not just its rows; nothing in this class recreates it.
		database.execSQL("DROP TABLE IF EXISTS " + SQLiteWrapper.TABLE_CALL);
	}

	public boolean isExisting(SQLiteDatabase database, String code) {
		// String.valueOf turns a null code into the text "null". Soft-deleted rows count as
		// existing.
		Cursor cursor = database.query(SQLiteWrapper.TABLE_CALL, allColumns,
				SQLiteWrapper.CALL_COLUMN_CODE + " = ?", new String[] {String.valueOf(code)}, null, null, null);
		boolean isExists = cursor.getCount() > 0;
		cursor.close();
		return isExists;
	}
	
	public List<CallItem> getActiveCallsByGroup(SQLiteDatabase database, int groupId) {
		Cursor cursor = database.query(SQLiteWrapper.TABLE_CALL, allColumns, SQLiteWrapper.CALL_COLUMN_GROUP + " = ?"
				+ " AND " + SQLiteWrapper.CALL_COLUMN_DELETED + " = ?", new String[] {String.valueOf(groupId), "0"}, null, null, null);
		List<CallItem> datas = null;
		// The guard is required because the loop below stops only on the last row, which an empty
		// cursor never reaches. With no match the method returns null.
		if (cursor.getCount() > 0) {
			datas = new ArrayList<CallItem>();
			// The cursor starts before the first row. With three rows, positions 0, 1 and 2 are
			// read, and the loop ends once position 2 is last.
			while (!cursor.isLast()) {
				cursor.moveToNext();
				datas.add(cursorToData(cursor));
			}
		}
		cursor.close();

		return datas;
	}
	
	public List<CallItem> getCallsByGroup(SQLiteDatabase database, int groupId) {
		// Same walk as getActiveCallsByGroup but without the is_deleted filter, so soft-deleted
		// calls are included.
		Cursor cursor = database.query(SQLiteWrapper.TABLE_CALL, allColumns, SQLiteWrapper.CALL_COLUMN_GROUP + " = ?", 
				new String[] {String.valueOf(groupId)}, null, null, null);
		List<CallItem> datas = null;
		if (cursor.getCount() > 0) {
			datas = new ArrayList<CallItem>();
			while (!cursor.isLast()) {
				cursor.moveToNext();
				datas.add(cursorToData(cursor));
			}
		}
		cursor.close();

		return datas;
	}
	
	public List<CallItem> getCallsByFavorite(SQLiteDatabase database) {
		// Deleted favorites are not filtered out.
		Cursor cursor = database.query(SQLiteWrapper.TABLE_CALL, allColumns, SQLiteWrapper.CALL_COLUMN_FAVORITED + " = ?", new String[] {"1"}, null, null, null);
		List<CallItem> datas = null;
		if (cursor.getCount() > 0) {
			datas = new ArrayList<CallItem>();
			while (!cursor.isLast()) {
				cursor.moveToNext();
				datas.add(cursorToData(cursor));
			}
		}
		cursor.close();

		return datas;
	}
	
	public CallItem getCall(SQLiteDatabase database, int id) {
		Cursor cursor = database.query(SQLiteWrapper.TABLE_CALL, allColumns, SQLiteWrapper.CALL_COLUMN_ID + " = ?", 
				new String[] {String.valueOf(id)}, null, null, null);
		CallItem data = null;
		// The id is the primary key, so at most one row matches; a soft-deleted row is still
		// returned, with its deleted flag set.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			data = cursorToData(cursor);
		}
		cursor.close();

		return data;
	}
	
	public boolean isCodeExisting(SQLiteDatabase database, String code) {
		Cursor cursor = database.query(SQLiteWrapper.TABLE_CALL, allColumns, SQLiteWrapper.CALL_COLUMN_CODE + " = ?", 
				new String[] {code}, null, null, null);
		boolean isExists = cursor.getCount() > 0;
		cursor.close();

		return isExists;
	}
	
	public boolean isNameExisting(SQLiteDatabase database, int id, String name) {
		// The id <> ? term leaves out the row being edited. If only call 5 is named "Home", (5,
		// "Home") gives false and (0, "Home") gives true. Soft-deleted rows never clash.
		Cursor cursor = database.query(SQLiteWrapper.TABLE_CALL, allColumns, SQLiteWrapper.CALL_COLUMN_NAME + " = ?"
				+ " AND " + SQLiteWrapper.CALL_COLUMN_ID + " <> ?" + " AND " + SQLiteWrapper.CALL_COLUMN_DELETED + " = ?", new String[] {name, String.valueOf(id), "0"}, null, null, null);
		boolean isExists = cursor.getCount() > 0;
		cursor.close();
		return isExists;
	}
	
	public boolean canUpdate(SQLiteDatabase database, String code) {
		// True only when a row with this code is neither modified nor deleted; update with
		// isModified true, or delete, makes it false.
		Cursor cursor = database.query(SQLiteWrapper.TABLE_CALL, allColumns, SQLiteWrapper.CALL_COLUMN_CODE + " = ?"
				+ " AND " + SQLiteWrapper.CALL_COLUMN_MODIFIED + " = ?" + " AND " + SQLiteWrapper.CALL_COLUMN_DELETED + " = ?",
				new String[] {code, "0", "0"}, null, null, null);
		boolean canUpdate = cursor.getCount() > 0;
		cursor.close();

		return canUpdate;
	}

	/**
	 * Columns are read by position, so indexes 0 to 5 and 7 must match the order in allColumns: id,
	 * code, name, phone, modified, deleted, then group after favorited. Reordering that array shifts
	 * every field. A flag is true only when stored as exactly 1.
	 */
	private CallItem cursorToData(Cursor cursor) {
		CallItem data = new CallItem();
		data.setId(cursor.getInt(0));
		data.setCode(cursor.getString(1));
		data.setName(cursor.getString(2));
		data.setPhone(cursor.getString(3));
		data.setModified(cursor.getInt(4) == 1);
		data.setDeleted(cursor.getInt(5) == 1);
		data.setGroupId(cursor.getInt(7));
		return data;
	}
}
