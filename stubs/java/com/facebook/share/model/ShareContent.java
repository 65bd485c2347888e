// Stand-in for the Facebook SDK (not served here): content a ShareDialog shows.
package com.facebook.share.model;

public abstract class ShareContent {
    /** Whether the content holds what its kind needs (a link, photos, a video, media). */
    public abstract boolean canShow();
}
