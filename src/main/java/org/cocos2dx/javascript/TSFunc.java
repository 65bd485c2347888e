/*
 * Bridges the Cocos JavaScript game and the native SDK on Android: script-facing static methods
 * parse JSON arguments with Gson and forward requests to SdkBridge on the UI thread. SDK results
 * come back through the on...Callback methods, which wrap a code, message and optional data with
 * code2Json and evaluate a call on the JavaScript callback object on the GL thread. All methods
 * share the static activity set by setApp, so setApp must run before any other call. Ads,
 * clipboard, image saving and analytics are handled the same way: UI work on the UI thread, and
 * script callbacks on the GL thread.
 */
package org.cocos2dx.javascript;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.safedk.android.internal.partials.Cocos2DFilesBridge;
import com.sf.sdk.SdkBridge;
import com.sf.sdk.ResultCallback;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFShareContent;
import com.sf.sdk.data.SFUser;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class TSFunc {
    private static final String TAG = "HD_TSFunc";
    /**
     * Name of the JavaScript object whose methods callTS invokes; the evaluated string is this
     * value, a dot, then the call text.
     */
    private static final String callbackClass = " AppJSCB_SF_ARD";
    @SuppressLint("StaticFieldLeak")
    private static AppActivity app;
    /**
     * Reported to the script through getSdkInit and written only through setSdkInit.
     */
    private static Boolean sdkInit = false;
    /**
     * Stays null until initAd runs; isAdCached and showAd check for that.
     */
    private static MyMaxAd max;
    private static String appConfig = "";
    /**
     * Path that saveImgFromTmp copies to the gallery; that method clears it after one save.
     */
    private static String imageTmp = "";
    public static String deviceId = "";
    /**
     * Filled by setApp; its keys are the only action names thinkingUserProperties accepts, and
     * each maps to the same string.
     */
    private static Map<String, String> mapThinkAction;

    public TSFunc() {
    }

    //打开玩家社区，snsExtra 为 1~5 对应的平台
    public static void callPlayerCommunity(int snsExtra) {
        // The range check keeps plat[snsExtra - 1] in bounds; for example, 0 or 6 is logged and
        // dropped, while 3 selects the third name.
        if(snsExtra < 1 || snsExtra > 5) {
            Log.e(TAG, "callPlayerCommunity 参数错误：" + snsExtra);
            return;
        }

        String[] plat = {"discord", "facebook", "instagram", "twitter", "line"};

        String platName = plat[snsExtra - 1];
        Log.i(TAG,"callPlayerCommunity：" + platName);
        // The SDK request runs on the UI thread, and both outcomes come back through
        // onPlayerCommunityCallback, with success reported as code 0.
        app.runOnUiThread(() ->
                SdkBridge.getInstance().requestAction(platName, new ResultCallback() {

                    @Override
                    public void onFailed(int code, String msg) {
                        onPlayerCommunityCallback(code, msg);
                    }

                    @Override
                    public void onSuccess() {
                        onPlayerCommunityCallback(0, "");
                    }
                }));
    }

    private static void callTS(String func) {
        String code =  callbackClass + "." + func;
        Log.i(TAG, callbackClass + "." + func);
        // Until the GL surface view exists there is no thread to run script on, so the callback is
        // dropped silently and not queued.
        if (app.getGLSurfaceView() == null)
        {
            return;
        } else {
            // evalString runs on the GL thread because the script engine is driven from that
            // thread, not from the UI or SDK callback threads.
            app.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(code));
        }
    }

    //GLSurfaceView 不为空才回调JS代码
    private static void callTSSafety(String func) {
        if (app.getGLSurfaceView() == null)
        {
            return;
        } else {
            callTS(func);
        }
    }

    // json 放进 JS 单引号字符串，反斜杠需再转义一次，脚本才能拿到原样的 json
    private static void callTSWithJson(String func, String json) {
        // Example: func "onLogoutCallback" with json {"errCode":0} evaluates
        // callbackClass.onLogoutCallback('{"errCode":0}').
        callTS(String.format("%s('%s')", func, json.replace("\\", "\\\\")));
    }

    private static void callTSWithJsonSafety(String func, String json){
        callTSSafety(String.format("%s('%s')", func, json.replace("\\", "\\\\")));
    }

    /**
     * 账号删除完成回调
     */
    public static void onAccountDeletedCallback() {
        callTSWithJson("onAccountDeletedCallback", code2Json(0, ""));
    }

    /**
     * 退出游戏回调
     */
    public static void onExitGameCallback() {
        callTSWithJson("onExitGameCallback","{}");
    }

    /**
     * 账号绑定完成回调
     *
     * @param errCode errCode
     * @param errMsg  错误信息
     * @param user    SFUser对象
     */
    public static void onLinkAccountCallback(int errCode, String errMsg, SFUser user) {
        callTSWithJson("onLinkAccountCallback",code2Json(errCode, errMsg, sfUserToMap(user)));
    }

    /**
     * 登录回调
     *
     * @param errCode errCode
     * @param errMsg  错误信息
     * @param user    SFUser对象
     */
    public static void onLoginCallback(int errCode, String errMsg, SFUser user) {
        callTSWithJson("onLoginCallback", code2Json(errCode, errMsg, sfUserToMap(user)));
    }

    /**
     * 登出回调
     */
    public static void onLogoutCallback() {
        callTSWithJson("onLogoutCallback", code2Json(0, ""));
    }

    /**
     * 支付回调
     *
     * @param errCode errCode
     * @param errMsg  错误信息
     * @param order   订单
     */
    public static void onPaymentCallback(int errCode, String errMsg, SFOrder order) {
        callTSWithJson("onPaymentCallback", code2Json(errCode, errMsg, Order.fromSFOrder(order)));
    }

    /**
     * 打开社区回调
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    private static void onPlayerCommunityCallback(int code, String msg) {
        callTSWithJson("onPlayerCommunityCallback", code2Json(code, msg));
    }

    /**
     * SDK 初始化回调
     *
     * @param code errCode
     * @param msg  错误信息
     */
    public static void onSdkInitCallback(int code, String msg) {
        // Only the SDK-init callback uses the Safety path, which checks the GL surface view before
        // delegating to callTS.
        callTSWithJsonSafety("onSdkInitCallback", code2Json(code, msg, null));
    }

    /**
     * 分享回调
     *
     * @param errCode
     * @param errMsg 错误信息
     */
    private static void onShareCallback(int errCode, String errMsg) {
        callTSWithJson("onShareCallback", code2Json(errCode, errMsg));
    }

    /**
     * 获取资源中的 app 配置
     *
     * @return 配置字符串
     */
    public static String getAppConfig() {
        return appConfig;
    }

    /**
     * 客服中心
     */
    public static void customerCenter() {
        Log.i(TAG, "customerCenter");
        // Runs SdkBridge.exit with the activity on the UI thread.
        app.runOnUiThread(() -> SdkBridge.getInstance().exit(app));
    }

    /**
     * 删除账号
     */
    public static void deleteAccount() {
        Log.i(TAG, "deleteAccount");
        app.runOnUiThread(() -> SdkBridge.getInstance().openUserCenter(app));
    }

    /**
     * 支付
     * @param data json数据，请按照Order.java定义的java对象反序列化
     */
    public static void doPayment(String data) {
        Log.i(TAG, "doPayment:" + data);
        // Declared final outside the try, so the lambda below can capture it; the catch returns,
        // so it is always assigned before use.
        final SFOrder sfOrder;

        try {
            Gson gson = new Gson();
            // Only JsonSyntaxException is caught here; any other failure in parsing or toSFOrder
            // propagates to the caller.
            Order order = gson.fromJson(data, Order.class);
            Log.i(TAG, "doPayment json parse " + order.getProductId() + " " + order.getPrice());
            sfOrder = order.toSFOrder();
            Log.i(TAG, "doPayment data:  " + sfOrder.getProductID() + " " + sfOrder.getPrice() + sfOrder.toJSONObject().toString());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            Log.i(TAG, "解析doPayment参数失败");
            return;
        }

        app.runOnUiThread(() -> SdkBridge.getInstance().pay(app, sfOrder));
    }

    /**
     * 出现其他错误时获取游戏服务器域名
     * @param key
     * @return sdk 返回的值
     */
    public static String getGameServerDomainWhenOtherError(String key) {
        return SdkBridge.getInstance().getConfigValue(key);
    }

    /**
     * 返回设备 id
     */
    public static String getDeviceID() {
        return deviceId;
    }

    /**
     * SSL 错误时获取游戏服务器 IP 列表
     * @param key
     * @return 列表的json字符串
     */
    public static String getGameServerIpWhenSSLError(String key) {
        List<String> values = SdkBridge.getInstance().getDeviceIds(key);
        // The SDK list is returned to the script as a JSON array string, such as ["a","b"].
        return new Gson().toJson(values);
    }

    /**
     * 无法解析主机时获取游戏服务器 IP 列表
     * @param key
     * @return 列表的json字符串
     */
    public static String getGameServerIpWhenUnknownHost(String key) {
        List<String> values = SdkBridge.getInstance().getMetaKeys(key);
        return new Gson().toJson(values);
    }

    /**
     * 获取剪切板内容
     */
    public static void getPasteBoardContent() {
        Log.i(TAG, "getClipBoard");
        app.runOnUiThread(() -> {
            try {
                // Clipboard access happens on the UI thread; any exception, such as a clip with no
                // text, is reported to the script as empty content.
                ClipboardManager cmb = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
                if (!cmb.hasPrimaryClip()) {
                    onClipBoardCallback("");
                    return;
                }
                onClipBoardCallback(cmb.getPrimaryClip().getItemAt(0).getText().toString());
            } catch (Exception e) {
                Log.i(TAG, "获取剪切板失败：" + e.getMessage());
                onClipBoardCallback("");
            }
        });
    }

    /**
     * 返回sdk的状态
     * @return false：初始化失败，true 初始化成功
     */
    public static boolean getSdkInit() {
        return sdkInit;
    }

    /**
     * 初始化广告
     * @param app AppActivity
     */
    public static void initAd(AppActivity app) {
        Log.i(TAG, "init max");

        // Built from the activity stored by setApp, so setApp must have run first.
        max = new MyMaxAd(TSFunc.app);
    }

    /**
     * 当前广告是否缓存好
     * @return true：是
     */
    public static boolean isAdCached() {
        if (max != null)
        {
            // False until initAd has created the ad object.
            return max.isLoaded();
        }
        return false;
    }

    /**
     * 绑定当前账号
     */
    public static void linkAccount() {
        Log.i(TAG, "linkAccount");
        app.runOnUiThread(() -> SdkBridge.getInstance().onResume(app));
    }

    /**
     * 加载广告
     * @param unit
     */
    public static void loadAd(String unit) {
        // Delegates to showAd, so it shows the ad for the unit right away.
        showAd(unit);
    }

    /**
     * 登录
     */
    public static void login() {
        Log.i(TAG, "login");
        app.runOnUiThread(() -> SdkBridge.getInstance().onPause(app));
    }

    /**
     * 登出
     */
    public static void logout() {
        Log.i(TAG, "logout");
        app.runOnUiThread(() -> SdkBridge.getInstance().onDestroy(app));
    }

    /**
     * 获取当前剪切版的内容
     * @param clipBoardContent 剪切版文本内容
     */
    private static void onClipBoardCallback(String clipBoardContent) {
        Log.i(TAG, "获取到剪切板内容：" + clipBoardContent);
        // The text goes under "msg" even when empty: "" gives {"errCode":0,"msg":""}.
        callTSWithJson("onClipBoardCallback", code2Json(0, "", clipBoardContent));
    }

    /**
     * 打开玩家社区
     */
    public static void playerCommunity() {
        Log.i(TAG, "playerCommunity");
        app.runOnUiThread(() -> SdkBridge.getInstance().setup(app));
    }

    // 始终返回 0
    private static int checkPermission()
    {
        return 0;
    }


    private static void saveImg(String imgPath) {
        try {
            // The copy goes into the public Pictures directory under the source file's own name,
            // so an earlier copy with the same name is overwritten.
            File outputFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + FileUtils.getFile(imgPath).getName());
            FileUtils.copyInputStreamToFile(Cocos2DFilesBridge.fileInputStreamCtor(imgPath), outputFile);
            // The media-scan broadcast makes the gallery list the new file; any failure above is
            // only printed and never reaches the script.
            app.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outputFile)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将临时图片保存到相册
     */
    public static void saveImgFromTmp() {
        // An empty path means nothing is pending; clearing it after the save stops one image from
        // being saved twice.
        if (imageTmp.isEmpty()) {
            return;
        }
        saveImg(imageTmp);
        imageTmp = "";
    }

    /**
     * 保存图片到相册
     * @param sourcePath
     */
    public static void saveImgToSystemAlbum(String sourcePath) {
        android.util.Log.d(TAG, sourcePath);
        if (app == null) {
            android.util.Log.w(TAG, "app为空");
            return;
        }

        // All saving is delegated to screenshot; nothing is reported back to the script.
        screenshot(sourcePath);
        return;

    }

    static void screenshot(String imgPath)
    {
        android.util.Log.i(TAG, "androidScreenshot path: " + imgPath);

        app.runOnUiThread(() -> {
            if (app == null) {
                android.util.Log.w(TAG, "app为空");
                return;
            }

            // The path must point to a decodable image file readable by the app.
            Bitmap bmp = BitmapFactory.decodeFile(imgPath);  //传递过来的图片路径

            ContentValues contentValues = new ContentValues();

            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, imgPath);  //文件名
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");   //文件格式
            // The image is inserted through the system content resolver, with the source path as
            // its title.
            MediaStore.Images.Media.insertImage(app.getContentResolver(), bmp, imgPath, null);
            //用于让相册实时刷新
            MediaScannerConnection.scanFile(app, new String[]{imgPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        });
    }

    /**
     * 设置当前 activity
     *
     * @param activity
     */
    public static void setApp(AppActivity activity) {
        app = activity;
        // The config string comes from the app resources and is returned unchanged by
        // getAppConfig.
        appConfig = activity.getResources().getString(R.string.app_config);
        // Rebuilt on each call, so the whitelist used by thinkingUserProperties always has these
        // seven action names.
        mapThinkAction = new HashMap();
        mapThinkAction.put("user_set", "user_set");
        mapThinkAction.put("user_setOnce", "user_setOnce");
        mapThinkAction.put("user_add", "user_add");
        mapThinkAction.put("user_unset", "user_unset");
        mapThinkAction.put("user_delete", "user_delete");
        mapThinkAction.put("user_append", "user_append");
        mapThinkAction.put("user_uniqAppend", "user_uniqAppend");
        Log.i(TAG, "app config: " + appConfig);
    }

    public static void setLocaleCurrencyListener() {

        app.runOnUiThread(() -> {
            SdkBridge.getInstance().queryProducts(products -> {
                // A null product result is replaced with an empty list, so the script always gets
                // a "msg" array, for example {"errCode":0,"msg":[]}.
                callTSWithJson("onLocalCurrencyCallback", code2Json(0,"",products == null ? new ArrayList() : products));
            });
        });
    }

    /**
     * 设置当前剪切版的内容(无回调)
     * @param content
     */
    public static void setPasteBoardContent(String content) {
        Log.i(TAG, "setClipBoard：" + content);
        app.runOnUiThread(() -> {
            ClipboardManager cmb = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip is plain text labeled with the package name; no result is sent back to the
            // script.
            cmb.setPrimaryClip(ClipData.newPlainText(app.getPackageName(), content));
        });
    }

    /**
     *
     * @param inited true 表示sdk初始化成功，false表示sdk初始化失败
     */
    public static void setSdkInit(Boolean inited) {
        sdkInit = inited;
    }

    /**
     * SFOrder 转换成 Map
     * @param order
     * @return 当订单为 null 时，返回空的 Map
     */
    private static Map<String, Object> sfOrderToMap(SFOrder order) {
        // A fresh map is built on each call, so a null order gives an empty map rather than null.
        Map<String, Object> retMap = new HashMap<>();
        if (order == null)
        {
            return retMap;
        }

        retMap.put("payType", order.getPayType());
        retMap.put("orderType", order.getOrderType());
        retMap.put("cpOrderID", order.getCpOrderID());
        retMap.put("extra", order.getExtra());
        retMap.put("payNotifyUrl", order.getPayNotifyUrl());
        retMap.put("price", order.getPrice());
        retMap.put("currency", order.getCurrency());
        retMap.put("productID", order.getProductID());
        retMap.put("productName", order.getProductName());
        retMap.put("productDesc", order.getProductDesc());
        retMap.put("quantity", order.getQuantity());
        retMap.put("roleID", order.getRoleID());
        retMap.put("roleName", order.getRoleName());
        retMap.put("roleLevel", order.getRoleLevel());
        retMap.put("serverID", order.getServerID());
        retMap.put("serverName", order.getServerName());
        retMap.put("vipLevel", order.getVipLevel());
        retMap.put("orderTime", order.getOrderTime());
        retMap.put("orderResult", order.getOrderResult());
        return retMap;
    }

    /**
     * SFUser 转换成 Map
     * @param user
     * @return 当 user 为null时，返回空的 Map
     */
    private static Map<String, Object> sfUserToMap(SFUser user) {
        // A null user gives an empty map, so a callback such as onLoginCallback then sends
        // "msg":{}.
        Map<String, Object> retMap = new HashMap<>();
        if (user == null)
        {
            return retMap;
        }

        retMap.put("uid", user.getUid());//用户ID
        retMap.put("name", user.getName());//用户名称
        retMap.put("loginName", user.getLoginName());//登录使用的账号名称
        retMap.put("token", user.getToken());
        retMap.put("roleID", user.getRoleID());//角色ID
        retMap.put("accountType", user.getAccountType());//账号类型
        retMap.put("newAccount", user.isNewAccount());//是否为新账号
        return retMap;
    }

    /**
     * 调用分享平台分享
     * @param data json数据
     */
    public static void sharePlatform(String data) {
        Log.i(TAG, String.format("sharePlatform %s", data));

        SharePlatformParams params = null;
        try {
            Gson gson = new Gson();
            // A parse failure only logs and leaves params null, so the null check below ends the
            // call in both cases.
            params = gson.fromJson(data, SharePlatformParams.class);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "sharePlatform 解析参数失败：" + data);
        }

        if (params == null) {
            Log.e(TAG, "sharePlatform 解析参数为空：" + data);
            return;
        }

        // 声明平台包名
        String[] packageNames = {
                "com.facebook.katana",  // Facebook
                "com.instagram.android", // Instagram
                "jp.naver.line.android",  // Line
                "com.kakao.talk",  // Kakao Talk
                "com.android.system",  // 系统原生分享
        };

        // 分享类型
        String[] shareTypes = {
                "text/plain",
                "image/*",
                "audio/*",
                "video/*",
                "*/*"
        };

        // 检查平台
        if (params.sharePlatform <= 0 || params.sharePlatform > packageNames.length) {
            Log.i(TAG, "sharePlatform 错误的 platformType: " + params.sharePlatform);
            return;
        }

        // 检查分享类型
        if (params.shareType <= 0 || params.shareType > shareTypes.length) {
            Log.i(TAG, "sharePlatform 错误的 shareType: " + params.shareType);
            return;
        }


        String packageName = packageNames[params.sharePlatform - 1];
        String shareType = shareTypes[params.shareType - 1];
        SFShareContent.Builder shareBuild = new SFShareContent.Builder()
                .setShareTitle(params.shareTitle)
                .setShareContent(params.shareContent)
                .setShareUrl(params.shareUrl)
                .setShareType(shareType)
                .setSharePlatform(packageName);

        // 添加分享文件路径
        for (int i = 0; params.shareUris != null && i < params.shareUris.length; i++) {
            String path = params.shareUris[i];
            // 转化一下地址
            File file = new File(path);
            // Each plain path is turned into a content URI through the FileProvider authority, so
            // the path must lie under a root that provider exposes.
            Uri fileUri = FileProvider.getUriForFile(app,
                    "com.sofish.myisland.my.fileprovider",
                    file);
            shareBuild.addShareUri(fileUri);
        }

        ResultCallback shareCallback = new ResultCallback() {

            @Override
            public void onFailed(int code, String msg) {
                Log.i(TAG, String.format("share onFailed %d, %s", code, msg));
                onShareCallback(code, msg);
            }
            @Override
            public void onSuccess() {
                Log.i(TAG, "share onSuccess");
                onShareCallback(0, "");
            }
        };

        // 单独处理系统原生分享
        if (packageName.equals("com.android.system")) {
            Log.i(TAG, String.format("shareNative %s %s", shareType, packageName));
            app.runOnUiThread(() -> SdkBridge.getInstance().shareLink(app, shareBuild.build(), shareCallback));
        } else {
            Log.i(TAG, String.format("sharePlatform %s %s", shareType, packageName));
            app.runOnUiThread(() -> SdkBridge.getInstance().shareImage(app, shareBuild.build(), shareCallback));
        }
    }

    /**
     * 展示广告
     * @param unit
     */
    public static void showAd(String unit) {
        if (max == null) {
            Log.e(TAG, "max not init");
            return;
        }

        // Shows the ad on the UI thread; the empty unit from loadAd() is passed on unchanged.
        app.runOnUiThread(() -> max.showAd(unit));
    }

    /**
     * 发送游戏角色信息到sdk
     * @param data (json字符串)
     */
    public static void submitGameData(String data) {
        Log.i(TAG, "submitGameData:" + data);
        // Created outside the try so the UI-thread lambda can capture it; fields are copied one by
        // one from the parsed Role.
        final SFRoleData roleData = new SFRoleData();
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            Role role = gson.fromJson(data, Role.class);
            Log.i(TAG, "submitGameData data:  " + new Gson().toJson(role));
            roleData.setType(role.getType());
            roleData.setUid(role.getUid());
            roleData.setServerID(role.getServerID());
            roleData.setServerName(role.getServerName());
            roleData.setRoleID(role.getRoleID());
            roleData.setRoleName(role.getRoleName());
            roleData.setRoleLevel(role.getRoleLevel());
            roleData.setVipLevel(role.getVipLevel());
            roleData.setChannelID(role.getChannelID());
            roleData.setCreateTime(role.getCreateTime());
            roleData.setLastLevelUpTime(role.getLastLevelUpTime());
            roleData.setExtraData(role.getExtraData());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            Log.i(TAG, "解析submitGameData参数失败");
            return;
        }
        // Runs only after every field has been copied, because the catch returns on malformed
        // JSON.
        app.runOnUiThread(() -> SdkBridge.getInstance().submitRoleData(app, roleData));
    }

    /**
     * 切换账號
     */
    public static void switchAccount() {
        Log.i(TAG, "switchAccount");
        app.runOnUiThread(() -> SdkBridge.getInstance().login(app));
    }


    /**
     * 用户属性打点
     * @param data
     */
    public static void thinkingUserProperties(String data) {
        Log.i(TAG, "thinkingUserProperties " + data);
        app.runOnUiThread(() -> {
            try {
                Gson gson = new Gson();

                Type type = new TypeToken<Map<String, Object>>(){}.getType();
                // Gson reads JSON numbers in an untyped map as Double, so
                // {"action":"user_add","name":"coins","value":5} sends trackEvent("user_add",
                // "coins", 5.0).
                Map<String, Object> action = gson.fromJson(data, type);

                // An action missing from mapThinkAction, or a missing "action" or "name", makes
                // requireNonNull throw; the catch below logs it and nothing is sent.
                String trackType = Objects.requireNonNull(mapThinkAction.get(Objects.requireNonNull(action.get("action")).toString()));
                String key = Objects.requireNonNull(action.get("name")).toString();
                // value may be absent, and null is then passed on to the SDK.
                Object value = action.get("value");

                SdkBridge.getInstance().trackEvent(trackType, key, value);
            } catch (Exception e) {
                Log.i(TAG, e.toString());
                Log.e(TAG, "thinkingUserProperties解析参数json失败");
            }
        });
    }

    /**
     * 打点
     * @param data
     */
    public static void trackEvent(String data) {
        Log.i(TAG, "trackEvent " + data);
        app.runOnUiThread(() -> {
            try {
                Gson gson = new Gson();
                // If analyticsType is missing, Gson leaves it at 0, so getTrackType throws and the
                // catch below logs the failure.
                TrackData track = gson.fromJson(data, TrackData.class);
                String type = track.getTrackType();
                String event = track.getEvent();
                Map<String, Object> params = track.getParams();
                SdkBridge.getInstance().trackEventWithParams(type, event, params);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                Log.e(TAG, "trackEvent解析参数json失败：" + data);
            }
        });
    }

    /**
     * 用户中心
     */
    public static void userCenter() {
        Log.i(TAG, "userCenter");
        app.runOnUiThread(() -> SdkBridge.getInstance().showFloatingButton(app));
    }

    /**
     * errCode is always present; errMsg is added only for non-empty text and msg only for non-null
     * data. Example: (1, "fail", map) gives {"errCode":1,"errMsg":"fail","msg":{...}}.
     */
    private static String code2Json(int code, String msg, Object data) {
        Map<String, Object> retMap = new HashMap<>();
        retMap.put("errCode", code);
        if (msg != null && !msg.isEmpty()) {
            retMap.put("errMsg", msg);
        }

        if (data != null) {
            retMap.put("msg", data);
        }

        Gson gson = new Gson();
        return gson.toJson(retMap);
    }

    private static String code2Json(int code, String msg) {
        return code2Json(code, msg, null);
    }

    /**
     * 展示广告（不指定广告位）
     */
    public static void loadAd() {
        // Passes an empty unit to showAd.
        showAd("");
    }
}
