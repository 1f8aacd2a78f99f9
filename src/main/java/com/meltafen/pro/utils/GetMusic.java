/*
 * Builds a map of the device's music by querying the external audio table for rows marked as
 * music. Each display name maps to a MusicItem holding the title, artist, path and duration.
 */
package com.meltafen.pro.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.meltafen.pro.data.MusicItem;

import java.util.HashMap;

/**
 * Reads the music on the device from the media store.
 */
public class GetMusic {

    private Context context;

    public GetMusic(Context context) {
        this.context = context;
    }

    /**
     * The device's music files by file name; empty when none can be read.
     */
    public HashMap<String, MusicItem> getPlayList() {
        HashMap<String, MusicItem> playList = new HashMap<String, MusicItem>();
        // The order of this projection fixes the column indexes 0 to 4 read below.
        String[] projection = {
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION
        };
        // The selection keeps only rows whose IS_MUSIC flag is non-zero.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
        // A null cursor leaves the map empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The map is keyed by display name, so when two files share a name only the last
                // one read is kept.
                playList.put(cursor.getString(0), new MusicItem(cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getLong(4)));
            }
            cursor.close();
        }
        return playList;
    }
}
