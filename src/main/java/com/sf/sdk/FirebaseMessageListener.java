package com.sf.sdk;

import androidx.annotation.NonNull;

import com.sf.sdk.data.SFFirebaseMessage;

/**
 * Firebase 消息监听接口。
 */
public interface FirebaseMessageListener {

    /**
     * 收到推送消息时回调。
     *
     * @param message Firebase 消息对象
     */
    void onMessageReceived(@NonNull SFFirebaseMessage message);

    /**
     * 收到 token 时回调。
     *
     * @param token token
     */
    void onTokenReceived(@NonNull String token);
}
