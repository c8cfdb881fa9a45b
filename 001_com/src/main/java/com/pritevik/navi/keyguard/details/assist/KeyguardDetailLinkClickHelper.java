/*
 * Opens a wallpaper's click URL in the in-app browser from the lock screen, after up to two
 * confirmation dialogs. openLink drops wallpapers with an empty click URL and passes the rest to
 * checkPermissionThenOpen. That step may show a PermissionDialog and then calls
 * checkMobileDataThenOpen, which may show a MobileDataDialog. openWebView then checks
 * connectivity, reports ad clicks and builds the browser Intent for the inherited startWebView.
 * The overrides for dismissKeyguard and onLinkClicked are the hooks the superclass calls around
 * opening the link.
 */
package com.pritevik.navi.keyguard.details.assist;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.ad2.ClientAdManager;
import com.pritevik.navi.keyguard.adnotification.AdNotificationRelatedImageManager;
import com.pritevik.navi.keyguard.carousel.CarouselManager;
import com.pritevik.navi.keyguard.details.BrowserActivity;
import com.pritevik.navi.keyguard.dialog.MobileDataDialog;
import com.pritevik.navi.keyguard.dialog.PermissionDialog;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.AdWallpaper;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.smart.system.keyguard.R;

public class KeyguardDetailLinkClickHelper extends WallpaperDetailLinkClickHelper {
	/**
	 * The single shared instance; it keeps the Context given on the first getInstance call.
	 */
	private static KeyguardDetailLinkClickHelper sInstance;

	private KeyguardDetailLinkClickHelper(Context context) {
		super(context);
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance; the context argument of
	 * every later call is ignored.
	 */
	public static synchronized KeyguardDetailLinkClickHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new KeyguardDetailLinkClickHelper(context);
		}
		return sInstance;
	}

	/**
	 * Dereferences wallpaper right away, so a null wallpaper fails here and never reaches the
	 * dialogs.
	 */
	public void openLink(final Wallpaper wallpaper, final boolean extension) {
		if (TextUtils.isEmpty(wallpaper.getUrlClick())) {
			return;
		}

		checkPermissionThenOpen(wallpaper, extension);
	}

	/**
	 * Asks the keyguard host to dismiss the lock screen; it does nothing when
	 * KeyguardViewHostManager.getInstance() returns null.
	 */
	@Override
	protected void dismissKeyguard(Context context) {
		final KeyguardViewHostManager keyguardManager = KeyguardViewHostManager.getInstance();
		if (keyguardManager != null) {
			keyguardManager.dismissKeyguard();
		}
	}
	
	private void checkPermissionThenOpen(final Wallpaper wallpaper, final boolean extension) {
	    // When isPermissionGranted returns false the flow goes straight on; otherwise a
	    // keyguard-mode PermissionDialog is shown and continues only through its positive action.
	    if(!PermissionDialog.isPermissionGranted(mContext)) {
	    	checkMobileDataThenOpen(wallpaper, extension);
	    	return;
	    }
	    
	    Runnable positiveAction = new Runnable() {
			@Override
			public void run() {
				checkMobileDataThenOpen(wallpaper, extension);
			}
		};
		new PermissionDialog(mContext).setPositiveAction(positiveAction).setOnKeyguard(true).alert(mContext);
	}
	
	private void checkMobileDataThenOpen(final Wallpaper wallpaper, final boolean extension) {
	    // Wi-Fi, or a false shouldShowMobileDataDialog, opens at once; only on another network
	    // with the dialog enabled must the user confirm.
	    if(NetWorkUtils.isWifi(mContext) || !MobileDataDialog.shouldShowMobileDataDialog(mContext)) {
	    	openWebView(wallpaper, extension);
	        return;
	    }
	    
	    Runnable positiveAction = new Runnable() {
			@Override
			public void run() {
				openWebView(wallpaper, extension);
			}
		};
		new MobileDataDialog(mContext).setPositiveAction(positiveAction).setScene(2).setOnKeyguard(true).alert(mContext);
	}
	
	private void openWebView(Wallpaper wallpaper, boolean extension) {
		// This check runs after the dialogs, so connectivity is tested when the page is about to
		// open, not when the link was tapped.
		if(!NetWorkUtils.isNetworkAvailable(mContext)) {
		    showToast(R.string.haokan_tip_check_net);
            return;
		}
		
		if(wallpaper == null) {
			return;
		}
		
		String url = wallpaper.getUrlClick();
		DebugLogUtil.d("KeyguardDetailLinkClickHelper", String.format("InterstitialAD url : %s", url));

		// Only ad wallpapers that carry a native response get the extra click report, and it is
		// sent before the browser starts.
		if(wallpaper instanceof AdWallpaper) {
	        AdWallpaper adWallpaper = (AdWallpaper)wallpaper;
	        if(adWallpaper.getNativeResponse() != null) {
	            //补充上报点击监控地址
	            ClientAdManager.getInstance(mContext).reportClick(adWallpaper.getNativeResponse());
	        }
	    }

		// The same URL goes into both load_link and detail_link, and source_type 7 matches the
		// value passed to BrowserActivity.getPosId below.
		final Intent intent = new Intent();
		intent.putExtra("load_link", url);
		intent.putExtra("detail_link", url);
		intent.putExtra("source_type", 7);
		intent.putExtra("source_from_item_id", wallpaper.getImgId());
		intent.putExtra("type_id", wallpaper.getCategory().getTypeId());
		intent.putExtra("wallpaper_id", wallpaper.getWallpaperId());
		intent.putExtra("wallpaper_type", wallpaper.getType());
		intent.putExtra("wallpaper_name", wallpaper.getImgName());
		intent.putExtra("wallpaper_content", wallpaper.getImgContent());
		intent.putExtra("wallpaper_url_click", wallpaper.getUrlClick());
		intent.putExtra("wallpaper_img_url", wallpaper.getImgUrl());
		intent.putExtra("wallpaper_image_type", wallpaper.getImageType());
		intent.putExtra("source_from_item_type", wallpaper.getImgSource());
		
		intent.putExtra("pos_id", BrowserActivity.getPosId(7));

		startWebView(intent, extension, DetailScene.ImgDetail);
	}
	
    /**
     * Runs for a clicked link: it records an exposure in the carousel and marks the related
     * ad-notification image as used for this wallpaper.
     */
    @Override
	protected void onLinkClicked(Wallpaper wallpaper) {
        CarouselManager.getInstance().updateExposure(wallpaper);
        AdNotificationRelatedImageManager.getInstance().markUsedForWallpaper(mContext, wallpaper);
    }
}
