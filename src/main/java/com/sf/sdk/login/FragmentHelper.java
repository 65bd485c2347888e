/*
 * Provides static helpers for fragment-based login screens. findOrCreateFragment reuses a fragment
 * already registered under a tag or creates a new one, and replaceFragmentWithTag swaps it into
 * the activity's container. startActivityCompat starts an activity for a result through a support
 * callback fragment for FragmentActivity hosts and through a platform callback fragment otherwise.
 * showIfEmpty checks a required input field and shows a toast when it is empty.
 */
package com.sf.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.sf.sdk.ui.ActivityCallbackFragment;
import com.sf.sdk.ui.ActivityCallbackSupportFragment;
import com.sf.sdk.ui.BaseFragmentActivity;
import com.sf.sdk.util2.UiUtil;

import java.util.List;

public class FragmentHelper {
  public static <T extends Fragment> T findOrCreateFragment(Class<T> cls, FragmentActivity fragmentActivity,
                                                            String tag) {
    // A fragment already registered under this tag is returned as is, so a recreated activity
    // keeps its existing instance rather than getting a second one.
    Fragment resultFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(tag);
    if (resultFragment == null) {
      try {
        resultFragment = cls.newInstance();
      } catch (InstantiationException | IllegalAccessException e) {
        // If instantiation fails, resultFragment stays null and the method returns null.
        e.printStackTrace();
      }
    }
    return (T) resultFragment;
  }

  public static void startActivityCompat(Activity activity, Intent intent, int requestCode) {
    if (activity instanceof FragmentActivity) {
      ActivityCallbackSupportFragment.startActivityForResultCompat((FragmentActivity) activity, intent, requestCode);
    } else {
      ActivityCallbackFragment.startActivityForResultCompat(activity, intent, requestCode);
    }
  }
  public static void replaceFragment(BaseFragmentActivity activity, Fragment fragment) {
    // The fragment's canonical class name becomes its tag, so findOrCreateFragment can find it
    // later with the same class-derived tag.
    replaceFragmentWithTag(activity, fragment, fragment.getClass().getCanonicalName());
  }
  public static void replaceFragmentWithTag(BaseFragmentActivity activity, Fragment fragment,
                                            String tag) {
    List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
    // Only the first fragment placed into an empty manager appears without the slide animations.
    if (fragments.size() != 0) {
      transaction.setCustomAnimations(UiUtil.getResourceId(activity, "R.anim.sf_push_in_left"),
              UiUtil.getResourceId(activity, "R.anim.sf_push_out_left"),
              UiUtil.getResourceId(activity, "R.anim.sf_push_in_right"),
              UiUtil.getResourceId(activity, "R.anim.sf_push_out_right"));
    }
    transaction.replace(activity.getContainerId(), fragment, tag);
    if (fragments.size() != 0) {
      // The most recently listed fragment is hidden, and the replace is pushed to the back stack
      // under the same tag. The first fragment is never put on the back stack, so pressing back
      // does not pop it into an empty container.
      transaction.hide(fragments.get(fragments.size() - 1)).addToBackStack(tag);
    }
    // This commits even after the activity has saved its state, so the change may be lost if that
    // state is restored.
    transaction.commitAllowingStateLoss();
  }
  /**
   * Returns true when the field is missing or empty, so callers can stop their submit flow.
   * errorTip is a string resource name that is resolved at runtime.
   */
  public static boolean showIfEmpty(Activity activity, TextView editText, String errorTip) {
    if (editText == null) {
      // A null view counts as empty but shows no toast.
      return true;
    }
    if (TextUtils.isEmpty(editText.getText().toString())) {
      Toast.makeText(activity, UiUtil.getStringByName(activity, errorTip), Toast.LENGTH_SHORT).show();
      return true;
    }
    return false;
  }
}
