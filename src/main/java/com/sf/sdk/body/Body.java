/*
 * Abstracts a request body: content type, bytes written to a stream, and string form.
 */
package com.sf.sdk.body;

import java.io.IOException;
import java.io.OutputStream;

public interface Body {

    String getContentType();

    void writeTo(OutputStream outputStream) throws IOException;

    String getContent();

}
