/*
 * Carries the id of a frame together with the path of the video recorded for it; both are set in
 * the constructor, can be changed through setters, and are formatted by toString for logging.
 */
package com.meltafen.pro.data;

public class VideoRecordingFinishedEvent {
    private int frameId;
    private String recordedVideoPath;

    public VideoRecordingFinishedEvent(int frameId, String recordedVideoPath) {
        this.frameId = frameId;
        this.recordedVideoPath = recordedVideoPath;
    }

    public int getFrameId() {
        return frameId;
    }

    public void setFrameId(int frameId) {
        this.frameId = frameId;
    }

    public String getRecordedVideoPath() {
        return recordedVideoPath;
    }

    public void setRecordedVideoPath(String recordedVideoPath) {
        this.recordedVideoPath = recordedVideoPath;
    }

    @Override
    public String toString() {
        return "VideoRecordingFinishedEvent{" +
                "frameId=" + frameId +
                ", recordedVideoPath='" + recordedVideoPath + '\'' +
                '}';
    }
}
