/*
 * A SurfaceView that, when its video width and height fields are both positive, measures itself to
 * the largest size with the video's aspect ratio that fits the size offered by its parent.
 * Otherwise it measures as a plain SurfaceView. getSurfaceHolder exposes the surface holder for
 * playback.
 */
package com.meltafen.pro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * For resize of video view
 */
public class CustomVideoView extends SurfaceView {

    private static final String TAG = CustomVideoView.class.getSimpleName();

    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SurfaceHolder getSurfaceHolder() {
        return this.getHolder();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Log.d(TAG, "onMeasure widthMeasureSpec: " + widthMeasureSpec + " heightMeasureSpec: " + heightMeasureSpec);
        // Only the sizes of the measure specs are used; their modes are ignored.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // The ratios use the size offered by the parent, which is known before the first layout.
            float heightRatio = (float) mVideoHeight / MeasureSpec.getSize(heightMeasureSpec);
            float widthRatio = (float) mVideoWidth / MeasureSpec.getSize(widthMeasureSpec);
            int height;
            int width;
            // scale by the larger ratio so the video fits inside the view
            if (heightRatio > widthRatio) {
                height = (int) Math.ceil(mVideoHeight / heightRatio);
                width = (int) Math.ceil(mVideoWidth / heightRatio);
            } else {
                height = (int) Math.ceil(mVideoHeight / widthRatio);
                width = (int) Math.ceil(mVideoWidth / widthRatio);
            }

            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
