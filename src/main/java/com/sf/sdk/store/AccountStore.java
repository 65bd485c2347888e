/*
 * Persists the logged-in user and the last email credentials in preferences under two fixed keys,
 * each as a JSONObject string passed through Base64Util.encode. Readers reverse that: they read
 * the key, apply Base64Util.decode, parse the JSON and rebuild the object. Every method catches
 * its own exceptions, logs them and returns false or null. Callers therefore see null both for
 * nothing stored and for unreadable data.
 */
package com.sf.sdk.store;

import android.text.TextUtils;

import com.sf.sdk.data.SFUser;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.model.EmailAccount;
import com.sf.sdk.util2.Base64Util;
import com.sf.sdk.util2.PrefsUtil;

import org.json.JSONObject;

public class AccountStore {

    public static void clearLoginUser() {
        PrefsUtil.remove("sf.store.user");
    }

    /**
     * JSONObject.put drops a key whose value is null, so a null uid, name or token is not stored.
     * getLoginUser then fails on getString and returns null; only loginName is read with optString
     * and may be absent.
     */
    public static boolean saveLoginUser(SFUser user) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("uid", user.getUid());
            obj.put("name", user.getName());
            obj.put("loginName", user.getLoginName());
            obj.put("token", user.getToken());
            obj.put("accountType", user.getAccountType());

            String content = obj.toString();
            PrefsUtil.putString("sf.store.user", Base64Util.encode(content));

            return true;
        } catch (Exception e) {
            Logger2.error("UserStore:saveLoginUser failed with exception:", e.getMessage(), e);
            e.printStackTrace();
        }

        return false;
    }

    public static boolean saveEmailAccount(EmailAccount account) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("email", account.getEmail());
            obj.put("password", account.getPassword());

            String content = obj.toString();
            PrefsUtil.putString("sf.store.email", Base64Util.encode(content));

            return true;
        } catch (Exception e) {
            Logger2.error("EmailAccountStore:saveEmailAccount failed with exception:", e.getMessage(), e);
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns null when nothing is stored. A stored value missing email or password makes
     * getString throw, which also ends in null.
     */
    public static EmailAccount getEmailAccount() {
        String content = "";
        try {
            content = PrefsUtil.getStringOrEmpty("sf.store.email");
            if (TextUtils.isEmpty(content)) return null;

            String json = Base64Util.decode(content);
            JSONObject obj = new JSONObject(json);

            return new EmailAccount(obj.getString("email"), obj.getString("password"));
        } catch (Exception e) {
            Logger2.error("EmailAccountStore:getEmailAccount failed with exception:", e.getMessage(), e);

            e.printStackTrace();
        }

        return null;
    }

    public static SFUser getLoginUser() {
        String content = "";
        try {
            content = PrefsUtil.getStringOrEmpty("sf.store.user");
            if (TextUtils.isEmpty(content)) return null;

            String json = Base64Util.decode(content);
            JSONObject obj = new JSONObject(json);
            SFUser user = new SFUser();
            user.setUid(obj.getString("uid"));
            user.setName(obj.getString("name"));
            // loginName is optional on read: optString yields an empty string when it is absent.
            // The other fields are required, and a missing one discards the whole user.
            user.setLoginName(obj.optString("loginName"));
            user.setToken(obj.getString("token"));
            user.setAccountType(obj.getInt("accountType"));

            return user;
        } catch (Exception e) {
            Logger2.error("UserStore:getLoginUser failed with exception:", e.getMessage(), e);

            e.printStackTrace();
        }

        return null;
    }
}
