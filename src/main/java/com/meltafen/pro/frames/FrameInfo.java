package com.meltafen.pro.frames;

import java.util.ArrayList;

/**
 * What FramesLayout.renderVideo needs to build the ffmpeg command: the output size, border color
 * and file, and for each element (framesList order, input stream k is element k) its file, the
 * size its media is scaled to, the window cut out of that and where the window goes on the
 * output, its length, audio and rotation. writeVideo fills it, all sizes in px of the frame.
 */
public class FrameInfo {
    private int scaleWidth;
    private int scaleHeight;
    private String borderColor;
    private String videoPath;

    /**
     * The lists are filled in step, one entry per element, so index i means the same element in
     * every list. getElementSize counts urls only.
     */
    private ArrayList<String> urls = new ArrayList<>();
    // the media covering the part, as the part shows it
    private ArrayList<Integer> bitmapWidths = new ArrayList<>();
    private ArrayList<Integer> bitmapHeights = new ArrayList<>();
    // the part without its share of the border
    private ArrayList<Integer> frameWidths = new ArrayList<>();
    private ArrayList<Integer> frameHeights = new ArrayList<>();
    // where that window starts on the output
    private ArrayList<Integer> lefts = new ArrayList<>();
    private ArrayList<Integer> tops = new ArrayList<>();
    // where the media starts, seen from the window (<= 0)
    private ArrayList<Integer> leftMargins = new ArrayList<>();
    private ArrayList<Integer> topMargins = new ArrayList<>();
    // ms, 0 for a still
    private ArrayList<Integer> videoDurations = new ArrayList<>();
    private ArrayList<Float> videoAudioVolumes = new ArrayList<>();
    private ArrayList<Integer> rotations = new ArrayList<>();
    private ArrayList<Boolean> videoHasAudios = new ArrayList<>();
    private ArrayList<String> extensions = new ArrayList<>();

    public int getScaleWidth() {
        return scaleWidth;
    }

    public void setScaleWidth(int scaleWidth) {
        this.scaleWidth = scaleWidth;
    }

    public int getScaleHeight() {
        return scaleHeight;
    }

    public void setScaleHeight(int scaleHeight) {
        this.scaleHeight = scaleHeight;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void addUrls(String url) {
        urls.add(url);
    }

    public void addBitmapWidth(int width) {
        bitmapWidths.add(width);
    }

    public void addBitmapHeight(int height) {
        bitmapHeights.add(height);
    }

    public void addFrameWidth(int width) {
        frameWidths.add(width);
    }

    public void addFrameHeight(int height) {
        frameHeights.add(height);
    }

    public void addLeft(int left) {
        lefts.add(left);
    }

    public void addTop(int top) {
        tops.add(top);
    }

    public void addLeftMargins(int leftMargin) {
        leftMargins.add(leftMargin);
    }

    public void addTopMargins(int topMargin) {
        topMargins.add(topMargin);
    }

    public void addVideoDuration(int duration) {
        videoDurations.add(duration);
    }

    public void addVideoAudioVolume(float volume) {
        videoAudioVolumes.add(volume);
    }

    public void addRotations(int rotation) {
        rotations.add(rotation);
    }

    public void addVideoHasAudio(boolean hasAudio) {
        videoHasAudios.add(hasAudio);
    }

    public void addExtension(String extension) {
        extensions.add(extension);
    }

    public int getElementSize() {
        return urls.size();
    }

    public String getUrl(int i) {
        return urls.get(i);
    }

    public int getDuration(int i) {
        return videoDurations.get(i);
    }

    /**
     * The first of the longest elements, 0 when all are stills.
     */
    public int getLongestDurationIndex() {
        // Strict greater-than keeps the earliest of equally long elements.
        int longest = 0;
        for (int i = 1; i < videoDurations.size(); i++)
            if (videoDurations.get(i) > videoDurations.get(longest))
                longest = i;
        return longest;
    }

    public boolean videoHasAudio(int i) {
        return videoHasAudios.get(i);
    }

    public float getVideoAudioVolume(int i) {
        return videoAudioVolumes.get(i);
    }

    public int getRotation(int i) {
        return rotations.get(i);
    }

    public String getExtensions(int i) {
        return extensions.get(i);
    }

    // The whole media is scaled to the size the part shows it at (scale=), and the window is then
    // cut out of it (crop=w:h:x:y): the media starts -margin px before the window.

    public int getFrameScaleWidth(int i) {
        // For a 400 x 800 part holding a 1600 x 1200 photo, this gives scale 1067 x 800, and the
        // crop getters give crop 400:800:333:0.
        return bitmapWidths.get(i);
    }

    public int getFrameScaleHeight(int i) {
        return bitmapHeights.get(i);
    }

    public int getCropW(int i) {
        return frameWidths.get(i);
    }

    public int getCropH(int i) {
        return frameHeights.get(i);
    }

    public int getCropX(int i) {
        // Margins are <= 0, so crop offsets are >= 0: a margin of -333 gives x = 333.
        return -leftMargins.get(i);
    }

    public int getCropY(int i) {
        return -topMargins.get(i);
    }

    /**
     * Where the cut window is laid on the output, in px of the frame.
     */
    public int getXpos(int i) {
        return lefts.get(i);
    }

    public int getYpos(int i) {
        return tops.get(i);
    }
}
