/*
 * Builds a request signature. The parameters are sorted by key, any "sign" key and empty values
 * are dropped, the rest are joined as key=value pairs with secretKey appended, and the result is
 * hashed with MD5 and upper-cased. Returns the sign and the signed string. For {b=2, a=1, c=,
 * sign=x} and key k, the string is "a=1&b=2&secretKey=k".
 */
package com.sf.sdk.util2;

import android.util.Pair;

import com.sf.sdk.log.Logger2;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SignUtil {

    public static Pair<String, String> signParams(Map<String, String> params, String secretKey) {
        // TreeMap sorts keys in case-sensitive natural order, so "B" comes before "a"; a null key
        // throws NullPointerException.
        TreeMap<String, String> valueMap = new TreeMap<>(params);
        StringBuilder signStringBuilder = new StringBuilder();
        Set<Map.Entry<String, String>> entries = valueMap.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String valueStr = entry.getValue();
            if ("sign".equalsIgnoreCase(entry.getKey())) {
                continue;
            }
            if (valueStr != null && valueStr.length() > 0) {
                signStringBuilder.append(entry.getKey());
                signStringBuilder.append("=");
                signStringBuilder.append(valueStr);
                signStringBuilder.append("&");
            }
        }

        signStringBuilder.append("secretKey");
        signStringBuilder.append("=");
        signStringBuilder.append(secretKey);
        String signString = signStringBuilder.toString();
        String sign = Md5Util.md5(signString).toUpperCase();
        Logger2.log("SignUtils", "sign:" + sign);
        return new Pair<>(sign, signString);
    }
}
