// Stand-in for the Facebook SDK's share dialog (not served here): reports success for content it can
// show (a link, photos, a video, media) and an error otherwise, posted to the main looper.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public enum Mode {
        AUTOMATIC
    }

    public ShareDialog(Activity activity) {
    }

    public ShareDialog(android.app.Fragment fragment) {
    }

    public ShareDialog(androidx.fragment.app.Fragment fragment) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content, Mode mode) {
        final FacebookCallback<Sharer.Result> cb = callback;
        if (cb == null) {
            return;
        }
        // Nothing is shown, and with no callback registered the call does nothing at all; the SDK
        // opens its dialog in the chosen mode and reports through
        // CallbackManager.onActivityResult.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (content.canShow()) {
                cb.onSuccess(new Sharer.Result());
            } else {
                cb.onError(new FacebookException("Unable to show the share content"));
            }
        });
    }
}
