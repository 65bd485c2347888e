/*
 * Shows one URL in a WebView under a title bar. start() passes the title and URL as intent extras.
 * onCreate reads them, configures the WebView, loads the URL and wires the back button to step
 * back through web history or finish. JavaScript alerts and confirms and geolocation prompts are
 * answered through native confirm dialogs. A file request starts a chooser activity, and its
 * callback waits in a field until onActivityResult delivers the picked URIs. onDestroy stops and
 * destroys the WebView.
 */
package com.sf.sdk.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.safedk.android.utils.Logger;
import com.sf.sdk.dialog.ConfirmDialog;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.login.AppInfo;
import com.sf.sdk.util2.UiUtil;

import java.nio.charset.StandardCharsets;

public class WebViewPage extends Activity {

    private String title;
    private String url;
    private WebView webView;
    /**
     * Pending file-chooser callback; set in openFileChooser and cleared once onActivityResult has
     * answered it.
     */
    private ValueCallback<Uri[]> filePathCallback;

    private void closePage() {
        finish();
    }

    /**
     * 启动Activity
     */
    public static void start(final Activity activity, final String title, final String url) {
        // Any exception while building or starting the intent is printed and swallowed, so the
        // caller gets no sign of failure.
        try {
            Intent intent = new Intent(activity, WebViewPage.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            startActivityWithLog(activity, intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both listener branches settle the JsResult, which the page waits on; hasCancel is false for
     * alerts and true for confirms, so only confirms get a cancel option.
     */
    private void showJsDialog(Context context, String msg, final JsResult jsResult, boolean hasCancel) {
        ConfirmDialog jsDialog = new ConfirmDialog(context, msg);
        jsDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                jsResult.confirm();
            }

            @Override
            public void onCancel() {
                jsResult.cancel();
            }
        });
        jsDialog.showWithOptions(hasCancel, true);
    }

    /**
     * 显示授予定位权限
     */
    private void showLocationPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        String host;
        try {
            host = Uri.parse(origin).getHost();
        } catch (Exception e) {
            e.printStackTrace();
            host = origin;
        }
        String msg = UiUtil.getStringByName(this, "R.string.sf_web_location_tips");
        // The localized message is expected to hold a format placeholder that receives the host.
        ConfirmDialog dialog = new ConfirmDialog(this, String.format(msg, host));
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Passing retain false means the answer is not remembered, so the prompt can come
                // back on the next request from the same origin.
                callback.invoke(origin, true, false);
            }

            @Override
            public void onCancel() {
                callback.invoke(origin, false, false);
            }
        });
        dialog.showWithOptions(true, true);
    }

    private boolean openFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Stored before launching so onActivityResult can deliver the result; returning true tells
        // the WebView the callback will be answered.
        this.filePathCallback = filePathCallback;
        Intent intent = fileChooserParams.createIntent();
        // Falls back to a picker for openable content of any MIME type when the page's parameters
        // yield no intent.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
        }
        Intent chooser = Intent.createChooser(intent, "");
        // Returns false when no app can handle the chooser, telling the WebView the request was
        // not taken.
        if (chooser.resolveActivity(getPackageManager()) != null) {
            startActivityForResultWithLog(this, chooser, 10001);
            return true;
        } else {
            return false;
        }
    }

    private void initTitleBar() {
        TextView textView = (TextView) UiUtil.findActivityView(this, "R.id.sf_webview_title");
        textView.setText(title);
        ImageView imageView = (ImageView) UiUtil.findActivityView(this, "R.id.sf_webview_back");
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the WebView's history first and finishes the activity only when no
                // history is left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    closePage();
                }
            }
        });
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void initWebView() {
        webView = (WebView) UiUtil.findActivityView(this, "R.id.sf_webview_content");
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName(StandardCharsets.UTF_8.name());
        // Every load bypasses the cache and fetches from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Wide viewport together with overview mode opens pages zoomed out to fit the screen
        // width.
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String uri = request.getUrl().toString();
                // URLs beginning with "http" get the default handling and load in the WebView; any
                // other scheme is only logged with the label AppInfo resolves for it, and
                // returning true cancels that navigation.
                if (uri.startsWith("http") || uri.startsWith("https")) {
                    return super.shouldOverrideUrlLoading(view, request);
                }
                String msg = "WebView load url: [" + AppInfo.resolveLabel(view.getContext(), uri) + "] --> " + uri;
                Logger2.info("SFSDK", msg);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                showLocationPrompt(origin, callback);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning true tells the WebView the dialog is handled here, so showJsDialog
                // must settle the JsResult.
                showJsDialog(view.getContext(), message, result, false);
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                showJsDialog(view.getContext(), message, result, true);
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
                return WebViewPage.this.openFileChooser(callback, fileChooserParams);
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Logs the call, then starts the activity for a result; a null intent is ignored.
     */
    public static void startActivityForResultWithLog(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Logs the call, then starts the activity; a null intent is ignored.
     */
    public static void startActivityWithLog(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10001, the code used by openFileChooser, is handled; parseResult
        // yields null on a cancelled pick, which still answers the callback.
        if (requestCode == 10001 && filePathCallback != null) {
            Uri[] uris = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            filePathCallback.onReceiveValue(uris);
            // Cleared so a later result cannot answer the same callback a second time.
            filePathCallback = null;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfo.setImmersive(this, true);

        setContentView(UiUtil.getResourceId(this, "R.layout.sf_layout_webview"));

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");

        // initWebView runs first so the webView field is set before the back button's listener can
        // use it.
        initWebView();
        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initWebView has assigned the view.
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
