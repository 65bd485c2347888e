/*
 * Handles Firebase Cloud Messaging callbacks. Each incoming RemoteMessage is turned into an
 * SFFirebaseMessage by PushMessageHelper and given to SdkManager. A new token is stored with
 * SdkManager as pending, and sent-message notices are only logged.
 */
package com.sf.sdk.internal.firebase;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sf.sdk.data.SFFirebaseMessage;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.push.PushMessageHelper;

/**
 * @Description: 获取Firebase消息及token的服务。
 */
public class SFFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger2.debug("SFSDK", "The message " + remoteMessage.getMessageId() + " received successfully.");
        //接受到的消息。开始解析消息。
        SFFirebaseMessage message = PushMessageHelper.buildMessage(this.getApplication(), remoteMessage);

        SdkManager.getInstance().handlePushMessage(message);
    }

    @Override
    public void onMessageSent(@NonNull String msgID) {
        super.onMessageSent(msgID);
        Logger2.debug("SFSDK", "The message " + msgID + " sent successfully.");
        //消息发送成功。
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // The whole token goes into the debug log before it is handed to SdkManager.
        Logger2.debug("SFSDK", "The firebase token is generated: " + token);
        //生成了一个新的token。
        SdkManager.getInstance().setPendingToken(token);
    }
}
