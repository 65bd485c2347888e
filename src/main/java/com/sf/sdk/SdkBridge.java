package com.sf.sdk;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sf.sdk.data.SFInitParams;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFShareContent;
import com.sf.sdk.impl.SdkManager;

import java.util.List;
import java.util.Map;

/**
 * SDK 统一桥接代理接口。
 */
public abstract class SdkBridge {

    /**
     * 获取 SdkBridge 实例。
     *
     * @return SdkBridge 实例
     */
    public static SdkBridge getInstance() {
        // Every call returns the SdkManager singleton; this abstract class never creates an
        // instance itself. Because the method is static, subclasses cannot override it.
        return SdkManager.getInstance();
    }

    /**
     * 打开玩家社区界面。
     *
     * @param activity 当前 Activity
     */
    public abstract void setup(@NonNull Activity activity);

    /**
     * SDK 初始化。
     *
     * @param activity 当前 Activity
     * @param params   初始化参数
     * @param callback 游戏事件回调
     */
    public abstract void init(@NonNull Activity activity,
                               @NonNull SFInitParams params,
                               @NonNull GameEventListener callback);

    /**
     * 打开当前账号的绑定界面。
     *
     * @param activity 当前 Activity
     */
    public abstract void onResume(@NonNull Activity activity);

    /**
     * 登录（游戏调用的登录入口）。
     *
     * @param activity 当前 Activity
     */
    public abstract void onPause(@NonNull Activity activity);

    /**
     * 登出当前账号。
     *
     * @param activity 当前 Activity
     */
    public abstract void onDestroy(@NonNull Activity activity);

    /**
     * 拉起支付流程。
     *
     * @param activity 当前 Activity
     * @param order    订单对象
     */
    public abstract void pay(@NonNull Activity activity, @NonNull SFOrder order);

    /**
     * 拉起用户登录流程。
     *
     * @param activity 当前 Activity
     */
    public abstract void login(@NonNull Activity activity);

    /**
     * 确认后打开注销（删除）账号界面。
     *
     * @param activity 当前 Activity
     */
    public abstract void openUserCenter(@NonNull Activity activity);

    /**
     * 打开客服界面。
     *
     * @param activity 当前 Activity
     */
    public abstract void exit(@NonNull Activity activity);

    /**
     * 查询商品信息。
     *
     * @param listener 商品查询结果回调，可为 null
     */
    public abstract void queryProducts(@Nullable ProductDetailsListener listener);

    /**
     * 分享链接。
     *
     * @param activity 当前 Activity
     * @param content  分享内容
     * @param callback 分享结果回调，可为 null
     */
    public abstract void shareLink(@NonNull Activity activity,
                                    @NonNull SFShareContent content,
                                    @Nullable ResultCallback callback);

    /**
     * 分享图片。
     *
     * @param activity 当前 Activity
     * @param content  分享内容
     * @param callback 分享结果回调，可为 null
     */
    public abstract void shareImage(@NonNull Activity activity,
                                     @NonNull SFShareContent content,
                                     @Nullable ResultCallback callback);

    /**
     * 上报角色信息。
     *
     * @param activity 当前 Activity
     * @param data    角色信息
     */
    public abstract void submitRoleData(@NonNull Activity activity, @NonNull SFRoleData data);

    /**
     * 记录自定义事件。
     *
     * @param eventName      事件名称
     * @param eventParamName 参数名称，可为 null
     * @param eventValue     参数值，可为 null
     */
    public abstract void trackEvent(String eventName,
                                     @Nullable String eventParamName,
                                     @Nullable Object eventValue);

    /**
     * 记录带自定义参数的事件。
     *
     * @param eventCategory 事件分类
     * @param eventName     事件名称
     * @param params        自定义参数 key-value，可为 null
     */
    public abstract void trackEventWithParams(String eventCategory,
                                               @NonNull String eventName,
                                               @Nullable Map<String, Object> params);

    /**
     * 打开用户中心。
     *
     * @param activity 当前 Activity
     */
    public abstract void showFloatingButton(@NonNull Activity activity);

    /**
     * 执行 SDK 内置动作。
     *
     * @param action   动作名称
     * @param callback 执行结果回调，可为 null
     */
    public abstract void requestAction(String action, @Nullable ResultCallback callback);

    /**
     * 获取渠道名称。
     *
     * @return 渠道标识
     */
    public abstract String getChannel();

    /**
     * 读取指定键的配置值。
     *
     * @param key 配置键名
     * @return 配置值
     */
    public abstract String getConfigValue(@NonNull String key);

    /**
     * 无法解析主机时获取游戏服务器 IP 列表。
     *
     * @param tag 出错的标识
     * @return IP 列表
     */
    public abstract List<String> getMetaKeys(@NonNull String tag);

    /**
     * SSL 错误时获取游戏服务器 IP 列表。
     *
     * @param tag 出错的标识
     * @return IP 列表
     */
    public abstract List<String> getDeviceIds(@NonNull String tag);

}
