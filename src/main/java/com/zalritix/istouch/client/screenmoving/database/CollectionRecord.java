package com.zalritix.istouch.client.screenmoving.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalritix.istouch.client.screenmoving.data.CollectionData;

/**
 * Collections kept on the phone, one row per user and object. Use between open() and close().
 */
public class CollectionRecord {

	private static final String TAG = "CollectionRecord";
	private static final String DB_NAME = "collection_record.db";
	private static final String TABLE = "collection_record";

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
	 * Inserts the collection, or replaces the row of the same user and object.
	 *
	 * @return true when the row is stored
	 */
	public boolean updateDataItem(CollectionData data) {
		Log.d(TAG, "updateDataItem() start");
		ContentValues values = new ContentValues();
		values.put("userid", data.mUserId);
		values.put("opertype", data.mOperType);
		values.put("objectid", data.mObjectId);
		values.put("objectname", data.mObjectName);
		values.put("objectaction", data.mObjectAction);
		values.put("objecttype", data.mObjectType);
		values.put("objectext", data.mObjectText);
		values.put("epgid", data.mEpgId);
		values.put("directors", data.mDirectors);
		values.put("actors", data.mActors);
		values.put("time", System.currentTimeMillis());
		long row = mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		Log.d(TAG, "updateDataItem() end row = " + row);
		return row != -1;
	}

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " userid TEXT, opertype TEXT, objectid TEXT, objectname TEXT, objectaction TEXT,"
					+ " objecttype TEXT, objectext TEXT, epgid TEXT, directors TEXT, actors TEXT,"
					+ " time INTEGER, UNIQUE (userid, objectid))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
