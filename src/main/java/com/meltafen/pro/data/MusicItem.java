/*
 * Holds a track's title, artist, file path and length; the constructor sets the fields once and
 * nothing reads them back.
 */
package com.meltafen.pro.data;

/**
 * A music file found on the device.
 */
public class MusicItem {

    private String title;
    private String artist;
    private String path;
    private long duration;

    public MusicItem(String title, String artist, String path, long duration) {
        this.title = title;
        this.artist = artist;
        this.path = path;
        this.duration = duration;
    }
}
