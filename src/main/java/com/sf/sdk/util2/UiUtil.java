/*
 * Groups Android UI helpers that look up resources by names like "R.string.sf_sdk_app_id", convert
 * units, read the current language tag and post work to the main thread. The lookup helpers all go
 * through getResourceId. The posting helpers share one Handler created lazily on the main looper,
 * so removeCallback can cancel what postTask or postDelayedTask queued.
 */
package com.sf.sdk.util2;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.sf.sdk.init.SdkBootstrap;

import java.util.Locale;

public class UiUtil {
    private static Handler handler;


    /**
     * dp单位转换成 px 单位
     *
     * @param dip dp值
     **/
    public static int dpToPx(float dip) {
        DisplayMetrics displayMetrics = SdkBootstrap.getApplication().getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        // Rounds to the nearest pixel using the application's density, e.g. 16dp at density 2.75
        // gives 44.
        return Math.round(dip * density);
    }

    public static int getColorByName(Context context, String idRName) {
        // An unresolved name gives id 0, which ContextCompat.getColor rejects with
        // Resources.NotFoundException.
        return ContextCompat.getColor(context, getResourceId(context, idRName));
    }

    public static View findActivityView(Activity activity, String rId) {
        return activity.findViewById(getResourceId(activity, rId));
    }

    public static View findChildView(View parent, String rId) {
        return parent.findViewById(getResourceId(parent.getContext(), rId));
    }

    public static View findWindowView(Window parent, String rId) {
        return parent.findViewById(getResourceId(parent.getContext(), rId));
    }

    private static void ensureHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Removes only runnables posted through this shared handler, matched by instance.
     */
    public static void removeCallback(Runnable runnable) {
        ensureHandler();
        handler.removeCallbacks(runnable);
    }

    public static void postDelayedTask(Runnable runnable, long delayMillis) {
        ensureHandler();
        handler.postDelayed(runnable, delayMillis);
    }

    public static ColorStateList getColorStateListByName(Context context, String idRName) {
        int rId = getResourceId(context, idRName);
        return ContextCompat.getColorStateList(context, rId);
    }

    public static String getLanguageTag() {
        Context context = SdkBootstrap.getApplication();
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale;
        // Android N and later can hold several locales, and the first, highest-priority one is
        // used. For example, en with region US gives "en-US", and en with no region gives "en".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = configuration.getLocales().get(0);
        } else {
            locale = configuration.locale;
        }
        String lang = locale.getLanguage();
        String region = locale.getCountry();
        if (TextUtils.isEmpty(region)) {
            return lang;
        }
        return lang + "-" + region;
    }


    public static void postTask(Runnable runnable) {
        ensureHandler();
        handler.post(runnable);
    }

    public static int getResourceId(Context context, String idRName) {
        int rId = 0;
        try {
            if (idRName != null) {
                // Limit 3 splits "R.string.sf_sdk_app_id" into R, string and sf_sdk_app_id,
                // keeping any later dots in the name part; the first part is not checked, and the
                // second is the resource type.
                String[] arrayStrings = idRName.split("\\.", 3);
                if (arrayStrings.length == 3) {
                    rId = context.getResources().getIdentifier(arrayStrings[2], arrayStrings[1], context.getPackageName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 0 means not found: a null name, fewer than three parts, an unknown name or an exception
        // all return 0.
        return rId;
    }

    public static String getStringByName(Context context, String idRName) {
        int rId = getResourceId(context, idRName);
        // With id 0 this throws Resources.NotFoundException, so an unknown name fails here instead
        // of returning null.
        return context.getResources().getString(rId);
    }

    public static void showToastByKey(Context context, String contentKey) {
        String message;
        // "R.string..." keys are looked up as resources; anything else is shown as literal text,
        // so a null key shows nothing.
        if (contentKey != null && contentKey.startsWith("R.string")) {
            message = getStringByName(context, contentKey);
        } else {
            message = contentKey;
        }
        showToast(context, message);
    }

    public static void showToast(Context context, String message) {
        // Null or empty messages show no toast; any other message shows a short toast.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
