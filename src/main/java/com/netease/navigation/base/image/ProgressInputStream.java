/*
 * Wraps an input stream to report download percentage to a ProgressListener as bytes pass through
 * the array read method.
 */
package com.netease.navigation.base.image;

import com.netease.util.cache.ProgressListener;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class ProgressInputStream extends FilterInputStream {
    long totalBytes;

    long bytesRead;

    private ProgressListener listener;

    public ProgressInputStream(InputStream in, long totalBytes, ProgressListener listener) {
        super(in);
        this.totalBytes = totalBytes;
        this.listener = listener;
    }

    /**
     * Keeps skipping until n bytes are passed. When the wrapped stream skips nothing, it reads one
     * byte to move forward, and it stops early only at end of stream, returning the count actually
     * skipped.
     */
    @Override
    public long skip(long n) throws IOException {
        long count = 0L;

        while (count < n) {
            long skipped = in.skip(n - count);
            if (skipped == 0L) {
                int b = read();
                if (b < 0) break;
                skipped = 1L;
            }
            count += skipped;
        }

        return count;
    }

    /**
     * With an unknown, negative total, the first chunk sets an estimate of ten times its size: a
     * 512-byte chunk gives 5120, so 10%. Once bytesRead reaches the total, counted is held at
     * total minus 1, so the reported value stays below 100.
     */
    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        int read = super.read(buffer, offset, count);
        if (listener != null && read > 0) {
            if (bytesRead == 0L && totalBytes < 0L) {
                totalBytes = read * 10;
            }
            bytesRead += read;
            long counted = bytesRead < totalBytes ? bytesRead : totalBytes - 1L;
            listener.reportProgress((int) (counted * 100L / totalBytes));
        }

        return read;
    }
}
