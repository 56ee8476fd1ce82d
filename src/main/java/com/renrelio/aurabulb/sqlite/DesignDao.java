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
	public final static String GARRELY_TYPE_STR = "garrely_type";
	public static final String WASTE = "waste";

	public static long insert(DesiginData data) {
		ContentValues content = new ContentValues();
		content.put(DesignDao.DATA, data.getData());
		content.put(DesignDao.DATA_MD5, data.getDatamd5());
		content.put(DesignDao.HEIGHT, data.getHeight());
		content.put(DesignDao.WIDTH, data.getWidth());
		content.put(DesignDao.NAME, data.getName());
		// The boolean is stored as 1 or 0, which setShared(int) maps back when the row is read.
		content.put(DesignDao.SHARED, data.isShared());
		content.put(DesignDao.WASTE, data.getWaste());
		content.put(DesignDao.TIME_STAMP, data.getTime_stamp());
		// A null type throws here. The ordinal ties the stored rows to the enum's declaration
		// order.
		content.put(GARRELY_TYPE_STR, data.getGarrely_type().ordinal());
		// Returns the new row id, or -1 if the insert fails.
		long sqlResult = ABSQLiteOpenHelper.getInstance().getReadableDatabase()
				.insert(DesignDao.TABLE_NAME, null, content);
		return sqlResult;
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public static Cursor queryByGarrelyType(DesiginData.GARRELY_TYPE garrely_type) {
		int type = garrely_type.ordinal();
		SQLiteDatabase database = ABSQLiteOpenHelper.getInstance()
				.getReadableDatabase();
		Cursor cursor = database.rawQuery("select * from "
				+ TABLE_NAME + " where " + GARRELY_TYPE_STR + " = " + type,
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
	
	/**
	 * Returns only the first row with this name, or null when none match.
	 */
	public static DesiginData queryBeanByName(String name) {
		DesiginData desiginData = null;
		// a null name never matches "name = NULL"
		if (name == null) {
			return desiginData;
		}
		SQLiteDatabase database = ABSQLiteOpenHelper.getInstance()
				.getReadableDatabase();
		Cursor cursor = database.rawQuery("select * from " + TABLE_NAME+ " where " + NAME+ " = ?",
				new String[] { name });
		if (cursor.getCount() > 0) {
			desiginData = new DesiginData(cursor, 0);
		}
		cursor.close();
		return desiginData;
	}

	/**
	 * If no row has this id, the cursor is empty and reading position 0 throws instead of
	 * returning null.
	 */
	public static DesiginData queryBeanByID(int id) {
		Cursor cursor = queryCursorByID(id);
		try {
			DesiginData data = new DesiginData(cursor, 0);
			return data;
		} finally {
			cursor.close();
		}
	}

	public static Cursor queryCursorByID(int id) {
		SQLiteDatabase database = ABSQLiteOpenHelper.getInstance()
				.getReadableDatabase();
		// The id is an int, so concatenating it can only add digits to the query.
		return database.rawQuery("select * from "
				+ TABLE_NAME + " where " + ID + " = " + id, null);
	}
}
