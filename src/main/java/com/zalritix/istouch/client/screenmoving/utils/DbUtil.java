package com.zalritix.istouch.client.screenmoving.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Recently watched live channels: channel id and the time it was last chosen.
 */
public class DbUtil {

	private static final String DB_NAME = "channel_record.db";
	private static final String TABLE = "channel_record";

	/**
	 * @return the channel ids, the most recently watched first
	 */
	public static List<Integer> getDbChannelList(Context context) {
		List<Integer> list = new ArrayList<Integer>();
		DbHelper helper = new DbHelper(context);
		Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[] { "channelId" }, null,
				null, null, null, "time DESC");
		while (cursor.moveToNext()) {
			list.add(cursor.getInt(0));
		}
		cursor.close();
		helper.close();
		return list;
	}

	public static void AddOrUpdateDbChannel(Context context, int channelId, long timeMillis) {
		ContentValues values = new ContentValues();
		values.put("channelId", channelId);
		values.put("time", timeMillis);
		DbHelper helper = new DbHelper(context);
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		helper.close();
	}

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (channelId INTEGER PRIMARY KEY, time INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
