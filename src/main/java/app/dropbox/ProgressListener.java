/*
 * Callbacks for byte-count progress: a running total with the latest chunk size, and a final
 * total.
 */
package app.dropbox;

public interface ProgressListener  {
    public void onProgress(long current, int count);
    public void onFinished(long current);
}
