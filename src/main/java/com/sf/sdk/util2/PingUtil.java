/*
 * Runs the system ping command as a child process and reports its outcome as an analytics event.
 * pingGoogle, pingUrl and pingAndReport build the default command, executeCommand runs it and
 * collects its output, and reportPingResult turns the exit code and text into event properties.
 * Those properties include the target address parsed from the first output line. Each call blocks
 * the calling thread until the process exits.
 */
package com.sf.sdk.util2;

import android.text.TextUtils;
import android.util.Pair;

import com.sf.sdk.analytics.AnalyticsManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件描述:网络连通性测试
 */
public class PingUtil {

    /**
     * @param pingCount 发送包 数量
     * @param pingSize 发送包 大小
     * @param timeoutSeconds 超时时间 ，默认10秒 超时
     * @param pingAddress 测试 Ping 的 地址 IP /域名
     * @return ping 命令
     */
    public static String buildPingCommand(int pingCount, int pingSize, int timeoutSeconds, String pingAddress) {
        // Example: buildPingCommand(4, 64, 10, "example.com") gives "ping -c 4 -s 64 -w 10
        // example.com", where -w is the deadline in seconds for the whole run.
        return "ping -c " + pingCount  + " -s " + pingSize + " -w " + timeoutSeconds + " " + pingAddress;
    }

    /**
     * @param pingAddress 测试 Ping 的 地址 IP /域名
     * @return 默认ping 命令
     */
    public static String buildDefaultPingCommand(String pingAddress) {
        return buildPingCommand(4, 64,10, pingAddress);
    }

    /**
     * Keeps only the first two space-separated words of the first match. For example, in "PING
     * host (ip) 56(84) bytes of data." the match is "host (ip) 56(84)", which becomes "host (ip)".
     * A match of fewer than three words is returned whole, and no match returns an empty string.
     */
    private static String extractPingAddress(String output, String pattern) {
        Matcher matcher = Pattern.compile(pattern).matcher(output);
        if (matcher.find()) {
            String pingAddressOutput = matcher.group().trim();
            String[] addressArray = pingAddressOutput.split(" ");
            if (addressArray.length < 3) {
                return pingAddressOutput;
            }

            List<String> pingAddressArray = new ArrayList<>(addressArray.length);
            Collections.addAll(pingAddressArray, addressArray);
            List<String> targetList = pingAddressArray.subList(0, 2);
            return TextUtils.join(" ", targetList);
        }
        return "";
    }

    private static void reportPingResult(String requestId, String url, int errorCode, String message) {
        Map<String, Object> properties = new HashMap<>();
        // Exit code 0 is the only success. After an exception the code is still -1 unless waitFor
        // had already returned, and ping_result holds the exception text instead of ping output.
        properties.put("success", errorCode == 0);
        properties.put("ping_id", requestId);
        properties.put("ping_domain", url);
        properties.put("ping_status", errorCode);
        properties.put("ping_result", message);
        properties.put("ping_address", extractPingAddress(message, "(?<=PING )(.*?)(?= bytes of data)"));
        AnalyticsManager.getInstance().trackEventForApp("ping_result", properties, null);

    }


    public static Pair<Integer, String> executeCommand(String command) {
        StringBuilder stringBuilder = new StringBuilder();
        Process process = null;
        BufferedReader reader = null;
        int errorCode = -1;
        try {
            process = Runtime.getRuntime().exec(command);
            // Waits for the process to exit before reading anything; output comes from stdout on
            // exit 0 and from stderr otherwise.
            errorCode = process.waitFor();
            if (errorCode == 0) {
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            } else {
                reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            }
            String line;
            while ((line = reader.readLine()) != null) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }

                // Lines marked (DUP!) are duplicate replies and are dropped along with blank
                // lines; each kept line ends in CRLF, and the last one is trimmed off afterwards.
                if (line.contains("(DUP!)")) {
                    continue;
                }
                stringBuilder.append(line);
                if (!TextUtils.isEmpty(line)) {
                    stringBuilder.append("\r\n");
                }
            }
            String response = stringBuilder.toString().trim();
            reader.close();
            process.waitFor();
            return Pair.create(errorCode, response);
        } catch (IOException | InterruptedException e) {
            String message = e.toString();
            e.printStackTrace();
            return Pair.create(errorCode, message);
        } finally {
            // Closes the reader again on the success path and destroys the process; any error here
            // is ignored, so the returned Pair stands.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception exception) {
            }
        }
    }

    public static void pingAndReport(String requestId, String url) {
        String pingCommand = buildDefaultPingCommand(url);
        Pair<Integer, String> result = executeCommand(pingCommand);
        reportPingResult(requestId, url, result.first, result.second);
    }

    /**
     * Pings only the host part of the URL and reports it with a null ping_id; a malformed URL is
     * printed and nothing is reported.
     */
    public static void pingUrl(String urlString) {
        try {
            URL url = new URL(urlString);
            String host = url.getHost();
            pingAndReport(null, host);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public static void pingGoogle(String requestId) {
        pingAndReport(requestId, "google.com");
    }
}
