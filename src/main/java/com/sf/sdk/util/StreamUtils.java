/*
 * Provides stream and query helpers. readStream joins every line of a stream into one string and
 * returns null on null input or an IOException. buildQuery URL-encodes a map into key=value pairs
 * joined by "&", using the given charset and falling back to the default encoding when that
 * charset is not supported.
 */
package com.sf.sdk.util;

import com.sf.sdk.util2.SafeStringBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class StreamUtils {

    public static String readStream(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        InputStreamReader reader = null;
        try {
            // Decodes using the platform default charset.
            reader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(reader);
            StringBuilder stringBuilder = new StringBuilder();
            String lineContent;
            while ((lineContent = bufferedReader.readLine()) != null) {
                // readLine strips line terminators, so "a\nb" comes back as "ab".
                stringBuilder.append(lineContent);
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the wrapped input stream.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private static String encodeParam(String param, String charset) {
        try {
            return URLEncoder.encode(param, charset);
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name falls back to the single-argument encode, which uses the
            // platform default encoding.
            return URLEncoder.encode(param);
        }
    }

    public static String buildQuery(Map<String, String> params, String charset) {
        if (params == null) {
            return null;
        }
        SafeStringBuilder stringBuilder = new SafeStringBuilder();
        // Pair order follows the map's keySet iteration, and null values become empty: {"a":"x
        // y","b":null} with UTF-8 gives "a=x+y&b=".
        for (String key : params.keySet()) {
            String newKey = encodeParam(key, charset);
            String value = params.get(key);
            String newValue = "";
            if (value != null) {
                newValue = encodeParam(params.get(key), charset);
            }
            // The separator goes only before the second and later pairs, so an empty map returns
            // "".
            if (stringBuilder.length() > 0) {
                stringBuilder.append("&");
            }
            stringBuilder.append(newKey).append("=").append(newValue);
        }
        return stringBuilder.toString();
    }

}
