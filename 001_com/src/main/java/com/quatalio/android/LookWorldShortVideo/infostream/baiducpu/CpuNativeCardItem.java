/*
 * Adapts a Baidu CPU data object to the card-item interface the feed renders. The SDK's type
 * string decides whether the item is an ad. That in turn picks the image list, the author text and
 * whether the item counts as an app download. The SDK's numeric download status is mapped to a
 * progress value and an AppDownStatus. The update time string is parsed once and cached. An
 * impression is reported to the SDK first and then to the presenter.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.baiducpu;

import android.view.View;

import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.AppDownStatus;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter.InfoStreamPresenterImpl;
import com.smart.system.commonlib.DateUtils;

import java.util.Date;
import java.util.List;

public class CpuNativeCardItem extends CpuNativeDataWrapper {
    public static final String CONTENT_TYPE_NEWS = "news";      // 新闻
    public static final String CONTENT_TYPE_IMAGE = "image";    // 图集
    public static final String CONTENT_TYPE_VIDEO = "video";    // 视频
    public static final String CONTENT_TYPE_AD = "ad";          // 广告

    public static final String CLASS_NAME = CpuNativeCardItem.class.getSimpleName();

    /**
     * Null means the update time has not been parsed yet; 0 is cached when parsing fails, so it is
     * not retried.
     */
    private Long newsUpdateTime = null;

    public CpuNativeCardItem(IBasicCPUData data) {
        super(data);
    }

    @Override
    public String getClickUrl() {
        return super.getContentClickUrl();
    }

    @Override
    public String getJjType() {
        return CpuUtils.getJjType(this);
    }

    @Override
    public List<String> getImageUrlList() {
        // Ads and image galleries use the full image list; news and video items use the small
        // images.
        if (isAd() || CONTENT_TYPE_IMAGE.equalsIgnoreCase(getType())) {
            return super.getImageUrls();
        } else {
            return super.getSmallImageUrls();
        }
    }

    @Override
    public String getVideoThumbUrl() {
        return getThumbUrl();
    }

    @Override
    public int getAdDrawableResId() {
        return R.drawable.smart_info_ic_adlogo_fe;
    }

    @Override
    public String getVideoUrl() {
        return getVUrl();
    }

    @Override
    public long getVideoDuration() {
        // Multiplies the SDK duration by 1000, so a duration of 15 becomes 15000.
        return getDuration() * 1000L;
    }

    @Override
    public boolean isAd() {
        return CONTENT_TYPE_AD.equalsIgnoreCase(getType());
    }

    @Override
    public boolean isInvalid() {
        return false;
    }

    @Override
    public boolean isAppDownload() {
        return isAd() && isNeedDownloadApp();
    }

    @Override
    public int getAppDownProgress() {
        int downloadStatus = getDownloadStatus();
        // Only 0–100 counts as progress; the status codes 101–104 and -1 report 0.
        if (downloadStatus >= 0 && downloadStatus <= 100) {
            return downloadStatus;
        }
        return 0;
    }

    @Override
    public AppDownStatus getAppDownStatus() {
        int downloadStatus = getDownloadStatus();
        // The mapping is: -1 or 0 is Normal, 1–100 Running, 101 DownSuccessful, 102 DownPaused,
        // 103 InstallSuccessful, and 104 DownFailed; any other code falls back to Normal.
        if (downloadStatus == -1 || downloadStatus == 0) {
            return AppDownStatus.Normal;
        } else if (downloadStatus > 0 && downloadStatus < 101) {
            return AppDownStatus.Running;
        } else if (downloadStatus == 101) {
            return AppDownStatus.DownSuccessful;
        } else if (downloadStatus == 102) {
            return AppDownStatus.DownPaused;
        } else if (downloadStatus == 103) {
            return AppDownStatus.InstallSuccessful;
        } else if (downloadStatus == 104) {
            return AppDownStatus.DownFailed;
        }
        return AppDownStatus.Normal;
    }

    @Override
    public String getAppNameOrBrandName() {
        return super.getBrandName();
    }

    @Override
    public String getNewsAuthor() {
        if (isAd()) {
            return "精选推荐"; //广告固定都显示“精选推荐”
        }
        return super.getAuthor();
    }

    @Override
    public long getNewsUpdateTime() {
        if (newsUpdateTime == null) {
            String timeFormatStr = super.getUpdateTime();
            // Parsed with the yyyyMMdd_HHmm pattern; a null result caches 0 instead.
            Date parseDate = DateUtils.parseDateString(DateUtils.yyyyMMdd_HHmm.get(), timeFormatStr);
            if (parseDate != null) {
                newsUpdateTime = parseDate.getTime();
            } else {
                newsUpdateTime = 0L;
            }
        }
        return newsUpdateTime;
    }

    @Override
    public void handleNewsImpression(View view) {
        // The SDK impression is recorded before the presenter's own impression handling.
        super.onImpression(view);
        InfoStreamPresenterImpl.handleNewsImpression(view.getContext(), view, this);
    }

    @Override
    public String getPositionId() {
        return super.getPositionId();
    }

    @Override
    public String toString() {
        return "CpuNativeCardItem{" +
                "Title=" + getTitle() +
                ", JjType=" + getJjType() +
                ", Type=" + getType() +
                ", isAppDownload=" + isAppDownload() +
                ", getDownloadStatus=" + getDownloadStatus() +
                ", VUrl=" + getVUrl() +
                ", HotWord='" + getHotWord() + '\'' +
                '}';
    }
}
