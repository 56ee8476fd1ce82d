/*
 * Reads and writes rows of the design table through the shared ABSQLiteOpenHelper, using the same
 * column constants that the helper uses to create the table. Gallery type is stored as the enum's
 * ordinal, so queries by type compare against that integer, and DesignData maps it back with
 * values(). The methods that return a cursor leave closing it to the caller, while the bean
 * methods read row 0 into a DesignData and close the cursor themselves.
 */
package com.renrelio.aurabulb.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DesignDao {

	public final static String TABLE_NAME = "design";
	public static final String ID = "_id";
	public static final String DATA = "data";
	public static final String DATA_MD5 = "datamd5";
	public static final String HEIGHT = "height";
	public static final String WIDTH = "width";
	public static final String NAME = "name";
	public static final String SHARED = "shared";
	public static final String TIME_STAMP = "time_stamp";
	/**
	 * The column is named garrely_type in databases that already exist, and onUpgrade is empty, so
	 * renaming this constant would no longer match their table.
	 */
	public final static String GALLERY_TYPE_STR = "garrely_type";
	public static final String WASTE = "waste";

	/**
	 * Returns the new row id, or -1 on failure; getGallery_type() must be non-null, or ordinal()
	 * throws NullPointerException, and the Boolean shared flag is stored as 1 or 0.
	 */
	public static long insert(DesignData data) {
		ContentValues content = new ContentValues();
		content.put(DesignDao.DATA, data.getData());
		content.put(DesignDao.DATA_MD5, data.getDatamd5());
		content.put(DesignDao.HEIGHT, data.getHeight());
		content.put(DesignDao.WIDTH, data.getWidth());
		content.put(DesignDao.NAME, data.getName());
		content.put(DesignDao.SHARED, data.isShared());
		content.put(DesignDao.WASTE, data.getWaste());
		content.put(DesignDao.TIME_STAMP, data.getTime_stamp());
		content.put(GALLERY_TYPE_STR, data.getGallery_type().ordinal());
		long sqlResult = ABSQLiteOpenHelper.getInstance().getReadableDatabase()
				.insert(DesignDao.TABLE_NAME, null, content);
		return sqlResult;
	}

	public static Cursor queryByGalleryType(DesignData.GALLERY_TYPE gallery_type) {
		// The ordinal is concatenated into the SQL, e.g. POPULAR gives "where garrely_type = 1";
		// reordering the enum changes which rows match.
		int type = gallery_type.ordinal();
		SQLiteDatabase database = ABSQLiteOpenHelper.getInstance()
				.getReadableDatabase();
		Cursor cursor = database.rawQuery("select * from "
				+ TABLE_NAME + " where " + GALLERY_TYPE_STR + " = " + type,
				null);
		return cursor;
	}

	public static Cursor queryAll() {
		Cursor cursor = ABSQLiteOpenHelper
				.getInstance()
				.getReadableDatabase()
				.rawQuery(
						"select * from " + TABLE_NAME, null);
		return cursor;
	}
	
	public static DesignData queryBeanByName(String name) {
		DesignData designData = null;
		// a null name never matches "name = NULL"
		if (name == null) {
			return designData;
		}
		SQLiteDatabase database = ABSQLiteOpenHelper.getInstance()
				.getReadableDatabase();
		// The name is passed as a bound argument; if several rows share the name, only the first
		// row returned becomes the result.
		Cursor cursor = database.rawQuery("select * from " + TABLE_NAME+ " where " + NAME+ " = ?",
				new String[] { name });
		// With no match, designData stays null and null is returned.
		if (cursor.getCount() > 0) {
			designData = new DesignData(cursor, 0);
		}
		cursor.close();
		return designData;
	}

	public static DesignData queryBeanByID(int id) {
		Cursor cursor = queryCursorByID(id);
		// If no row has this id, moveToPosition(0) fails and the first getter throws; the finally
		// block still closes the cursor.
		try {
			DesignData data = new DesignData(cursor, 0);
			return data;
		} finally {
			cursor.close();
		}
	}

	/**
	 * _id is the primary key, so the cursor holds at most one row; the caller must close it.
	 */
	public static Cursor queryCursorByID(int id) {
		SQLiteDatabase database = ABSQLiteOpenHelper.getInstance()
				.getReadableDatabase();
		return database.rawQuery("select * from "
				+ TABLE_NAME + " where " + ID + " = " + id, null);
	}
}
