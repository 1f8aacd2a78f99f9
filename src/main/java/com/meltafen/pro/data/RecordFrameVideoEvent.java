/*
 * Mutable holder that groups a frame layout's child count, the selected frame index, a list of
 * per-frame VideoFrameData and the parent's layout parameters. The setters store the references
 * they receive, so the list and the layout params stay shared with the caller. toString shows the
 * selection, count and list but leaves out the parent layout parameters.
 */
package com.meltafen.pro.data;

import android.widget.RelativeLayout;

import java.util.ArrayList;

public class RecordFrameVideoEvent {
    private int frameChildsNumber;
    private int selectedFrame;
    private ArrayList<VideoFrameData> videoFramesList;
    private RelativeLayout.LayoutParams parentLayoutParams;

    public int getSelectedFrame() {
        return selectedFrame;
    }

    public void setSelectedFrame(int selectedFrame) {
        this.selectedFrame = selectedFrame;
    }

    public int getFrameChildsNumber() {
        return frameChildsNumber;
    }

    public void setFrameChildsNumber(int frameChildsNumber) {
        this.frameChildsNumber = frameChildsNumber;
    }

    public ArrayList<VideoFrameData> getVideoFramesList() {
        return videoFramesList;
    }

    public void setVideoFramesList(ArrayList<VideoFrameData> videoFramesList) {
        this.videoFramesList = videoFramesList;
    }

    public RelativeLayout.LayoutParams getParentLayoutParams() {
        return parentLayoutParams;
    }

    public void setParentLayoutParams(RelativeLayout.LayoutParams parentLayoutParams) {
        this.parentLayoutParams = parentLayoutParams;
    }

    @Override
    public String toString() {
        return "RecordFrameVideoEvent{" +
                "selectedFrame=" + selectedFrame +
                ", frameChildsNumber=" + frameChildsNumber +
                ", videoFramesList=" + videoFramesList +
                '}';
    }
}
