package com.sf.sdk.net;

import java.util.Map;

public interface Requester {

    void sendSecure(String url, Map<String, String> args, ResponseCallback delegate);

    void sendRaw(String url, Map<String, String> args, ResponseCallback delegate);

    void sendEncrypted(String url, Map<String, String> args, ResponseCallback delegate);

    void sendPlain(String url, Map<String, String> args, ResponseCallback delegate);
}
