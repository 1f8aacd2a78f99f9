package com.meltafen.pro.utils;

/**
 * A width and a height, e.g. the watermark size in percent of the frame.
 */
public class Size {

    /**
     * No checks, so any int, including negative ones, is kept as given.
     */
    private int width;
    private int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
