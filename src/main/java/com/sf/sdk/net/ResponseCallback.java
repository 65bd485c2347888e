package com.sf.sdk.net;

public interface ResponseCallback {

    void onComplete();

    void onError(String errorMessage);
}
