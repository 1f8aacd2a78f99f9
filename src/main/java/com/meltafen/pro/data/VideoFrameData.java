/*
 * Describes one video frame: its layout parameters, a bitmap URI string and its FramePart, through
 * plain getters and setters with no checks. toString prints only the layout parameters and URI,
 * not the frame part.
 */
package com.meltafen.pro.data;

import android.widget.RelativeLayout;

import com.meltafen.pro.frames.FramePart;

public class VideoFrameData {
    private RelativeLayout.LayoutParams layoutParams;
    private String bitmapUri;
    private FramePart framePart;

    public RelativeLayout.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public void setLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public String getBitmapUri() {
        return bitmapUri;
    }

    public void setBitmapUri(String bitmapUri) {
        this.bitmapUri = bitmapUri;
    }

    public FramePart getFramePart() {
        return framePart;
    }

    public void setFramePart(FramePart framePart) {
        this.framePart = framePart;
    }

    @Override
    public String toString() {
        return "VideoFrameData{" +
                "layoutParams=" + layoutParams +
                ", bitmapUri='" + bitmapUri + '\'' +
                '}';
    }
}
