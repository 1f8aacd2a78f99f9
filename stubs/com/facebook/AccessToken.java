package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken (a sign-in service). Nobody signs in here, so the
 * current token is null (signed out) until something sets one.
 */
public class AccessToken {

    private static AccessToken currentAccessToken;

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
