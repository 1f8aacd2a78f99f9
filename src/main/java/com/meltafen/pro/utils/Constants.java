package com.meltafen.pro.utils;

/**
 * Store the build is published to, and the texts and links that go with it.
 */
public class Constants {

    /**
     * 0 is Google Play, 1 Amazon, any other value Samsung; also the index into store_url.
     */
    public static final int STORE = 0;

    /**
     * Store page prefixes, one per STORE value; the package name is appended to them.
     */
    public static final String[] store_url = {
            "market://details?id=",
            "http://www.amazon.com/gp/mas/dl/android?p=",
            "samsungapps://ProductDetail/"
    };

    /**
     * Share text ending in the store page prefix, so the package name completes the link.
     */
    public static final String facebook_share_message = "Check out my #Meltafen! https://play.google.com/store/apps/details?id=";
}
