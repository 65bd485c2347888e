// Stand-in for the Facebook SDK (not served here): a share of several photos or videos.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class ShareMediaContent extends ShareContent {
    private final List<ShareMedia> media;

    private ShareMediaContent(List<ShareMedia> media) {
        this.media = media;
    }

    @Override
    public boolean canShow() {
        return allShowable(media);
    }

    static boolean allShowable(List<? extends ShareMedia> items) {
        for (ShareMedia item : items) {
            if (!item.canShow()) {
                return false;
            }
        }
        return !items.isEmpty();
    }

    public static class Builder {
        private final List<ShareMedia> media = new ArrayList<>();

        public Builder addMedium(ShareMedia medium) {
            media.add(medium);
            return this;
        }

        public ShareMediaContent build() {
            return new ShareMediaContent(new ArrayList<>(media));
        }
    }
}
