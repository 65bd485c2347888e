/*
 * Keeps a process-wide registry of analytics plugins and passes SDK lifecycle, account, payment
 * and game events out to them. Plugins enter through registerPlugin, which hands each one the
 * configured event prefix and appends it to a list. The order of that list is the order of every
 * notification. Each notify method calls the same hook on every plugin, catching and logging an
 * exception per plugin so the rest still run. Custom events must pass name and parameter checks
 * first. They then go either to one plugin chosen by its reported name, or to all plugins with the
 * result callback routed to just one.
 */
package com.sf.sdk.analytics;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.sf.sdk.ResultCallback;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.init.SdkConfig;
import com.sf.sdk.model.TimeRange;
import com.sf.sdk.plugins.PluginInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AnalyticsManager {
    /**
     * Created lazily on the first getInstance call; the constructor is private, so getInstance is
     * the only way to obtain the manager.
     */
    private static AnalyticsManager instance;
    /**
     * Needs at least one character and allows only ASCII letters and underscore: "level_up"
     * passes, while "level2", "level-up" and "" fail. The same pattern checks both event names and
     * parameter keys.
     */
    private final Pattern eventNamePattern = Pattern.compile("[a-zA-Z_]+");
    /**
     * Consulted only through isExcludedEvent; the track methods in this class do not filter on it.
     */
    private final List<String> excludedEvents = Arrays.asList(
            "ad_impression"
    );
    /**
     * Registered plugins in registration order. This order decides which plugin is notified first
     * and which one counts as last in trackEventWithCallback.
     */
    private final List<AnalyticsPlugin> plugins = new ArrayList<>();
    /**
     * Keyed by PluginInfo.getClassName(). It serves to reject a second registration of the same
     * class name and to locate entries on unregister, and it is kept in step with plugins.
     */
    private final Map<String, PluginInfo> registeredPlugins = new LinkedHashMap<>();
    /**
     * Runnables queued by runWhenPluginReady, keyed by the plugin name the caller passed, each
     * list in queueing order.
     */
    private final Map<String, List<Runnable>> pendingTasks = new LinkedHashMap<>();
    /**
     * Read once, when the singleton is first built. Later changes to the event prefix never reach this
     * field or the plugins.
     */
    private final String eventPrefix = SdkConfig.getInstance().getResourceConfig().getEventPrefix();

    private AnalyticsManager() {
    }

    /**
     * The first call builds the instance, which also reads the event prefix from SdkConfig, so
     * that config must be available by then.
     */
    public static AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    /**
     * Matches on getPluginName(), not on the class name used as the registration key. TextUtils.equals
     * treats two nulls as equal, and the first match wins.
     */
    private AnalyticsPlugin findPlugin(String name) {
        if (plugins.isEmpty()) return null;

        for (AnalyticsPlugin plugin : plugins) {
            if (TextUtils.equals(name, plugin.getPluginName())) {
                return plugin;
            }
        }

        return null;
    }

    // Returns true (and logs the reason) when the event name or its params are invalid.
    private boolean isInvalidEvent(String name, @Nullable Map<String, Object> params) {
        // Checks run in a fixed order and stop at the first failure, which is logged once: the
        // name pattern, then the substring "object" in the name, then each parameter key (empty,
        // pattern, "object") and its value.
        String message;

        if (!eventNamePattern.matcher(name).matches()) {
            message = "The event name " + name + " is invalid. Can only contain letters and underline.";
        } else if (name.toLowerCase().contains("object")) {
            message = "The event name " + name + " cannot contain object.";
        } else {
            // Null or empty params are valid, so an event with only a name passes once its name is
            // good.
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    String paramName = entry.getKey();
                    if (TextUtils.isEmpty(paramName)) {
                        message = "The params cannot contain null or empty key.";
                    } else if (!eventNamePattern.matcher(paramName).matches()) {
                        message = "The parameter name " + paramName + " is invalid. Can only contain letters and underline.";
                    } else if (paramName.toLowerCase().contains("object")) {
                        message = "The parameter name " + paramName + " cannot contain object.";
                    } else {
                        Object paramValue = entry.getValue();
                        // A null value is allowed; any other value is checked through its
                        // toString(), so the string value "objective" fails here.
                        if (paramValue == null || !paramValue.toString().toLowerCase().contains("object")) {
                            continue;
                        }

                        message = "The value of the parameter " + paramName + " cannot contain object. "
                                + "Please confirm whether the value in the object is correctly obtained, "
                                + "or convert it into json for data reporting";
                    }

                    // Shared log and return for any parameter failure; the loop stops at the first
                    // bad entry, so later entries are not checked.
                    Logger2.error("SFSDK", message);
                    return true;
                }
            }

            // Reached only when every parameter passed.
            return false;
        }

        Logger2.error("SFSDK", message);
        return true;
    }

    /**
     * Exact, case-sensitive match against excludedEvents.
     */
    public boolean isExcludedEvent(String name) {
        return excludedEvents.contains(name);
    }

    public void registerPlugin(PluginInfo pluginInfo) {
        String message;
        // A null PluginInfo or null plugin is logged as a warning, not thrown.
        if (pluginInfo == null || pluginInfo.getPlugin() == null) {
            message = "Failed to register analytics plugin, the plugin is null";
        } else {
            if (pluginInfo.getPlugin() instanceof AnalyticsPlugin) {
                // A second registration with the same class name is ignored without a log, and the
                // earlier plugin stays in place.
                if (!registeredPlugins.containsKey(pluginInfo.getClassName())) {
                    AnalyticsPlugin plugin = (AnalyticsPlugin) pluginInfo.getPlugin();
                    // The plugin gets the prefix before it joins the list, so it already has it
                    // when the first notification reaches it.
                    plugin.onSetAppKey(eventPrefix);
                    registeredPlugins.put(pluginInfo.getClassName(), pluginInfo);
                    plugins.add(plugin);
                }
                return;
            }

            // Reached only for a non-null plugin that does not implement AnalyticsPlugin.
            message = "Failed to register analytics plugin, the plugin is not implement IAnalytics";
        }
        Logger2.warn("SFSDK", message);
    }

    /**
     * Runs the task at once on the calling thread when a plugin with that name exists and reports
     * ready. Otherwise it queues the task under pluginName, even if no such plugin is registered.
     * This class does not run queued tasks itself; a caller fetches them through getPendingTasks.
     */
    public void runWhenPluginReady(String pluginName, Runnable runnable) {
        AnalyticsPlugin plugin = findPlugin(pluginName);
        if (plugin != null && plugin.isReady()) {
            runnable.run();
        } else {
            List<Runnable> tasks = pendingTasks.get(pluginName);
            if (tasks == null) {
                tasks = new ArrayList<>();
                pendingTasks.put(pluginName, tasks);
            }
            tasks.add(runnable);
        }
    }

    /**
     * Returns the stored list itself, so a caller that clears or edits it changes the queue.
     * Returns null when nothing was ever queued under that name.
     */
    public List<Runnable> getPendingTasks(String pluginName) {
        return pendingTasks.get(pluginName);
    }

    public void unregisterPlugin(PluginInfo pluginInfo) {
        // Lookup is by class name. Removal from the list then matches, by equals(), the plugin
        // object of the PluginInfo passed in, not the one stored under the key.
        if (pluginInfo != null && registeredPlugins.containsKey(pluginInfo.getClassName())) {
            registeredPlugins.remove(pluginInfo.getClassName());
            plugins.remove((AnalyticsPlugin) pluginInfo.getPlugin());
        }
    }

    /**
     * Every notify method below follows this pattern. Plugins are called in registration order,
     * and an Exception from one is printed and logged with its class name so the remaining plugins
     * are still called.
     */
    public void notifyInitSuccess() {
        for (AnalyticsPlugin plugin : plugins) {
            try {
                plugin.onInitSuccess();
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onInitSuccess failed." + plugin.getClass().getName());
            }
        }
    }

    /**
     * Same pass over the plugins, handing the code and message to each unchanged.
     */
    public void notifyInitFailed(int code, String msg) {
        for (AnalyticsPlugin plugin : plugins) {
            try {
                plugin.onInitFailed(code, msg);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onInitFailed failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyLoginBegin(int loginType) {
        for (AnalyticsPlugin plugin : plugins) {
            try {
                plugin.onLoginBegin(loginType);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onLoginBegin failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyLoginSuccess(SFUser user) {
        for (AnalyticsPlugin plugin : plugins) {
            try {
                plugin.onLoginSuccess(user);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onLoginSuccess failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyUserIdSet(String uid) {
        for (AnalyticsPlugin plugin : plugins) {
            try {
                plugin.onUserIdSet(uid);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin setUserId failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyPurchaseBegin(SFOrder order) {
        for (AnalyticsPlugin plugin : plugins) {
            try {
                plugin.onPurchaseBegin(order);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onPurchaseBegin failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyPurchaseSuccess(SFOrder order) {
        for (AnalyticsPlugin plugin : plugins) {
            try {
                plugin.onPurchaseSuccess(order);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onPurchaseSuccess failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyConsumeSuccess(SFOrder order) {
        for (AnalyticsPlugin plugin : plugins) {
            try {
                plugin.onConsumeSuccess(order);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onConsumeSuccess failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyPaymentSuccess(SFOrder order) {
        for (AnalyticsPlugin plugin : plugins) {
            try {
                plugin.onPaymentSuccess(order);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onPaymentSuccess failed." + plugin.getClass().getName());
            }
        }
    }

    /**
     * The order, code and message go unchanged to each plugin; one plugin failing does not stop
     * the others.
     */
    public void notifyPaymentFailed(SFOrder order, int code, String msg) {
        for (AnalyticsPlugin plugin : plugins) {
            try {
                plugin.onPaymentFailed(order, code, msg);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onPaymentFailed failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyRegister(SFUser user) {
        for (AnalyticsPlugin plugin : plugins) {
            try {
                plugin.onRegister(user);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onRegister failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyLinkBegin(int loginType, SFUser oldUser) {
        for (AnalyticsPlugin plugin : plugins) {
            try {
                plugin.onLinkBegin(loginType, oldUser);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onLinkBegin failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyLinkSuccess(SFUser user) {
        for (AnalyticsPlugin plugin : plugins) {
            try {
                plugin.onLinkSuccess(user);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onLinkSuccess failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyEmailVerify(String email, String verifyType) {
        for (AnalyticsPlugin plugin : plugins) {
            try {
                plugin.onEmailVerify(email, verifyType);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onEmailVerify failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyCreateRole(SFRoleData data) {
        for (AnalyticsPlugin plugin : plugins) {
            try {
                plugin.onCreateRole(data);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onCreateRole failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyDeleted(TimeRange timeRange) {
        for (AnalyticsPlugin plugin : plugins) {
            try {
                plugin.onDeleted(timeRange);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onDeleted failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyEnterGame(SFRoleData data) {
        for (AnalyticsPlugin plugin : plugins) {
            try {
                plugin.onEnterGame(data);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onEnterGame failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyExitGame(SFRoleData data) {
        for (AnalyticsPlugin plugin : plugins) {
            try {
                plugin.onExitGame(data);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onExitGame failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyLogout() {
        for (AnalyticsPlugin plugin : plugins) {
            try {
                plugin.onLogout();
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onLogout failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyLevelUp(SFRoleData data) {
        for (AnalyticsPlugin plugin : plugins) {
            try {
                plugin.onLevelUp(data);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onLevelUp failed." + plugin.getClass().getName());
            }
        }
    }

    public void notifyRecheckOrder(SFOrder order) {
        for (AnalyticsPlugin plugin : plugins) {
            try {
                plugin.onRecheckOrder(order);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onRecheckOrder failed." + plugin.getClass().getName());
            }
        }
    }

    /**
     * The three strings are passed through as given, with no validation.
     */
    public void notifyGameServerError(String errorMsg, String domain, String result) {
        for (AnalyticsPlugin plugin : plugins) {
            try {
                plugin.onGameServerError(errorMsg, domain, result);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onGameServerError failed." + plugin.getClass().getName());
            }
        }
    }

    // The callback goes to the first appsflyer plugin, or else to the last plugin; the others get none.
    public void trackEventWithCallback(String eventName, String eventPrefix, Map<String, Object> params, ResultCallback callback) {
        // Validation runs before the null check, so isInvalidEvent accepts a null params map, and
        // that map is then replaced with an empty one.
        if (isInvalidEvent(eventName, params)) {
            return;
        }

        // Plugins therefore always receive a non-null map, a new empty HashMap for each call that
        // passed null.
        if (params == null) {
            params = new HashMap<>();
        }

        // With no plugins the loop does nothing and the callback is never invoked.
        int len = plugins.size();
        // Limits each call to at most one plugin receiving the callback.
        boolean isCallbackConsumed = false;
        for (int i = 0; i < len; i++) {
            AnalyticsPlugin plugin = plugins.get(i);

            try {
                // Example: with plugins [A, appsflyer, B] and a callback, A and B get onTrackEvent
                // with a null callback and appsflyer gets the callback. With [A, B], B gets it as
                // the last one. If the chosen plugin throws, the flag stays false, so a later
                // plugin can still take it. With a null callback every plugin takes the
                // onTrackEvent path.
                if (!isCallbackConsumed && callback != null && ("appsflyer".equals(plugin.getPluginName()) || i == len - 1)) {
                    // This path does not receive eventPrefix.
                    plugin.onTrackEventWithCallback(eventName, params, callback);
                    isCallbackConsumed = true;
                } else {
                    plugin.onTrackEvent(eventName, eventPrefix, params, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onTrackEvent failed." + plugin.getClass().getName());
            }
        }
    }

    /**
     * Unlike trackEventWithCallback, the callback goes through onTrackEvent to the single matching
     * plugin, together with the caller's prefix.
     */
    public void trackEvent(String pluginName, String eventName, String eventPrefix, @Nullable Map<String, Object> params, @Nullable ResultCallback callback) {
        if (isInvalidEvent(eventName, params)) {
            return;
        }

        if (params == null) {
            params = new HashMap<>();
        }

        // Only the plugin whose getPluginName() equals pluginName gets the event. An unknown name
        // drops the event without a log.
        AnalyticsPlugin plugin = findPlugin(pluginName);
        if (plugin != null) {
            try {
                plugin.onTrackEvent(eventName, eventPrefix, params, callback);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onTrackEvent failed." + plugin.getClass().getName());
            }
        }
    }

    public void trackEventDefault(String pluginName, String eventName, @Nullable Map<String, Object> params, @Nullable ResultCallback callback) {
        // The configured event prefix is passed on as eventPrefix.
        trackEvent(pluginName, eventName, eventPrefix, params, callback);
    }

    public void trackEventForApp(String eventName, Map<String, Object> params, ResultCallback callback) {
        // Sends to all plugins, using the prefix read when the manager was built.
        trackEventWithCallback(eventName, eventPrefix, params, callback);
    }
}
