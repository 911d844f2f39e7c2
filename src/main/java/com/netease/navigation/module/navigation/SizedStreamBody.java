package com.netease.navigation.module.navigation;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * getContentLength() reports the bytes still unread in content, regardless of the stream passed to the
 * superclass.
 */
final class SizedStreamBody extends org.apache.http.entity.mime.content.InputStreamBody {
    final ByteArrayInputStream content;

    SizedStreamBody(InputStream in, String mimeType, String filename, ByteArrayInputStream content) {
        super(in, mimeType, filename);
        this.content = content;
    }

    @Override
    public long getContentLength() {
        return content.available();
    }
}
