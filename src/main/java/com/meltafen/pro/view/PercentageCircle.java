package com.meltafen.pro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring of the given size with a filled wedge inside it showing a share of the circle. Angles
 * are in Canvas degrees (0 at three o'clock, clockwise); colours and the inner size are resource
 * ids.
 */
public class PercentageCircle extends View {

    private float startAngle;
    private float startAngleCenter;
    private float angle;
    private int size;
    private int stroke;
    private int innerSize;
    private Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public PercentageCircle(Context context) {
        super(context);
    }

    public PercentageCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentageCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public void setStartAngleCenter(float startAngleCenter) {
        this.startAngleCenter = startAngleCenter;
        invalidate();
    }

    /**
     * The wedge's sweep in degrees.
     */
    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    /**
     * Outer diameter of the ring in pixels; the view takes this size.
     */
    public void setSize(int size) {
        this.size = size;
        requestLayout();
        invalidate();
    }

    public void setInnerColor(int colorResId) {
        // Takes a colour resource id, not a colour value; an int that is not a resource id fails
        // the lookup.
        innerPaint.setColor(getResources().getColor(colorResId));
        invalidate();
    }

    public void setBorderColor(int colorResId) {
        borderPaint.setColor(getResources().getColor(colorResId));
        invalidate();
    }

    /**
     * Width of the ring in pixels.
     */
    public void setStroke(int stroke) {
        this.stroke = stroke;
        invalidate();
    }

    /**
     * Diameter of the wedge's circle, from a dimen resource.
     */
    public void setInnerSize(int dimenResId) {
        // Converted to pixels once, here, from the resource.
        innerSize = getResources().getDimensionPixelSize(dimenResId);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A set size replaces the layout's own width and height; 0 leaves them to the layout.
        if (size > 0) {
            setMeasuredDimension(size, size);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (stroke > 0) {
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(stroke);
            // The radius shrinks by half the stroke, so the ring, drawn centred on its path, stays
            // inside the view. For example, with size 100 and stroke 10 the radius is 45 and the
            // ring spans 40 to 50 from the centre.
            canvas.drawCircle(cx, cy, (Math.min(getWidth(), getHeight()) - stroke) / 2f, borderPaint);
        }
        if (angle != 0) {
            // The wedge's box is centred in the view with innerSize as its diameter; an innerSize
            // of 0 shows nothing.
            oval.set(cx - innerSize / 2f, cy - innerSize / 2f, cx + innerSize / 2f, cy + innerSize / 2f);
            // useCenter true closes the arc through the centre, drawing a wedge rather than a bare
            // arc.
            canvas.drawArc(oval, startAngle, angle, true, innerPaint);
        }
    }
}
