/*
 * Queries MediaStore's external audio table for rows flagged as music and turns each row into an
 * Item with id, artist, title, album and duration. prepare() appends to mItems instead of
 * replacing it, so a second call lists every song twice. getList and getIndexItem both read that
 * same list, and Item.getURI builds a content URI for a song from its stored id.
 */
package com.renrelio.aurabulb.musicplayer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Reads the music on the phone's external storage from the media store into mItems.
 */
public class MusicRetriever {
    static final String TAG = "MusicRetriever";
    private ContentResolver mContentResolver;
    public List<Item> mItems = new ArrayList<Item>();
    public Random mRandom = new Random();

    public MusicRetriever(ContentResolver cr) {
        mContentResolver = cr;
    }

    /**
     * Queries the media store; run it off the main thread.
     */
    public void prepare() {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // A null projection returns every column. The selection keeps only rows whose IS_MUSIC
        // column is 1.
        Cursor cur = mContentResolver.query(uri, null, MediaStore.Audio.Media.IS_MUSIC + " = 1", null, null);
        // A null cursor leaves the list exactly as it was.
        if (cur == null) {
            Log.e(TAG, "Failed to retrieve music: cursor is null");
            return;
        }
        // The column indexes are looked up once, outside the row loop.
        int idColumn = cur.getColumnIndex(MediaStore.Audio.Media._ID);
        int artistColumn = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);
        int titleColumn = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
        int albumColumn = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
        int durationColumn = cur.getColumnIndex(MediaStore.Audio.Media.DURATION);
        while (cur.moveToNext()) {
            mItems.add(new Item(cur.getLong(idColumn), cur.getString(artistColumn), cur.getString(titleColumn),
                    cur.getString(albumColumn), cur.getLong(durationColumn)));
        }
        cur.close();
        Log.i(TAG, "Done querying media, " + mItems.size() + " songs");
    }

    public List<Item> getList() {
        return mItems;
    }

    /**
     * Null for an index outside the list.
     */
    public Item getIndexItem(int index) {
        // For example, with 3 songs an index of 3 or -1 returns null, while 0 to 2 return items.
        if (index < 0 || index >= mItems.size()) {
            return null;
        }
        return mItems.get(index);
    }

    public static class Item {
        /**
         * These fields are package-private, so outside the package only the title, the artist and
         * the URI can be read.
         */
        long id;
        String artist;
        String title;
        String album;
        long duration;

        public Item(long id, String artist, String title, String album, long duration) {
            this.id = id;
            this.artist = artist;
            this.title = title;
            this.album = album;
            this.duration = duration;
        }

        public String getTitle() {
            return title;
        }

        public String getArtist() {
            return artist;
        }

        public Uri getURI() {
            // Appending the id to the external audio URI addresses the row the item was read from;
            // an id of 42 gives a URI ending in /42.
            return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        }
    }
}
