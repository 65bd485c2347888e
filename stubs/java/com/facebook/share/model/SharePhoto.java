// Stand-in for the Facebook SDK (not served here): a photo with a caption.
package com.facebook.share.model;

import android.net.Uri;

public class SharePhoto extends ShareMedia {
    private final String caption;
    private final Uri imageUrl;

    private SharePhoto(Builder b) {
        caption = b.caption;
        imageUrl = b.imageUrl;
    }

    @Override
    boolean canShow() {
        return imageUrl != null;
    }

    public static class Builder {
        private String caption;
        private Uri imageUrl;

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
