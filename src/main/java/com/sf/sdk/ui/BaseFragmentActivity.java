/*
 * AndroidX activity base that inflates a single fragment container, swaps fragments through
 * FragmentHelper and shows a loading dialog. onCreate sets the layout and containerId before
 * attaching an ActivityCallbackSupportFragment, which reads that id and shares this activity's
 * LifecycleDispatcher. Results, pause, resume and destroy therefore reach listeners registered
 * through getCallbacks.
 */
package com.sf.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;

import com.sf.sdk.dialog.ProgressDialog;
import com.sf.sdk.login.AppInfo;
import com.sf.sdk.login.FragmentHelper;
import com.sf.sdk.util2.UiUtil;

public class BaseFragmentActivity extends FragmentActivity implements FragmentOnAttachListener {
    protected int containerId;
    protected Activity activity;
    protected FragmentManager fragmentManager;
    private ProgressDialog loadingDialog;
    protected FrameLayout container;

    // @see ActivityCallbackFragment
    // @see ActivityCallbackSupportFragment
    protected LifecycleDispatcher callbacks;

    /**
     * Passes the class's canonical name as the tag.
     */
    protected <T extends Fragment> T getFragment(Class<T> clazz) {
        return FragmentHelper.findOrCreateFragment(clazz, this, clazz.getCanonicalName());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public void onAttachFragment(@NonNull FragmentManager fm, @NonNull Fragment fragment) {

    }

    protected void attachFragment(Fragment fragment) {
        FragmentHelper.replaceFragment(this, fragment);
    }

    protected void showLoading(boolean cancellable) {
        try {
            if (loadingDialog != null) {
                dismissLoading();
                // dismissLoading keeps its reference, so the reference is cleared here before the
                // new dialog replaces it.
                loadingDialog = null;
            }
            loadingDialog = new ProgressDialog(this, cancellable);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getContainerId() {
        return containerId;
    }

    public LifecycleDispatcher getCallbacks() {
        if (callbacks == null) {
            // Created lazily and handed to the support fragment, so the activity and the fragment
            // use one instance.
            callbacks = new LifecycleDispatcher();
        }
        return callbacks;
    }

    protected void dismissLoading() {
        try {
            if (null != loadingDialog) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showLoadingDialog() {
        showLoading(true);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back finishes the activity after any transition instead of
        // popping the fragment stack.
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        AppInfo.setupWindow(getWindow());
        setContentView(UiUtil.getResourceId(this, "R.layout.sf_layout_fragment_container"));
        // Resource ids are looked up by name at runtime, and containerId must be set before
        // getOrAttach reads it.
        containerId = UiUtil.getResourceId(this, "R.id.sf_base_container");
        container = findViewById(containerId);
        fragmentManager = getSupportFragmentManager();
        // Removed again in onDestroy.
        fragmentManager.addFragmentOnAttachListener(this);
        // 全局共享的事件回调
        ActivityCallbackSupportFragment.getOrAttach(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragmentManager.removeFragmentOnAttachListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles results for requests that the activity started itself.
        if (callbacks != null) {
            callbacks.dispatchActivityResult(requestCode, resultCode, data);
        }
    }
}
