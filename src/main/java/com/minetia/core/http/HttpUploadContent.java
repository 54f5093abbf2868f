package com.minetia.core.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * One part of a multipart form upload. Each call hands out a new stream over the whole content,
 * because senders may read it more than once (e.g. to measure it first).
 */
public abstract class HttpUploadContent {

    public abstract InputStream getInputStream() throws IOException;
}
