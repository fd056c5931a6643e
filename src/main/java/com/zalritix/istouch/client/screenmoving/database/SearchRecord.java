package com.zalritix.istouch.client.screenmoving.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history: each keyword once, the latest search first. Use between open() and close().
 */
public class SearchRecord {

	private static final String TAG = "SearchRecord";
	private static final String DB_NAME = "search_record.db";
	private static final String TABLE = "search_record";

	private DbHelper mHelper = null;
	private SQLiteDatabase mDb = null;

	public void open(Context context) {
		Log.d(TAG, "open() start");
		mHelper = new DbHelper(context);
		mDb = mHelper.getWritableDatabase();
		Log.d(TAG, "open() end");
	}

	public void close() {
		Log.d(TAG, "close() start");
		if (mHelper != null) {
			mHelper.close();
		}
		mHelper = null;
		mDb = null;
		Log.d(TAG, "close() end");
	}

	/**
	 * A keyword searched before moves to the top.
	 */
	public void insertRecord(String keyword) {
		Log.d(TAG, "insertRecord() start");
		ContentValues values = new ContentValues();
		values.put("keyword", keyword);
		values.put("time", System.currentTimeMillis());
		mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		Log.d(TAG, "insertRecord() end");
	}

	public List<String> getRecordList() {
		Log.d(TAG, "getRecordList() start");
		List<String> list = new ArrayList<String>();
		Cursor cursor = mDb.query(TABLE, new String[] { "keyword" }, null, null, null, null,
				"time DESC, _id DESC");
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		Log.d(TAG, "getRecordList() end");
		return list;
	}

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT UNIQUE, time INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
