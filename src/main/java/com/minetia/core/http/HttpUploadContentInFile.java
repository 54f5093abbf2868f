package com.minetia.core.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The bytes of a file, read when the form is sent.
 */
public class HttpUploadContentInFile extends HttpUploadContent {

    private final File mFile;

    public HttpUploadContentInFile(File file) {
        mFile = file;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return new FileInputStream(mFile);
    }
}
