package com.sf.sdk;

import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFUser;

/**
 * 游戏事件回调接口。
 *
 * <p>包括初始化、登录、登出、支付结果、关联结果、退出游戏、删除账号等事件。</p>
 */
public interface GameEventListener {

    /**
     * 初始化成功回调。
     */
    void onInitSuccess();

    /**
     * 初始化失败回调。
     *
     * @param code    错误码
     * @param message 错误描述
     */
    void onInitFailed(int code, String message);

    /**
     * 登出回调。
     */
    void onLogout();

    /**
     * 退出游戏回调。
     */
    void onExitGame();

    /**
     * 关联成功回调。
     *
     * @param user 关联后的用户信息
     */
    void onLinkSuccess(SFUser user);

    /**
     * 关联失败回调。
     *
     * @param code    错误码
     * @param message 错误描述
     */
    void onLinkFailed(int code, String message);

    /**
     * 登录成功回调。
     *
     * @param user 登录后的用户信息
     */
    void onLoginSuccess(SFUser user);

    /**
     * 登录失败回调。
     *
     * @param code    错误码
     * @param message 错误描述
     */
    void onLoginFailed(int code, String message);

    /**
     * 删除账号回调。
     */
    void onDeleted();

    /**
     * 支付成功回调。
     *
     * @param order 支付订单信息
     */
    void onPaymentSuccess(SFOrder order);

    /**
     * 支付失败回调。
     *
     * @param code    错误码
     * @param message 错误描述
     */
    void onPaymentFailed(int code, String message);
}
