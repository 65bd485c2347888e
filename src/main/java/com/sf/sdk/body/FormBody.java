/*
 * Form-encodes a parameter map into a StringBody with a form content type, using UTF-8 unless a
 * charset is given.
 */
package com.sf.sdk.body;

import com.sf.sdk.util.StreamUtils;

import java.util.Map;

public class FormBody extends StringBody {

    public FormBody(Map<String, String> params) {
        this(params, "UTF-8");
    }

    public FormBody(Map<String, String> params, String charset) {
        super(StreamUtils.buildQuery(params, charset), "application/x-www-form-urlencoded", charset);
    }

}
