// Stand-in for the Facebook SDK (not served here): a share of one video with a description (the
// stand-in shows no text, so the description is not kept).
package com.facebook.share.model;

public class ShareVideoContent extends ShareContent {
    private final ShareVideo video;

    private ShareVideoContent(ShareVideo video) {
        this.video = video;
    }

    @Override
    public boolean canShow() {
        return video != null && video.canShow();
    }

    public static class Builder {
        private ShareVideo video;

        /** Sets the content description. */
        public Builder setContentDescription(String contentDescription) {
            // The description is dropped; the SDK's content keeps it for getContentDescription.
            return this;
        }

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(video);
        }
    }
}
