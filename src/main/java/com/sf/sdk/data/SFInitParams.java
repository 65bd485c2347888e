/*
 * Immutable bundle of the app id, the signing key and the screen orientation that is handed to SDK
 * init; all three are fixed at construction and only read after that.
 */
package com.sf.sdk.data;

/**
 * What the game passes to SDK init. appKey is the request signing secret.
 */
public class SFInitParams {
    private final String appID;
    private final String appKey;
    private final int orientation;

    public SFInitParams(String appID, String appKey, int orientation) {
        this.appID = appID;
        this.appKey = appKey;
        this.orientation = orientation;
    }

    public String getAppID() { return appID; }
    public String getAppKey() { return appKey; }
    public int getOrientation() { return orientation; }
}
