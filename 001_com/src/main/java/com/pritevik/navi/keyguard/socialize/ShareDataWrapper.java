/*
 * Pairs a ShareContent with two bitmaps kept only here, an image and a web-page screenshot, for
 * use by the share handlers. Every other accessor delegates to the content, so the setters write
 * through and change the same ShareContent object that other code holds, because the wrapper keeps
 * no copy. The content must not be null, since every delegating call and toString dereference it.
 */
package com.pritevik.navi.keyguard.socialize;

import android.graphics.Bitmap;

public class ShareDataWrapper {

	private ShareContent content = null;

	private Bitmap image;

	private Bitmap webpaperScreenshot;//网页专题分享截图

	public ShareDataWrapper(ShareContent content) {
		this.content = content;
	}
	
	public void setImage(Bitmap bitmap) {
		image = bitmap;
	}
	
	/**
	 * HelperActivity sets this from ShareHelper.getShareBitmap before it creates a handler.
	 */
	public void setWebpaperScreenshot(Bitmap bitmap) {
		webpaperScreenshot = bitmap;
	}

	public String getCrystalBallIconUrl() {
		return content.getCrystalBallIconUrl();
	}

	public void setWebPageTitle(String title) {
		content.setWebPageTitle(title);
		
	}

	public String getImageContent() {
		return content.getImageContent();
	}

	public String getImageLocalPath() {
		return content.getImageLocalPath();
	}
	
	public int getType() {
		return content.getType();
	}

	public String getImageTitle() {
		return content.getImageTitle();
	}
	
	public int getImageType() {
		return content.getImageType();
	}

	public String getImageName() {
		return content.getImageName();
	}

	public int getShareId() {
		return content.getShareId();
	}
	
	public ShareSource getShareSource() {
		return content.getShareSource();
	}

	public ShareType getShareType() {
		return content.getShareType();
	}


	public String getTargetUrl() {
		return content.getTargetUrl();
	}

	public String getWallpaperPublishId() {
		return content.getWallpaperPublishId();
	}

	public String getWebPageContent() {
		return content.getWebPageContent();
	}

	public String getWebPageIconUrl() {
		return content.getWebPageIconUrl();
	}

	public String getWebPageTitle() {
		return content.getWebPageTitle();
	}
	
	public Bitmap getWebpaperScreenshot() {
		return webpaperScreenshot;
	}
	
	public boolean isWallpaperShare() {
		return content.isWallpaperShare();
	}
	
	public Bitmap getImage() {
		return image;
	}

	@Override
	public String toString() {
		// Starts with the content's own text, then appends both bitmaps, so logs show whether each
		// one is set.
		StringBuffer sb = new StringBuffer(content.toString());
		sb.append("  image : ").append(image)
		.append("  webpaperScreenshot : ").append(webpaperScreenshot);
		return sb.toString();
	}

	public boolean isUseWebpaperScreenshot() {
		return content.isUseWebpaperScreenshot();
	}

	public String getShareText() {
		return content.getShareText();
	}
	
	public ShareChannel getChannel() {
		return content.getChannel();
	}

	public void setWebPageIconUrl(String webPageIconUrl) {
		content.setWebPageIconUrl(webPageIconUrl);
	}

	public String getCrystalBallPublishId() {
		return content.getCrystalBallPublishId();
	}

	public void setImageLocalPath(String shareLocalPath) {
		content.setImageLocalPath(shareLocalPath);
	}

	public void setWebPageContent(String txt) {
		content.setWebPageContent(txt);
	}
}
