package com.smart.app.jijia.novel.minors;

/**
 * The stored state of minors mode, saved as JSON by MinorsModeManager.
 */
public class MmParams {
    public String password;
    public Boolean minorsMode;
    /**
     * The day a forgotten-password request was made, in DateFormats' date format.
     */
    public String forgotPasswordEndDate;
    public long forgotPasswordElapsedRealtime;

    @Override
    public String toString() {
        return "MmParams{minorsMode=" + minorsMode + ", hasPassword=" + (password != null)
                + ", forgotPasswordEndDate=" + forgotPasswordEndDate + '}';
    }
}
