/*
 * Client calls for the user account endpoints: automatic, email and platform login, registration,
 * binding, upgrade, cancellation, password reset, email codes, account listing and SDK init. Each
 * public method builds a request from its arguments, posts it, and adapts the JSON callback to a
 * typed DataCallback. Server or transport failures pass through with their code and message
 * unchanged. A reply that cannot be turned into the expected object becomes code -2, or -4 for a
 * parse exception during init. Every login-style call sends the reply through parseUser, which
 * takes the account type from the caller rather than from the response.
 */
package com.sf.sdk.api2;

import com.sf.sdk.api.ApiRequest;
import com.sf.sdk.api.DataCallback;
import com.sf.sdk.api.JsonCallback;
import com.sf.sdk.config.AppConfig;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.data.SFAccount;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.init.SdkConfig;
import com.sf.sdk.model.ClientState;
import com.sf.sdk.model.TimeRange;
import com.sf.sdk.model.UserInfo;
import com.sf.sdk.util2.DeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {
    /**
     * loginType is sent as accountType and also stored on the returned user, because parseUser
     * never reads a type from the reply.
     */
    public static void autoLogin(final int loginType, String uid, String name, String token, String deviceID, final DataCallback<SFUser> callback) {
        ApiRequest request = new ApiRequest.Builder("/user/autoLogin")
                .addParam("uid", uid)
                .addParam("token", token)
                .addParam("username", name)
                .addParam("accountType", String.valueOf(loginType))
                .addParam("deviceID", deviceID)
                .build();

        request.post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A reply with no data object, or one missing uid, name or token, yields null here
                // and is reported as -2 with no message.
                SFUser user = parseUser(loginType, jsonObject);
                if (user != null) {
                    callback.onSuccess(user);
                } else {
                    callback.onFailed(-2, null);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * Reads the account's creation and cancellation times. The request carries only uid, name and
     * type, with no token.
     */
    public static void queryCancelStatus(SFUser user, final DataCallback<TimeRange> callback) {
        ApiRequest request = new ApiRequest.Builder("/user/ifcancel")
                .addParam("uid", user.getUid())
                .addParam("username", user.getName())
                .addParam("accountType", String.valueOf(user.getAccountType()))
                .build();
        request.post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                TimeRange range = new TimeRange();
                try {
                    // If data is absent, getJSONObject throws and the range is delivered with
                    // whatever TimeRange holds by default. A data object lacking either key gives
                    // 0 for that field through optLong.
                    JSONObject data = jsonObject.getJSONObject("data");
                    range.setStart(data.optLong("createTime"));
                    range.setEnd(data.optLong("cancelTime"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on every server success, parsed or not, so the callback alone does not
                // show whether the fields were present.
                callback.onSuccess(range);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * Same reply shape as queryCancelStatus, but sent with the user's token, the email and its
     * code, plus this device's id from DeviceInfo.
     */
    public static void cancelAccount(final SFUser user, String email, String emailCode, final DataCallback<TimeRange> callback) {
        ApiRequest request = new ApiRequest.Builder("/user/cancel")
                .addParam("uid", user.getUid())
                .addParam("username", user.getName())
                .addParam("sftoken", user.getToken())
                .addParam("accountType", String.valueOf(user.getAccountType()))
                .addParam("email", email)
                .addParam("code", emailCode)
                .addParam("deviceID", DeviceInfo.getDeviceId())
                .build();

        request.post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                TimeRange range = new TimeRange();
                try {
                    JSONObject data = jsonObject.getJSONObject("data");
                    range.setStart(data.optLong("createTime"));
                    range.setEnd(data.optLong("cancelTime"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // As in queryCancelStatus, a missing data object still ends in onSuccess with the
                // default range.
                callback.onSuccess(range);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * The reply is parsed as account type 2, the same type the email login and register calls
     * assign.
     */
    public static void upgradeAccount(SFUser user, String email, String password, String code, final DataCallback<SFUser> callback) {
        ApiRequest request = new ApiRequest.Builder("/user/upgrade")
                .addParam("email", email)
                .addParam("password", password)
                .addParam("code", code)
                .addParam("uid", user.getUid())
                .addParam("token", user.getToken())
                .build();
        request.post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // This local user shadows the method's user parameter, so the callback receives
                // the newly parsed user, not the one passed in.
                SFUser user = parseUser(2, jsonObject);
                if (user != null) {
                    callback.onSuccess( user);
                } else {
                    callback.onFailed(-2, null);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * Unlike the login calls, channelID here comes from the client state rather than the SDK
     * config's channel id.
     */
    public static void initSdk(ClientState state, final DataCallback<AppConfig> callback) {
        // Every device field comes from the passed state. deviceOS and channelID go through
        // String.valueOf before being sent.
        ApiRequest request = new ApiRequest.Builder("/user/init")
                .addParam("deviceID", state.getDeviceId())
                .addParam("mac", state.getMac())
                .addParam("deviceType", state.getDeviceType())
                .addParam("deviceOS", String.valueOf(state.getDeviceOs()))
                .addParam("deviceDpi", state.getDeviceDpi())
                .addParam("channelID", String.valueOf(state.getChannelId()))
                .build();

        request.post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // optJSONObject returns null for a missing or non-object data field, which
                    // takes the -2 branch instead of throwing.
                    JSONObject data = jsonObject.optJSONObject("data");

                    // No data in response now.
                    if (data == null) {
                        callback.onFailed(-2, null);
                        return;
                    }

                    AppConfig config = new AppConfig();
                    // parse may throw JSONException, which skips the callback below and reports -4
                    // with the exception message.
                    config.parse(data);
                    // Channel id 0 is set after parsing succeeds, so a config that reaches onSuccess
                    // always carries channel id 0.
                    config.setChannelId(0);
                    callback.onSuccess(config);
                } catch (JSONException e) {
                    Logger2.d("SFSDK", "Sdk init failed. response parse failed with exception.", e);
                    callback.onFailed(-4, e.getMessage());
                }
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * Sends the new platform identity together with the old user's uid, token, name and type. The
     * old user must be non-null. channelID is filled from the config's channel id.
     */
    public static void bindPlatform(final UserInfo info, SFUser oldUser, String deviceId, final DataCallback<SFUser> callback) {
        ApiRequest request = new ApiRequest.Builder("/user/platformBind")
                .addParam("accountType", String.valueOf(info.getLoginType()))
                .addParam("accountID", info.getUserId())
                .addParam("loginName", info.getName())
                .addParam("extraData", info.getToken())
                .addParam("deviceID", deviceId)
                .addParam("uid", oldUser.getUid())
                .addParam("token", oldUser.getToken())
                .addParam("oldName", oldUser.getName())
                .addParam("oldAccountType", String.valueOf(oldUser.getAccountType()))
                .addParam("channelID", String.valueOf(SdkConfig.getInstance().getChannelId()))
                .build();

        request.post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The returned user gets the new identity's login type, not the old user's account
                // type.
                SFUser user = UserApi.parseUser(info.getLoginType(), jsonObject);
                if (user != null) {
                    callback.onSuccess(user);
                } else {
                    callback.onFailed(-2, null);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * channelID is filled from the config's channel id, as in bindPlatform and the email calls.
     */
    public static void platformLogin(final UserInfo info, String deviceId, final DataCallback<SFUser> callback) {
        // The platform token is sent under extraData, and the reply is parsed with the identity's
        // login type.
        ApiRequest request = new ApiRequest.Builder("/user/platformLogin")
                .addParam("accountType", String.valueOf(info.getLoginType()))
                .addParam("accountID", info.getUserId())
                .addParam("loginName", info.getName())
                .addParam("extraData", info.getToken())
                .addParam("deviceID", deviceId)
                .addParam("channelID", String.valueOf(SdkConfig.getInstance().getChannelId()))
                .build();
        request.post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                SFUser user = UserApi.parseUser(info.getLoginType(), jsonObject);
                if (user != null) {
                    callback.onSuccess(user);
                } else {
                    callback.onFailed(-2, null);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * Lists the accounts linked to a uid. Each array element supplies a name, an account type and
     * a new-account flag.
     */
    public static void getAccounts(String uid, final DataCallback<List<SFAccount>> callback) {
        ApiRequest request = new ApiRequest.Builder("/user/detail")
                .addParam("uid", uid)
                .build();
        request.post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONArray data = jsonObject.optJSONArray("data");
                List<SFAccount> accounts;
                // A missing or empty array yields Collections.emptyList(), which is immutable, so
                // a caller must copy it before adding to it.
                if (data != null && data.length() != 0) {
                    accounts = new ArrayList<>(data.length());
                    // The try wraps the whole loop. An element without an integer accountType or
                    // newAccount ends parsing there, and the accounts read before it are still
                    // delivered as a success. For example, three elements where the second lacks
                    // newAccount deliver a list of one.
                    try {
                        for (int i = 0; i < data.length(); i++) {
                            SFAccount account = new SFAccount();
                            JSONObject object = data.getJSONObject(i);
                            account.setName(object.optString("name"));
                            account.setAccountType(object.getInt("accountType"));
                            account.setNewAccount(object.getInt("newAccount"));
                            accounts.add(account);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    accounts = Collections.emptyList();
                }
                callback.onSuccess( accounts);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * type is sent as validType. The reply body is ignored and success is signalled with a null
     * value.
     */
    public static void sendEmailCode(String email, String type, final DataCallback<Object> callback) {
        ApiRequest request = new ApiRequest.Builder("/user/emailCode")
                .addParam("email", email)
                .addParam("validType", type)
                .build();

        request.post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * Email logins always produce account type 2 in the returned user.
     */
    public static void loginWithEmail(String email, String password, String deviceId, final DataCallback<SFUser> callback) {
        ApiRequest request = new ApiRequest.Builder("/user/login")
                .addParam("email", email)
                .addParam("password", password)
                .addParam("deviceID", deviceId)
                .addParam("channelID", String.valueOf(SdkConfig.getInstance().getChannelId()))
                .build();
        request.post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                SFUser user = parseUser(2, data);
                if (user != null) {
                    callback.onSuccess(user);
                } else {
                    callback.onFailed(-2, null);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });

    }

    /**
     * The emailed code goes along with the credentials, and the created user comes back in the
     * same shape as a login reply, with type 2.
     */
    public static void registerWithEmail(String email, String password, String code, String deviceId,
                                         final DataCallback<SFUser> callback) {
        ApiRequest request = new ApiRequest.Builder("/user/register")
                .addParam("email", email)
                .addParam("password", password)
                .addParam("code", code)
                .addParam("deviceID", deviceId)
                .addParam("channelID", String.valueOf(SdkConfig.getInstance().getChannelId()))
                .build();
        request.post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                SFUser user = parseUser(2, data);
                if (user != null) {
                    callback.onSuccess( user);
                } else {
                    callback.onFailed(-2, null);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * Expects the user under data. uid, name and token are required and their absence throws,
     * while loginName defaults to an empty string and newAccount to 0. On such a failure it logs
     * and returns null, which every caller maps to -2.
     */
    private static SFUser parseUser(int loginType, JSONObject jsonObject) {
        try {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                return null;
            }

            SFUser user = new SFUser();
            // uid, token, loginName, name, newAccount
            user.setUid(data.getString("uid"));
            user.setName(data.getString("name"));
            user.setLoginName(data.optString("loginName", ""));
            user.setToken(data.getString("token"));
            user.setNewAccount(data.optInt("newAccount", 0));
            // The type comes from the caller, so nothing in the reply can change it.
            user.setAccountType(loginType);
            return user;
        } catch (JSONException e) {
            Logger2.d("SFSDK", "Login failed. response parse failed with exception.", e);
            return null;
        }
    }

    /**
     * emailCode is sent as code. Like sendEmailCode, it ignores the body and reports success with
     * null.
     */
    public static void resetPassword(String email, String newPassword, String emailCode, final DataCallback<Object> callback) {
        ApiRequest request = new ApiRequest.Builder("/user/resetPassword")
                .addParam("email", email)
                .addParam("password", newPassword)
                .addParam("code", emailCode)
                .build();
        request.post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }
}
