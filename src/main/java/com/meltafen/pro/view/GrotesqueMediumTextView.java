/*
 * A TextView that sets a medium-weight font, loaded from the app assets, in every constructor. The
 * font is set after super so it replaces any typeface set through XML attributes, and each new
 * view loads its own Typeface.
 */
package com.meltafen.pro.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class GrotesqueMediumTextView extends TextView{

    public GrotesqueMediumTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public GrotesqueMediumTextView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context);
    }

    public GrotesqueMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public void applyFont(Context context) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/geogtq_md.otf");
        this.setTypeface(tf);
    }
}
