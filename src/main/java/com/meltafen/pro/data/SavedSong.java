/*
 * Only the selected start and end can change after construction; the constructor fixes every other
 * field. Nothing here checks that the start comes before the end or that both lie within the
 * duration.
 */
package com.meltafen.pro.data;

/**
 * The song chosen for the video and the part of it that is used; times in milliseconds.
 */
public class SavedSong {

    private String tittle;
    private String artist;
    private String albumId;
    private String path;
    private long selectedTimeToStart;
    private long selectedTimeToEnd;
    private long duration;

    public SavedSong(String tittle, String artist, String albumId, String path,
                     long selectedTimeToStart, long selectedTimeToEnd, long duration) {
        this.tittle = tittle;
        this.artist = artist;
        this.albumId = albumId;
        this.path = path;
        this.selectedTimeToStart = selectedTimeToStart;
        this.selectedTimeToEnd = selectedTimeToEnd;
        this.duration = duration;
    }

    public String getTittle() {
        return tittle;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getPath() {
        return path;
    }

    public long getSelectedTimeToStart() {
        return selectedTimeToStart;
    }

    public void setSelectedTimeToStart(long selectedTimeToStart) {
        this.selectedTimeToStart = selectedTimeToStart;
    }

    public long getSelectedTimeToEnd() {
        return selectedTimeToEnd;
    }

    /**
     * The two setters are independent: moving the start to 5000 ms while the end is 3000 ms leaves
     * an inverted window that this class does not correct.
     */
    public void setSelectedTimeToEnd(long selectedTimeToEnd) {
        this.selectedTimeToEnd = selectedTimeToEnd;
    }

    public long getDuration() {
        return duration;
    }
}
