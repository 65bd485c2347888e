/*
 * Reads a built-in JSON plugin list and turns each entry into a PluginInfo with a reflectively
 * created plugin. Analytics and payment entries go to their managers, and then each plugin is
 * initialized. init drives the path loadPluginConfigs, then parsePluginInfo for each entry, then
 * registerPlugins, then loadPlugin. Delayed entries are queued in pendingTasks while SdkManager
 * has no activity and run when runPendingTasks is called; all other entries load at once.
 */
package com.sf.sdk.plugins;

import android.content.Context;
import android.text.TextUtils;

import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.analytics.AnalyticsPlugin;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.model.ParamMap;
import com.sf.sdk.payment.PaymentManager;
import com.sf.sdk.util2.ReflectionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginManager {

    private static PluginManager instance;

    /**
     * Loads held back for delayed plugins. registerPlugins fills it, and runPendingTasks empties
     * it after every task has run.
     */
    private final List<Runnable> pendingTasks;

    private PluginManager() {
        pendingTasks = new ArrayList<>();
    }

    private PluginInfo parsePluginInfo (JSONObject jsonObject) {

        try {
            PluginInfo pluginInfo = new PluginInfo();
            // Missing keys read as empty strings and a missing "delay" reads as false, so a sparse
            // entry still parses and loads without delay.
            pluginInfo.setType(jsonObject.optString("type"));
            pluginInfo.setClassName(jsonObject.optString("class"));
            pluginInfo.setName(jsonObject.optString("name"));
            pluginInfo.setDelayed(jsonObject.optBoolean("delay"));
            JSONObject params = jsonObject.optJSONObject("params");
            if (params != null) {
                ParamMap map = new ParamMap();
                Iterator<String> keys = params.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Each parameter value is stored as text: a number or a nested object becomes
                    // its string form.
                    map.put(key, params.optString(key));
                }
                pluginInfo.setParams(map);
            }
            // With an empty class name no plugin is created. The null plugin makes registerPlugins
            // skip the entry later.
            if (!TextUtils.isEmpty(pluginInfo.getClassName())) {
                // If the created class is not a Plugin, the cast throws and the catch below drops
                // the whole entry by returning null.
                Plugin plugin = (Plugin) ReflectionUtil.newInstance(pluginInfo.getClassName());
                pluginInfo.setPlugin(plugin);
            }
            return pluginInfo;
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger2.error("SFSDK", "Parse plugin with exception:" + jsonObject.toString());
            return null;
        }
    }

    public static PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    private void loadPlugin(Context context, PluginInfo pluginInfo) {
        pluginInfo.getPlugin().initialize(context, pluginInfo.getName(), pluginInfo.getParams());
        // Runs after initialize, so the plugin's registered state is read only once it is set up.
        // An analytics plugin that reports itself unregistered is removed from AnalyticsManager,
        // which registerPlugins had added it to.
        if (pluginInfo.getPlugin() instanceof AnalyticsPlugin && !pluginInfo.getPlugin().isRegistered()) {
            AnalyticsManager.getInstance().unregisterPlugin(pluginInfo);
        }
    }

    private void registerPlugins(final Context context, List<PluginInfo> infoList) {

        for (final PluginInfo info : infoList) {

            // Entries whose plugin is missing or not loaded are neither registered with a manager
            // nor initialized.
            if (info.getPlugin() == null || !info.getPlugin().isLoaded()) {

                Logger2.error("SFSDK", "Plugin " + info.getClassName() + " instantiation failed.");
                continue;
            }

            Logger2.debug("SFSDK", "Start registering new " + info.getType() + " type plugin: " + info.getClassName());
            // Types other than "analytics" and "payment" reach no manager but are still
            // initialized below.
            switch (info.getType()) {
                case "analytics":
                    AnalyticsManager.getInstance().registerPlugin(info);
                    break;
                case "payment":
                    PaymentManager.getInstance().registerPlugin(info);
                    break;
                default:
                    break;
            }

            // The delay applies only while there is no activity. Once one exists, a delayed plugin
            // loads immediately like the others.
            if (info.isDelayed() && SdkManager.getInstance().getActivity() == null) {

                Logger2.debug("SFSDK", "Plugin " + info.getClassName() + " initialization delay.");
                pendingTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        loadPlugin(context, info);
                    }
                });
            } else {

                loadPlugin(context, info);
            }
        }
    }

    private List<PluginInfo> loadPluginConfigs () {

        String pluginConfig = "[{\"type\":\"payment\",\"name\":\"google\",\"delay\":false,\"class\":\"com.sf.sdk.plugin.payment.google.GooglePay\",\"params\":{}},{\"type\":\"analytics\",\"name\":\"thinkingdata\",\"delay\":false,\"class\":\"com.sf.sdk.plugin.analytics.thinking.ThinkingData\",\"params\":{}},{\"type\":\"analytics\",\"name\":\"firebase\",\"delay\":false,\"class\":\"com.sf.sdk.plugin.analytics.firebase.Firebase\",\"params\":{}},{\"type\":\"analytics\",\"name\":\"appsflyer\",\"delay\":true,\"class\":\"com.sf.sdk.plugin.analytics.appsflyer.AppsFlyer\",\"params\":{}}]";
        if (TextUtils.isEmpty(pluginConfig)) {

            Logger2.info("SFSDK", "There is no plugin config.");
            return new ArrayList<>();
        }
        List<PluginInfo> configList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(pluginConfig);
            // Entries that fail to parse are left out. A JSONException ends the loop, but the
            // entries already added are kept and returned.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                PluginInfo pluginInfo = parsePluginInfo(jsonObject);
                if (pluginInfo != null) {
                    configList.add(pluginInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return configList;
    }

    public void init (Context context) {

        try {
            // A throw from one plugin's registration or initialize ends the loop, so later entries
            // are not processed, but init still returns normally.
            registerPlugins(context, loadPluginConfigs());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs the queued loads in the order they were queued, then clears the list so each load runs
     * only once.
     */
    public void runPendingTasks () {

        try {
            if (!pendingTasks.isEmpty()) {
                for (Runnable task : pendingTasks) {
                    task.run();
                }
                pendingTasks.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
