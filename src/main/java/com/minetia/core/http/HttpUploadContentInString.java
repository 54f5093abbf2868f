package com.minetia.core.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A form field value, sent as UTF-8; null is sent as an empty value.
 */
public class HttpUploadContentInString extends HttpUploadContent {

    private final String mContent;

    public HttpUploadContentInString(String content) {
        mContent = content;
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream((mContent == null ? "" : mContent).getBytes(StandardCharsets.UTF_8));
    }
}
