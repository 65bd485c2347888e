// Stand-in for the ThinkingData SDK (not served here): one configuration per app id (nothing is
// uploaded, so the server url is not kept).
package cn.thinkingdata.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class TDConfig {
    private static final Map<String, TDConfig> configs = new HashMap<>();
    final Context context;
    final String appId;

    private TDConfig(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
    }

    public static synchronized TDConfig getInstance(Context context, String appId, String serverUrl) {
        TDConfig config = configs.get(appId);
        if (config == null) {
            config = new TDConfig(context, appId);
            configs.put(appId, config);
        }
        return config;
    }
}
