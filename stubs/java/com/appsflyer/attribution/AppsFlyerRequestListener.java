// Stand-in for the AppsFlyer SDK (kept local: the real one contacts its own servers): the answer to
// a start or an event request.
package com.appsflyer.attribution;

import androidx.annotation.NonNull;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, @NonNull String message);
}
