/*
 * Writes and reads rows of the animation table, mapping keys 1 to 8 of an AnimationData's map onto
 * columns data_1 to data_8, plus name and time stamp. Both methods go through the shared
 * ABSQLiteOpenHelper. queryAll hands back an open cursor, and AnimationData(Cursor, int) turns its
 * rows into objects.
 */
package com.renrelio.aurabulb.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

public class AnimationDao {

	public static final String TABLE_NAME = "animation";

	public static final String ID = "_id";
	public static final String DATA1 = "data_1";
	public static final String DATA2 = "data_2";
	public static final String DATA3 = "data_3";
	public static final String DATA4 = "data_4";
	public static final String DATA5 = "data_5";
	public static final String DATA6 = "data_6";
	public static final String DATA7 = "data_7";
	public static final String DATA8 = "data_8";
	public static final String NAME = "name";
	public static final String TIME_STAMP = "time_stamp";

	/**
	 * Returns the new row id, or -1 if SQLiteDatabase.insert fails; a key missing from the map
	 * gives a null Long, which is stored as NULL.
	 */
	public static long insert(AnimationData data) {
		ContentValues content = new ContentValues();
		content.put(DATA1, data.getMap().get(1));
		content.put(DATA2, data.getMap().get(2));
		content.put(DATA3, data.getMap().get(3));
		content.put(DATA4, data.getMap().get(4));
		content.put(DATA5, data.getMap().get(5));
		content.put(DATA6, data.getMap().get(6));
		content.put(DATA7, data.getMap().get(7));
		content.put(DATA8, data.getMap().get(8));
		content.put(TIME_STAMP, data.getTime_stamp());
		content.put(NAME, data.getName());
		long sqlResult = ABSQLiteOpenHelper.getInstance().getReadableDatabase()
				.insert(TABLE_NAME, null, content);
		return sqlResult;
	}

	/**
	 * Returns every row of the table; the caller owns the cursor and must close it.
	 */
	public static Cursor queryAll() {
		Cursor cursor = ABSQLiteOpenHelper
				.getInstance()
				.getReadableDatabase()
				.rawQuery(
						"select * from " + AnimationDao.TABLE_NAME, null);
		return cursor;
	}

}
