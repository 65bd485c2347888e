package com.sf.sdk.model;

/**
 * Channel id starts at 0 and device OS at 1 until set. Device type, device id, dpi and mac stay null
 * until their setters run.
 */
public class ClientState {
    private int channelId = 0;
    private String deviceType;
    private int deviceOs = 1;

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceOs(int deviceOs) {
        this.deviceOs = deviceOs;
    }

    private String deviceId;
    private String deviceDpi;
    private String mac;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getDeviceOs() {
        return deviceOs;
    }

    public void setDeviceDpi(String deviceDpi) {
        this.deviceDpi = deviceDpi;
    }

    public String getMac() {
        return mac;
    }

    public String getDeviceDpi() {
        return deviceDpi;
    }
}
