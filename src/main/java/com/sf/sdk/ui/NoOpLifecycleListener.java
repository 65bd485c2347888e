/*
 * Empty ActivityLifecycleListener, so callers override only the events they need.
 */
package com.sf.sdk.ui;

import android.content.Intent;

/**
 * 生命周期回调的空实现
 */

public class NoOpLifecycleListener implements ActivityLifecycleListener {
    @Override
    public void onPause() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }
}
