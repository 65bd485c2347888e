// Stand-in for Firebase (not served here): the default app. As with google-services, it can only be
// initialized when the app has the string resource "google_app_id"; otherwise initializeApp gives null.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    private static FirebaseApp defaultApp;
    private final Context context;
    private final String appId;

    private FirebaseApp(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp != null || context == null) {
            return defaultApp;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        int id = app.getResources().getIdentifier("google_app_id", "string", app.getPackageName());
        if (id == 0) {
            Log.w("FirebaseApp", "Default FirebaseApp failed to initialize: no google_app_id resource.");
            return null;
        }
        defaultApp = new FirebaseApp(app, app.getString(id));
        Log.i("FirebaseApp", "Default FirebaseApp initialized for " + defaultApp.appId);
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}
