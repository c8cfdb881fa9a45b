/*
 * Callbacks for the start, success and failure of a share, each given the integer target code.
 */
package com.pritevik.navi.keyguard.socialize;

public interface ShareListener {

    public void onShareStart(int shareTo);

    /**
     * 分享成功
     */
    public void onShareComplete(int shareTo, boolean backApp);

    public void onShareError(int shareTo, ErrorMsg error);
}
