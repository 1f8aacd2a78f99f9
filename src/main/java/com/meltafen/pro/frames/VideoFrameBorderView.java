/*
 * Draws a rectangular border around one region of a video frame, red when the frame is selected
 * and white otherwise. The constructor stores the view size, the frame data and the parent layout
 * params. onDraw then offsets the region's percentage corners by half the gap between the parent
 * and view sizes, and paints four 18-pixel bands along its edges.
 */
package com.meltafen.pro.frames;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.meltafen.pro.data.VideoFrameData;

public class VideoFrameBorderView extends View {

    Paint paint = new Paint();
    private int width;
    private int height;
    private VideoFrameData videoFrameData;
    private boolean isSelectedFrame;
    private boolean isAfterSelectedFrame;
    /**
     * Only its width and height are read, in onDraw, as the parent's pixel size for centering and
     * for keeping bands inside the edges.
     */
    private RelativeLayout.LayoutParams parentLayoutParams;

    public VideoFrameBorderView(Context context, int width, int height, VideoFrameData videoFrameData, boolean isSelectedFrame, boolean isAfterSelectedFrame, RelativeLayout.LayoutParams parentLayoutParams) {
        super(context);
        this.width = width;
        this.height = height;
        this.videoFrameData = videoFrameData;
        this.isSelectedFrame = isSelectedFrame;
        this.isAfterSelectedFrame = isAfterSelectedFrame;
        this.parentLayoutParams = parentLayoutParams;

    }

    @Override
    public void onDraw(Canvas canvas) {
        Log.d("VALUES",isSelectedFrame +" "+isAfterSelectedFrame);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        int borderThickness = 18;
        int parentWidth = parentLayoutParams.width;
        int parentHeight = parentLayoutParams.height;

        int horizontalMargin = parentWidth - width;
        // An odd gap is raised to even before halving: parent 1000 and width 901 give 99, then
        // 100, so a 50-pixel margin.
        horizontalMargin = (horizontalMargin % 2 != 0) ? horizontalMargin + 1 : horizontalMargin;
        int verticalMargin = parentHeight - height;
        verticalMargin = (verticalMargin % 2 != 0) ? verticalMargin + 1 : verticalMargin;
        float horizontalFrameMargin = (float) Math.ceil(horizontalMargin / 2f);
        float verticalFrameMargin = (float) Math.ceil(verticalMargin / 2f);

        if (this.isSelectedFrame) {//selected frame gets a red border
            paint.setColor(Color.RED);
        } else {//other frames get a white border
            paint.setColor(Color.WHITE);
        }

        // Frame-part coordinates are percentages: with width 900, start.x 10 and margin 50, startX
        // is ceil(90 + 50) = 140.
        int startX = (int) Math.ceil((width * (videoFrameData.getFramePart().getStart().x / 100.0F) + horizontalFrameMargin));
        int startY = (int) Math.ceil((height * (videoFrameData.getFramePart().getStart().y / 100.0F) + verticalFrameMargin));
        int endX = (int) Math.ceil((width * (videoFrameData.getFramePart().getEnd().x / 100.0F) + horizontalFrameMargin));
        int endY = (int) Math.ceil((height * (videoFrameData.getFramePart().getEnd().y / 100.0F) + verticalFrameMargin));
        // Half of 18 is 9, so each band normally spans 9 pixels either side of its edge, for
        // example 131 to 149 around x 140.
        int borderMargin = (int) Math.ceil(borderThickness / 2f);


        // When the top edge lies within 9 pixels of 0, the top band runs from startY to startY+18
        // instead, keeping it inside the view, and the left and right bands then start at
        // startY+9.
        canvas.drawRect(startX - borderMargin, (startY - borderMargin < 0) ? startY : startY - borderMargin, endX + borderMargin, (startY - borderMargin < 0) ? startY + borderThickness : startY + borderMargin, paint);//top
        canvas.drawRect((startX - borderMargin < 0) ? startX : startX - borderMargin, (startY - borderMargin < 0) ? startY + borderMargin : startY - borderMargin, (startX - borderMargin < 0) ? startX + borderThickness : startX + borderMargin, endY + borderMargin, paint);//left


        // Once endX reaches the parent width, the right band moves inward to span endX-18 to endX;
        // the bottom band does the same against the parent height.
        canvas.drawRect(endX >= parentWidth ? endX - borderThickness : endX - borderMargin, (startY - borderMargin < 0) ? startY + borderMargin : startY - borderMargin, endX >= parentWidth ? endX : endX + borderMargin, endY + borderMargin, paint);//right

        canvas.drawRect(startX - borderMargin, endY >= parentHeight ? endY - borderThickness : endY - borderMargin, endX + borderMargin, endY >= parentHeight ? endY: endY + borderMargin, paint);//bottom
        setDrawingCacheEnabled(true);
    }


}
