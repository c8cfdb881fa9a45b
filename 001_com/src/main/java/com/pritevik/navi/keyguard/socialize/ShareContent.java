/*
 * Serializable bundle of everything a share needs; HelperActivity reads it from an intent extra,
 * and ShareDataWrapper wraps it for the handlers. The constructor fixes the channel and type.
 * Every other field starts at its default value and is filled through setters. Image fields and
 * web-page fields sit side by side, and a share path reads the group that matches shareType.
 */
package com.pritevik.navi.keyguard.socialize;

import java.io.Serializable;

public class ShareContent implements Serializable{

    /**
     * An explicit UID stops Java serialization from deriving one from the class shape, so after a
     * field is added, older streams still read back with the new field at its default.
     */
    private static final long serialVersionUID = 1L;

    private ShareChannel channel;//分享渠道
    private ShareType shareType;//分享类型 Image WebPage

    private String imageTitle;//分享标题
    private String imageContent;//分享描述
    private String imageSource;//分享来源
    private String targetUrl;//网页分享URL

    private String webPageTitle;//网页分享标题
    private String webPageContent;//网页分享内容
    private String webPageIconUrl;//网页分享缩略图

    private boolean useWebpaperScreenshot = false;//是否使用已截图
    private String imageLocalPath;//图片分享使用本地文件

    private String crystalBallPublishId;
    private String wallpaperPublishId;

    private ShareSource shareSource;//当前分享来源

    private String crystalBallIconUrl;

    /**
     * Protected and with no setter here, so only subclasses or code in this package can assign it;
     * otherwise it stays null.
     */
    protected String shareText;

    private int type;

    private String imageName;
    private int imageType;

    private int shareId;

    private boolean wallpaperShare;//是否为壁纸来源的分享 true:是 false:不是 default:false

    /**
     * Only channel and shareType are set here; shareType chooses the branch in
     * MoreShareHelper.shareMore.
     */
    public ShareContent(ShareChannel channel, ShareType shareType) {
        this.channel = channel;
        this.shareType = shareType;
    }

    public void setCrystalBallIconUrl(String crystalBallIconUrl) {
        this.crystalBallIconUrl = crystalBallIconUrl;
    }

    public ShareChannel getChannel() {
        return channel;
    }

    public String getCrystalBallIconUrl() {
        return crystalBallIconUrl;
    }

    /**
     * MoreShareHelper's image share reads this path; when it is null, that share ends without
     * showing a chooser.
     */
    public void setImageLocalPath(String imageLocalPath) {
        this.imageLocalPath = imageLocalPath;
    }

    public void setImageTitle(String imageTitle) {
        this.imageTitle = imageTitle;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImageTitle() {
        return imageTitle;
    }

    public int getType() {
        return type;
    }

    public void setWallpaperPublishId(String wallpaperPublishId) {
        this.wallpaperPublishId = wallpaperPublishId;
    }

    public String getImageName() {
        return imageName;
    }

    public void setWebPageIconUrl(String webPageIconUrl) {
        this.webPageIconUrl = webPageIconUrl;
    }

    public ShareSource getShareSource() {
        return shareSource;
    }

    public ShareType getShareType() {
        return shareType;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getWallpaperPublishId() {
        return wallpaperPublishId;
    }

    public String getWebPageContent() {
        return webPageContent;
    }

    public String getWebPageIconUrl() {
        return webPageIconUrl;
    }

    public String getWebPageTitle() {
        return webPageTitle;
    }

    public boolean isWallpaperShare() {
        return wallpaperShare;
    }

    public boolean isUseWebpaperScreenshot() {
        return useWebpaperScreenshot;
    }

    /**
     * type, shareText, imageName, imageType, shareId and wallpaperShare are left out, so log lines
     * built from this never show them.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("  channel : ").append(channel)
                .append("  shareType : ").append(shareType)
                .append("  imageTitle : ").append(imageTitle)
                .append("  imageContent : ").append(imageContent)
                .append("  imageSource : ").append(imageSource)
                .append("  targetUrl : ").append(targetUrl)
                .append("  webPageTitle : ").append(webPageTitle)
                .append("  webPageContent : ").append(webPageContent)
                .append("  webPageIconUrl : ").append(webPageIconUrl)
                .append("  useWebpaperScreenshot : ").append(useWebpaperScreenshot)
                .append("  imageLocalPath : ").append(imageLocalPath)
                .append("  crystalBallPublishId : ").append(crystalBallPublishId)
                .append("  wallpaperPublishId : ").append(wallpaperPublishId)
                .append("  shareSource : ").append(shareSource)
                .append("  crystalBallIconUrl : ").append(crystalBallIconUrl);
        return sb.toString();
    }

    public void setShareSource(ShareSource shareSource) {
        this.shareSource = shareSource;
    }

    public void setShareId(int shareId) {
        this.shareId = shareId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCrystalBallPublishId() {
        return crystalBallPublishId;
    }

    public String getImageContent() {
        return imageContent;
    }

    public String getImageLocalPath() {
        return imageLocalPath;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public int getImageType() {
        return imageType;
    }

    public void setWebPageContent(String webPageContent) {
        this.webPageContent = webPageContent;
    }

    public int getShareId() {
        return shareId;
    }

    public void setWebPageTitle(String webPageTitle) {
        this.webPageTitle = webPageTitle;
    }

    public void setWallpaperShare(boolean wallpaperShare) {
        this.wallpaperShare = wallpaperShare;
    }

    /**
     * This is only a flag; the screenshot bitmap itself is kept in ShareDataWrapper, not in this
     * class.
     */
    public void setUseWebpaperScreenshot(boolean useWebpaperScreenshot) {
        this.useWebpaperScreenshot = useWebpaperScreenshot;
    }

    public void setImageContent(String imageContent) {
        this.imageContent = imageContent;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public void setCrystalBallPublishId(String crystalBallPublishId) {
        this.crystalBallPublishId = crystalBallPublishId;
    }

    /**
     * There is no matching setter; the value comes from the protected field.
     */
    public String getShareText() {
        return shareText;
    }
}
