// Stand-in for the game's ad wrapper over an ad service (not served here): an ad "loads" right after
// creation and after each show; showing only logs the unit.
package org.cocos2dx.javascript;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MyMaxAd {
    private volatile boolean loaded;

    public MyMaxAd(AppActivity activity) {
        load();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void showAd(String unit) {
        if (!loaded) {
            Log.w("MyMaxAd", "ad not ready: " + unit);
            return;
        }
        Log.i("MyMaxAd", "show ad: " + unit);
        loaded = false;
        load();
    }

    private void load() {
        new Handler(Looper.getMainLooper()).post(() -> loaded = true);
    }
}
