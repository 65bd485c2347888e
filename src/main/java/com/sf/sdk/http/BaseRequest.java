/*
 * Runs one HTTP exchange over HttpURLConnection and retries it in place until it succeeds or has
 * failed maxRetries times, then hands the outcome to a ResponseCallback. Subclasses supply the
 * method and the URL. execute opens the connection, writes the body for POST and reads the
 * response, and on every path it ends in handleResponse from its finally block, which may call
 * execute again. Each failed attempt adds an entry to records. The same records list, pingId and
 * failure count feed the analytics events sent after a recovery or after the last failure. A DNS
 * failure makes the next attempt use an address from DnsCache while keeping the original Host
 * header.
 */
package com.sf.sdk.http;

import android.os.SystemClock;
import android.text.TextUtils;

import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.body.Body;
import com.sf.sdk.body.FormBody;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.dns.DnsCache;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.init.SdkConfig;
import com.sf.sdk.domain.DomainRouter;
import com.sf.sdk.login.AppInfo;
import com.sf.sdk.net.ResponseCallback;
import com.sf.sdk.util.StreamUtils;
import com.sf.sdk.util2.DateFormatUtil;
import com.sf.sdk.util2.Md5Util;
import com.sf.sdk.util2.NetworkUtil;
import com.sf.sdk.util2.PingUtil;
import com.sf.sdk.util2.UiUtil;
import com.sf.sdk.ssl.HostnameVerifierImpl;
import com.sf.sdk.ssl.SslSocketFactoryImpl;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.CertPathValidatorException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.json.JSONObject;

abstract class BaseRequest {
    /**
     * Counts all attempts, not extra retries: with 3, execute runs at most three times, and the
     * third failure ends the request.
     */
    private int maxRetries = 3; // 最大重试次数
    /**
     * When set, the first failure is final: there is no retry, onFailure fires once, and
     * handleException leaves the switch flags alone.
     */
    private boolean noRetry;
    protected final String url;
    protected final Body body;

    private boolean quiet;
    private boolean testUid;
    /**
     * Only ever incremented, so across retries it drives both the retry decision and the success
     * flag in reportFailure.
     */
    private int failedCount = 0;
    /**
     * Set at the start of each attempt, so recordResult measures only that attempt.
     */
    private long startTime = 0;
    /**
     * Holds one map per failed attempt, in order; the whole list goes out with reportFailure and
     * reportEvent.
     */
    private final List<Map<String, Object>> records;
    private String pingId = null;
    private String resolvedIp = null;
    /**
     * Holds the raw Date header of the latest response. It is cleared before each attempt, so an
     * attempt that gets no response records no stale server time.
     */
    private String serverDate = null;

    // 切换记录
    private boolean httpFallback;
    /**
     * Set by handleException on UnknownHostException. The next attempt then looks the host up in
     * DnsCache, and reportSwitches clears the flag once it is reported.
     */
    private boolean dnsFailed;

    /**
     * @param data 表单类型的数据
     */
    public BaseRequest(String url, Map<String, String> data) {
        // Form data is wrapped in a FormBody, so body is non-null when this constructor is used.
        this(url, new FormBody(data));
    }

    public BaseRequest(String url, Body body) {
        this.url = url;
        this.body = body;
        records = new ArrayList<>();
    }

    protected abstract String getHttpMethod();

    private String getContentType() {
        // A null body still sends the form content type.
        return body == null ? "application/x-www-form-urlencoded" : body.getContentType();
    }

    private void recordResult(int code, String result) {
        long duration = SystemClock.elapsedRealtime() - startTime;
        Map<String, Object> detail = new HashMap<>();
        detail.put("http_code", code);
        detail.put("http_result", result);
        detail.put("http_duration", duration + "ms");
        detail.put("failed_time", DateFormatUtil.getCurrentTime());
        detail.put("device_time", DateFormatUtil.formatInZone(TimeZone.getDefault()));
        detail.put("server_time", DateFormatUtil.parseServerDate(serverDate));
        detail.put("network_type", NetworkUtil.getNetworkType());
        records.add(detail);
    }

    private void handleResponse(int code, String result, ResponseCallback callback) {
        // Only 200 counts as success. Any other code is a failure, as is -1 when the attempt threw
        // before a response.
        boolean success = code == HttpURLConnection.HTTP_OK;
        if (!success) {
            // Counted before the retry check, so the attempt that reaches maxRetries is the last
            // one. A retry calls execute again from inside this method, nesting one call deeper
            // each time.
            failedCount++;
            // 记录错误日志
            ensurePingId();
            recordResult(code, result);
        }
        // 是否需要重试
        if (!noRetry && !success && failedCount < maxRetries) {
            // 启动重试
            execute(callback);
        } else {
            // Trace with maxRetries 3: failures one and two retry above, and the third arrives
            // here with failedCount 3, so onFailure fires once. A success after one failure calls
            // onResponse with failedCount 1.
            if (callback != null) {
                if (success) {
                    // 请求成功时回调结果
                    callback.onResponse(result);
                } else if (noRetry || failedCount == maxRetries) {
                    // noRetry时只允许回调一次
                    callback.onFailure();
                }
            }
            // A success after at least one failure still reports, with success true because
            // failedCount is below maxRetries; a first-try success reports nothing.
            if (success && failedCount > 0) {
                reportFailure();
            } else if (failedCount == maxRetries) {
                reportFailure();
                // Requests whose URL contains /test/uid never start routing.
                if (!testUid && NetworkUtil.canStartRouting()) {
                    DomainRouter.startRouting();
                }
            }
        }
    }

    /**
     * Only classifies the exception for the next attempt; execute handles logging and the result
     * string.
     */
    private void handleException(Exception e) {
        if (noRetry) {
            return;
        }
        // TLS and certificate errors change no flag, so the retry goes out the same way.
        if (e instanceof SSLException || e instanceof CertPathValidatorException) {
            // 证书或TLS错误不降级到HTTP，重试仍使用HTTPS
        } else if (e instanceof UnknownHostException) {
            // 记录DNS发生了错误
            dnsFailed = true;
        }
    }

    /**
     * 上报协议切换或DNS解析事件
     */
    private void reportEvent(String eventName) {
        // Unlike reportFailure, this event carries the resolved IP and both clock readings.
        Map<String, Object> detail = new HashMap<>();
        detail.put("http_url", url);
        detail.put("http_result", records);
        detail.put("ping_id", pingId);
        detail.put("http_dns", resolvedIp);
        detail.put("device_time", DateFormatUtil.formatInZone(TimeZone.getDefault()));
        detail.put("server_time", DateFormatUtil.parseServerDate(serverDate));
        AnalyticsManager.getInstance().trackEventForApp(eventName, detail, null);
    }

    private String resolveUrl() {
        String url = getUrl();
        if (httpFallback && url.startsWith("https")) {
            // 如果切换协议
            return url.replaceFirst("https", "http");
        }
        return url;
    }

    /**
     * 生成ping标识，并在后台执行ping操作
     */
    private void ensurePingId() {
        if (pingId == null) {
            // An MD5 of a random UUID, made once per request object.
            pingId = Md5Util.md5(UUID.randomUUID().toString());
            // The ping runs on the SDK executor, so it does not hold up the retry on this thread.
            SdkManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    PingUtil.pingGoogle(pingId);
                }
            });
        }
    }

    private void reportFailure() {
        Map<String, Object> data = new HashMap<>();
        // True when the request finally succeeded, because only a run of failures reaches
        // maxRetries.
        data.put("success", failedCount < maxRetries);
        data.put("http_url", url);
        data.put("http_result", records);
        data.put("failed_count", failedCount);
        data.put("ping_id", pingId);
        String eventName;
        // Quiet requests report under their own event name.
        if (quiet) {
            eventName = "domain_failed";
        } else {
            eventName = "http_failure";
        }
        AnalyticsManager.getInstance().trackEventForApp(eventName, data, null);
    }

    private void reportSwitches() {
        // Each flag is reported once and then cleared, so later attempts do not report the same
        // switch again.
        if (httpFallback) {
            reportEvent("http_switch");
            httpFallback = false;
        }
        if (dnsFailed) {
            reportEvent("http_dns");
            dnsFailed = false;
        }
    }

    /**
     * 主动关闭重试，避免重复回调
     */
    public void setNoRetry(boolean noRetry) {
        this.noRetry = noRetry;
    }

    /**
     * 以静默方式请求(避免产生大量日志)
     */
    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    /**
     * 获取URL地址
     */
    protected abstract String getUrl();

    public void execute(ResponseCallback callback) {
        String method = getHttpMethod();
        String urlAddress = resolveUrl();
        // Only POST writes the body. Other methods carry their data in the URL built by getUrl.
        final boolean post = "POST".equalsIgnoreCase(method);
        String result = null;
        int code = -1;
        HttpURLConnection connection = null;
        try {
            serverDate = null;
            startTime = SystemClock.elapsedRealtime();
            // Checks the request's url field, not the resolved address; the local URL declared
            // next shadows that field for the rest of the try block.
            testUid = url.contains("/test/uid");
            URL url = new URL(urlAddress);
            final String domain = url.getHost();
            // Resolved before reportSwitches clears dnsFailed, so the http_dns event can include
            // this IP.
            resolvedIp = dnsFailed ? DnsCache.getInstance().resolve(domain) : null;
            if (resolvedIp != null && !resolvedIp.isEmpty()) {
                // 缓存的HTTPDNS存在，则替换URL
                urlAddress = urlAddress.replaceFirst(domain, resolvedIp);
                url = new URL(urlAddress);
            }
            connection = (HttpURLConnection) url.openConnection();
            // HTTPS connections get their own hostname verifier and socket factory, each built
            // around this connection.
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifierImpl((HttpsURLConnection) connection));
                ((HttpsURLConnection) connection).setSSLSocketFactory(new SslSocketFactoryImpl((HttpsURLConnection) connection));
            }
            // Runs only once the connection object exists, so an attempt that failed earlier keeps
            // its flags for the next attempt.
            reportSwitches();
            connection.setDoInput(true);
            // Output must be enabled before getOutputStream is used for the POST body.
            connection.setDoOutput(post);
            connection.setUseCaches(false);
            connection.setRequestMethod(method);
            connection.setReadTimeout(8000); // 8s超时
            connection.setConnectTimeout(8000);
            // Keeps the original domain as Host when the URL now carries an IP.
            connection.setRequestProperty("Host", domain);
            connection.setRequestProperty("appId", SdkConfig.getInstance().getAppId());
            connection.setRequestProperty("appVersion", AppInfo.getVersionName());
            connection.setRequestProperty("sdkVersion", AppInfo.getSdkVersion());
            connection.setRequestProperty("Content-Type", getContentType());
            connection.setRequestProperty("Accept-Language", UiUtil.getLanguageTag());
            if (Logger2.enabled) {
                Logger2.debug("SFSDK", "Http " + method.toLowerCase() + " url:" + urlAddress);
            }
            if (post && body != null) {
                if (Logger2.enabled && !quiet) {
                    Logger2.debug("SFSDK", "Http " + method.toLowerCase() + " params:" + body);
                }
                // The body is written before connect, and getOutputStream already opens the
                // connection.
                body.writeTo(connection.getOutputStream());
            }
            connection.connect();
            serverDate = connection.getHeaderField("Date");
            code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                result = StreamUtils.readStream(connection.getInputStream());
                if (Logger2.enabled && !quiet) {
                    Logger2.debug("SFSDK", "Http " + method.toLowerCase()
                            + " result:" + new JSONObject(result));
                }
                // Returning still runs the finally block, so a success also goes through
                // disconnect and handleResponse.
                return;
            }
            // For a non-200 code, the error body becomes the result recorded for this attempt when
            // it is non-empty; otherwise result stays null.
            String error = StreamUtils.readStream(connection.getErrorStream());
            if (!TextUtils.isEmpty(error)) {
                result = error;
            }
            Logger2.error("SFSDK", "Http " + method.toLowerCase() + " request failed. code:"
                    + connection.getResponseCode() + "; url:" + urlAddress);
        } catch (Exception e) {
            e.printStackTrace();
            // The exception text becomes the recorded result. code stays -1 unless the response
            // code had already been read.
            result = e.toString();
            Logger2.error("SFSDK", "Http " + method.toLowerCase() + " request failed. url:"
                    + urlAddress + ", message:" + e);
            // 处理异常情况
            handleException(e);
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
            // Called on every path, including after an exception, and decides between retrying and
            // finishing.
            handleResponse(code, result, callback);
        }
    }
}
