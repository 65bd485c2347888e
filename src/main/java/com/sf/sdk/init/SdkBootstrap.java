package com.sf.sdk.init;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.sf.sdk.log.Logger2;
import com.sf.sdk.domain.DomainRouter;
import com.sf.sdk.net.RequestManager;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.plugins.PluginManager;
import com.sf.sdk.util2.DeviceInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SdkBootstrap {

    /**
     * 应用
     */
    private static Application application;

    public static Application getApplication () {

        return application;
    }

    /**
     * 获取系统进程名
     *
     * @param context 上下文
     * @return 进程名
     */
    private static String getProcessName(Context context) {

        // 进程PID
        int pid = android.os.Process.myPid();
        // 进程名
        String processName = "";

        // ActivityManager
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // 进程信息列表
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {

            if (process.pid == pid) {

                processName = process.processName;
            }
        }
        return processName;
    }

    /**
     * Stores the application before anything else so getApplication and SdkConfig.getResourceConfig can
     * use it. Lifecycle registration runs in every process; domain config, plugins and device info
     * run only in the main process.
     */
    public static void init(Application app) {
        application = app;
        SdkManager.getInstance().registerLifecycle(app);

        if (isMainProcess(app)) {
            DomainRouter.loadDomainConfig(null);
            Logger2.debug("SFSDK", "Start loading plugins.");
            PluginManager.getInstance().init(app);

            // Device info is collected on a separate single thread, so init returns without
            // waiting for it. The thread ends once that is done.
            ExecutorService executorService = Executors.newSingleThreadExecutor(); // 创建一个单线程的线程池
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    DeviceInfo.collectDeviceInfo(app);
                }
            });
            executorService.shutdown();
        }

    }

    public static void onConfigurationChanged(Configuration newConfig) {
    }

    public static void onAppTerminate(Application app) {
        if (isMainProcess(app)) {
            Logger2.flush();
            RequestManager.getInstance().shutdown();
        }
    }

    /**
     * The main process is the one whose name equals the package name. If no running process
     * matches our pid, the name is empty and this returns false. If the lookup throws, the process
     * is treated as main so setup still runs.
     */
    private static boolean isMainProcess(Context context) {

        boolean result = false;

        try {

            result = context.getPackageName().equals(getProcessName(context));
        } catch (Exception e) {

            e.printStackTrace();
            result = true;
        }
        return result;
    }

    /**
     * Logger and async request mode are set up only in the main process.
     */
    public static void attachContext(Context context) {
        if (isMainProcess(context)) {
            Logger2.init(context);
            RequestManager.getInstance().setAsync(true);
        }
    }
}
