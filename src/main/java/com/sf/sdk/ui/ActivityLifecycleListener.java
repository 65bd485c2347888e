/*
 * Methods a handler implements to hear of its host's pause, resume, destruction and
 * started-activity results.
 */
package com.sf.sdk.ui;

import android.content.Intent;

/**
 * Activity callbacks forwarded by LifecycleDispatcher.
 */

public interface ActivityLifecycleListener {
    void onPause();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onResume();

    void onDestroy();
}
