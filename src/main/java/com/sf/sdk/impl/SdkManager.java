/*
 * Implements the SdkBridge entry points as one process-wide instance that holds the init flags,
 * the logged-in user, the linked account types and the game's listener. init validates its
 * arguments and may wait for domain config from DomainRouter; initWithConfig then sends the init
 * request. That request's InitCallback ends in onInitComplete on success or reportInitFailure on
 * failure. A login asked for while init is running is deferred through loginPending and replayed
 * after init. Login, link and logout handlers update currentUser, AccountStore and analytics, then
 * forward to the GameEventListener. Results from request callbacks are mostly posted through
 * UiUtil.postTask before game callbacks run.
 */
package com.sf.sdk.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.safedk.android.utils.Logger;
import com.sf.sdk.FirebaseMessageListener;
import com.sf.sdk.GameEventListener;
import com.sf.sdk.GenericCallback;
import com.sf.sdk.ProductDetailsListener;
import com.sf.sdk.ResultCallback;
import com.sf.sdk.SdkBridge;
import com.sf.sdk.ValueCallback2;
import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.api.DataCallback;
import com.sf.sdk.api2.OrderApi;
import com.sf.sdk.api2.RoleApi;
import com.sf.sdk.api2.SetupHelper;
import com.sf.sdk.api2.UserApi;
import com.sf.sdk.callback.Consumer2;
import com.sf.sdk.config.AppConfig;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.data.SFAccount;
import com.sf.sdk.data.SFFirebaseMessage;
import com.sf.sdk.data.SFInitParams;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFProductDetails;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFShareContent;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.dialog.ConfirmDialog;
import com.sf.sdk.dialog.ProgressDialog;
import com.sf.sdk.dialog.ProtocolDialog;
import com.sf.sdk.dialog.UpdateDialog;
import com.sf.sdk.dns.DnsCache;
import com.sf.sdk.init.SdkBootstrap;
import com.sf.sdk.init.SdkConfig;
import com.sf.sdk.domain.DomainRouter;
import com.sf.sdk.lifecycle.ActivityLifecycleAdapter;
import com.sf.sdk.login.AppInfo;
import com.sf.sdk.login.LoadingDialogUtil;
import com.sf.sdk.login.LoginHelper;
import com.sf.sdk.login2.LoginManager;
import com.sf.sdk.model.ClientState;
import com.sf.sdk.model.DomainEntry;
import com.sf.sdk.model.ServerConfig;
import com.sf.sdk.model.TimeRange;
import com.sf.sdk.thinking.ThinkingBridge;
import com.sf.sdk.plugins.PluginManager;
import com.sf.sdk.payment.PaymentManager;
import com.sf.sdk.push.PushMessageHelper;
import com.sf.sdk.share.ShareManager;
import com.sf.sdk.store.AccountStore;
import com.sf.sdk.ui.activity.CancellationPage;
import com.sf.sdk.ui.activity.ContactPage;
import com.sf.sdk.ui.activity.LinkPage;
import com.sf.sdk.ui.activity.LoginPage;
import com.sf.sdk.ui.activity.UserCenterPage;
import com.sf.sdk.util2.DeviceInfo;
import com.sf.sdk.util2.ErrorMessages;
import com.sf.sdk.util2.Md5Util;
import com.sf.sdk.util2.NetworkUtil;
import com.sf.sdk.util2.PackageUtils;
import com.sf.sdk.util2.PingUtil;
import com.sf.sdk.util2.PrefsUtil;
import com.sf.sdk.util2.UiUtil;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Singleton from getInstance that holds SDK state: init flags, logged-in user, linked account
 * types and listeners. Most entry points refuse with the not-initialized message until initialized
 * is true.
 */
public class SdkManager extends SdkBridge {

    /**
     * Receives push messages and the push token; setMessageHandler replays pendingToken to it.
     */
    private FirebaseMessageListener messageHandler;
    /**
     * Last token passed to setPendingToken. It is kept so that a handler registered later still
     * receives it.
     */
    private String pendingToken;

    /**
     * The game's listener. init sets it only after the argument and network checks pass; while it
     * is null, the notify methods skip it.
     */
    private GameEventListener callback;
    /**
     * Last listener given to queryProducts. setProducts delivers to it again when products arrive.
     */
    private ProductDetailsListener productCallback;
    private ShareManager shareHelper;
    /**
     * Weak, so no resumed activity is kept alive; the lifecycle callbacks update it on every
     * resume.
     */
    private WeakReference<Activity> activityRef;

    private volatile boolean busy = false;

    /**
     * initializing runs from initWithConfig until the init request answers or doInit fails;
     * initialized becomes true only on success and is never reset here.
     */
    volatile boolean initialized = false;
    volatile boolean initializing = false;
    /**
     * Set when login is asked for during init. Either onInitComplete or InitFailureTask clears it
     * and acts on it.
     */
    volatile boolean loginPending = false;

    /**
     * Context for strings and toasts when no activity is passed in. The constructor,
     * registerLifecycle and init each replace it with the application.
     */
    private Context appContext;
    /**
     * Created lazily by getExecutor.
     */
    private ExecutorService executor;

    /**
     * Null means no user is logged in; account, payment, role and link calls check it before doing
     * anything.
     */
    private SFUser currentUser;
    /**
     * Given the launch intent's data URI in onInitComplete.
     */
    private ValueCallback2<Uri> deepLinkCallback;
    /**
     * Null until setProducts is called; refreshProducts clears it on each login.
     */
    private List<SFProductDetails> productDetails;

    /**
     * A TreeSet, so duplicate types from the account list collapse; isGuestWithoutLinks depends on
     * its size. Synchronized, since the account list's answer fills it on the response thread.
     */
    private final Set<Integer> accountTypes = Collections.synchronizedSet(new TreeSet<Integer>());

    /**
     * Builds the device description for the init request and sends it with an InitCallback that
     * finishes init. An exception while building or sending the request ends init here and reports
     * the failure with code 1.
     */
    private void doInit(Activity activity, GameEventListener callback) {
        Application app = SdkBootstrap.getApplication();
        try {
            ClientState state = new ClientState();
            state.setDeviceOs(1);
            state.setDeviceId(DeviceInfo.getDeviceId());
            state.setChannelId(SdkConfig.getInstance().getChannelId());
            state.setMac(DeviceInfo.getMacAddress(app));
            state.setDeviceType(DeviceInfo.getDeviceModel(app));
            state.setDeviceDpi(DeviceInfo.getScreenDpi(app));
            // The callback captures this activity and listener; InitSuccessTask later passes the
            // same activity to onInitComplete.
            UserApi.initSdk(state, new InitCallback(this, activity, callback));
        } catch (Exception ex) {
            // Cleared before reporting, so a later init call can start a new request.
            initializing = false;
            Logger2.logError("SFSDK", "Sdk init failed with exception:" + ex.getMessage());
            reportInitFailure(1, UiUtil.getStringByName(activity, "R.string.sf_init_failed") + ": " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Starts init only when none is running or done. Repeated init calls, or a domain-config
     * answer that arrives late, therefore start at most one request.
     */
    private void initWithConfig(@NonNull Activity activity, @NonNull GameEventListener callback,
                                @NonNull DomainEntry domain) {
        if (!initializing && !initialized) {
            // Set before doInit, so a login that arrives while the request is in flight is
            // deferred through loginPending.
            initializing = true;
            if (Logger2.enabled) {
                Logger2.log("SFSDK", "Sdk apiUrl:" + domain.getApiUrl());
                Logger2.log("SFSDK", "Sdk customerUrl:" + domain.getCustomerUrl());
            }
            doInit(activity, callback);
            // The ping of the API URL runs on the executor, so the caller does not wait for it.
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    PingUtil.pingUrl(domain.getApiUrl());
                }
            });
        }
    }

    /**
     * Shows the update dialog when the installed version code is below the server's version code;
     * with no version info it does nothing. For example, server 120 and installed 118 shows the
     * dialog, while installed 120 does not.
     */
    private void checkAppVersion(Activity activity) {
        if (SdkConfig.getInstance().getVersionInfo() == null) {
            return;
        }
        long serverMinVersion = SdkConfig.getInstance().getVersionInfo().getVersionCode().intValue();
        long versionCode = PackageUtils.getVersionCode(activity, activity.getPackageName());
        if (versionCode < serverMinVersion) {
            UpdateDialog.show(activity, SdkConfig.getInstance().getVersionInfo());
        }
    }

    /**
     * Defers tracking until the named analytics plugin is ready. It then passes the plugin name
     * and init_start to trackEventDefault with an empty map. init calls it once for each of two
     * plugin names.
     */
    private void reportInitEvent(final String eventName) {
        AnalyticsManager.getInstance().runWhenPluginReady(eventName, new Runnable() {
            @Override
            public void run() {
                AnalyticsManager.getInstance().trackEventDefault(eventName,
                        "init_start", new HashMap<>(), null);
            }
        });
    }

    /**
     * Replaces the set with the types in the list. A null list leaves the previous set untouched,
     * while an empty list empties it.
     */
    private void updateAccountTypes(List<SFAccount> accounts) {
        if (accounts == null) {
            return;
        }
        accountTypes.clear();
        for (SFAccount account : accounts) {
            accountTypes.add(account.getAccountType());
        }
    }

    /**
     * Finishes init: fetches the push token, registers the default login handlers, tells
     * analytics, then notifies the game. After that it either replays a login deferred during init
     * or runs the privacy check that leads to the version check. init also calls it directly when
     * already initialized, so these steps can run more than once.
     */
    final void onInitComplete(Activity activity) {
        PushMessageHelper.fetchFcmToken();
        LoginManager.getInstance().registerDefaultHandlers();
        AnalyticsManager.getInstance().notifyInitSuccess();

        Logger2.log("SFSDK", "Sdk init successful.");

        if (callback != null) {
            callback.onInitSuccess();
        }
        if (deepLinkCallback != null) {
            Intent intent = activity.getIntent();
            Uri deepLinkUri = intent == null ? null : intent.getData();
            // Only a URI with a last path segment is forwarded. A URI made of just scheme and host
            // has none and is ignored.
            if (deepLinkUri != null && deepLinkUri.getLastPathSegment() != null) {
                deepLinkCallback.onResult(deepLinkUri);
            }
        }

        // Cleared before onPause, because onPause sets it again only while initializing, and
        // initializing is already false at this point.
        if (loginPending) {
            loginPending = false;
            onPause(activity);
        } else {
            checkPrivacy(activity);
        }
        // Pre-resolves the current domain's API host. A missing domain or a bad URL only prints a
        // stack trace.
        try {
            DomainEntry domain = SdkConfig.getInstance().getCurrentDomain();
            // URI.create throws on a malformed URL, and a null domain throws on getApiUrl; both
            // reach the catch.
            DnsCache.getInstance().resolveAsync(URI.create(domain.getApiUrl()).getHost());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a loading dialog and asks the server for the current user's cancellation status. On
     * success it opens CancellationPage with request code 8005. Both answers are posted through
     * UiUtil.postTask before dialog or activity work runs.
     */
    private void showCancelAccount(Activity activity) {
        ProgressDialog loading = LoadingDialogUtil.showLoading(activity, true);
        UserApi.queryCancelStatus(currentUser, new DataCallback<TimeRange>() {
            @Override
            public void onSuccess(TimeRange data) {
                UiUtil.postTask(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialogUtil.dismissLoading(loading);
                        Intent intent = new Intent(activity, CancellationPage.class);
                        safeStartActivityForResult(activity, intent, 8005);
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                UiUtil.postTask(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialogUtil.dismissLoading(loading);
                        String msg = null;
                        // Only codes 1020, 1019 and 1018 have messages. Any other code leaves msg
                        // null, so only the loading dialog is dismissed.
                        if (code == 1020) {
                            msg = UiUtil.getStringByName(appContext, "R.string.sf_cancel_account_interval_days");
                        } else if (code == 1019) {
                            msg = UiUtil.getStringByName(appContext, "R.string.sf_cancel_account_order_ongoing");
                        } else if (code == 1018) {
                            msg = UiUtil.getStringByName(appContext, "R.string.sf_cancel_account_wait_review");
                        }
                        if (!TextUtils.isEmpty(msg)) {
                            ConfirmDialog dialog = new ConfirmDialog(appContext, msg);
                            dialog.showWithOptions(false, true);
                            dialog.show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Created on the first share call and reused after that.
     */
    private ShareManager getShareHelper() {
        if (shareHelper == null) {
            shareHelper = new ShareManager();
        }
        return shareHelper;
    }

    /**
     * Keeps a weak reference to the given activity. The old reference is cleared when the activity
     * differs or is null. Passing the same activity again replaces the reference with a new one to
     * the same object.
     */
    private void setCurrentActivity(Activity activity) {
        if (activityRef != null && (activity == null || activity != activityRef.get())) {
            activityRef.clear();
            activityRef = null;
        }
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        }
    }

    private void notifyExitGame() {
        if (callback != null) {
            callback.onExitGame();
        }
    }

    /**
     * Drops cached products and releases PaymentManager when a list exists. It then fetches
     * product ids from the server and hands them to PaymentManager.queryProducts; a failed fetch
     * has no effect.
     */
    private void refreshProducts() {
        if (productDetails != null) {
            productDetails.clear();
            PaymentManager.getInstance().release();
        }
        OrderApi.fetchProducts(new DataCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> data) {
                PaymentManager.getInstance().queryProducts(data);
            }

            @Override
            public void onFailed(int code, String message) {
            }
        });
    }

    /**
     * A null intent does nothing. Otherwise the intent is started for a result with the given
     * request code.
     */
    public static void safeStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A null intent does nothing; otherwise the intent is started.
     */
    public static void safeStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Half a second later, tracks a network_error event with a random ping id and the network
     * type. It then pings on the executor with the same id.
     */
    private void scheduleNetworkPing() {
        UiUtil.postDelayedTask(new Runnable() {
            @Override
            public void run() {
                final String pingId = Md5Util.md5(UUID.randomUUID().toString());
                Map<String, Object> params = new HashMap<>();
                params.put("ping_id", pingId);
                params.put("network_type", NetworkUtil.getNetworkType());
                AnalyticsManager.getInstance().trackEventForApp("network_error", params, null);
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        PingUtil.pingGoogle(pingId);
                    }
                });
            }
        }, 500L);
    }

    /**
     * Returns the URI's host, or the input itself when it cannot be parsed or has no host. For
     * example, a URL with a scheme yields its host part, but a bare host name parses as a path
     * with a null host, so the whole input is returned.
     */
    private String extractHost(String url) {
        String host = null;
        try {
            host = new URI(url).getHost();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return host != null ? host : url;
    }

    /**
     * Clears the in-memory and stored login state, then tells the game. Unlike handleLogout, it
     * neither signs out of LoginManager nor notifies analytics.
     */
    public void onAccountDeleted() {
        currentUser = null;
        accountTypes.clear();
        AccountStore.clearLoginUser();
        if (callback != null) {
            callback.onDeleted();
        }
    }

    /**
     * Runs the version check only after protocol agreement. The check is skipped when the protocol
     * is disabled or the sf.agreement pref is non-zero. Otherwise ProtocolDialog is shown and 1 is
     * stored on agree. If the user never agrees, checkAppVersion is not reached from here.
     */
    private void checkPrivacy(Activity activity) {
        if (!SdkConfig.getInstance().isProtocolEnabled()) {
            Logger2.log("SFSDK", "Privacy url is not open in manage console, just ignore privacy check.");
            checkAppVersion(activity);
            return;
        }
        int accepted = PrefsUtil.getInt("sf.agreement", 0);
        if (accepted != 0) {
            Logger2.log("SFSDK", "The current device is already agree the privacy, just ignore privacy check.");
            checkAppVersion(activity);
            return;
        }
        String serviceUrl = SdkConfig.getInstance().getUserProtocolUrl();
        String privacyUrl = SdkConfig.getInstance().getPrivacyProtocolUrl();
        Logger2.log("SFSDK", "The user protocol url:" + serviceUrl);
        Logger2.log("SFSDK", "The privacy protocol url:" + privacyUrl);
        ProtocolDialog.show(activity, serviceUrl, privacyUrl, new ProtocolDialog.ProtocolListener() {
            @Override
            public void onAgree() {
                PrefsUtil.putInt("sf.agreement", 1);
                checkAppVersion(activity);
            }
        });
    }

    /**
     * Private; the single instance comes from InstanceHolder.
     */
    private SdkManager() {
        this.appContext = SdkBootstrap.getApplication();
    }

    /**
     * 注册activity生命周期回调以监听当前activity变化
     */
    public void registerLifecycle(Application application) {
        // Replaces the context captured at construction.
        appContext = application;
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Wraps requestAccounts for a Consumer, which gets the list on success and null on failure.
     * With a null consumer the call still refreshes accountTypes.
     */
    public void loadAccounts(final Consumer<List<SFAccount>> callback) {
        requestAccounts(new GenericCallback<List<SFAccount>>() {
            @Override
            public void onSuccess(List<SFAccount> result) {
                if (callback != null) {
                    callback.accept(result);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (callback != null) {
                    callback.accept(null);
                }
            }
        });
    }

    /**
     * Dropped when no handler is registered; otherwise delivered later through UiUtil.postTask.
     */
    public void handlePushMessage(final SFFirebaseMessage message) {
        if (messageHandler != null) {
            UiUtil.postTask(new Runnable() {
                @Override
                public void run() {
                    messageHandler.onMessageReceived(message);
                }
            });
        }
    }

    public void notifyPaymentSuccess(SFOrder order) {
        if (callback != null) {
            callback.onPaymentSuccess(order);
        }
    }

    /**
     * Makes the linked user current and saves it, and updates the push and analytics user ids.
     * Unlike handleLoginSuccess, it leaves accountTypes and products alone.
     */
    public void handleLinkSuccess(SFUser user) {
        Logger2.log("SFSDK", "Sdk link successfully. The account type:"
                + user.getAccountType() + ", uid:" + user.getUid());
        currentUser = user;
        AccountStore.saveLoginUser(user);
        PushMessageHelper.setUserId(user.getUid());
        AnalyticsManager.getInstance().notifyUserIdSet(user.getUid());
        if (callback != null) {
            callback.onLinkSuccess(user);
        }
        AnalyticsManager.getInstance().notifyLinkSuccess(user);
    }

    /**
     * Stores the list, then reruns queryProducts with the last listener through UiUtil.postTask. A
     * listener that asked before the products arrived therefore still receives them.
     */
    public void setProducts(List<SFProductDetails> products) {
        productDetails = products;
        UiUtil.postTask(new Runnable() {
            @Override
            public void run() {
                queryProducts(productCallback);
            }
        });
    }

    /**
     * A five-thread pool made on first use and kept for the life of the instance; the pings run on
     * it.
     */
    public ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(5);
        }
        return executor;
    }

    /**
     * Maps the code and message through ErrorMessages, shows the result as a toast, and passes the
     * same text to the game.
     */
    public void notifyLinkFailed(int code, String message) {
        message = ErrorMessages.getMessage(code, message);
        UiUtil.showToastByKey(appContext, message);
        if (callback != null) {
            callback.onLinkFailed(code, message);
        }
    }

    /**
     * Order matters. accountTypes is cleared before loadAccounts refills it from the server for
     * the new user, and products are fetched again so PaymentManager works from this login's list.
     * The game listener is told before analytics.
     */
    public void handleLoginSuccess(SFUser user) {
        Logger2.log("SFSDK", "Sdk login successfully. The account type:"
                + user.getAccountType() + ", uid:" + user.getUid());
        currentUser = user;
        accountTypes.clear();
        AccountStore.saveLoginUser(currentUser);
        PushMessageHelper.setUserId(user.getUid());
        AnalyticsManager.getInstance().notifyUserIdSet(user.getUid());
        if (callback != null) {
            callback.onLoginSuccess(currentUser);
        }

        // A new account also records a register event before the login event.
        if (user.isNewAccount()) {
            AnalyticsManager.getInstance().notifyRegister(user);
        }
        AnalyticsManager.getInstance().notifyLoginSuccess(user);
        // With a null consumer, this call only refreshes accountTypes.
        loadAccounts(null);

        refreshProducts();

        SetupHelper.init(appContext, user.getUid());
    }

    public void notifyLoginFailed(int code, String message) {
        message = ErrorMessages.getMessage(code, message);
        UiUtil.showToastByKey(appContext, message);
        if (callback != null) {
            callback.onLoginFailed(code, message);
        }
    }

    /**
     * Stores the token, then registers the current handler again through UiUtil.postTask so the
     * handler receives the token.
     */
    public void setPendingToken(String token) {
        pendingToken = token;
        UiUtil.postTask(new Runnable() {
            @Override
            public void run() {
                setMessageHandler(messageHandler);
            }
        });
    }

    /**
     * An empty pendingToken is not delivered. A non-empty one stays stored, so each new
     * registration receives it again.
     */
    public void setMessageHandler(FirebaseMessageListener callback) {
        messageHandler = callback;
        if (callback != null && !TextUtils.isEmpty(pendingToken)) {
            messageHandler.onTokenReceived(pendingToken);
        }
    }

    /**
     * Null before any activity has resumed, or once the last one has been garbage collected.
     */
    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * Succeeds only when initialized, the social links have a non-empty link for type, and
     * AppInfo.tryOpenUri accepts it. Every failure uses code 1.
     */
    @Override
    public void requestAction(String type, @Nullable ResultCallback callback) {
        if (!initialized) {
            if (callback != null) {
                callback.onFailed(1, UiUtil.getStringByName(appContext,
                        "R.string.sf_not_init"));
            }
            return;
        }

        // Missing social links and an empty link for the type both fail with the same
        // data-exception message.
        AppConfig.SocialLinks links = SdkConfig.getInstance().getSocialLinks();
        String uri = links == null ? null : links.getLinkByPlatform(type);
        if (TextUtils.isEmpty(uri)) {
            if (callback != null) {
                callback.onFailed(1, UiUtil.getStringByName(appContext,
                        "R.string.sf_error_data_exception"));
            }
            return;
        }
        // The URI is opened from appContext, not from an activity.
        boolean result = AppInfo.tryOpenUri(appContext, uri);
        if (callback != null) {
            if (result) {
                callback.onSuccess();
            } else {
                callback.onFailed(1, UiUtil.getStringByName(appContext,
                        "R.string.sf_error_data_exception"));
            }
        }
    }

    @Override
    public void shareLink(@NonNull Activity activity, @NonNull SFShareContent content, @Nullable ResultCallback callback) {
        boolean share = getShareHelper().shareBySystem(activity, content, callback);
        // False from the share helper means no share was started; the failure then has code 1 and
        // a null message.
        if (!share && callback != null) {
            callback.onFailed(1, null);
        }
    }

    @Override
    public void shareImage(@NonNull Activity activity, @NonNull SFShareContent content, @Nullable ResultCallback callback) {
        boolean share = getShareHelper().share(activity, content, callback);
        // Same rule as shareLink, using the helper's other share path.
        if (!share && callback != null) {
            callback.onFailed(1, null);
        }
    }

    /**
     * 启动社群界面
     */
    @Override
    public void setup(@NonNull Activity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Unlike exit, this also needs a non-null set of social links.
        if (!initialized) {
            UiUtil.showToastByKey(activity, "R.string.sf_not_init");
            return;
        }
        AppConfig.SocialLinks links = SdkConfig.getInstance().getSocialLinks();
        if (links == null) {
            UiUtil.showToastByKey(activity, "R.string.sf_error_data_exception");
        } else {
            Intent intent = new Intent(activity, ContactPage.class);
            // Also opens ContactPage; true here marks the community entry.
            intent.putExtra("sf.enter.community", true);
            safeStartActivity(activity, intent);
        }
    }

    /**
     * 启动客服界面
     */
    @Override
    public void exit(@NonNull Activity activity) {
        // Opens the same page as setup with the community flag false, and needs no social links.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!initialized) {
            UiUtil.showToastByKey(activity, "R.string.sf_not_init");
            return;
        }
        Intent intent = new Intent(activity, ContactPage.class);
        intent.putExtra("sf.enter.community", false);
        safeStartActivity(activity, intent);
    }

    /**
     * 弹出确认框，确认后发起注销账号流程
     */
    @Override
    public void openUserCenter(@NonNull Activity activity) {
        String message;
        if (!initialized) {
            message = UiUtil.getStringByName(activity, "R.string.sf_not_init");
            Logger2.log("SFSDK", message);
            UiUtil.showToastByKey(activity, message);
            return;
        }
        if (currentUser == null) {
            message = UiUtil.getStringByName(activity, "R.string.sf_user_not_login");
            Logger2.log("SFSDK", message);
            UiUtil.showToastByKey(activity, message);
            return;
        }
        // Checked before the confirm dialog is shown, so going offline yields a toast instead of
        // the dialog.
        if (!NetworkUtil.isNetworkAvailable()) {
            message = UiUtil.getStringByName(activity, "R.string.sf_error_request_failed");
            Logger2.log("SFSDK", message);
            UiUtil.showToastByKey(activity, message);
            return;
        }
        // Confirming starts showCancelAccount; cancelling does nothing.
        ConfirmDialog dialog = new ConfirmDialog(activity,
                UiUtil.getStringByName(activity, "R.string.sf_cancel_account_title"),
                UiUtil.getStringByName(activity, "R.string.sf_cancel_account_desc"));
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                showCancelAccount(activity);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * @param tag notifyGameServerError 该接口，传入的标识字符。
     */
    @Override
    public String getConfigValue(@NonNull String tag) {
        // Returns the current domain's game server URL when it is set and differs from tag.
        // Otherwise it rotates tag's host through the server's domain list. For example, with the
        // list [a, b, c], host b gives c, host c gives a, and a host not in the list gives a. With
        // no list, tag's host or tag itself is returned.
        DomainRouter.refreshIfNeeded();
        String host = extractHost(tag);

        DomainEntry entry = SdkConfig.getInstance().getCurrentDomain();
        String newDomain = entry == null ? null : entry.getGameServerUrl();
        // This early return skips the analytics report below; only the rotation path reports an
        // error.
        if (!TextUtils.isEmpty(newDomain) && !TextUtils.equals(newDomain, tag)) {
            return newDomain;
        }

        ServerConfig config = SdkConfig.getInstance().getServerConfig();
        List<String> paths = config != null ? config.getDomainUrls() : null;

        // 轮换到下一个备用域名，末尾或未找到时回到第一个
        if (paths != null && !paths.isEmpty()) {
            int curIndex = paths.indexOf(host);
            int size = paths.size();
            // A one-entry list always gives its only entry.
            if (curIndex == -1 || size == 1 || curIndex == size - 1) {
                host = paths.get(0);
            } else {
                host = paths.get(curIndex + 1);
            }
        }

        AnalyticsManager.getInstance().notifyGameServerError("OtherError", tag, host);
        return host;
    }

    public boolean isBusy() {
        return busy;
    }

    public Set<Integer> getAccountTypes() {
        return accountTypes;
    }

    /**
     * @param tag notifyGameServerError 该接口，传入的标识字符。
     */
    @Override
    public List<String> getDeviceIds(@NonNull String tag) {
        // Returns the server config's game server IPs, or an empty list when the config or list is
        // missing. It reports that list to analytics as an SSLError for tag.
        DomainRouter.refreshIfNeeded();
        ServerConfig config = SdkConfig.getInstance().getServerConfig();
        List<String> ips = config == null ? null : config.getGameServerIps();
        List<String> result = ips != null ? ips : Collections.<String>emptyList();

        AnalyticsManager.getInstance().notifyGameServerError("SSLError", tag, result.toString());
        return result;
    }

    /**
     * @param tag notifyGameServerError 该接口，传入的标识字符。
     */
    @Override
    public List<String> getMetaKeys(@NonNull String tag) {
        // Same lookup as getDeviceIds, but the list is reported as an UnknownHost error.
        DomainRouter.refreshIfNeeded();
        ServerConfig config = SdkConfig.getInstance().getServerConfig();
        List<String> ips = config == null ? null : config.getGameServerIps();
        List<String> result = ips != null ? ips : Collections.<String>emptyList();

        AnalyticsManager.getInstance().notifyGameServerError("UnknownHost", tag, result.toString());
        return result;
    }

    @Override
    public void onResume(@NonNull Activity activity) {
        // Opens LinkPage with request code 8001 once initialized and logged in. Otherwise it
        // reports a link failure with code 1, which also shows a toast.
        if (!initialized) {
            String msg = UiUtil.getStringByName(activity, "R.string.sf_not_init");
            Logger2.log("SFSDK", msg);
            notifyLinkFailed(1, msg);
        } else if (currentUser == null) {
            String msg = UiUtil.getStringByName(activity, "R.string.sf_user_not_login");
            Logger2.log("SFSDK", msg);
            notifyLinkFailed(1, msg);
        } else {
            Intent intent = new Intent(activity, LinkPage.class);
            safeStartActivityForResult(activity, intent, 8001);
        }
    }

    @Override
    public void onPause(@NonNull Activity activity) {
        // While init is running, only loginPending is set. onInitComplete then calls this method
        // again, or InitFailureTask reports a login failure instead.
        if (initializing) {
            loginPending = true;
            Logger2.logInfo("SFSDK", "Sdk is now initializing, login will be called after init.");
            return;
        }

        // This case calls the listener directly, without the toast that notifyLoginFailed would
        // show.
        if (!initialized) {
            String msg = UiUtil.getStringByName(activity, "R.string.sf_not_init");
            Logger2.log("SFSDK", msg);

            if (callback != null) {
                callback.onLoginFailed(1, msg);
            }
            return;
        }

        if (!SdkConfig.getInstance().isLoginEnabled()) {
            final String msg = UiUtil.getStringByName(activity, "R.string.sf_error_login_closed");
            Logger2.log("SFSDK", msg);
            notifyLoginFailed(1, msg);
            return;
        }

        // Offline uses code -3, unlike the code 1 of the other refusals.
        if (!NetworkUtil.isNetworkAvailable()) {
            notifyLoginFailed(-3, UiUtil.getStringByName(activity, "R.string.sf_error_request_failed"));
            return;
        }

        // The SDK config chooses between silent login and the normal login flow.
        if (SdkConfig.getInstance().isSilentLoginMode()) {
            LoginHelper.silentLogin(activity);
        } else {
            LoginHelper.startLogin(activity);
        }
    }

    @Override
    public void onDestroy(@NonNull Activity activity) {
        // Returns early without a logged-in user, so the game gets onLogout only when a session
        // existed.
        Logger2.log("SFSDK", "Sdk logout called");
        if (currentUser == null) {
            return;
        }
        handleLogout(activity);
    }

    /**
     * Clears the session through handleFatalError, then tells the game and analytics.
     */
    public void handleLogout(Activity activity) {
        handleFatalError(activity);

        Logger2.log("SFSDK", "The current user is logged out.");
        if (callback != null) {
            callback.onLogout();
        }
        AnalyticsManager.getInstance().notifyLogout();
    }

    /**
     * After a login the server refused: drops the stored login and signs the platform out, without
     * telling the game it logged out.
     */
    public void handleFatalError(Activity activity) {
        currentUser = null;
        accountTypes.clear();
        AccountStore.clearLoginUser();
        LoginManager.getInstance().logout(activity);
    }

    /**
     * Analytics is told once the thinkingdata plugin is ready. The toast and the game's
     * onInitFailed get the text ErrorMessages returns for the code.
     */
    public void reportInitFailure(final int code, final String message) {
        AnalyticsManager.getInstance().runWhenPluginReady("thinkingdata",
                new Runnable() {
                    @Override
                    public void run() {
                        AnalyticsManager.getInstance().notifyInitFailed(code, message);
                    }
                });
        String errorMsg = ErrorMessages.getMessage(code, message);
        UiUtil.showToastByKey(appContext, errorMsg);
        if (callback != null) {
            callback.onInitFailed(code, errorMsg);
        }
    }

    @Override
    public void init(@NonNull Activity activity, @NonNull SFInitParams initParams, @NonNull GameEventListener callback) {
        // Invalid arguments throw instead of reaching the listener.
        if (callback == null || initParams == null || TextUtils.isEmpty(initParams.getAppID())
                || TextUtils.isEmpty(initParams.getAppKey())) {
            throw new RuntimeException("The initialization parameter is invalid.");
        }
        // Offline fails with -3 before this listener is stored, then schedules the diagnostic
        // ping.
        if (!NetworkUtil.isNetworkAvailable()) {
            callback.onInitFailed(-3,
                    UiUtil.getStringByName(activity, "R.string.sf_error_request_failed"));
            scheduleNetworkPing();
            return;
        }
        this.callback = callback;
        // Each accepted init call drops any previous user.
        currentUser = null;
        appContext = activity.getApplication();

        final String language = UiUtil.getLanguageTag();
        Logger2.log("SFSDK", "Sdk start to initialize. The version is "
                + AppInfo.getVersionName() + ". The language is " + language + ".");
        Logger2.logDebug("SFSDK", "The deviceId is " + getInstance().getChannel());

        reportInitEvent("thinkingdata");

        reportInitEvent("appsflyer");

        // When init has already succeeded, the request is skipped and the completion steps are
        // replayed.
        if (initialized) {
            onInitComplete(activity);
            return;
        }
        SdkConfig.getInstance().applyInitParams(initParams);
        // Uses the cached domain config when DomainRouter has already routed and the config has
        // domains. Otherwise it waits for loadDomainConfig, whose answer starts init.
        if (DomainRouter.isRouted()) {
            ServerConfig serverConfig = SdkConfig.getInstance().getServerConfig();
            if (serverConfig != null && serverConfig.hasDomains()) {
                Logger2.log("SFSDK", "Sdk domain config has been requested successfully.");
                initWithConfig(activity, callback, serverConfig.getCurrentDomain());
                return;
            }
        }
        Logger2.log("SFSDK", "Sdk wait for the domain config request to succeed.");

        DomainRouter.loadDomainConfig(new Consumer2<ServerConfig>() {
            @Override
            public void accept(@NonNull ServerConfig serverConfig) {
                initWithConfig(activity, callback, serverConfig.getCurrentDomain());
            }
        });
    }

    public SFUser getCurrentUser() {
        return currentUser;
    }

    /**
     * 游戏数据收集上报
     */
    @Override
    public void submitRoleData(@NonNull Activity activity, @NonNull SFRoleData gameData) {
        submitRoleData(activity, gameData, null);
    }

    /**
     * Needs a logged-in user with a uid, plus a valid role type, role id and server id; each
     * failure reports code 1. It stamps the uid, role id and channel, sends the analytics event
     * for types 1 to 4, then uploads. A valid type outside 1 to 4 returns with no upload and no
     * callback.
     */
    public void submitRoleData(@NonNull Activity activity, @NonNull SFRoleData gameData, @Nullable ResultCallback listener) {
        try {
            if (currentUser == null || TextUtils.isEmpty(currentUser.getUid())) {
                Logger2.logError("SFSDK", "Failed to submit game data, the current login user is null.");
                if (listener != null) {
                    listener.onFailed(1, UiUtil.getStringByName(appContext,
                            "R.string.sf_user_not_login"));
                }
                return;
            }
            if (!AppInfo.isValidRoleType(gameData.getType()) || TextUtils.isEmpty(gameData.getRoleID())
                    || TextUtils.isEmpty(gameData.getServerID())) {
                Logger2.logError("SFSDK", "Failed to submit game data, invalid params.");
                if (listener != null) {
                    listener.onFailed(1, UiUtil.getStringByName(appContext,
                            "R.string.sf_error_params_invalid"));
                }
                return;
            }
            gameData.setUid(currentUser.getUid());
            if (!TextUtils.isEmpty(gameData.getRoleID())) {
                currentUser.setRoleID(gameData.getRoleID());
            }
            gameData.setChannelID(SdkConfig.getInstance().getChannelId());

            switch (gameData.getType()) {
                case 1:
                    AnalyticsManager.getInstance().notifyCreateRole(gameData);
                    break;
                case 2:
                    // For type 2, PaymentManager also receives the activity before the analytics
                    // event.
                    PaymentManager.getInstance().onActivityStart(activity);
                    AnalyticsManager.getInstance().notifyEnterGame(gameData);
                    break;
                case 3:
                    AnalyticsManager.getInstance().notifyLevelUp(gameData);
                    break;
                case 4:
                    // For type 4, the game's onExitGame runs before the analytics event.
                    notifyExitGame();
                    AnalyticsManager.getInstance().notifyExitGame(gameData);
                    break;
                default:
                    return;
            }
            // Upload results are posted through UiUtil.postTask before the listener runs.
            RoleApi.uploadRole(gameData, new DataCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    Logger2.log("SFSDK", "Submit game data " + gameData.getType() + " successfully.");
                    UiUtil.postTask(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    });
                }

                @Override
                public void onFailed(final int code, final String message) {
                    Logger2.logError("SFSDK", "Failed to submit game data, message:" + message);
                    UiUtil.postTask(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailed(code, message);
                            }
                        }
                    });
                }
            });
        } catch (Exception ex) {
            Logger2.logError("SFSDK", "Failed to submit game data with exception, message:" + ex.getMessage());
            ex.printStackTrace();
            // An exception thrown before or during the upload call is reported to the listener
            // directly, without posting.
            if (listener != null) {
                listener.onFailed(1, ex.getMessage());
            }
        }
    }

    /**
     * The instance is created on the first getInstance call. Class initialization makes that
     * creation happen once across threads.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final SdkManager instance = new SdkManager();
    }

    /**
     * Hides SdkBridge.getInstance so SDK callers get the SdkManager type.
     */
    public static SdkManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 直接发起支付
     */
    @Override
    public void pay(@NonNull Activity activity, @NonNull SFOrder checkoutOrderReq) {
        // Checks run in order: activity alive, initialized, logged in, payment enabled, network. A
        // dead activity returns silently, and every other failure goes through
        // notifyPaymentFailed. The payment then runs with the current user.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!initialized) {
            notifyPaymentFailed(1,
                    UiUtil.getStringByName(activity, "R.string.sf_not_init"));
            return;
        }
        if (currentUser == null) {
            String msg = UiUtil.getStringByName(activity, "R.string.sf_user_not_login");
            Logger2.logError("SFSDK", msg);
            notifyPaymentFailed(1, msg);
            return;
        }
        if (!SdkConfig.getInstance().isPayEnabled()) {
            String msg = UiUtil.getStringByName(activity, "R.string.sf_pay_closed");
            Logger2.logError("SFSDK", msg);
            notifyPaymentFailed(1, msg);
            return;
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            notifyPaymentFailed(-3,
                    UiUtil.getStringByName(activity, "R.string.sf_error_request_failed"));
            return;
        }

        PaymentManager.getInstance().pay(activity, checkoutOrderReq, currentUser);
    }

    public void notifyPaymentFailed(int code, String errorMsg) {
        // Unlike the login and link versions, ErrorMessages is used only when errorMsg is empty; a
        // given message is kept as is.
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = ErrorMessages.getMessage(code, errorMsg);
        }
        UiUtil.showToastByKey(appContext, errorMsg);
        if (callback != null) {
            callback.onPaymentFailed(code, errorMsg);
        }
    }

    /**
     * 查询商品信息
     */
    @Override
    public void queryProducts(@Nullable ProductDetailsListener callback) {
        // Remembers the listener even when no products are loaded yet, so setProducts can answer
        // it later. A null listener clears it.
        productCallback = callback;
        if (callback != null && productDetails != null) {
            callback.onProductsLoaded(productDetails);
        }
    }

    /**
     * True for a current user of account type 1 whose known types are empty or exactly {1}. For
     * example, {1} gives true and {1, 3} gives false. An empty set, as right after login before
     * accounts load, also gives true.
     */
    public boolean isGuestWithoutLinks() {
        SFUser user = currentUser;
        return user != null && user.getAccountType() == 1
                && (accountTypes.isEmpty() || accountTypes.size() == 1 && accountTypes.contains(1));
    }

    /**
     * 调用该接口打开登录界面
     */
    @Override
    public void login(@NonNull Activity activity) {
        if (!initialized) {
            String msg = UiUtil.getStringByName(activity, "R.string.sf_not_init");
            Logger2.log("SFSDK", msg);
            notifyLoginFailed(1, msg);
            return;
        }

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, LoginPage.class);
                safeStartActivityForResult(activity, intent, 8002);
            }
        };
        // For a type-1 user with no known types, accounts are loaded behind a loading dialog
        // first. LoginPage opens even if the load fails, because the consumer still runs the task
        // when it gets null.
        if (currentUser != null && currentUser.getAccountType() == 1 && accountTypes.isEmpty()) {
            final ProgressDialog loading = LoadingDialogUtil.showLoading(activity, true);
            loadAccounts(new Consumer<List<SFAccount>>() {
                @Override
                public void accept(List<SFAccount> data) {
                    LoadingDialogUtil.dismissLoading(loading);
                    task.run();
                }
            });
        } else {
            task.run();
        }
    }

    @Override
    public void trackEvent(String eventName, String key, Object value) {
        // For user_delete, the properties stay null. Otherwise they hold one key with the value
        // wrapped by JSONObject.wrap. Any exception is only printed.
        JSONObject properties = null;
        try {
            if (!"user_delete".equals(eventName)) {
                properties = new JSONObject();
                properties.put(key, JSONObject.wrap(value));
            }
            ThinkingBridge.dispatchUserOperation(eventName, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackEventWithParams(String eventCategory, @NonNull String eventName, @Nullable Map<String, Object> params) {
        AnalyticsManager.getInstance().trackEvent(eventCategory, eventName, null, params, null);
    }

    @Override
    public String getChannel() {
        // Returns the device id; init logs this value as the device id.
        return DeviceInfo.getDeviceId();
    }

    /**
     * Fails with code 1 while init is running or not yet done, or when no user is logged in. The
     * user is read once, so the request uses that uid even if the field changes during the
     * request.
     */
    public void requestAccounts(@Nullable final GenericCallback<List<SFAccount>> callback) {
        if (initializing || !initialized) {
            String msg = UiUtil.getStringByName(appContext, "R.string.sf_not_init");
            Logger2.log("SFSDK", msg);
            if (callback != null) {
                callback.onFailed(1, msg);
            }
            return;
        }
        final SFUser user = currentUser;
        if (user == null) {
            String msg = UiUtil.getStringByName(appContext, "R.string.sf_user_not_login");
            Logger2.logError("SFSDK", msg);
            if (callback != null) {
                callback.onFailed(1, msg);
            }
            return;
        }
        UserApi.getAccounts(user.getUid(), new DataCallback<List<SFAccount>>() {
            @Override
            public void onSuccess(final List<SFAccount> accounts) {
                // Updated on the request callback's thread, before posting and even when callback
                // is null; this is how loadAccounts(null) refreshes the set.
                updateAccountTypes(accounts);
                if (callback != null) {
                    UiUtil.postTask(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(accounts);
                        }
                    });
                }
            }

            @Override
            public void onFailed(final int code, final String message) {
                if (callback != null) {
                    UiUtil.postTask(new Runnable() {
                        @Override
                        public void run() {
                            // Failure messages are mapped through ErrorMessages before the
                            // callback gets them.
                            callback.onFailed(code, ErrorMessages.getMessage(code, message));
                        }
                    });
                }
            }
        });
    }

    @Override
    public void showFloatingButton(@NonNull Activity activity) {
        // During init it only logs and returns. Unlike onPause it defers nothing. After init it
        // opens UserCenterPage.
        if (initializing) {
            Logger2.logInfo("SFSDK", "Sdk is now initializing, login will be called after init.");
            return;
        }

        if (!initialized) {
            String msg = UiUtil.getStringByName(activity, "R.string.sf_not_init");
            Logger2.log("SFSDK", msg);
            notifyLoginFailed(1, msg);
            return;
        }

        Intent intent = new Intent(activity, UserCenterPage.class);
        safeStartActivity(activity, intent);
    }

    /**
     * Registered by registerLifecycle. On each resume it records the activity, resumes payment
     * work for a logged-in user, and runs pending plugin tasks.
     */
    private final ActivityLifecycleAdapter lifecycleCallbacks = new ActivityLifecycleAdapter() {

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            super.onActivityResumed(activity);
            setCurrentActivity(activity);
            if (initialized && currentUser != null) {
                PaymentManager.getInstance().onActivityResume(activity);
            }
            PluginManager.getInstance().runPendingTasks();
        }
    };
}
