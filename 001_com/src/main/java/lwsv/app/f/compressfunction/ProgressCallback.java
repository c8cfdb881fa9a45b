/*
 * Receives progress as a fraction (ZipCompress sends percent / 100) plus a count label such as
 * "2/5".
 */
package lwsv.app.f.compressfunction;

public interface ProgressCallback {
    public void setPercentDone(float percentDone, String countText);
}
