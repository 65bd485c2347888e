// Stand-in for the Facebook SDK (not served here): a link share with a quote.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent {
    private final String quote;
    private final Uri contentUrl;

    private ShareLinkContent(Builder b) {
        quote = b.quote;
        contentUrl = b.contentUrl;
    }

    @Override
    public boolean canShow() {
        return contentUrl != null;
    }

    public static class Builder {
        private String quote;
        private Uri contentUrl;

        /** Sets the quote. */
        public Builder p(String quote) {
            this.quote = quote;
            return this;
        }

        /** Sets the content url. */
        public Builder h(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
