/*
 * Forwards user-property operations to the analytics SDK instance once one is set and queues them
 * until then. While no instance is set, dispatchUserOperation stores a task that repeats the same
 * call. setThinkingSdk stores the instance, runs the queued tasks in arrival order and then clears
 * them.
 */
package com.sf.sdk.thinking;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ThinkingBridge {

    private static ThinkingAnalyticsSDK thinkingSdk;
    private static final List<Runnable> pendingTasks = new ArrayList<>();

    public static void setThinkingSdk(ThinkingAnalyticsSDK sdk) {
        thinkingSdk = sdk;
        for (Runnable task : pendingTasks) {
            task.run();
        }
        pendingTasks.clear();
    }

    public static void dispatchUserOperation(final String operation, final JSONObject userData) {
        if (thinkingSdk == null) {
            pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    dispatchUserOperation(operation, userData);
                }
            });
        } else {
            // An operation name that matches no case is ignored.
            switch (operation) {
                case "user_setOnce":
                    thinkingSdk.user_setOnce(userData);
                    break;
                case "user_set":
                    thinkingSdk.user_set(userData);
                    break;
                case "user_unset":
                    // Only the keys of userData matter here: each key is unset one call at a time
                    // and its value is ignored.
                    Iterator<String> keys = userData.keys();// 获取json类中的key 放入迭代器中
                    while (keys.hasNext()) {
                        String key = keys.next();
                        thinkingSdk.user_unset(key);
                    }
                    break;
                case "user_add":
                    thinkingSdk.user_add(userData);
                    break;
                case "user_delete":
                    // userData is not used for this operation.
                    thinkingSdk.user_delete();
                    break;
                case "user_append":
                    thinkingSdk.user_append(userData);
                    break;
                case "user_uniqAppend":
                    thinkingSdk.user_uniqAppend(userData);
                    break;
            }
        }
    }
}
