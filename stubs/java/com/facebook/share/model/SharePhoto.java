// Stand-in for the Facebook SDK (not served here): a photo with a caption (the stand-in shows no
// text, so the caption is not kept).
package com.facebook.share.model;

import android.net.Uri;

public class SharePhoto extends ShareMedia {
    private final Uri imageUrl;

    private SharePhoto(Uri imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    boolean canShow() {
        return imageUrl != null;
    }

    public static class Builder {
        private Uri imageUrl;

        public Builder setCaption(String caption) {
            // The caption is dropped; the SDK's photo keeps it for getCaption.
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(imageUrl);
        }
    }
}
