/*
 * Shares content either through the Facebook share dialog or through an Android send-intent
 * chooser, and turns the outcome into ResultCallback calls. share registers a single
 * activity-result listener with the LoginRequest built from the activity. It then routes to
 * shareToFacebook when the platform is the Facebook app package, and to shareBySystem otherwise.
 * Request code 8000 fires the callback stored by shareBySystem, and every result also goes to the
 * CallbackManager created by shareToFacebook. Both paths return true once a dialog or chooser is
 * launched, and false on invalid input or an exception.
 */
package com.sf.sdk.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.ResultCallback;
import com.sf.sdk.data.SFShareContent;
import com.sf.sdk.ui.NoOpLifecycleListener;
import com.sf.sdk.ui.LoginRequest;
import com.sf.sdk.ui.ActivityLifecycleListener;
import com.sf.sdk.login.LoginHelper;

import java.util.ArrayList;

public class ShareManager {
    /**
     * Set only by shareBySystem once the intent resolves, and read by the listener when the
     * chooser result arrives; a later system share replaces it.
     */
    private ResultCallback callback;
    /**
     * Recreated for each Facebook share and null until the first one, so before then the listener
     * skips forwarding.
     */
    private CallbackManager facebookCallbackManager;

    /**
     * One listener instance is reused for every registration, so every share routes its activity
     * results through the same callback and CallbackManager fields.
     */
    private final ActivityLifecycleListener activityResultListener = new NoOpLifecycleListener() {

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // 8000 is the request code of the system share chooser
            if (requestCode == 8000) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
            // Every result, including request 8000, is also offered to the Facebook
            // CallbackManager, which handles only results belonging to its own dialogs.
            if (facebookCallbackManager != null) {
                facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    };

    /**
     * Registers the shared listener before choosing a path, so the result of either launch reaches
     * it. The platform string must equal the Facebook app package exactly to take the Facebook
     * route.
     */
    public boolean share(Activity activity, SFShareContent shareContent, ResultCallback resultCallback) {
        LoginRequest request = LoginHelper.createRequest(activity);
        request.getLifecycleDispatcher().register(this.activityResultListener);
        /* 分享到 Facebook */
        if ("com.facebook.katana".equals(shareContent.getSharePlatform())) {
            return shareToFacebook(activity, shareContent, resultCallback);
        }
        /* 分享到其他 App 或者使用系统分享 */
        return shareBySystem(activity, shareContent, resultCallback);
    }

    /**
     * Builds the message from the title, then a newline, then the content, skipping empty parts:
     * title "Hi" and content "Go" give "Hi\nGo", and content alone gives "Go". The message becomes
     * the link quote, each photo caption, or the single-video description.
     */
    private boolean shareToFacebook(Activity activity, SFShareContent shareContent, ResultCallback resultCallback) {
        try {
            String shareType = shareContent.getShareType();
            StringBuilder msgBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(shareContent.getShareTitle())) {
                msgBuilder.append(shareContent.getShareTitle());
            }
            if (!TextUtils.isEmpty(shareContent.getShareContent())) {
                if (msgBuilder.length() > 0) {
                    msgBuilder.append("\n");
                }
                msgBuilder.append(shareContent.getShareContent());
            }
            ShareContent content = null;
            if ("text/plain".equals(shareType)) {
                if (TextUtils.isEmpty(shareContent.getShareUrl())) {
                    Logger2.error("SFSDK", "The share url must not be null.");
                    return false;
                }
                content = new ShareLinkContent.Builder()
                        .setQuote(msgBuilder.toString())
                        .setContentUrl(Uri.parse(shareContent.getShareUrl()))
                        .build();
            } else if ("image/*".equals(shareType)) {
                // Each image uri becomes one photo, and all photos share the same caption.
                if (shareContent.getShareUris() == null || shareContent.getShareUris().isEmpty()) {
                    Logger2.error("SFSDK", "The share image uri must not be empty.");
                    return false;
                }
                SharePhotoContent.Builder photoBuilder = new SharePhotoContent.Builder();
                for (Uri uri : shareContent.getShareUris()) {
                    photoBuilder.addPhoto(new SharePhoto.Builder()
                            .setCaption(msgBuilder.toString())
                            .setImageUrl(uri)
                            .build());
                }
                content = photoBuilder.build();
            } else if ("video/*".equals(shareType)) {
                if (shareContent.getShareUris() == null || shareContent.getShareUris().isEmpty()) {
                    Logger2.error("SFSDK", "The share video uri must not be empty.");
                    return false;
                }
                // A single uri is shared as a video with the message as its description. Two or
                // more are built into one media share from the uris alone, without the message.
                if (shareContent.getShareUris().size() == 1) {
                    ShareVideo video = new ShareVideo.Builder().setLocalUrl(shareContent.getShareUris().get(0)).build();
                    content = new ShareVideoContent.Builder()
                            .setContentDescription(msgBuilder.toString())
                            .setVideo(video)
                            .build();
                } else {
                    ShareMediaContent.Builder videoBuilder = new ShareMediaContent.Builder();
                    for (Uri uri : shareContent.getShareUris()) {
                        videoBuilder.addMedium(new ShareVideo.Builder().setLocalUrl(uri).build());
                    }
                    content = videoBuilder.build();
                }
            }
            if (content != null) {
                // A fresh CallbackManager per share replaces the previous one, so the listener
                // forwards results only to the latest dialog's callback.
                this.facebookCallbackManager = CallbackManager.Factory.create();
                LoginRequest request = LoginHelper.createRequest(activity);
                request.getLifecycleDispatcher().register(this.activityResultListener);
                ShareDialog shareDialog = null;
                // The dialog is hosted by the request's platform fragment if present, then by its
                // support fragment, and otherwise by the activity itself.
                if (request.getAppFragment() != null) {
                    shareDialog = new ShareDialog(request.getAppFragment());
                } else if (request.getSupportFragment() != null) {
                    shareDialog = new ShareDialog(request.getSupportFragment());
                } else {
                    shareDialog = new ShareDialog(activity);
                }
                shareDialog.registerCallback(this.facebookCallbackManager, new FacebookCallback<Sharer.Result>() {

                    @Override
                    public void onError(@NonNull FacebookException error) {
                        if (resultCallback != null) {
                            resultCallback.onFailed(1, error.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(Sharer.Result result) {
                        if (resultCallback != null) {
                            resultCallback.onSuccess();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (resultCallback != null) {
                            // Cancellation reports code -5 with a null message, distinct from code
                            // 1, which is used for errors.
                            resultCallback.onFailed(-5, null);
                        }
                    }
                });
                // True means only that the dialog was shown; the outcome arrives later through the
                // callbacks above. AUTOMATIC mode lets the Facebook SDK pick how the dialog is
                // presented.
                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                return true;
            }
        } catch (Exception e) {
            // Exceptions while building or showing the share are printed and give false;
            // resultCallback is not called.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends through ACTION_SEND, or ACTION_SEND_MULTIPLE for several files, wrapped in a chooser
     * started with request code 8000 so that the shared listener can match its result.
     */
    public boolean shareBySystem(Activity activity, SFShareContent shareContent, ResultCallback resultCallback) {
        try {
            LoginRequest request = LoginHelper.createRequest(activity);
            request.getLifecycleDispatcher().register(this.activityResultListener);
            String shareType = shareContent.getShareType();
            String sharePlatform = shareContent.getSharePlatform();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if ("text/plain".equals(shareType)) {
                // Text shares require non-empty content, so a title or url alone is rejected. The
                // text is the title, content and url joined by newlines: "Hi", "Go" and "u" give
                // "Hi\nGo\nu".
                if (TextUtils.isEmpty(shareContent.getShareContent())) {
                    Logger2.error("SFSDK", "The share text content must not be null or empty.");
                    return false;
                }
                StringBuilder msgBuilder = new StringBuilder();
                if (!TextUtils.isEmpty(shareContent.getShareTitle())) {
                    msgBuilder.append(shareContent.getShareTitle());
                }
                if (!TextUtils.isEmpty(shareContent.getShareContent())) {
                    if (msgBuilder.length() > 0) {
                        msgBuilder.append("\n");
                    }
                    msgBuilder.append(shareContent.getShareContent());
                }
                if (!TextUtils.isEmpty(shareContent.getShareUrl())) {
                    if (msgBuilder.length() > 0) {
                        msgBuilder.append("\n");
                    }
                    msgBuilder.append(shareContent.getShareUrl());
                }
                shareIntent.putExtra(Intent.EXTRA_TEXT, msgBuilder.toString());
            } else {
                // Every non-text type is treated as a file share and needs at least one uri. One
                // uri goes as a single stream extra; more switch the action to send-multiple and
                // pass the uris as a parcelable list.
                if (shareContent.getShareUris() == null || shareContent.getShareUris().isEmpty()) {
                    Logger2.error("SFSDK", "The share file uri must not be null.");
                    return false;
                }
                if (shareContent.getShareUris().size() == 1) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareContent.getShareUris().get(0));
                } else {
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(shareContent.getShareUris()));
                }
                // Grants the receiving app read access to the shared content uris.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            shareIntent.setType(shareType);
            shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // An empty platform or com.android.system leaves the intent open to any app. Any other
            // value limits it to that package, so if that app is not installed nothing resolves.
            if (!TextUtils.isEmpty(sharePlatform) && !"com.android.system".equals(sharePlatform)) {
                shareIntent.setPackage(sharePlatform);
            }
            // A null result means no activity can take the intent. The method then returns false,
            // and the callback is neither stored nor called.
            ComponentName info = shareIntent.resolveActivity(activity.getPackageManager());
            if (info != null) {
                this.callback = resultCallback;
                Intent chooserIntent = Intent.createChooser(shareIntent, "");
                // Started through the LoginRequest with code 8000, the value the listener checks.
                request.startActivityForResult(chooserIntent, 8000);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
