package com.meltafen.pro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.meltafen.pro.frames.Frame;
import com.meltafen.pro.frames.Frames;
import com.meltafen.pro.frames.FramesLayout;

/**
 * This class is an adapter for the grid view when showing frames.
 * This class creates a view for every frame using the Frames object.
 */
public class FramesAdapter extends BaseAdapter {

    /**
     * frameCount is the number of cells on this page, not the total number of frames.
     */
    private int frameCount;
    private int itemSize;
    private Context context;
    private Frames frames;
    private int firstFramePosition;

    /**
     constructor
     */
    public FramesAdapter(Context context, int frameCount, int firstFramePosition, int itemSize, Frames frames) {
        this.context = context;
        this.frameCount = frameCount;
        this.itemSize = itemSize;
        this.firstFramePosition = firstFramePosition;
        this.frames = frames;
    }

    @Override
    public int getCount() {
        return frameCount;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The function returns a view for every frame
     * @param position index of the frame
     * @param convertView
     * @param parent
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Grid positions are relative to this page, so the offset turns them into absolute frame
        // ids.
        int frameID = position + firstFramePosition;
        Frame frame = frames.getFrameWithId(frameID);
        // A new FramesLayout is built for every call and convertView is ignored, so rows are never
        // recycled.
        FramesLayout frameLayout = new FramesLayout(context, frame, false, frameID, false, itemSize, itemSize, null, true, null, 0, false);
        frameLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        // Set the frame layout on the grid
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemSize, itemSize);
        frameLayout.setLayoutParams(params);

        return frameLayout;
    }
}
