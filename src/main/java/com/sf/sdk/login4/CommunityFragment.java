/*
 * Shows a community dialog whose close button and up to five social platform entries report clicks
 * to a CommunityListener. At view creation it reads the social links once from SdkConfig. Each
 * platform entry gets a click handler only when that config exists and the platform's own field is
 * non-empty; otherwise the entry is hidden. A click asks the config for the URL by a lowercase
 * platform key and passes it to onSocialLink, leaving it to the listener to open it. The listener
 * is checked for null at click time, so setListener may be called before or after the view exists.
 */
package com.sf.sdk.login4;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sf.sdk.callback2.CloseListener;
import com.sf.sdk.config.AppConfig.SocialLinks;
import com.sf.sdk.init.SdkConfig;
import com.sf.sdk.ui.BaseDialogFragment;
import com.sf.sdk.util2.UiUtil;

public class CommunityFragment extends BaseDialogFragment {

    private CommunityListener listener;

    public void setListener(CommunityListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Resources are looked up by name through UiUtil with host as the context, so host must be
        // set before the view is inflated.
        int layoutId = UiUtil.getResourceId(host, "R.layout.sf_layout_gamer_community");
        View view = inflater.inflate(layoutId, container, false);

        // Close only notifies the listener; the fragment does not dismiss itself here.
        UiUtil.findChildView(view, "R.id.sf_community_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        // Captured once and shared by every handler below, so config changes after this point are
        // not seen until the view is recreated.
        final SocialLinks socialLinks = SdkConfig.getInstance().getSocialLinks();

        View facebookView = UiUtil.findChildView(view, "R.id.sf_community_facebook");
        // Visibility depends on getFacebookId, but the URL sent on click comes from
        // getLinkByPlatform("facebook"), so both must stay consistent in the config; the same
        // pattern repeats below with each platform's own getter.
        if (socialLinks != null && !TextUtils.isEmpty(socialLinks.getFacebookId())) {
            facebookView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        String url = socialLinks.getLinkByPlatform("facebook");
                        listener.onSocialLink(url);
                    }
                }
            });
        } else {
            // GONE rather than INVISIBLE, so a hidden entry takes no space in the layout.
            facebookView.setVisibility(View.GONE);
        }

        View discordView = UiUtil.findChildView(view, "R.id.sf_community_discord");
        if (socialLinks != null && !TextUtils.isEmpty(socialLinks.getDiscord())) {
            discordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        String url = socialLinks.getLinkByPlatform("discord");
                        listener.onSocialLink(url);
                    }
                }
            });
        } else {
            discordView.setVisibility(View.GONE);
        }

        View instagramView = UiUtil.findChildView(view, "R.id.sf_community_instagram");
        if (socialLinks != null && !TextUtils.isEmpty(socialLinks.getInstagram())) {
            instagramView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        String url = socialLinks.getLinkByPlatform("instagram");
                        listener.onSocialLink(url);
                    }
                }
            });
        } else {
            instagramView.setVisibility(View.GONE);
        }

        View twitterView = UiUtil.findChildView(view, "R.id.sf_community_twitter");
        if (socialLinks != null && !TextUtils.isEmpty(socialLinks.getTwitter())) {
            twitterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        String url = socialLinks.getLinkByPlatform("twitter");
                        listener.onSocialLink(url);
                    }
                }
            });
        } else {
            twitterView.setVisibility(View.GONE);
        }

        View lineView = UiUtil.findChildView(view, "R.id.sf_community_line");
        if (socialLinks != null && !TextUtils.isEmpty(socialLinks.getLine())) {
            lineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        String url = socialLinks.getLinkByPlatform("line");
                        listener.onSocialLink(url);
                    }
                }
            });
        } else {
            lineView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Adds the URL callback to the close callback inherited from CloseListener.
     */
    public interface CommunityListener extends CloseListener {
        void onSocialLink(String url);
    }

}
