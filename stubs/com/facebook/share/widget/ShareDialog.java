package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog (a sign-in service). There is no Facebook here, so
 * show() only keeps the content it was given in shownContent, for a run to see what would be
 * shared.
 */
public class ShareDialog {

    public ShareContent shownContent;

    /**
     * The activity is ignored, unlike the SDK's.
     */
    public ShareDialog(Activity activity) {
    }

    public void show(ShareContent content) {
        Log.d("ShareDialog", "show " + content);
        shownContent = content;
    }
}
