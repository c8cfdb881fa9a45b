/*
 * Receives per-item events for a file operation: start, progress as current against total size,
 * completion, or an error code with text; extra is passed through untyped.
 */
package lwsv.app.f.callback;

public interface ProgressListener {
    void onStart(String oldPath, String oldName,
                 boolean isFolder, Object extra);

    void onProgress(String oldPath, String oldName,
                    boolean isFolder, long curSize, long totalSize, Object extra);

    void onCompleted(String oldPath, String oldName,
                     boolean isFolder, Object extra);

    void onError(String oldPath, String oldName,
                 boolean isFolder, int errCode, String errInfo, Object extra);
}
