/* Stand-in for the Baidu content (CPU) SDK, which no registry serves: it loads no content. */
package com.baidu.mobads.sdk.api;

import android.view.View;

import java.util.List;

/**
 * One item of Baidu content or ad.
 */
public interface IBasicCPUData {
    String getTitle();

    String getType();

    String getAuthor();

    String getBrandName();

    String getUpdateTime();

    String getContentClickUrl();

    List<String> getImageUrls();

    List<String> getSmallImageUrls();

    String getThumbUrl();

    String getVUrl();

    int getDuration();

    int getDownloadStatus();

    boolean isNeedDownloadApp();

    String getHotWord();

    String getImage();

    double getScore();

    void onImpression(View view);

    void handleClick(View view);
}
