/*
 * Carries one design row: image bytes with their datamd5 string, height and width, name, shared
 * flag, time stamp, a waste value and the gallery it belongs to. It is filled from a design-table
 * cursor row, from the field constructor, or through setters, and DesignDao.insert reads it back
 * through the getters. Gallery type goes to the database as its ordinal and comes back through
 * GALLERY_TYPE.values(), while shared goes as a Boolean and comes back as 0 or 1.
 */
package com.renrelio.aurabulb.sqlite;

import android.database.Cursor;

import java.util.Arrays;

public class DesignData {
	private int _id;
	private byte[] data;
	private String datamd5;
	private int height;
	private int width;
	private String name;
	private boolean shared;
	private long time_stamp;
	private int waste;
	private GALLERY_TYPE gallery_type;

	/**
	 * Saved by ordinal, so the order of constants is part of the stored data: LOCAL is 0 and
	 * ANIMATION is 4, and inserting or reordering constants would remap rows already saved.
	 */
	public enum GALLERY_TYPE {
		LOCAL, // 本地
		POPULAR, // 热门
		FLAGS,
		NOLETTER,
		ANIMATION
	}

	/**
	 * The cursor must include every design column; a stored garrely_type outside 0 to 4 makes
	 * values()[enum_index] throw ArrayIndexOutOfBoundsException.
	 */
	public DesignData(Cursor cursor, int position) {
		cursor.moveToPosition(position);
		_id = cursor.getInt(cursor.getColumnIndex(DesignDao.ID));
		data = cursor.getBlob(cursor.getColumnIndex(DesignDao.DATA));
		datamd5 = cursor.getString(cursor.getColumnIndex(DesignDao.DATA_MD5));
		height = cursor.getInt(cursor.getColumnIndex(DesignDao.HEIGHT));
		width = cursor.getInt(cursor.getColumnIndex(DesignDao.WIDTH));
		name = cursor.getString(cursor.getColumnIndex(DesignDao.NAME));
		// Goes through setShared(int), so any stored value other than 0 or 1 leaves shared at its
		// default false.
		setShared(cursor.getInt(cursor.getColumnIndex(DesignDao.SHARED)));
		time_stamp = cursor.getLong(cursor
				.getColumnIndex(DesignDao.TIME_STAMP));
		int enum_index = cursor.getInt(cursor
				.getColumnIndex(DesignDao.GALLERY_TYPE_STR));
		gallery_type = GALLERY_TYPE.values()[enum_index];
	}

	/**
	 * Leaves every field at its default, including a null gallery_type, which must be set before
	 * DesignDao.insert.
	 */
	public DesignData() {
	}

	/**
	 * This leaves gallery_type null and time_stamp 0; set the type before DesignDao.insert, which
	 * calls ordinal() on it.
	 */
	public DesignData(int _id, byte[] data, String datamd5, int height,
			int width, String name, boolean shared, int waste) {
		this._id = _id;
		this.data = data;
		this.datamd5 = datamd5;
		this.height = height;
		this.width = width;
		this.name = name;
		this.shared = shared;
		this.waste = waste;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	/**
	 * Returns the array itself, so changes by the caller change this object's bytes.
	 */
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getDatamd5() {
		return datamd5;
	}

	public void setDatamd5(String datamd5) {
		this.datamd5 = datamd5;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isShared() {
		return shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	/**
	 * Only 0 and 1 change the flag; e.g. 2 keeps whatever value shared already had.
	 */
	public void setShared(int shared) {
		if (shared == 0)
			this.shared = false;
		if (shared == 1)
			this.shared = true;
	}

	public int getWaste() {
		return waste;
	}

	public long getTime_stamp() {
		return time_stamp;
	}

	public void setTime_stamp(long time_stamp) {
		this.time_stamp = time_stamp;
	}

	public void setWaste(int waste) {
		this.waste = waste;
	}

	public GALLERY_TYPE getGallery_type() {
		return gallery_type;
	}

	public void setGallery_type(GALLERY_TYPE gallery_type) {
		this.gallery_type = gallery_type;
	}

	@Override
	public String toString() {
		// Arrays.toString prints every byte of data, so the string grows with the size of the
		// blob.
		return "DesignData [_id=" + _id + ", data=" + Arrays.toString(data) + ", datamd5=" + datamd5 + ", height="
				+ height + ", width=" + width + ", name=" + name + ", shared=" + shared + ", time_stamp="
				+ time_stamp + ", waste=" + waste + ", gallery_type=" + gallery_type + "]";
	}
	
}
