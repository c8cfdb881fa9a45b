package com.pritevik.storylocker.entity;

import java.util.List;

import com.pritevik.storylocker.analysis.admonitor.AdMonitorInfo;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.dynamic.video.Video;

public class Wallpaper {
    private boolean wallpaperUnlockedRandomIsShow;
    private int forceViewCountWithExposure;
    private boolean inBussinessTimeAndWillShow;
    private Object showZookingWebviewBottomAd;
    private int adBottomSuspensionSwitch;
    private Object zookingTextLinkUrlString;
    private Object showZookingWebviewFloatAd;
    private int adBottomPermanentSwitch;
    private Object showZookingWebviewTopAd;
    private boolean wallpaperRemoveEnable;
    private boolean wallpaperStatusEnable;
    private String detailLinkCachedUrl;
    private int adBottomTailSwitch;
    private CharSequence dynamicTitleResMd5;
    private CharSequence dynamicTitleResUrl;
    private boolean commercialWallpaper;
    private CrystalBall crystalBallHolder;
    private int detailUrlOpenMode;
    private int imgSaveResolution;
    private Object zookingDataString;
    private boolean bussinessWallpaper;
    private Object bottomAdBgColor;
    private int searchBarSwitch;
    private boolean dynamicWallpaper;
    private boolean haveDetailLinked;
    private Object zookingPreloaded;
    private CharSequence detailCacheMd5;
    private Object originalExpect;
    private boolean outDisplayDates;
    private AdMonitorInfo adMonitorInfo;
    private DetailOpenApp detailAppOpen;
    private boolean exposureCount;
    private List exposureInfos;
    private WallpaperType wallpaperType;
    private Object adExpiration;
    private int remainExpect;
    private Object urlClickBack;
    private boolean countProgress;
    private boolean saveForbidden;
    private int adTopSwitch;
    private Object showBottomAd;
    private String detailIcon;
    private Object showFloatAd;
    private int guideType;
    private String imgSource;
    private boolean todayImage;
    private Object imageMd5;
    private String urlClick;
    private Caption caption;
    private Object imgSize;
    private boolean exposure;
    private int expect;
    private int typeId;
    private Music music;

    private Category category;
    private String collectionBitmapFileName;
    private int currentViewCount;
    private String date;
    private int detailOpenMode;
    private int downloadFinish;
    private Video extraInfo;
    private boolean favorite;
    private String favoriteLocalPath;
    private int forceViewCount;
    private int generalExpect;
    private int imageType;
    private String imgContent;
    private int imgId;
    private String imgName;
    private String imgUrl;
    private boolean isExposure;
    private int isSave;
    private boolean locked;
    private boolean neverClickDetail;
    private int praiseStatus;
    private int resourceType;
    private int sort;
    private int source;
    private int status;
    private int type;
    private long wallpaperId;

    public static class ExposureInfo {
    }

    public static class WallpaperType {
    }

    public void setCollectionBitmapFileName(String string) {
        this.collectionBitmapFileName = string;
    }

    public boolean getWallpaperUnlockedRandomIsShow() {
        return wallpaperUnlockedRandomIsShow;
    }

    public int getForceViewCountWithExposure() {
        return forceViewCountWithExposure;
    }

    public boolean isInBussinessTimeAndWillShow() {
        return inBussinessTimeAndWillShow;
    }

    public Object isShowZookingWebviewBottomAd() {
        return showZookingWebviewBottomAd;
    }

    public void setBussinessWallpperShowFail() {
    }

    public int getAdBottomSuspensionSwitch() {
        return adBottomSuspensionSwitch;
    }

    public String getCollectionBitmapFileName() {
        return collectionBitmapFileName;
    }

    public Object getZookingTextLinkUrlString() {
        return zookingTextLinkUrlString;
    }

    public Object isShowZookingWebviewFloatAd() {
        return showZookingWebviewFloatAd;
    }

    public int getAdBottomPermanentSwitch() {
        return adBottomPermanentSwitch;
    }

    public void setFavoriteLocalPath(String string) {
        this.favoriteLocalPath = string;
    }

    public void setNeverClickDetail(boolean flag) {
        this.neverClickDetail = flag;
    }

    public Object isShowZookingWebviewTopAd() {
        return showZookingWebviewTopAd;
    }

    public boolean getWallpaperRemoveEnable() {
        return wallpaperRemoveEnable;
    }

    public void increaseExposureCount(int value) {
    }

    public boolean isSameWallpaper(Wallpaper wallpaper) {
        return false;
    }

    public void setBussinessWallpperShow() {
    }

    public boolean isWallpaperStatusEnable() {
        return wallpaperStatusEnable;
    }

    public String getDetailLinkCachedUrl() {
        return detailLinkCachedUrl;
    }

    public void setCurrentViewCount(int value) {
        this.currentViewCount = value;
    }

    public int getAdBottomTailSwitch() {
        return adBottomTailSwitch;
    }

    public CharSequence getDynamicTitleResMd5() {
        return dynamicTitleResMd5;
    }

    public CharSequence getDynamicTitleResUrl() {
        return dynamicTitleResUrl;
    }

    public boolean isCommercialWallpaper() {
        return commercialWallpaper;
    }

    public CrystalBall getCrystalBallHolder() {
        return crystalBallHolder;
    }

    public int getDetailUrlOpenMode() {
        return detailUrlOpenMode;
    }

    public int getImgSaveResolution() {
        return imgSaveResolution;
    }

    public Object getZookingDataString() {
        return zookingDataString;
    }

    public boolean isBussinessWallpaper() {
        return bussinessWallpaper;
    }

    public void setDetailOpenMode(int value) {
        this.detailOpenMode = value;
    }

    public void setDownloadFinish(int value) {
        this.downloadFinish = value;
    }

    public void setForceViewCount(int value) {
        this.forceViewCount = value;
    }

    public void setIsExposure(boolean flag) {
        this.isExposure = flag;
    }

    public int getCurrentViewCount() {
        return currentViewCount;
    }

    public void onWallpaperShowFail() {
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setGeneralExpect(int value) {
        this.generalExpect = value;
    }

    public void setImgContent(String string) {
        this.imgContent = string;
    }

    public Object getBottomAdBgColor() {
        return bottomAdBgColor;
    }

    public int getSearchBarSwitch() {
        return searchBarSwitch;
    }

    public boolean isDynamicWallpaper() {
        return dynamicWallpaper;
    }

    public boolean isHaveDetailLinked() {
        return haveDetailLinked;
    }

    public boolean isNeverClickDetail() {
        return neverClickDetail;
    }

    public Object isZookingPreloaded() {
        return zookingPreloaded;
    }

    public void setFavorite(boolean flag) {
        this.favorite = flag;
    }

    public void setPraiseStatus(int value) {
        this.praiseStatus = value;
    }

    public void setResourceType(int value) {
        this.resourceType = value;
    }

    public void setwallpaperId(long time) {
        this.wallpaperId = time;
    }

    public CharSequence getDetailCacheMd5() {
        return detailCacheMd5;
    }

    public int getDetailOpenMode() {
        return detailOpenMode;
    }

    public int getDownloadFinish() {
        return downloadFinish;
    }

    public int getForceViewCount() {
        return forceViewCount;
    }

    public Object getOriginalExpect() {
        return originalExpect;
    }

    public boolean isOutDisplayDates() {
        return outDisplayDates;
    }

    public void setExtraInfo(Video video) {
        this.extraInfo = video;
    }

    public AdMonitorInfo getAdMonitorInfo() {
        return adMonitorInfo;
    }

    public DetailOpenApp getDetailAppOpen() {
        return detailAppOpen;
    }

    public boolean getExposureCount() {
        return exposureCount;
    }

    public List getExposureInfos() {
        return exposureInfos;
    }

    public int getGeneralExpect() {
        return generalExpect;
    }

    public WallpaperType getWallpaperType() {
        return wallpaperType;
    }

    public void setImgName(String string) {
        this.imgName = string;
    }

    public void setLocked(boolean flag) {
        this.locked = flag;
    }

    public Object getAdExpiration() {
        return adExpiration;
    }

    public int getRemainExpect() {
        return remainExpect;
    }

    public Object getUrlClickBack() {
        return urlClickBack;
    }

    public boolean isCountProgress() {
        return countProgress;
    }

    public boolean isSaveForbidden() {
        return saveForbidden;
    }

    public void onWallpaperShow() {
    }

    public void setImageType(int value) {
        this.imageType = value;
    }

    public void setImgUrl(String string) {
        this.imgUrl = string;
    }

    public boolean supportFavorite() {
        return false;
    }

    public int getAdTopSwitch() {
        return adTopSwitch;
    }

    public long getWallpaperId() {
        return wallpaperId;
    }

    public Object isShowBottomAd() {
        return showBottomAd;
    }

    public String getDetailIcon() {
        return detailIcon;
    }

    public String getImgContent() {
        return imgContent;
    }

    public Object isShowFloatAd() {
        return showFloatAd;
    }

    public void setDate(String string) {
        this.date = string;
    }

    public Video getExtraInfo() {
        return extraInfo;
    }

    public int getGuideType() {
        return guideType;
    }

    public int getImageType() {
        return imageType;
    }

    public String getImgSource() {
        return imgSource;
    }

    public boolean isTodayImage() {
        return todayImage;
    }

    public void setIsSave(int value) {
        this.isSave = value;
    }

    public void setSource(int value) {
        this.source = value;
    }

    public void setStatus(int value) {
        this.status = value;
    }

    public Category getCategory() {
        return category;
    }

    public Object getImageMd5() {
        return imageMd5;
    }

    public String getUrlClick() {
        return urlClick;
    }

    public void setImgId(int value) {
        this.imgId = value;
    }

    public Caption getCaption() {
        return caption;
    }

    public String getImgName() {
        return imgName;
    }

    public Object getImgSize() {
        return imgSize;
    }

    public boolean isExposure() {
        return exposure;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setSort(int value) {
        this.sort = value;
    }

    public void setType(int value) {
        this.type = value;
    }

    public int getExpect() {
        return expect;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getSource() {
        return source;
    }

    public int getStatus() {
        return status;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getImgId() {
        return imgId;
    }

    public Music getMusic() {
        return music;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getDate() {
        return date;
    }

    public int getSort() {
        return sort;
    }

    public int getType() {
        return type;
    }

    private List<ExposureInfo> exposureInfo;

    public void setExposureInfo(List<ExposureInfo> list) {
        this.exposureInfo = list;
    }
}
