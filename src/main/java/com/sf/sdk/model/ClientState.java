package com.sf.sdk.model;

/**
 * Status starts at 0 and mode at 1 until set. Channel, appKey, appSecret and region stay null
 * until their setters run.
 */
public class ClientState {
    private int status = 0;
    private String channel;
    private int mode = 1;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private String appKey;
    private String appSecret;
    private String region;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getMode() {
        return mode;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getRegion() {
        return region;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
