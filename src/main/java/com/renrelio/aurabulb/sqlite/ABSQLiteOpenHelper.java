/*
 * Lazily creates one shared SQLiteOpenHelper for the "AuroBox" database at schema version 1, and
 * builds the design and animation tables the first time the database is opened. Both DAO classes
 * reach the database only through getInstance(), and the table definitions here are built from
 * their column constants. onUpgrade is empty, so raising the version number would leave the
 * existing tables as they are.
 */
package com.renrelio.aurabulb.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrelio.aurabulb.AuroBulbApplication;

public class ABSQLiteOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * Single helper reused by every caller; it is built on the first getInstance() call.
	 */
	private static ABSQLiteOpenHelper INSTANCE;

	public static final String SQL_NAME = "AuroBox";
	/**
	 * Column names come from DesignDao; the garrely_type column holds the GALLERY_TYPE ordinal as
	 * an INTEGER, and shared holds 0 or 1.
	 */
	private final String DESIGN_TABLE = "CREATE TABLE "
			+ DesignDao.TABLE_NAME + " (" + DesignDao.ID 
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ DesignDao.DATA + " BLOB, " 
			+ DesignDao.DATA_MD5 + " TEXT, " 
			+ DesignDao.HEIGHT + " INTEGER, " 
			+ DesignDao.WIDTH + " INTEGER, " 
			+ DesignDao.NAME + " TEXT, "
			+ DesignDao.SHARED + " INTEGER, " 
			+ DesignDao.TIME_STAMP + " INTEGER, " 
			+ DesignDao.GALLERY_TYPE_STR + " INTEGER, " 
			+ DesignDao.WASTE + " INTEGER)";

	/**
	 * The eight INTEGER columns data_1 to data_8 receive the long values held under keys 1 to 8 of
	 * AnimationData's map.
	 */
	private final String ANIMATION_TABLE ="CREATE TABLE "
			+ AnimationDao.TABLE_NAME + " (" + AnimationDao.ID 
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ AnimationDao.DATA1 + " INTEGER, " 
			+ AnimationDao.DATA2 + " INTEGER, " 
			+ AnimationDao.DATA3 + " INTEGER, " 
			+ AnimationDao.DATA4 + " INTEGER, "
			+ AnimationDao.DATA5 + " INTEGER, "
			+ AnimationDao.DATA6 + " INTEGER, "
			+ AnimationDao.DATA7 + " INTEGER, "
			+ AnimationDao.DATA8 + " INTEGER, "
			+ AnimationDao.NAME + " TEXT, "
			+ AnimationDao.TIME_STAMP + " INTEGER)";
	
	private ABSQLiteOpenHelper() {
		// Passes the application singleton as the context, the default cursor factory (null) and
		// schema version 1.
		super(AuroBulbApplication.getInstance(), ABSQLiteOpenHelper.SQL_NAME, null, 1);
	}

	public static ABSQLiteOpenHelper getInstance() {
		// Lazy creation: the first call builds the helper and later calls return the same object.
		if (INSTANCE == null) {
			INSTANCE = new ABSQLiteOpenHelper();
		}
		return INSTANCE;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database is first created, and makes both tables in the same call.
		db.execSQL(DESIGN_TABLE);
		db.execSQL(ANIMATION_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
