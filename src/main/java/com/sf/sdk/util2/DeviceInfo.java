/*
 * Supplies identifiers and device facts for requests. The device id and the visitor uid are
 * created on first read and kept under fixed PrefsUtil keys, so every later read, across restarts,
 * gives the same value. collectDeviceInfo warms both ids and fills in the advertising id, which
 * the rest of the class only reads.
 */
package com.sf.sdk.util2;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.sf.sdk.log.Logger2;

import java.net.NetworkInterface;
import java.util.UUID;

/**
 * Device ids. The device id and the visitor uid are random ids kept in PrefsUtil.
 */
public class DeviceInfo {

    /**
     * Volatile because collectDeviceInfo writes it on a background thread while getAdvertisingId
     * may read it from another thread; it stays empty until a lookup succeeds.
     */
    private static volatile String advertisingId = "";

    /**
     * Stable device id: a random UUID stored on first use, so it never waits on a slow lookup.
     */
    public static synchronized String getDeviceId() {
        // Synchronized so that two simultaneous first calls cannot each store a different UUID.
        String id = PrefsUtil.getStringOrEmpty("sf.device.id");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            PrefsUtil.putString("sf.device.id", id);
        }
        return id;
    }

    /**
     * Runs off the main thread: loads the stored ids and the Play services advertising id when
     * that library is in the app.
     */
    public static void collectDeviceInfo(Context context) {
        getDeviceId();
        getVisitorUid();
        try {
            // Looked up by reflection so the app compiles and runs without the Play services ads
            // library; a missing class or method lands in the catch.
            Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                    .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            // String.valueOf turns a null id into the text null.
            advertisingId = String.valueOf(info.getClass().getMethod("getId").invoke(info));
        } catch (Throwable e) {
            Logger2.warn("SFSDK", "The advertising id is not available: " + e);
        }
    }

    public static String getAdvertisingId() {
        return advertisingId;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The stored visitor uid; a fresh one is stored when there is none yet.
     */
    public static synchronized String getVisitorUid() {
        String uid = PrefsUtil.getStringOrEmpty("sf.visitor.uid");
        if (uid.isEmpty()) {
            uid = generateVisitorUid();
            saveVisitorUid(uid);
        }
        return uid;
    }

    public static String generateVisitorUid() {
        // A UUID without its four hyphens: 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static void saveVisitorUid(String uid) {
        PrefsUtil.putString("sf.visitor.uid", uid);
    }

    /**
     * The wlan MAC address, sent as "mac" at init; "" when the system hides it.
     */
    public static String getMacAddress(Context context) {
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; mac != null && i < mac.length; i++) {
                // Each byte becomes two lower-case hex digits joined by colons, e.g. bytes 0x0a
                // and 0xff give 0a:ff.
                sb.append(i == 0 ? "" : ":").append(String.format("%02x", mac[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The device model, sent as "deviceType" at init.
     */
    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    /**
     * The screen density in dpi, sent as "deviceDpi" at init.
     */
    public static String getScreenDpi(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }
}
