package com.meltafen.pro.data;

/**
 * One music file of the media store, its columns kept as text; shown by its file name.
 */
public class CustomSongs {

    private String id;
    private String artist;
    private String title;
    private String data;
    private String displayName;
    private String duration;
    private String album_id;

    /**
     * Every column is kept as the text given, nulls included, so callers must parse duration and
     * ids themselves.
     */
    public CustomSongs(String id, String artist, String title, String data,
                       String displayName, String duration, String album_id) {
        this.id = id;
        this.artist = artist;
        this.title = title;
        this.data = data;
        this.displayName = displayName;
        this.duration = duration;
        this.album_id = album_id;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The file's path.
     */
    public String getData() {
        return data;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Milliseconds, as text.
     */
    public String getDuration() {
        return duration;
    }

    public String getAlbum_id() {
        return album_id;
    }

    /**
     * The label the song list shows.
     */
    @Override
    public String toString() {
        // Gives null when the display name was null.
        return displayName;
    }
}
