/*
 * Mutable holder for the settings of a share request: a title, content, a link, a list of URIs and
 * two integer codes for platform and type. The fields are package-private, so code in this package
 * can set them directly or through the setters.
 */
package org.cocos2dx.javascript;

class SharePlatformParams {
    String shareContent;
    int sharePlatform;
    String shareTitle;
    int shareType;
    /**
     * The array is stored and returned by reference, so changes a caller makes to its elements
     * show through here.
     */
    String[] shareUris;
    String shareUrl;

    /**
     * Leaves the strings and the array null and both int codes 0 until they are set.
     */
    SharePlatformParams() {
    }

    public String getShareContent() {
        return this.shareContent;
    }

    public int getSharePlatform() {
        return this.sharePlatform;
    }

    public String getShareTitle() {
        return this.shareTitle;
    }

    public int getShareType() {
        return this.shareType;
    }

    public String[] getShareUris() {
        return this.shareUris;
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setSharePlatform(int sharePlatform) {
        this.sharePlatform = sharePlatform;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setShareUris(String[] shareUris) {
        this.shareUris = shareUris;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
