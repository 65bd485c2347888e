// Stand-in for the Facebook SDK (not served here): a photo or video in shared media.
package com.facebook.share.model;

public abstract class ShareMedia {
    abstract boolean canShow();
}
