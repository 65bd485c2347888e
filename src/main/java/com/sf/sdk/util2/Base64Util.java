/*
 * Converts text to and from Base64: encoding takes the text's bytes in a named charset, and
 * decoding reads the bytes back as UTF-8.
 */
package com.sf.sdk.util2;

import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Base64 of UTF-8 text, on one line. Decoding skips line breaks.
 */
public class Base64Util {

    public static String encode(String text) {
        return encodeWithCharset(text, "UTF-8");
    }

    /**
     * Charset.forName throws for an unknown charset name, so nothing is encoded in that case.
     */
    public static String encodeWithCharset(String text, String charset) {
        return Base64.encodeToString(text.getBytes(Charset.forName(charset)), Base64.NO_WRAP);
    }

    public static String decode(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
