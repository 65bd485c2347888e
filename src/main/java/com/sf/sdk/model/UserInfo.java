/*
 * Carries one login's outcome: user id and token, display name, email, avatar url and size, and
 * the numeric login type. Every field stays null, or 0 for the type, until its setter runs.
 * FacebookLogin fills it in reportUserInfo.
 */
package com.sf.sdk.model;

import com.sf.sdk.data.SFSize;

/**
 * 用于存储用户信息
 */
public class UserInfo {

    // 用户头像url
    private String avatarUrl;
    // 用户头像尺寸
    private SFSize avatarSize;
    // 用户昵称
    private String name;
    // 用户邮箱
    private String email;
    // 用户唯一id
    private String userId;
    // token
    private String token;
    // 渠道类型
    private int loginType;

    public String getUserId() {
        return userId;
    }

    /**
     * The type the login handler reports under, for example 4 from FacebookLogin.
     */
    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setAvatarSize(SFSize avatarSize) {
        this.avatarSize = avatarSize;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
