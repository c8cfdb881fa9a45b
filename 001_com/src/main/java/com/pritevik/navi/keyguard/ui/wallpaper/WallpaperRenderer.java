/*
 * Static helpers that turn stored wallpaper images into lock screen bitmaps and drawables. Images
 * come from StoreManager or the KeyguardWallpaperManager cache; blurred variants shrink the image
 * and then run FastBlurUtils, and full-screen variants stretch it onto a screen-sized canvas and
 * paint the title and summary over it. Several methods recycle the bitmap they load or receive, so
 * callers must use only the returned bitmap.
 */
package com.pritevik.navi.keyguard.ui.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.KeyguardWallpaperManager;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.util.BitmapUtils;
import com.pritevik.storylocker.util.FastBlurUtils;
import com.smart.system.keyguard.R;

/**
 * 创建壁纸的工具类
 */
public class WallpaperRenderer {
	
	public static Bitmap blurBitmap(Context context, Bitmap bitmap, float dimAmount) {
		if (bitmap != null) {
			// Shrinks to a quarter in each dimension before blurring with radius 25, e.g.
			// 1080x1920 becomes 270x480; an input under 4 pixels wide or high gives a zero size,
			// which createScaledBitmap rejects with an exception.
			Bitmap blurred = FastBlurUtils.doBlur(
					Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 4,
							bitmap.getHeight() / 4, false), 25, true);
			// The caller's bitmap is recycled here, so it must not be drawn or reused after this
			// call.
			bitmap.recycle();
			bitmap = blurred;
		}
		return bitmap;
	}

	public static Drawable getBlurredDrawable(Context context,String imageUrl){
		if(TextUtils.isEmpty(imageUrl)){
			return null;
		}
		Drawable wall = null;
		// An image that cannot be loaded leaves the drawable null, so null is returned as for an
		// empty URL.
		Bitmap blurBm = loadBlurredWallpaper(context,imageUrl);
		DebugLogUtil.d("KeyguardWallpaper", "blurBm != null? " +( blurBm != null));
        if (blurBm != null) {
            wall = new BitmapDrawable(context.getResources(), blurBm);
            ColorMatrix cm = new ColorMatrix(); 
            // The matrix multiplies red, green and blue by 0.6 and keeps alpha, so a channel value
            // of 200 is drawn as 120.
            float brightnessRatio = (float) 0.6;
            cm.set(new float[]{  
            		brightnessRatio,0,0,0,0,  
            		0,brightnessRatio,0,0,0,  
            		0,0,brightnessRatio,0,0,  
            		0,0,0,1,0,});
            wall.setColorFilter( new ColorMatrixColorFilter(cm));
        }
        return wall;
	}
	
	/**
	 * 加载锁屏壁纸图片
	 */
	public static Bitmap loadWallpaperBitmap(Context context,Wallpaper wallpaper,boolean fullScreen){
		if(wallpaper == null || TextUtils.isEmpty(wallpaper.getImgUrl())){
			return null;
		}
		int imageType = wallpaper.getImageType();
		String imgUrl = wallpaper.getImgUrl();
		// 这些类型读取缩略图
		if(wallpaper.getType() == 1 || imageType == 3 
				|| imageType == 1 || imageType == 5||imageType==7){
			// The listed type codes load the stored thumbnail key instead of the full image.
			imgUrl += "_thumbnail";
		}
		// 这些类型不绘制全屏图和标题
		if(wallpaper.getType()==3||wallpaper.getImageType() ==2||wallpaper.getImageType() ==6){
			// For these codes the loaded bitmap is returned as is, without captions.
			fullScreen=false;
		}
		Bitmap bitmap = StoreManager.getWallpaper(context, imgUrl, null);
		if(fullScreen && !BitmapUtils.isEmptyOrRecycled(bitmap)){
			int screenWidth = DataCacheBase.getScreenWidth(context);
			int screenHeight = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(context);
			// The source is stretched to the full screen size, virtual key height included,
			// without keeping its aspect ratio, since src covers the whole image and dest the
			// whole canvas.
			Bitmap fullScreenBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(fullScreenBitmap);
			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			Rect dest = new Rect(0, 0, screenWidth, screenHeight);
			canvas.drawBitmap(bitmap, src, dest, null);
			drawCaptions(context, canvas,wallpaper);
			// Only the composed bitmap is returned, so the loaded source is released here.
			BitmapUtils.recycleBitmap(bitmap);
			return fullScreenBitmap;
		}
		return bitmap;
	}
	private static void drawCaptions(Context context,Canvas canvas ,Wallpaper wallpaper){
		 if (!TextUtils.isEmpty(wallpaper.getImgName())&&!TextUtils.isEmpty(wallpaper.getImgContent())) {
	            final int left = context.getResources().getDimensionPixelSize(R.dimen.captions_paddingLeft);
	            int maxWidth = canvas.getWidth() - (left * 2);
	            float titleSize = context.getResources().getDimensionPixelSize(R.dimen.captions_title_max_textsize);
	            int color = context.getResources().getColor(R.color.caption_text_color);
	            String text = wallpaper.getImgName();
	            TextPaint paint = new TextPaint();
	            paint.setColor(color);
	            paint.setTextSize(titleSize);
	            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	            paint.setAntiAlias(true);
	            StaticLayout titleLayout = new StaticLayout(text, paint,
	                    maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, true);

	            canvas.save();
	            // The title's top-left sits at the padding inset and a fixed distance above the
	            // bottom edge.
	            canvas.translate(left, canvas.getHeight() - context.getResources().getDimensionPixelSize(R.dimen.draw_text_margin_bottom_share));
	            titleLayout.draw(canvas);

	            float summaryTextSize = context.getResources().getDimensionPixelSize(R.dimen.captions_summary_textsize);
	            paint.setTextSize(summaryTextSize);
	            paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	            String summaryText = wallpaper.getImgContent();
	            final int limitText = 100;
	            // Summaries longer than 100 characters keep only the first 100 and pass them
	            // through the ellipsize_end format string.
	            if (summaryText.length() > limitText) {
	                summaryText = context.getString(R.string.ellipsize_end, new Object[] { summaryText.substring(0, limitText) });
	            }
	            StaticLayout staticLayout = new StaticLayout(summaryText, paint,
	                    maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, true);

	            // This translate adds to the earlier one, so the summary starts draw_text_space
	            // below the title's origin, not below the title's measured height; restore() then
	            // undoes both moves.
	            canvas.translate(0, context.getResources().getDimensionPixelSize(R.dimen.draw_text_space));
	            staticLayout.draw(canvas);
	            canvas.restore();
	        }
	}
	/**
	 * 加载当前要显示的锁屏壁纸图片
	 */
	public static Bitmap loadCurrentWallpaperBitmap(Context context){
		Wallpaper wallpaper = KeyguardWallpaperManager.getCurrentWallpaper();
		if(wallpaper == null){
			return null;
		}
		KeyguardViewHostManager viewHostManager = KeyguardViewHostManager.getInstance();
		KeyguardWallpaperManager wallpaperManager = viewHostManager.getKeyguardWallpaperManager();
		Bitmap bitmap = null;
		if(wallpaper.getImageType() == 2 || wallpaper.getImageType() == 6){
			bitmap = wallpaperManager.getCurrentChildBitmap();
		}else{
			try {
				Bitmap cacheBitmap= wallpaperManager.getWallpaperBitmapFromCache(wallpaper.getImgUrl());
				if(!BitmapUtils.isEmptyOrRecycled(cacheBitmap)){
				// A half-size copy is made, e.g. 1080x1920 to 540x960, leaving the cached bitmap
				// untouched; if the cache has nothing usable, the stored thumbnail is tried next.
				bitmap = Bitmap.createScaledBitmap(cacheBitmap , cacheBitmap.getWidth()/2, cacheBitmap.getHeight()/2, false);
				}
				if(BitmapUtils.isEmptyOrRecycled(bitmap)){
					bitmap = StoreManager.getWallpaperThumbinal(context, wallpaper, null);
				}
			} catch (Exception e) {
				DebugLogUtil.d("KeyguardWallpaper","createCurrentWallpaperBitmap error:" + e);
			}
		}
		return bitmap;
	}
	/**
	 * 加载模糊的壁纸图片
	 */
	public static Bitmap loadBlurredWallpaper(Context context,String imageUrl){
		if(TextUtils.isEmpty(imageUrl)){
			return null;
		}
        Bitmap blurBm = null;
        Bitmap srcBm = StoreManager.getWallpaper(context, imageUrl, null);
        DebugLogUtil.d("KeyguardWallpaper", "srcBm != null? " + (srcBm != null));
        if (srcBm != null) {
            // Shrinks to 1/24 in each dimension and blurs with radius 5, e.g. 1080x1920 becomes
            // 45x80; the loaded source is recycled afterwards and only the blurred copy is
            // returned.
            blurBm = FastBlurUtils.doBlur(Bitmap.createScaledBitmap(srcBm, srcBm.getWidth() / 24, srcBm.getHeight() / 24, false), 5, true);
            srcBm.recycle();
        }
        return blurBm;
	}
}
