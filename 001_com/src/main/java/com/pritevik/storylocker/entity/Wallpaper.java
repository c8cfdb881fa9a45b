package com.pritevik.storylocker.entity;

import com.pritevik.storylocker.analysis.admonitor.AdMonitorInfo;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.crystalsball.CrystalBallHolder;
import com.pritevik.storylocker.dynamic.video.Video;
import com.pritevik.storylocker.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One lock-screen wallpaper: an image (or a dynamic wallpaper) from the server, the system or the
 * user, with its caption, its place in the carousel and how often it has been shown.
 */
public class Wallpaper {
    /** Types: from the server, from the system image folder, chosen by the user. */
    public static final int TYPE_NET = 0;
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_USER = 3;

    /** Status of a wallpaper deleted by the user or the server, and of one shown. */
    public static final int STATUS_DELETED = 0;
    public static final int STATUS_ENABLE = 1;

    /** Where a wallpaper comes from, as the carousel tells them apart. */
    public enum WallpaperType {
        NET, LOCAL, PRAISE
    }

    /**
     * How often the wallpaper should show in a time range of the day ("HH:mm-HH:mm"): at most
     * {@code maxShowTimes}, {@code forceViewCount} of them forced.
     */
    public static class ExposureInfo {
        public String showTimeRange;
        public int expect;
        public int maxShowTimes;
        public int forceViewCount;

        /** Whether the minute of the day falls in the range; the end is exclusive. */
        public boolean covers(int minuteOfDay) {
            TimeRange range = new TimeRange(showTimeRange);
            return range.isValid() && range.inRange(DateUtils.getMillisecondOfCurMidnight() + minuteOfDay * 60000L, false);
        }

        /**
         * A range "HH:mm-HH:mm" of today, as moments; one whose end is before its begin runs past
         * midnight into tomorrow.
         */
        public static class TimeRange {
            private final long beginMillis;
            private final long endMillis;
            private final boolean valid;
            private final boolean pastMidnight;

            public TimeRange(String range) {
                String[] bounds = range == null ? new String[0] : range.split("-");
                int from = bounds.length == 2 ? DateUtils.minuteOfDay(bounds[0]) : -1;
                int to = bounds.length == 2 ? DateUtils.minuteOfDay(bounds[1]) : -1;
                valid = from >= 0 && to >= 0;
                long midnight = DateUtils.getMillisecondOfCurMidnight();
                beginMillis = midnight + Math.max(0, from) * 60000L;
                long end = midnight + Math.max(0, to) * 60000L;
                pastMidnight = valid && to < from;
                endMillis = pastMidnight ? end + DateUtils.DAY_MILLIS : end;
            }

            public boolean isValid() {
                return valid;
            }

            public long getBeginMillis() {
                return beginMillis;
            }

            public long getEndMillis() {
                return endMillis;
            }

            /** The moment is before the range begins. */
            public boolean beforeRange(long millis, boolean inclusive) {
                return valid && (inclusive ? millis <= beginMillis : millis < beginMillis);
            }

            /**
             * The moment is in the range (its end too when {@code inclusive}); a range past
             * midnight also covers the early hours of today.
             */
            public boolean inRange(long millis, boolean inclusive) {
                if (!valid) {
                    return false;
                }
                if (in(millis, inclusive)) {
                    return true;
                }
                return pastMidnight && in(millis + DateUtils.DAY_MILLIS, inclusive);
            }

            private boolean in(long millis, boolean inclusive) {
                return millis >= beginMillis && (inclusive ? millis <= endMillis : millis < endMillis);
            }
        }
    }

    private long wallpaperId;
    private int imgId;
    private String imgName;
    private String imgUrl;
    private String imgContent;
    private String imgSource;
    private String imageMd5;
    private long imgSize;
    private String date;
    private int type;
    private int imageType;
    private int source;
    private int status = STATUS_ENABLE;
    private int sort;
    private int resourceType;
    private int expect;
    private int originalExpect;
    private int generalExpect;
    private int exposureCount;
    private int forceViewCount;
    private int currentViewCount;
    private int downloadFinish;
    private int isSave;
    private int praiseStatus;
    private int detailOpenMode;
    private int detailUrlOpenMode;
    private int imgSaveResolution;
    private int guideType;
    private int typeId;
    private int searchBarSwitch;
    private int adTopSwitch;
    private int adBottomTailSwitch;
    private int adBottomPermanentSwitch;
    private int adBottomSuspensionSwitch;
    private int bottomAdBgColor;
    private boolean favorite;
    private boolean locked;
    private boolean neverClickDetail;
    private boolean isExposure;
    private boolean commercialWallpaper;
    private boolean bussinessWallpaper;
    private boolean outDisplayDates;
    private boolean saveForbidden;
    private boolean countProgress;
    private boolean haveDetailLinked;
    private int wallpaperRemoveEnable;
    private int wallpaperUnlockedRandomIsShow;
    private boolean showBottomAd;
    private boolean showFloatAd;
    private boolean showZookingWebviewTopAd;
    private boolean showZookingWebviewBottomAd;
    private boolean showZookingWebviewFloatAd;
    private boolean zookingPreloaded;
    private String urlClick;
    private String urlClickBack;
    private String detailIcon;
    private String detailLinkCachedUrl;
    private String detailCacheMd5;
    private String dynamicTitleResUrl;
    private String dynamicTitleResMd5;
    private String zookingTextLinkUrlString;
    private String zookingDataString;
    private long adExpiration;
    private String favoriteLocalPath;
    private String collectionBitmapFileName;
    private Caption caption;
    private Category category;
    private Music music;
    private Video extraInfo;
    private transient CrystalBallHolder crystalBallHolder;
    private DetailOpenApp detailAppOpen;
    private transient AdMonitorInfo adMonitorInfo;
    private String pvMonitors;
    private List<ExposureInfo> exposureInfos = new ArrayList<ExposureInfo>();
    private boolean bussinessShown;
    private boolean showFailed;

    public WallpaperType getWallpaperType() {
        if (type == TYPE_SYSTEM || type == TYPE_USER) {
            return WallpaperType.LOCAL;
        }
        return praiseStatus == 1 ? WallpaperType.PRAISE : WallpaperType.NET;
    }

    /** The same wallpaper: same id, or for ids not yet given, the same image URL. */
    public boolean isSameWallpaper(Wallpaper other) {
        if (other == null) {
            return false;
        }
        if (wallpaperId != 0 || other.wallpaperId != 0) {
            return wallpaperId == other.wallpaperId;
        }
        return imgUrl != null && imgUrl.equals(other.imgUrl);
    }

    public boolean isTodayImage() {
        return DateUtils.getTodayDate().equals(date);
    }

    /** A video, 3D or other animated wallpaper rather than a still image. */
    public boolean isDynamicWallpaper() {
        return imageType != 0;
    }

    /** Not deleted: status 1 (a deleted one keeps its row with status 0). */
    public boolean isWallpaperStatusEnable() {
        return status == STATUS_ENABLE;
    }

    public boolean supportFavorite() {
        return !commercialWallpaper && !saveForbidden && type != TYPE_USER;
    }

    public void increaseExposureCount(int count) {
        exposureCount += count;
    }

    /** Expected showings not yet had. */
    public int getRemainExpect() {
        return Math.max(0, expect - exposureCount);
    }

    /** The forced views of the exposure range covering now, else the wallpaper's own. */
    public int getForceViewCountWithExposure() {
        if (exposureInfos != null) {
            Calendar now = Calendar.getInstance();
            int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
            for (ExposureInfo info : exposureInfos) {
                if (info.covers(minute)) {
                    return info.forceViewCount;
                }
            }
        }
        return forceViewCount;
    }

    public void onWallpaperShow() {
        currentViewCount++;
        isExposure = true;
        showFailed = false;
    }

    public void onWallpaperShowFail() {
        showFailed = true;
    }

    public void setBussinessWallpperShow() {
        bussinessShown = true;
    }

    public void setBussinessWallpperShowFail() {
        bussinessShown = false;
        showFailed = true;
    }

    /** A business wallpaper in its display dates that has not yet been shown or failed to show. */
    public boolean isInBussinessTimeAndWillShow() {
        return bussinessWallpaper && !outDisplayDates && !bussinessShown && !showFailed;
    }

    public long getWallpaperId() {
        return wallpaperId;
    }

    public void setwallpaperId(long wallpaperId) {
        this.wallpaperId = wallpaperId;
    }

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgContent() {
        return imgContent;
    }

    public void setImgContent(String imgContent) {
        this.imgContent = imgContent;
    }

    public String getImgSource() {
        return imgSource;
    }

    public void setImgSource(String imgSource) {
        this.imgSource = imgSource;
    }

    public String getImageMd5() {
        return imageMd5;
    }

    public void setImageMd5(String imageMd5) {
        this.imageMd5 = imageMd5;
    }

    public long getImgSize() {
        return imgSize;
    }

    public void setImgSize(long imgSize) {
        this.imgSize = imgSize;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public int getExpect() {
        return expect;
    }

    public void setExpect(int expect) {
        this.expect = expect;
    }

    public int getOriginalExpect() {
        return originalExpect;
    }

    public void setOriginalExpect(int originalExpect) {
        this.originalExpect = originalExpect;
    }

    public int getGeneralExpect() {
        return generalExpect;
    }

    public void setGeneralExpect(int generalExpect) {
        this.generalExpect = generalExpect;
    }

    public int getExposureCount() {
        return exposureCount;
    }

    public void setExposureCount(int exposureCount) {
        this.exposureCount = exposureCount;
    }

    public int getForceViewCount() {
        return forceViewCount;
    }

    public void setForceViewCount(int forceViewCount) {
        this.forceViewCount = forceViewCount;
    }

    public int getCurrentViewCount() {
        return currentViewCount;
    }

    public void setCurrentViewCount(int currentViewCount) {
        this.currentViewCount = currentViewCount;
    }

    public int getDownloadFinish() {
        return downloadFinish;
    }

    public void setDownloadFinish(int downloadFinish) {
        this.downloadFinish = downloadFinish;
    }

    public int getIsSave() {
        return isSave;
    }

    public void setIsSave(int isSave) {
        this.isSave = isSave;
    }

    public int getPraiseStatus() {
        return praiseStatus;
    }

    public void setPraiseStatus(int praiseStatus) {
        this.praiseStatus = praiseStatus;
    }

    public int getDetailOpenMode() {
        return detailOpenMode;
    }

    public void setDetailOpenMode(int detailOpenMode) {
        this.detailOpenMode = detailOpenMode;
    }

    public int getDetailUrlOpenMode() {
        return detailUrlOpenMode;
    }

    public void setDetailUrlOpenMode(int detailUrlOpenMode) {
        this.detailUrlOpenMode = detailUrlOpenMode;
    }

    public int getImgSaveResolution() {
        return imgSaveResolution;
    }

    public void setImgSaveResolution(int imgSaveResolution) {
        this.imgSaveResolution = imgSaveResolution;
    }

    public int getGuideType() {
        return guideType;
    }

    public void setGuideType(int guideType) {
        this.guideType = guideType;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getSearchBarSwitch() {
        return searchBarSwitch;
    }

    public void setSearchBarSwitch(int searchBarSwitch) {
        this.searchBarSwitch = searchBarSwitch;
    }

    public int getAdTopSwitch() {
        return adTopSwitch;
    }

    public void setAdTopSwitch(int adTopSwitch) {
        this.adTopSwitch = adTopSwitch;
    }

    public int getAdBottomTailSwitch() {
        return adBottomTailSwitch;
    }

    public void setAdBottomTailSwitch(int adBottomTailSwitch) {
        this.adBottomTailSwitch = adBottomTailSwitch;
    }

    public int getAdBottomPermanentSwitch() {
        return adBottomPermanentSwitch;
    }

    public void setAdBottomPermanentSwitch(int adBottomPermanentSwitch) {
        this.adBottomPermanentSwitch = adBottomPermanentSwitch;
    }

    public int getAdBottomSuspensionSwitch() {
        return adBottomSuspensionSwitch;
    }

    public void setAdBottomSuspensionSwitch(int adBottomSuspensionSwitch) {
        this.adBottomSuspensionSwitch = adBottomSuspensionSwitch;
    }

    public int getBottomAdBgColor() {
        return bottomAdBgColor;
    }

    public void setBottomAdBgColor(int bottomAdBgColor) {
        this.bottomAdBgColor = bottomAdBgColor;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isNeverClickDetail() {
        return neverClickDetail;
    }

    public void setNeverClickDetail(boolean neverClickDetail) {
        this.neverClickDetail = neverClickDetail;
    }

    public boolean isExposure() {
        return isExposure;
    }

    public void setIsExposure(boolean isExposure) {
        this.isExposure = isExposure;
    }

    public boolean isCommercialWallpaper() {
        return commercialWallpaper;
    }

    public void setCommercialWallpaper(boolean commercialWallpaper) {
        this.commercialWallpaper = commercialWallpaper;
    }

    public boolean isBussinessWallpaper() {
        return bussinessWallpaper;
    }

    public void setBussinessWallpaper(boolean bussinessWallpaper) {
        this.bussinessWallpaper = bussinessWallpaper;
    }

    public boolean isOutDisplayDates() {
        return outDisplayDates;
    }

    public void setOutDisplayDates(boolean outDisplayDates) {
        this.outDisplayDates = outDisplayDates;
    }

    public boolean isSaveForbidden() {
        return saveForbidden;
    }

    public void setSaveForbidden(boolean saveForbidden) {
        this.saveForbidden = saveForbidden;
    }

    public boolean isCountProgress() {
        return countProgress;
    }

    public void setCountProgress(boolean countProgress) {
        this.countProgress = countProgress;
    }

    public boolean isHaveDetailLinked() {
        return haveDetailLinked;
    }

    public void setHaveDetailLinked(boolean haveDetailLinked) {
        this.haveDetailLinked = haveDetailLinked;
    }

    public int getWallpaperRemoveEnable() {
        return wallpaperRemoveEnable;
    }

    public void setWallpaperRemoveEnable(int wallpaperRemoveEnable) {
        this.wallpaperRemoveEnable = wallpaperRemoveEnable;
    }

    public int getWallpaperUnlockedRandomIsShow() {
        return wallpaperUnlockedRandomIsShow;
    }

    public void setWallpaperUnlockedRandomIsShow(int wallpaperUnlockedRandomIsShow) {
        this.wallpaperUnlockedRandomIsShow = wallpaperUnlockedRandomIsShow;
    }

    public boolean isShowBottomAd() {
        return showBottomAd;
    }

    public void setShowBottomAd(boolean showBottomAd) {
        this.showBottomAd = showBottomAd;
    }

    public boolean isShowFloatAd() {
        return showFloatAd;
    }

    public void setShowFloatAd(boolean showFloatAd) {
        this.showFloatAd = showFloatAd;
    }

    public boolean isShowZookingWebviewTopAd() {
        return showZookingWebviewTopAd;
    }

    public void setShowZookingWebviewTopAd(boolean showZookingWebviewTopAd) {
        this.showZookingWebviewTopAd = showZookingWebviewTopAd;
    }

    public boolean isShowZookingWebviewBottomAd() {
        return showZookingWebviewBottomAd;
    }

    public void setShowZookingWebviewBottomAd(boolean showZookingWebviewBottomAd) {
        this.showZookingWebviewBottomAd = showZookingWebviewBottomAd;
    }

    public boolean isShowZookingWebviewFloatAd() {
        return showZookingWebviewFloatAd;
    }

    public void setShowZookingWebviewFloatAd(boolean showZookingWebviewFloatAd) {
        this.showZookingWebviewFloatAd = showZookingWebviewFloatAd;
    }

    public boolean isZookingPreloaded() {
        return zookingPreloaded;
    }

    public void setZookingPreloaded(boolean zookingPreloaded) {
        this.zookingPreloaded = zookingPreloaded;
    }

    public String getUrlClick() {
        return urlClick;
    }

    public void setUrlClick(String urlClick) {
        this.urlClick = urlClick;
    }

    public String getUrlClickBack() {
        return urlClickBack;
    }

    public void setUrlClickBack(String urlClickBack) {
        this.urlClickBack = urlClickBack;
    }

    public String getDetailIcon() {
        return detailIcon;
    }

    public void setDetailIcon(String detailIcon) {
        this.detailIcon = detailIcon;
    }

    public String getDetailLinkCachedUrl() {
        return detailLinkCachedUrl;
    }

    public void setDetailLinkCachedUrl(String detailLinkCachedUrl) {
        this.detailLinkCachedUrl = detailLinkCachedUrl;
    }

    public String getDetailCacheMd5() {
        return detailCacheMd5;
    }

    public void setDetailCacheMd5(String detailCacheMd5) {
        this.detailCacheMd5 = detailCacheMd5;
    }

    public String getDynamicTitleResUrl() {
        return dynamicTitleResUrl;
    }

    public void setDynamicTitleResUrl(String dynamicTitleResUrl) {
        this.dynamicTitleResUrl = dynamicTitleResUrl;
    }

    public String getDynamicTitleResMd5() {
        return dynamicTitleResMd5;
    }

    public void setDynamicTitleResMd5(String dynamicTitleResMd5) {
        this.dynamicTitleResMd5 = dynamicTitleResMd5;
    }

    public String getZookingTextLinkUrlString() {
        return zookingTextLinkUrlString;
    }

    public void setZookingTextLinkUrlString(String zookingTextLinkUrlString) {
        this.zookingTextLinkUrlString = zookingTextLinkUrlString;
    }

    public String getZookingDataString() {
        return zookingDataString;
    }

    public void setZookingDataString(String zookingDataString) {
        this.zookingDataString = zookingDataString;
    }

    public long getAdExpiration() {
        return adExpiration;
    }

    public void setAdExpiration(long adExpiration) {
        this.adExpiration = adExpiration;
    }

    public String getFavoriteLocalPath() {
        return favoriteLocalPath;
    }

    public void setFavoriteLocalPath(String favoriteLocalPath) {
        this.favoriteLocalPath = favoriteLocalPath;
    }

    public String getCollectionBitmapFileName() {
        return collectionBitmapFileName;
    }

    public void setCollectionBitmapFileName(String collectionBitmapFileName) {
        this.collectionBitmapFileName = collectionBitmapFileName;
    }

    public Caption getCaption() {
        return caption;
    }

    public void setCaption(Caption caption) {
        this.caption = caption;
    }

    /** The server sends only the wallpaper's typeId: its category is then the one of that id. */
    public Category getCategory() {
        if (category == null) {
            category = new Category();
            category.setTypeId(typeId);
        }
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Music getMusic() {
        return music;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public Video getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Video extraInfo) {
        this.extraInfo = extraInfo;
    }

    public CrystalBallHolder getCrystalBallHolder() {
        return crystalBallHolder;
    }

    public void setCrystalBallHolder(CrystalBallHolder crystalBallHolder) {
        this.crystalBallHolder = crystalBallHolder;
    }

    public DetailOpenApp getDetailAppOpen() {
        return detailAppOpen;
    }

    public void setDetailAppOpen(DetailOpenApp detailAppOpen) {
        this.detailAppOpen = detailAppOpen;
    }

    public AdMonitorInfo getAdMonitorInfo() {
        return adMonitorInfo;
    }

    public void setAdMonitorInfo(AdMonitorInfo adMonitorInfo) {
        this.adMonitorInfo = adMonitorInfo;
    }

    public List<ExposureInfo> getExposureInfos() {
        return exposureInfos;
    }

    public void setExposureInfo(List<ExposureInfo> exposureInfos) {
        this.exposureInfos = exposureInfos;
    }

    /** The seen monitors the server sent, {"seconds": ["url", ...]}. */
    public String getPvMonitors() {
        return pvMonitors;
    }

    @Override
    public String toString() {
        return "Wallpaper{id=" + wallpaperId + ", imgId=" + imgId + ", date=" + date + ", url=" + imgUrl
                + ", type=" + type + ", expect=" + expect + ", exposure=" + exposureCount + "}";
    }
}
