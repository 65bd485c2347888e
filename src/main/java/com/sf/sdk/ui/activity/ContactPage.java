/*
 * Shows either the community page or the service-center page, chosen by the "sf.enter.community"
 * extra on a fresh start, and acts on their callbacks. onContact builds a parameter set for the
 * current user and device and turns it into JSON. It encodes that JSON with
 * Base64Util.encodeWithCharset in UTF-8 and appends it to the given URL before opening it.
 * onSocialLink opens its link unchanged.
 */
package com.sf.sdk.ui.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.data.SFUser;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.init.SdkConfig;
import com.sf.sdk.login.AppInfo;
import com.sf.sdk.login4.CommunityFragment;
import com.sf.sdk.login4.ServiceCenterFragment;
import com.sf.sdk.ui.BaseFragmentActivity;
import com.sf.sdk.util2.Base64Util;
import com.sf.sdk.util2.DeviceInfo;
import com.sf.sdk.util2.UiUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * FAQ / 社区 页面
 */
public class ContactPage extends BaseFragmentActivity implements ServiceCenterFragment.ServiceCenterListener, CommunityFragment.CommunityListener {

    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean enterCommunity = getIntent().getBooleanExtra("sf.enter.community", false);

        if (savedInstanceState == null) {
            if (enterCommunity) {
                attachFragment(getFragment(CommunityFragment.class));
            } else {
                attachFragment(getFragment(ServiceCenterFragment.class));
            }
        }
    }

    @Override
    public void onAttachFragment (@NonNull FragmentManager fm, @NonNull Fragment fragment) {
        if (fragment instanceof ServiceCenterFragment) {
            ((ServiceCenterFragment) fragment).setListener(this);
        } else if (fragment instanceof CommunityFragment) {
            ((CommunityFragment) fragment).setListener(this);
        }
    }

    @Override
    public void onClose () {
        finish();
    }

    @Override
    public void onContact (String contactUrl) {
        // Without a logged-in user, nothing is opened and a not-logged-in toast is shown.
        SFUser user = SdkManager.getInstance().getCurrentUser();
        if (user == null) {
            UiUtil.showToastByKey(activity, UiUtil.getStringByName(activity, "R.string.sf_user_not_login"));
            return;
        }

        // Payload fields are the user id, token and role id, the device id from DeviceInfo, the
        // language tag, and the app id and customer-service base URL from SdkConfig; TreeMap keeps
        // the keys sorted.
        Map<String, String> param = new TreeMap<>();
        param.put("uId", user.getUid());
        param.put("token", user.getToken());
        param.put("roleID", user.getRoleID());
        param.put("imei", DeviceInfo.getDeviceId());
        param.put("appId", SdkConfig.getInstance().getAppId());
        param.put("appLang", UiUtil.getLanguageTag());
        param.put("commonBaseUrl", SdkConfig.getInstance().getCustomerServiceBaseUrl());
        JSONObject jsonParam = new JSONObject(param);
        String dataValue = Base64Util.encodeWithCharset(jsonParam.toString(), "UTF-8");
        // The encoded payload is concatenated to contactUrl with no separator, so contactUrl must
        // already end where the payload belongs, for example with a query parameter's '='.
        String url = contactUrl + dataValue;

        // Opened through AppInfo with the application context rather than this activity.
        AppInfo.openUrl(getApplication(), url);
    }

    @Override
    public void onSocialLink (String link) {
        AppInfo.openUrl(getApplication(), link);
    }
}
