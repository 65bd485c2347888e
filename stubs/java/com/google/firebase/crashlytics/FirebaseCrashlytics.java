// Stand-in for Firebase Crashlytics (not served here): keeps and logs the user id that crash reports
// would carry (read it with getUserId()).
package com.google.firebase.crashlytics;

import android.util.Log;

import com.google.firebase.FirebaseApp;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;
    private String userId;

    public static synchronized FirebaseCrashlytics getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
        Log.i("FirebaseCrashlytics", "user id: " + id);
    }

    public String getUserId() {
        return userId;
    }
}
