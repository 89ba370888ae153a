/*
 * Names the tables and columns that CallDAO and GroupDAO build their queries from, and creates
 * both tables the first time this helper opens a fresh database. Each table has an autoincrement
 * integer id, text code and name, and integer flags holding 0 or 1. A call refers to its group
 * only through the plain integer group_id, with no foreign key.
 */
package com.sollelia.speeddial.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteWrapper extends SQLiteOpenHelper {

	// versioning
	private static final String DATABASE_NAME = "speeddial.db";
	/**
	 * Bumping this value routes existing databases through onUpgrade instead of onCreate.
	 */
	private static final int DATABASE_VERSION = 1;

	// table names
    public static final String TABLE_GROUP = "tbl_group";
    public static final String TABLE_CALL  = "tbl_call";
    
    // table columns
    public static final String GROUP_COLUMN_ID="id";
    public static final String GROUP_COLUMN_CODE="code";
    public static final String GROUP_COLUMN_NAME="name";
    public static final String GROUP_COLUMN_MODIFIED = "is_modified";
    public static final String GROUP_COLUMN_DELETED = "is_deleted";
    
    public static final String CALL_COLUMN_ID="id";
    public static final String CALL_COLUMN_CODE="code";
    public static final String CALL_COLUMN_NAME="name";
    public static final String CALL_COLUMN_PHONE = "phone";
    public static final String CALL_COLUMN_MODIFIED = "is_modified";
    public static final String CALL_COLUMN_DELETED = "is_deleted";
    public static final String CALL_COLUMN_FAVORITED = "is_favorited";
    public static final String CALL_COLUMN_GROUP = "group_id";

	// schema
	private static final String CREATE_GROUP = "CREATE TABLE "
			+ TABLE_GROUP + "("
			+ GROUP_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ GROUP_COLUMN_CODE + " TEXT, "
			+ GROUP_COLUMN_NAME + " TEXT NOT NULL, "
			+ GROUP_COLUMN_MODIFIED + " INTEGER, "
			+ GROUP_COLUMN_DELETED + " INTEGER"
			+ ")";
	
	private static final String CREATE_CALL = "CREATE TABLE "
			+ TABLE_CALL + "("
			+ CALL_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ CALL_COLUMN_CODE + " TEXT, "
			+ CALL_COLUMN_NAME + " TEXT NOT NULL, "
			+ CALL_COLUMN_PHONE + " TEXT NOT NULL, "
			+ CALL_COLUMN_MODIFIED + " INTEGER, "
			+ CALL_COLUMN_DELETED + " INTEGER, "
			+ CALL_COLUMN_FAVORITED + " INTEGER, "
			+ CALL_COLUMN_GROUP + " INTEGER"
			+ ")";
	
	public SQLiteWrapper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both statements run on the handle passed in by SQLiteOpenHelper.
		db.execSQL(CREATE_GROUP);
		db.execSQL(CREATE_CALL);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // Example: going from 1 to 3 recurses into (2, 3) and then (3, 3), which does nothing.
	    // Each level opens a nested transaction on the same handle and sets version 3, so the work
	    // commits only when the outermost transaction ends.
	    if (oldVersion != newVersion) {
	        db.beginTransaction();
	        try {
	            if (oldVersion == 0) {
	                onCreate(db);
	            } else if (oldVersion > newVersion) {
	                db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP);
	                db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALL);
	            } else {
	                // One version at a time; the tables are the same in every version so far.
	                onUpgrade(db, oldVersion + 1, newVersion);
	            }
	            db.setVersion(newVersion);
	            db.setTransactionSuccessful();
	        } finally {
	            db.endTransaction();
	        }
	    }
	}
}
