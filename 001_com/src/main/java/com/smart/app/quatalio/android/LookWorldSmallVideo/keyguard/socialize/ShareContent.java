/*
 * Serializable holder for everything one share needs; HelperActivity reads it from an intent extra
 * with getSerializableExtra. Channel and type are fixed at construction. The image, web page,
 * publish id, source and display fields are set later through setters and stay null, zero or false
 * until then. toString lists most fields for logging.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.socialize;

import java.io.Serializable;

public class ShareContent implements Serializable{
	/**
	 * A fixed serialVersionUID keeps the class identity stable across recompiles; incompatible
	 * field changes still break reading data serialized before them.
	 */
	private static final long serialVersionUID = 1L;
	private ShareChannel channel;
	private ShareType shareType;
	
	private String imageTitle;
	private String imageContent;
	private String imageLocalPath;
	
	/**
	 * imageSource has a getter but no setter here, so only subclasses or code in this package can
	 * assign it.
	 */
	protected String imageSource;
	private String imageSourceName;
	
	private String targetUrl;
	
	private String webPageTitle;
	private String webPageContent;
	private String webPageIconUrl;
	private boolean useWebpageScreenshot = false;
	
	private String crystalBallPublishId;
	private String wallpaperPublishId;
	private String crystalBallIconUrl;
	private ShareSource shareSource;
	/**
	 * This int is separate from shareType and is only stored and returned through setType and
	 * getType.
	 */
	private int type;
	
	private int displayIndex;
	private String description;
	private boolean forceRefresh;
	private int sourceId;
	
	/**
	 * Every other field keeps its Java default until a setter runs.
	 */
	public ShareContent(ShareChannel channel, ShareType shareType) {
		this.channel = channel;
		this.shareType = shareType;
	}
	
	public String getImageSource() {
		return imageSource;
	}
	
	
	public ShareChannel getChannel() {
		return channel;
	}
	
	
	public String getCrystalBallIconUrl() {
		return crystalBallIconUrl;
	}
	
	
	public String getCrystalBallPublishId() {
		return crystalBallPublishId;
	}
	
	public String getImageContent() {
		return imageContent;
	}
	
	
	/**
	 * MoreShareHelper turns this path into a stream URI for image shares and sends nothing when it
	 * is null.
	 */
	public String getImageLocalPath() {
		return imageLocalPath;
	}
	
	public String getImageTitle() {
		return imageTitle;
	}
	
	public int getDisplayIndex() {
		return displayIndex;
	}
	
	public String getDescription() {
		return description;
	}
	
	public ShareSource getShareSource() {
		return shareSource;
	}
	
	/**
	 * Fixed at construction; MoreShareHelper and ShareBroadcastReceiver both branch on it.
	 */
	public ShareType getShareType() {
		return shareType;
	}
	
	
	/**
	 * MoreShareHelper sends this string as the text of a web page share.
	 */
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
	
	public boolean isForceRefresh() {
		return forceRefresh;
	}
	
	public boolean isUseWebpageScreenshot() {
		return useWebpageScreenshot;
	}
	
	
	public void setCrystalBallIconUrl(String crystalBallIconUrl) {
		this.crystalBallIconUrl = crystalBallIconUrl;
	}
	
	public void setCrystalBallPublishId(String crystalBallPublishId) {
		this.crystalBallPublishId = crystalBallPublishId;
	}
	
	public void setImageContent(String imageContent) {
		this.imageContent = imageContent;
	}
	
	
	public void setImageLocalPath(String imageLocalPath) {
		this.imageLocalPath = imageLocalPath;
	}
	
	public void setImageTitle(String imageTitle) {
		this.imageTitle = imageTitle;
	}
	
	public void setDisplayIndex(int displayIndex) {
		this.displayIndex = displayIndex;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}
	
	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}
	
	public void setShareSource(ShareSource shareSource) {
		this.shareSource = shareSource;
	}
	
	
	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getType() {
		return type;
	}
	
	public void setUseWebpageScreenshot(boolean useWebpageScreenshot) {
		this.useWebpageScreenshot = useWebpageScreenshot;
	}
	
	
	public void setWallpaperPublishId(String wallpaperPublishId) {
		this.wallpaperPublishId = wallpaperPublishId;
	}
	
	
	public void setWebPageContent(String webPageContent) {
		this.webPageContent = webPageContent;
	}
	
	
	public void setWebPageIconUrl(String webPageIconUrl) {
		this.webPageIconUrl = webPageIconUrl;
	}
	
	
	public void setWebPageTitle(String webPageTitle) {
		this.webPageTitle = webPageTitle;
	}
	
	
	@Override
	public String toString() {
		// append(Object) writes "null" for unset fields, so every label appears even when its
		// value is missing. displayIndex, description, forceRefresh, sourceId and type are not
		// printed.
		StringBuffer sb = new StringBuffer();
		sb.append("  channel : ");
		sb.append(channel);
		sb.append("  shareType : ");
		sb.append(shareType);
		sb.append("  imageTitle : ");
		sb.append(imageTitle);
		sb.append("  imageContent : ");
		sb.append(imageContent);
		sb.append("  imageSource : ");
		sb.append(imageSourceName);
		sb.append("  targetUrl : ");
		sb.append(targetUrl);
		sb.append("  webPageTitle : ");
		sb.append(webPageTitle);
		sb.append("  webPageContent : ");
		sb.append(webPageContent);
		sb.append("  webPageIconUrl : ");
		sb.append(webPageIconUrl);
		sb.append("  useWebpaperScreenshot : ");
		sb.append(useWebpageScreenshot);
		sb.append("  imageLocalPath : ");
		sb.append(imageLocalPath);
		sb.append("  crystalBallPublishId : ");
		sb.append(crystalBallPublishId);
		sb.append("  wallpaperPublishId : ");
		sb.append(wallpaperPublishId);
		sb.append("  shareSource : ");
		sb.append(shareSource);
		sb.append("  crystalBallIconUrl : ");
		sb.append(crystalBallIconUrl);
		return sb.toString();
	}
	
}
