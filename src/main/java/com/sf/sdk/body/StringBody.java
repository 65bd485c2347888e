/*
 * Holds a fixed text body and writes it to a stream, encoded in the chosen charset, with UTF-8 and
 * text/plain as defaults.
 */
package com.sf.sdk.body;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class StringBody implements Body {

    private Charset charset;
    private String contentType;
    private String content;

    public StringBody(String content, String mimeType, String charset) {
        if (content == null) throw new IllegalArgumentException("content may not be null");
        this.content = content;

        if (charset == null) {
            charset = "UTF-8";
        }
        // Charset.forName throws for an unknown or illegal name, so a bad charset fails here at
        // construction rather than when the body is written.
        this.charset = Charset.forName(charset);

        if (mimeType == null) {
            mimeType = "text/plain";
        }
        // Uses the charset's canonical name, so passing "utf-8" with no mime type gives
        // "text/plain; charset=UTF-8".
        this.contentType = mimeType + "; charset=" + this.charset.name();
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        byte[] data = content.getBytes(charset);
        outputStream.write(data);
        outputStream.flush();
    }

    @Override
    public String getContent() {
        return content;
    }

    @NonNull
    @Override
    public String toString() {
        return content;
    }

}
