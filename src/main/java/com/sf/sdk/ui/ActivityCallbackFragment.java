/*
 * Keeps one invisible platform Fragment per activity, found by a tag made from its class name. It
 * forwards activity results and pause, resume and destroy to a LifecycleDispatcher. With a
 * BaseFragmentActivity host it shares the host's dispatcher; otherwise it creates its own on the
 * first getCallbacks. Launching through startActivityForResultCompat sends the result to this
 * fragment when it is attached, so listeners on its dispatcher receive it.
 */
package com.sf.sdk.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;

import com.safedk.android.utils.Logger;

/**
 * 基于android.app.Fragment的结果转发组件
 */

public class ActivityCallbackFragment extends Fragment {
    /**
     * A plain field that is not saved with the fragment. It is null after recreation until
     * getOrAttach or getCallbacks sets it, and lifecycle events are dropped until then.
     */
    private LifecycleDispatcher callbacks;

    /**
     * 替换成Fragment的启动方式，使Activity相关的所有回调转义到当前事件总线中
     */
    public static ActivityCallbackFragment getOrAttach(Activity host) {
        FragmentManager fragmentManager = host.getFragmentManager();
        // The same tag is used in every lookup, so all callers reach one instance.
        String tag = ActivityCallbackFragment.class.getCanonicalName();
        ActivityCallbackFragment fragment = (ActivityCallbackFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new ActivityCallbackFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (host instanceof BaseFragmentActivity) {
                // 共用HOST中的事件总线机制
                BaseFragmentActivity base = ((BaseFragmentActivity) host);
                fragment.callbacks = base.getCallbacks();
                // Added to the host's container, so the host's containerId must already be set.
                transaction.add(base.getContainerId(), fragment, tag);
            } else {
                // Other activities get it attached to the root content view.
                transaction.add(android.R.id.content, fragment, tag);
            }
            // State loss is allowed, so attaching after onSaveInstanceState does not throw.
            transaction.commitAllowingStateLoss();
            // Runs the add at once, so a findFragmentByTag right after this returns the fragment.
            fragmentManager.executePendingTransactions();
        } else if (host instanceof BaseFragmentActivity) {
            // 重建后由框架恢复的Fragment同样共用HOST中的事件总线
            fragment.callbacks = ((BaseFragmentActivity) host).getCallbacks();
        }
        return fragment;
    }

    /**
     * 通过此种启动方式，防止Fragment中没有事件总线
     */
    public static void startActivityForResultCompat(Activity activity, Intent intent, int requestCode) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        String tag = ActivityCallbackFragment.class.getCanonicalName();
        ActivityCallbackFragment fragment = (ActivityCallbackFragment) fragmentManager.findFragmentByTag(tag);
        // Without the fragment, the activity receives the result itself, and this dispatcher never
        // sees it.
        if (fragment!=null){
            fragmentStartActivityForResult(fragment, intent, requestCode);
        } else {
            activityStartActivityForResult(activity, intent, requestCode);
        }
    }
    // 经SafeDK记录后调用Activity.startActivityForResult，intent为空时忽略
    public static void activityStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|" + "SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    // 经SafeDK记录后调用Fragment.startActivityForResult，intent为空时忽略
    public static void fragmentStartActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|" + "SafeDK: Call> Landroid/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    public LifecycleDispatcher getCallbacks() {
        if (callbacks == null) {
            // Created lazily for hosts that are not BaseFragmentActivity, so those listeners live
            // only in this fragment.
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
            // The dispatcher clears its listeners after notifying them; when it is shared, this
            // also empties the host's list.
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
