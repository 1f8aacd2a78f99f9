package com.meltafen.pro;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.facebook.share.widget.ShareDialog;

/**
 * Base of MainActivity: a support FragmentActivity holding the Facebook share dialog that
 * FinishFragment and PreviewFragment show their photo or video in.
 */
public class BaseActivity extends FragmentActivity {

    public ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made in onCreate, so the dialog belongs to this activity instance and is null before
        // onCreate runs.
        shareDialog = new ShareDialog(this);
    }
}
