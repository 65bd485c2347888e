/*
 * AndroidX counterpart of ActivityCallbackFragment, attached through the support FragmentManager
 * of a FragmentActivity under a tag made from its class name. It forwards activity results and
 * pause, resume and destroy to a LifecycleDispatcher, which it shares with a BaseFragmentActivity
 * host or creates lazily for any other host. BaseFragmentActivity attaches it in onCreate, so
 * requests launched through startActivityForResultCompat come back here and reach the host's
 * listeners.
 */
package com.sf.sdk.ui;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.safedk.android.utils.Logger;

/**
 * 结果转义辅助类（注意该类适用于AndroidX环境）
 */

public class ActivityCallbackSupportFragment extends Fragment {
    /**
     * Not saved across recreation. It stays null until getOrAttach or getCallbacks sets it, and
     * events arriving before then are dropped.
     */
    private LifecycleDispatcher callbacks;

    /**
     * 替换成Fragment的启动方式，使Activity相关的所有回调转义到当前事件总线中
     */
    public static ActivityCallbackSupportFragment getOrAttach(FragmentActivity host) {
        FragmentManager manager = host.getSupportFragmentManager();
        // Every lookup uses this tag, so there is at most one instance per activity.
        String tag = ActivityCallbackSupportFragment.class.getCanonicalName();
        ActivityCallbackSupportFragment fragment = (ActivityCallbackSupportFragment) manager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new ActivityCallbackSupportFragment();
            FragmentTransaction transaction = manager.beginTransaction();
            if (host instanceof BaseFragmentActivity) {
                // 共用HOST中的事件总线机制
                BaseFragmentActivity base = ((BaseFragmentActivity) host);
                fragment.callbacks = base.getCallbacks();
                // The host's containerId must be set first; BaseFragmentActivity.onCreate assigns
                // it before calling this.
                transaction.add(base.getContainerId(), fragment, tag);
            } else {
                // Other activities host it under the root content view.
                transaction.add(android.R.id.content, fragment, tag);
            }
            // Allowing state loss keeps a late attach from throwing after onSaveInstanceState.
            transaction.commitAllowingStateLoss();
            // Executes the add now, so the fragment can be found by tag right away.
            manager.executePendingTransactions();
        } else if (host instanceof BaseFragmentActivity) {
            // 重建后由框架恢复的Fragment同样共用HOST中的事件总线
            fragment.callbacks = ((BaseFragmentActivity) host).getCallbacks();
        }
        return fragment;
    }

    /**
     * 通过此种启动方式，防止Fragment中没有事件总线
     */
    public static void startActivityForResultCompat(FragmentActivity activity, Intent intent, int requestCode) {
        FragmentManager manager = activity.getSupportFragmentManager();
        String tag = ActivityCallbackSupportFragment.class.getCanonicalName();
        ActivityCallbackSupportFragment fragment = (ActivityCallbackSupportFragment) manager.findFragmentByTag(tag);
        // When the fragment is missing, the activity gets the result itself, bypassing this
        // dispatcher.
        if (fragment != null) {
            fragmentStartActivityForResult(fragment, intent, requestCode);
        } else {
            componentStartActivityForResult(activity, intent, requestCode);
        }
    }

    // 经SafeDK记录后调用ComponentActivity.startActivityForResult，intent为空时忽略
    public static void componentStartActivityForResult(ComponentActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|" + "SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    // 经SafeDK记录后调用Fragment.startActivityForResult，intent为空时忽略
    public static void fragmentStartActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|" + "SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    public LifecycleDispatcher getCallbacks() {
        if (callbacks == null) {
            // Created lazily for hosts that are not BaseFragmentActivity; those listeners belong
            // to this fragment alone.
            callbacks = new LifecycleDispatcher();
        }
        return callbacks;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbacks != null) {
            callbacks.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 当事件退出的时候，由HOST销毁所有的回调逻辑
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (callbacks != null) {
            // The dispatcher clears its listeners after notifying them, so a shared dispatcher is
            // emptied for the host too.
            callbacks.dispatchDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (callbacks != null) {
            callbacks.dispatchPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (callbacks != null) {
            callbacks.dispatchResume();
        }
    }
}
