/*
 * Counts the bytes that pass through the array write and reports each chunk to a ProgressListener.
 * That listener is the stream itself, so subclasses receive the events by overriding onProgress
 * and onFinished.
 */
package app.dropbox;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends FilterOutputStream implements ProgressListener {
    private ProgressListener listener;
    private int count;

    public CountingOutputStream(OutputStream out) {
        super(out);
        this.count = 0;
        this.listener = this;
    }

    /**
     * A positive length adds to the running total and reports it with the chunk size, for example
     * 4096 then 4096 gives 8192. A length of -1 reports the finish with the total, and zero
     * reports nothing.
     */
    private void countBytes(int length) {
        if (length > 0) {
            count += length;
            listener.onProgress(count, length);
        }
        if (-1 == length) {
            listener.onFinished(count);
        }
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        super.write(buffer, offset, length);
        countBytes(length);
    }

    @Override
    public void onProgress(long current, int count) { }

    @Override
    public void onFinished(long current) { }
}
