/*
 * Base for the share handlers. It holds the share data, an optional ShareListener and an optional
 * UI callback, and gives subclasses image and web-page helpers that they call from worker threads.
 * The preview image is chosen by share source through fallback chains that end at the bundled app
 * icon. The save helpers write it into the socialize cache and record its path on the share data.
 * fillWebPageInfo overwrites the local title, summary and icon URL with non-blank server values
 * before a web-page share. The static helpers download, encode and shrink bitmaps for message
 * thumbnails.
 */
package com.pritevik.navi.keyguard.socialize.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.socialize.HelperActivity;
import com.pritevik.navi.keyguard.socialize.ShareDataWrapper;
import com.pritevik.navi.keyguard.socialize.ShareHelper;
import com.pritevik.navi.keyguard.socialize.ShareListener;
import com.pritevik.navi.keyguard.ui.wallpaper.WallpaperRenderer;
import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WebPage;
import com.pritevik.storylocker.network.InternetManager;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.util.BitmapUtils;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.smart.system.keyguard.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class ShareBase {
	
	/**
	 * Both listener and uiCallback may be null; the notification helpers below check before each
	 * call and do nothing without them.
	 */
	protected ShareListener listener;
	protected ShareDataWrapper shareData;
	protected HelperActivity.ShareUiCallback uiCallback;
	
	public ShareBase(ShareDataWrapper shareData) {
		this(shareData, null);
	}

	public ShareBase(ShareDataWrapper shareData, ShareListener listener) {
		this.shareData = shareData;
		this.listener = listener;
	}

	protected void onFinish() {
		if(uiCallback != null) {
			uiCallback.onFinish();
		}
	}
	
	protected void showToast(int strResId) {
		if(uiCallback != null) {
			uiCallback.showToast(strResId);
		}
	}
	
	protected void showToast(String msg) {
		if(uiCallback != null) {
			uiCallback.showToast(msg);
		}
	}
	
	public ShareDataWrapper getShareData() {
		return shareData;
	}
	
	/**
	 * Releases the bitmaps stored on the share data, such as the full image a handler kept with
	 * setImage.
	 */
	public void recycleBitmaps() {
		if(shareData != null) {
			BitmapUtils.recycleBitmap(shareData.getImage());
			BitmapUtils.recycleBitmap(shareData.getWebpaperScreenshot());
		}
	}
	
	public void setUiCallback(HelperActivity.ShareUiCallback mUiCallback) {
		this.uiCallback = mUiCallback;
	}
	
	public void setListener(ShareListener listener) {
		this.listener = listener;
	}
	
	public abstract void share(Activity activity);
    
    /**
     * Default no-ops; only handlers that receive SDK results need to override these.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {};
    public void onResponse(BaseResponse baseResp) {
    	
    };
    
    public void onWeiboResponse(IWeiboHandler.Response response, Intent data) {
    	
    }
    
    //-- 微信分享相关 -------------------------------------------------------------------
    public static Bitmap downloadBitmap(String url){  
        // Blocking HTTP GET with 10-second connect and read timeouts, so it must run off the main
        // thread; a malformed URL, an I/O failure, an undecodable body or an OutOfMemoryError all
        // give null.
        Bitmap bitmap = null;  
        HttpURLConnection con = null;  
        try {   
        	URL mURL = new URL(url);
        	con = (HttpURLConnection)mURL.openConnection();
        	con.setConnectTimeout(10*1000);
     	   	con.setReadTimeout(10 * 1000);
     	   	con.setDoInput(true);
     	   	con.connect();
     	   	InputStream is = con.getInputStream();
        	bitmap = BitmapFactory.decodeStream(is);
        	is.close();
        } catch (java.lang.OutOfMemoryError e) {
        		e.printStackTrace();
        } catch (IOException e) {
        		e.printStackTrace();
        }    
        return bitmap;  
    } 
    
    public static byte[] bitmapToBytes(Bitmap bmp, boolean needRecycle) {
    	// A null or recycled bitmap gives null. Otherwise it encodes at JPEG quality 100 and, when
    	// asked, recycles the source after encoding, since only the bytes are kept.
    	if(bmp == null || bmp.isRecycled())
    		return null;
    	ByteArrayOutputStream output = new ByteArrayOutputStream();
    	bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
        	bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
        		e.printStackTrace();
        }
        
        return result;
    }

	/**
	 * Takes the bitmap's size in 32 KB units and returns a power-of-two sample size. In each band
	 * the square of the sample equals the band's upper bound, so the decoded area drops to about
	 * one unit or less. From 1024 units up it stays at 64.
	 */
	private static int calcSampleSize(int byteSize) {
		if (byteSize < 4) {
			return 2;
		} else if (byteSize < 16) {
			return 4;
		} else if (byteSize < 64) {
			return 8;
		} else if (byteSize < 256) {
			return 16;
		} else if (byteSize < 1024) {
			return 32;
		} else {
			return 64;
		}
	}
    
    public static Bitmap scaleBitmap(Bitmap bmp, boolean needRecycle) {
    	if(bmp == null)
    		return null;
    	if(bmp.isRecycled())
    		return null;
    	int maxByteSize = 32;
    	long byteCount = bmp.getByteCount();
    	// A bitmap under 32 KB in memory comes back as the same object and is not recycled here,
    	// so a caller that recycles the result also recycles its input.
    	if(byteCount / 1024 < maxByteSize)
    		return bmp;
    	ByteArrayOutputStream output = new ByteArrayOutputStream();
    	// The source is round-tripped through JPEG bytes because inSampleSize only applies while
    	// decoding.
    	bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
    	byte[] data = output.toByteArray();
    	
    	// Example: 1080x1920 ARGB_8888 is 8294400 bytes, or 8100 KB, or 253 units of 32 KB. That
    	// is under 256, so the sample size is 16, roughly 1/16 of each side and about 32 KB.
    	int sampleSize = calcSampleSize(bmp.getByteCount() / 1024 / maxByteSize);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;
		Bitmap bmpResult = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		// The input is released only on this path, where a new bitmap was decoded, and only when
		// the caller asks for it.
		if(needRecycle) {
			BitmapUtils.recycleBitmap(bmp);
		}
		return bmpResult;
    }
    //-- 微信分享相关 -------------------------------------------------------------------
    
    private Bitmap getAppIconBitmap(Context context, ShareDataWrapper shareData) {
    	// Crystalball preview chain: it downloads the web-page icon URL, else asks StoreManager
    	// for the crystal-ball icon, else decodes the bundled icon resource.
    	Bitmap ret = null;
    	
    	if(!TextUtils.isEmpty(shareData.getWebPageIconUrl())) {
    		ret = downloadBitmap(shareData.getWebPageIconUrl());
    	}
    	if(ret == null) {
    		ret = StoreManager.getDownloadAppIcon(shareData.getCrystalBallIconUrl());
    	}
    	// A recycled bitmap from the earlier steps counts as missing.
    	if(ret == null || ret.isRecycled()) {
    		ret = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
    	}
    	
    	return ret;
    }
    
    private Bitmap getDetailBitmap(Context context, ShareDataWrapper shareData) {
    	// Detail preview chain: it tries the downloaded icon, then the web-page screenshot or a
    	// freshly rendered wallpaper as isUseWebpaperScreenshot chooses, then the bundled icon.
    	Bitmap ret = null;
    	
    	if(!TextUtils.isEmpty(shareData.getWebPageIconUrl())) {
    		ret = downloadBitmap(shareData.getWebPageIconUrl());
    	}
    	if(ret == null) {
    		if(shareData.isUseWebpaperScreenshot()) {
    			ret = getScreenshotBitmap(shareData);
    		} else {
    			ret = buildWallpaperBitmap(context, shareData);
    		}
    	}
    	if(ret == null || ret.isRecycled()) {
    		ret = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
    	}
    	
    	return ret;
    }
    
	protected Bitmap buildWallpaperBitmap(Context context, ShareDataWrapper shareData) {
		// Builds a Wallpaper from the share data, with the image name placed in its URL field, and
		// renders it; callers treat a null result as no image.
		Wallpaper wp = new Wallpaper();
		wp.setImgName(shareData.getImageTitle());
		wp.setImgContent(shareData.getImageContent());
		wp.setImgUrl(shareData.getImageName());
		wp.setType(shareData.getType());
		wp.setImageType(shareData.getImageType());
		return WallpaperRenderer.loadWallpaperBitmap(context, wp, true);
	}
	
	protected Bitmap getScreenshotBitmap(ShareDataWrapper shareData) {
		return shareData.getWebpaperScreenshot();
	}
	
	/**
	 * 返回的bitmap，使用后需要回收！
	 */
	protected Bitmap getShareBitmap(Context context, ShareDataWrapper shareData) {
		Bitmap ret = null;
		
		// Share sources other than Crystalball and Detail give null, which callers must handle.
		switch (shareData.getShareSource()) {
		case Crystalball:
			ret = getAppIconBitmap(context, shareData);
			break;
		case Detail:
			ret = getDetailBitmap(context, shareData);
			break;

		default:
			break;
		}
		
		return ret;
	}
	
	private WebPage fetchWebPage(Context context, ShareDataWrapper shareData) {
		String iconType = null;
    	String content = null;
    	// Crystalball sends icon type "2" with the crystal-ball publish id and Detail sends "1"
    	// with the wallpaper publish id; any other source sends null for both.
    	switch (shareData.getShareSource()) {
		case Crystalball:
			iconType = "2";
			content = shareData.getCrystalBallPublishId();
			break;
		case Detail:
			iconType = "1";
			content = shareData.getWallpaperPublishId();
			break;

		default:
			break;
		}
    	WebPage execute = null;
    	
    	// Any exception from the request is printed and null comes back, so fillWebPageInfo keeps
    	// the current values.
    	try {
    		execute = InternetManager.getInstance(context).getWebPageInfo(shareData.getTargetUrl(), iconType, content);
			if(execute != null) {
				DebugLogUtil.d("share", String.format("webpage title : %s, content : %s, iconUrl : %s", execute.getTitle(), execute.getInfo(), execute.getIconUrl()));
			} else {
				DebugLogUtil.d("share", "webpage null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return execute;
	}
    
    private boolean isBlank(String str) {
    	// Null, empty and whitespace-only strings all count as blank.
    	if(str != null) 
    		return TextUtils.isEmpty(str.trim());
    	return true;
    }
    
    protected void fillWebPageInfo(Context context, ShareDataWrapper shareData) {
    	// Only wallpaper shares are refreshed; others keep whatever title, content and icon URL
    	// they already have.
    	if(!shareData.isWallpaperShare()) {
    		return;
    	}
    	
    	WebPage execute = fetchWebPage(context, shareData);
    	if(execute != null) {
    		// Each field is replaced only by a non-blank server value, so a blank server title
    		// leaves the local title in place.
    		if(!isBlank(execute.getTitle())) {
    			shareData.setWebPageTitle(execute.getTitle());
    		}
    		if(!isBlank(execute.getInfo())) {
    			shareData.setWebPageContent(execute.getInfo());
    		}
    		if(!isBlank(execute.getIconUrl())) {
    			shareData.setWebPageIconUrl(execute.getIconUrl());
    		}
    	}
	}
    
    protected void saveWebpageScreenshot(Context context, ShareDataWrapper shareData) {
    	ShareHelper.deleteSocializeCache();
    	
    	// getShareBitmap may download, so this must run off the main thread.
    	Bitmap bmp = getShareBitmap(context, shareData);
    	// The file name is the current time in milliseconds with no extension, placed in the
    	// socialize cache directory.
    	String file = new StringBuffer(Global.getSocializeCache())
    			.append(File.separator).append(System.currentTimeMillis()).toString();
    	if(bmp != null && !bmp.isRecycled()) {
    		ShareHelper.saveShareImage(context, bmp, file, true);
    	} else {
    		DebugLogUtil.d("share", "saveWebpaperScreenshot bitmap is null");
    	}
    	// The path is set whether or not a file was written.
    	shareData.setImageLocalPath(file);
    }
    
    protected void saveWallpaperScreenshot(Context context, ShareDataWrapper shareData) {
    	ShareHelper.deleteSocializeCache();
    	
    	Bitmap bmp = buildWallpaperBitmap(context, shareData);
    	StringBuffer sb = new StringBuffer(Global.getSocializeCache());
    	sb.append(File.separator);
    	sb.append(System.currentTimeMillis());
    	// This name ends in .png, unlike the extension-less name the web-page variant uses.
    	sb.append(".png");
    	String file = sb.toString();
    	if(bmp != null) {
    		ShareHelper.saveShareImage(context, bmp, file, true);
    	} else {
    		DebugLogUtil.d("share", "saveWallpaperScreenshot bitmap is null");
    	}
    	// As in the web-page variant, the path is recorded even when no bitmap was saved.
    	shareData.setImageLocalPath(file);
    }
}
