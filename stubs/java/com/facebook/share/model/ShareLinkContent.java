// Stand-in for the Facebook SDK (not served here): a link share with a quote (the stand-in shows no
// text, so the quote is not kept).
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent {
    private final Uri contentUrl;

    private ShareLinkContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    @Override
    public boolean canShow() {
        return contentUrl != null;
    }

    public static class Builder {
        private Uri contentUrl;

        /** Sets the quote. */
        public Builder setQuote(String quote) {
            // The quote is dropped; the SDK's content keeps it for getQuote.
            return this;
        }

        /** Sets the content url. */
        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl);
        }
    }
}
