/*
 * Fans activity events out to registered listeners, each listed once. The copy-on-write list lets
 * a listener register or unregister during a dispatch without breaking the loop.
 */
package com.sf.sdk.ui;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LifecycleDispatcher {
    private final List<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList<>();

    public void dispatchDestroy() {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onDestroy();
        }
        // Listeners are dropped after destroy, so the dispatcher must be refilled if it is used
        // again.
        listeners.clear();
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void register(ActivityLifecycleListener listener) {
        // Duplicates are judged by equals, so the same listener is notified only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void dispatchPause() {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onPause();
        }
    }

    public void unregister(ActivityLifecycleListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void dispatchResume() {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onResume();
        }
    }
}
