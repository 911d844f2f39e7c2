package com.netease.navigation.module.navigation;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * getContentLength() reports the bytes still unread in content, regardless of the stream passed to the
 * superclass.
 */
final class SizedStreamBody extends org.apache.http.entity.mime.content.InputStreamBody {
    final ByteArrayInputStream content;

    SizedStreamBody(InputStream inputstream, String s, String s1, ByteArrayInputStream byteinputstream) {
        super(inputstream, s, s1);
        content = byteinputstream;
    }

    @Override
    public long getContentLength() {
        return (long) content.available();
    }
}
