package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's ShareContent (a sign-in service): what a ShareDialog is asked to
 * show, a photo or a video.
 */
public abstract class ShareContent {
}
