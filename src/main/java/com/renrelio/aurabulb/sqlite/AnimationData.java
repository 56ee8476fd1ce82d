/*
 * Holds one animation: a map from slot numbers to longs, plus a row id, a name and its own time
 * stamp. It can start with slots 1 to 8 all set to zero, be built from a map of designs by taking
 * each design's time stamp, or be read back from an animation-table cursor row.
 * AnimationDao.insert writes slots 1 to 8 into columns data_1 to data_8.
 */
package com.renrelio.aurabulb.sqlite;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AnimationData{
	
	private int id;
	/**
	 * Slot number to value; AnimationDao.insert reads only keys 1 to 8, so any other key is not
	 * saved.
	 */
	private Map<Integer, Long> map;
	private String name;
	private long time_stamp;

	public AnimationData() {
		map = new HashMap<Integer, Long>();
		map.put(1, 0L);
		map.put(2, 0L);
		map.put(3, 0L);
		map.put(4, 0L);
		map.put(5, 0L);
		map.put(6, 0L);
		map.put(7, 0L);
		map.put(8, 0L);
	}
	
	/**
	 * Copies each design's time stamp under the same key, and a null design gives 0; e.g. {1:
	 * design stamped 42, 2: null} becomes {1: 42, 2: 0}. Keys absent from design_datas stay
	 * absent, and name and time_stamp keep their defaults.
	 */
	public AnimationData(Map<Integer, DesignData> design_datas) {
		map = new HashMap<Integer, Long>();
		Set<Map.Entry<Integer, DesignData>> entries = design_datas.entrySet();
		for (Map.Entry<Integer, DesignData> entry : entries) {
			long time_stamp = 0;
			if (entry.getValue() != null) {
				time_stamp = entry.getValue().getTime_stamp();
			}
			map.put(entry.getKey(), time_stamp);
		}
	}

	/**
	 * Moves the cursor to position before reading, so any row index can be read; the cursor must
	 * carry every animation column for the column lookups to resolve.
	 */
	public AnimationData (Cursor cursor, int position) {
		cursor.moveToPosition(position);
		id = cursor.getInt(cursor.getColumnIndex(AnimationDao.ID));
		map = new HashMap<Integer, Long>();
		map.put(1, cursor.getLong(cursor.getColumnIndex(AnimationDao.DATA1)));
		map.put(2, cursor.getLong(cursor.getColumnIndex(AnimationDao.DATA2)));
		map.put(3, cursor.getLong(cursor.getColumnIndex(AnimationDao.DATA3)));
		map.put(4, cursor.getLong(cursor.getColumnIndex(AnimationDao.DATA4)));
		map.put(5, cursor.getLong(cursor.getColumnIndex(AnimationDao.DATA5)));
		map.put(6, cursor.getLong(cursor.getColumnIndex(AnimationDao.DATA6)));
		map.put(7, cursor.getLong(cursor.getColumnIndex(AnimationDao.DATA7)));
		map.put(8, cursor.getLong(cursor.getColumnIndex(AnimationDao.DATA8)));
		name = cursor.getString(cursor.getColumnIndex(AnimationDao.NAME));
		time_stamp = cursor
				.getLong(cursor.getColumnIndex(AnimationDao.TIME_STAMP));
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Returns the map itself, so changes made by the caller change this object.
	 */
	public Map<Integer, Long> getMap() {
		return map;
	}

	public void setMap(Map<Integer, Long> map) {
		this.map = map;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTime_stamp() {
		return time_stamp;
	}

	public void setTime_stamp(long time_stamp) {
		this.time_stamp = time_stamp;
	}

	@Override
	public String toString() {
		return "AnimationData [id=" + id + ", map=" + map + ", name=" + name + ", time_stamp=" + time_stamp + "]";
	}
	
}
