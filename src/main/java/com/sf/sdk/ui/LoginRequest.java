/*
 * Hides which kind of fragment hosts a login or share handler. Each constructor sets one of the
 * two fields, and every accessor branches on whether the support fragment is set, falling back to
 * the platform fragment otherwise. A handler starts activities through startActivityForResult. The
 * results come back to that same fragment, so the handler hears of them on the dispatcher that
 * getLifecycleDispatcher returns.
 */
package com.sf.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Wraps the result-forwarding fragment, so a login or share handler can start activities and get
 * their results through the fragment's LifecycleDispatcher. One of the two fragments is null.
 */

public class LoginRequest {
    /**
     * Set by exactly one constructor; when it is null, every method reads appFragment instead.
     */
    private final ActivityCallbackSupportFragment supportFragment;
    private final ActivityCallbackFragment appFragment;

    public LoginRequest(ActivityCallbackSupportFragment fragment) {
        this.supportFragment = fragment;
        this.appFragment = null;
    }

    public LoginRequest(ActivityCallbackFragment fragment) {
        this.supportFragment = null;
        this.appFragment = fragment;
    }

    public Activity getActivity() {
        return supportFragment != null ? supportFragment.getActivity() : appFragment.getActivity();
    }

    public Context getContext() {
        // Returns the host activity, so it is null whenever getActivity is, such as after the
        // fragment detaches.
        return getActivity();
    }

    public Fragment getSupportFragment() {
        return supportFragment;
    }

    public android.app.Fragment getAppFragment() {
        return appFragment;
    }

    public LifecycleDispatcher getLifecycleDispatcher() {
        return supportFragment != null ? supportFragment.getCallbacks() : appFragment.getCallbacks();
    }

    /**
     * Whether the fragment is still attached to its activity.
     */
    public boolean isActive() {
        return supportFragment != null ? supportFragment.isAdded() : appFragment.isAdded();
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (supportFragment != null) {
            ActivityCallbackSupportFragment.fragmentStartActivityForResult(supportFragment, intent, requestCode);
        } else {
            ActivityCallbackFragment.fragmentStartActivityForResult(appFragment, intent, requestCode);
        }
    }
}
