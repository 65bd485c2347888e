/*
 * Uploads a player's role snapshot to the server in a single POST and reports only success or
 * failure. Empty or null text fields are sent as "", and empty level fields as "0", so none of the
 * optional fields is sent as null.
 */
package com.sf.sdk.api2;

import android.text.TextUtils;

import com.sf.sdk.init.SdkConfig;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.api.ApiRequest;
import com.sf.sdk.api.DataCallback;
import com.sf.sdk.api.JsonCallback;

import org.json.JSONObject;

public class RoleApi {

    public static void uploadRole(SFRoleData data, final DataCallback<Object> callback) {
        ApiRequest.Builder builder = new ApiRequest.Builder("/user/role/upload");
        builder.addParam("type", String.valueOf(data.getType())); // 上传类型
        builder.addParam("uid", data.getUid()); // UUID
        builder.addParam("serverID", TextUtils.isEmpty(data.getServerID()) ? "" : data.getServerID()); // 当前大区ID
        builder.addParam("serverName", TextUtils.isEmpty(data.getServerName()) ? "" : data.getServerName()); // 当前大区名称
        builder.addParam("roleID", TextUtils.isEmpty(data.getRoleID()) ? "" : data.getRoleID()); // 当前角色ID
        builder.addParam("roleName", TextUtils.isEmpty(data.getRoleName()) ? "" : data.getRoleName()); // 当前角色名称
        // Levels fall back to "0" instead of an empty string when the role data leaves them empty.
        builder.addParam("roleLevel", TextUtils.isEmpty(data.getRoleLevel()) ? "0" : data.getRoleLevel()); // 当前角色等级
        builder.addParam("vip", TextUtils.isEmpty(data.getVipLevel()) ? "0" : data.getVipLevel()); // VIP等级
        // Times are sent as their numeric value in string form, with no default applied.
        builder.addParam("createTime", String.valueOf(data.getCreateTime())); // 创建角色时间
        builder.addParam("lastLevelUpTime", String.valueOf(data.getLastLevelUpTime()));
        builder.addParam("extraData", TextUtils.isEmpty(data.getExtraData()) ? "" : data.getExtraData()); // 额外数据
        // channelID is filled from the SDK config's channel id.
        builder.addParam("channelID", String.valueOf(SdkConfig.getInstance().getChannelId()));
        ApiRequest request = builder.build();
        request.post(new JsonCallback() {

            @Override
            public void onSuccess(JSONObject json) {
                // The reply body is never parsed, so the caller always receives null on success.
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                callback.onFailed(errorCode, errorMsg);
            }
        });
    }
}
