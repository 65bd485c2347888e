// Stand-in for the Facebook SDK (not served here): a share of one video with a description.
package com.facebook.share.model;

public class ShareVideoContent extends ShareContent {
    private final String contentDescription;
    private final ShareVideo video;

    private ShareVideoContent(Builder b) {
        contentDescription = b.contentDescription;
        video = b.video;
    }

    @Override
    public boolean canShow() {
        return video != null && video.canShow();
    }

    public static class Builder {
        private String contentDescription;
        private ShareVideo video;

        /** Sets the content description. */
        public Builder s(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}
