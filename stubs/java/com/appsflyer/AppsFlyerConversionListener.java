// Stand-in for the AppsFlyer SDK (kept local: the real one contacts its own servers): receives the
// install attribution once the SDK has started.
package com.appsflyer;

import java.util.Map;

/**
 * Lacks the SDK's onAppOpenAttribution and onAttributionFailure callbacks.
 */
public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);
}
