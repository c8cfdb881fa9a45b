/*
 * Shares wallpaper images or web pages through the WeChat SDK: to Moments when the channel is
 * MOMENTS, and to a chat session otherwise. Each share starts a worker thread. That thread creates
 * and registers the IWXAPI, builds the message and a JPEG thumbnail, then posts sendReq and
 * onFinish to the UI thread. The api field is set by each worker run and read by the UI step that
 * run posts.
 */
package com.pritevik.navi.keyguard.socialize.qq;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.socialize.ShareChannel;
import com.pritevik.navi.keyguard.socialize.ShareDataWrapper;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.thread.UiThreadUtil;
import com.pritevik.storylocker.util.BitmapUtils;
import com.smart.system.keyguard.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WeiboShareHandler extends ShareBase {

	private IWXAPI api;
	
	public WeiboShareHandler(ShareDataWrapper shareData) {
		super(shareData);
	}
	
	private String buildTransaction(final String type) {
		// A null type gives the bare millisecond clock; otherwise the type is a prefix, so "img"
		// with clock 1234 gives "img1234".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	private boolean registerWxApp() {
		// Returns false when no API instance exists; callers only log the result.
		boolean b = false;
		if(api != null) {
			b = api.registerApp("YOUR_WECHAT_APP_ID");
		}
		DebugLogUtil.d("share", String.format("shareWX registerApp result[%s]", b));
		return b;
	}
	
    private void shareWebPage(final Context context, final ShareDataWrapper shareData) {
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
		    	registerWxApp();
				
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = shareData.getTargetUrl();
				WXMediaMessage msg = new WXMediaMessage(webpage);
				// Must run before the title and description are read, since it may replace them
				// with server values; it also makes this thread do network work.
				fillWebPageInfo(context, shareData);
				// Moments uses the web-page content as the title and leaves the description empty;
				// chats get the title and the content separately.
				if(shareData.getChannel() == ShareChannel.MOMENTS) {
					msg.title = shareData.getWebPageContent();
					msg.description = "";
				} else {
					msg.title = shareData.getWebPageTitle();
					msg.description = shareData.getWebPageContent();
				}
				// Empty fields, including the Moments description set just above, become a single
				// space, so the SDK never gets an empty title or description.
				if(TextUtils.isEmpty(msg.title)) msg.title = " ";
				if(TextUtils.isEmpty(msg.description)) msg.description = " ";
				//subsampling
				Bitmap bmp = getShareBitmap(context, shareData);
				// Stored on the share data so recycleBitmaps can reach it; the thumbnail is a
				// scaled copy encoded to JPEG bytes.
				shareData.setImage(bmp);
				Bitmap result = ShareBase.scaleBitmap(bmp, false);
				if(result != null) {
					msg.thumbData = ShareBase.bitmapToBytes(result, true);
				}
				
				BitmapUtils.recycleBitmap(bmp);
				
				final SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// Moments maps to the timeline scene; every other channel maps to a chat session.
				req.scene = shareData.getChannel() == ShareChannel.MOMENTS ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				
				UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						api.sendReq(req);
						// onFinish runs right after the request is handed off, without waiting for
						// any result from WeChat.
						onFinish();
					}
				});
			}
		}).start();
    }
    
    private void shareImage(final Context context, final ShareDataWrapper shareData) {
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
		    	registerWxApp();
				// The full wallpaper render is sent as the image, or the bundled icon when
				// rendering gives null; it stays on the share data rather than being recycled
				// here.
				Bitmap bmp = buildWallpaperBitmap(context, shareData);
				if(bmp == null)
					bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);

				shareData.setImage(bmp);
				WXImageObject imgObj = new WXImageObject(shareData.getImage());
				
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				
				//subsampling
				Bitmap bmpResult = ShareBase.scaleBitmap(shareData.getImage(), false);
				// A thumbnail is attached only when scaling gave a bitmap; otherwise the message
				// goes without thumbData.
				if(bmpResult != null) {
					msg.thumbData = ShareBase.bitmapToBytes(bmpResult, true);
				}
		
				final SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = shareData.getChannel() == ShareChannel.MOMENTS ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				
				UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						api.sendReq(req);
						onFinish();
					}
				});
			}
		}).start();
    }

	@Override
	public void share(Activity activity) {
		Context context = activity.getApplicationContext();
		ShareDataWrapper shareData = getShareData();
		// The application context, not the activity, goes to the worker thread; share types other
		// than Image and WebPage start nothing.
		switch (shareData.getShareType()) {
		case Image:
			shareImage(context, shareData);
			break;
		case WebPage:
			shareWebPage(context, shareData);
			break;

		default:
			break;
		}
	}
	
}
