/*
 * Describes a share request: text, link, MIME type, target package and attached file uris.
 * Instances are made through Builder, which writes the private fields directly and returns the
 * same object from build, while the outer class has getters only.
 */
package com.sf.sdk.data;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * What to share and where. shareType is a MIME type, sharePlatform a package name.
 */
public class SFShareContent {
    private String shareTitle;
    private String shareContent;
    private String shareUrl;
    private String shareType;
    private String sharePlatform;
    /**
     * Null until the first addShareUri call, so readers must treat a null list as no attachments.
     */
    private List<Uri> shareUris;

    public String getShareTitle() { return shareTitle; }
    public String getShareContent() { return shareContent; }
    public String getShareUrl() { return shareUrl; }
    public String getShareType() { return shareType; }
    public String getSharePlatform() { return sharePlatform; }
    public List<Uri> getShareUris() { return shareUris; }

    public static class Builder {
        /**
         * One instance per builder, returned by build without a copy, so builder calls made after
         * build still change the built content.
         */
        private final SFShareContent content = new SFShareContent();

        public Builder setShareTitle(String shareTitle) { content.shareTitle = shareTitle; return this; }
        public Builder setShareContent(String shareContent) { content.shareContent = shareContent; return this; }
        public Builder setShareUrl(String shareUrl) { content.shareUrl = shareUrl; return this; }
        public Builder setShareType(String shareType) { content.shareType = shareType; return this; }
        public Builder setSharePlatform(String sharePlatform) { content.sharePlatform = sharePlatform; return this; }

        public Builder addShareUri(Uri uri) {
            // Created on first use, so content with no uris keeps a null list; duplicate and null
            // uris are added as given.
            if (content.shareUris == null) {
                content.shareUris = new ArrayList<>();
            }
            content.shareUris.add(uri);
            return this;
        }

        public SFShareContent build() { return content; }
    }
}
