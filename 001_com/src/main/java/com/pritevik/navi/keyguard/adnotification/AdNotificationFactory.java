/*
 * Builds a lock-screen ad notification in one of four layouts picked by the entry's style type,
 * and returns null when the cached image is missing or the style is unknown. Style 1 uses the
 * standard builder with a large icon; styles 2 to 4 start from a bare base notification and attach
 * RemoteViews whose images are cropped to sizes from dimension resources. The entry method then
 * attaches a broadcast PendingIntent carrying the entry's use id and the notification id. When the
 * advertised app is installed and matches, its open text replaces the notice content.
 */
package com.pritevik.navi.keyguard.adnotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.pritevik.navi.keyguard.guide.NotificationAdCache;
import com.pritevik.navi.keyguard.util.NotificationChannelUtils;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.util.BitmapUtils;
import com.smart.system.keyguard.R;

public class AdNotificationFactory {

    private static final String TAG = "AdNotificationFactory";
    /**
     * Small icon for the RemoteViews styles (2 to 4) via createBaseNotification; style 1 sets a
     * different drawable.
     */
    public static final int smallIconRes = R.drawable.ad_notifica_small_icon;

    /**
     * isMustGetImg chooses where the click goes: true puts the PendingIntent on a view inside the
     * custom layout when one exists, false makes the whole notification clickable through
     * contentIntent.
     */
    public static Notification createNotification(Context context,
            AdNotificationEntry entry, int notificationId, boolean isMustGetImg) {

        Bitmap bitmap = NotificationAdCache.loadBitmap(context,
                entry.getNoticeImageUrl());
        // A recycled bitmap can no longer be drawn, so it is handled the same as a missing one and
        // no notification is built.
        if (bitmap == null || bitmap.isRecycled()) {
            DebugLogUtil.e(TAG, "createByStyleType img NULL");
            return null;
        }

        Notification nf = null;

        int styleType = entry.getNoticeStyleType();

        switch (styleType) {

        case 1:// 大图标
            nf = createLargeIconNotification(context, entry, notificationId,
                    bitmap);
            break;
        case 2:// 半屏图片
            nf = createHalfImgNotification(context, entry, notificationId,
                    bitmap);
            break;
        case 3:// 长图
            nf = createLongImgNotification(context, entry, notificationId,
                    bitmap);
            break;
        case 4:// 超长图
            nf = createBigImgNotification(context, entry, notificationId, bitmap);
            break;
        default:
            break;
        }

        if (nf != null) {
            // notificationId is also the PendingIntent request code, and FLAG_UPDATE_CURRENT makes
            // a repeat call with the same id replace the extras of the existing intent rather than
            // create a second one.
            PendingIntent pi = createClickIntent(context, entry, notificationId);
            // 将点击事件拦住，实际点击是PendingIntent
            if (isMustGetImg) {
                int btnId = getLayoutIdForStyle(styleType);
                // Style 1 maps to -1 and keeps its standard layout, so it always ends up in the
                // contentIntent branch.
                if (nf.contentView != null && btnId != -1) {
                    // Style 4 has two layouts: the expanded view takes the click on the big-image
                    // layout, and the collapsed view, built from the half-image layout, takes it
                    // on the half-image layout id.
                    if (styleType == 4 && nf.bigContentView != null) {
                        nf.bigContentView.setOnClickPendingIntent(btnId, pi);
                    	nf.contentView.setOnClickPendingIntent(R.id.adnotification_halfimg_layout, pi);
                    } else {
                        nf.contentView.setOnClickPendingIntent(btnId, pi);
                    }
                } else {
                    nf.contentIntent = pi;
                }
            } else {
                nf.contentIntent = pi;
            }
        }
        return nf;
    }

    /**
     * Style 1: standard title and text with the ad image as large icon. The content intent set
     * here is the same broadcast the entry method assigns again afterwards.
     */
    private static Notification createLargeIconNotification(Context context,
            AdNotificationEntry entry, int notificationId, Bitmap img) {
        String contentText = entry.getNoticeContent();
        if (AdNotificationManager.getInstance(context).isAppInstalledAndVersionMatch(entry)) { //是否已安装
        	contentText = entry.getOpenApp().getOpenText();
        }
        // DEFAULT_ALL turns on default sound, vibration and lights for every style, since the base
        // notification sets it too.
        Notification.Builder nb = new Notification.Builder(context).setLargeIcon(img)
                		.setSmallIcon(R.drawable.adnotification_small_icon).setColor(context.getResources().getColor(R.color.adnotification_icon_color))
                        .setContentTitle(entry.getNoticeName())
                        .setContentText(contentText)
                        .setContentIntent(createClickIntent(context, entry, notificationId))
                        .setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true);
        // Gives the builder a channel id, which notifications need from Android O onward to be
        // shown.
        NotificationChannelUtils.setDefaultChannelId(nb);
        return nb.build();
    }

    /**
     * Style 2: a half-image layout whose title is the notice name and whose text is the open text
     * when the app is installed and matches, otherwise the notice content.
     */
    private static Notification createHalfImgNotification(Context context,
            AdNotificationEntry entry, int notificationId, Bitmap img) {
        Notification not = createBaseNotification(context);
        if (AdNotificationManager.getInstance(context).isAppInstalledAndVersionMatch(entry)) { //是否已安装
            not.contentView = buildHalfImgView(context, entry.getNoticeName(), entry.getOpenApp().getOpenText(), img);
        } else {
        	 not.contentView = buildHalfImgView(context, entry.getNoticeName(), entry.getNoticeContent(), img);
        }
        return not;
    }

    /**
     * Style 3: an image-only layout with no title or text.
     */
    private static Notification createLongImgNotification(Context context,
            AdNotificationEntry entry, int notificationId, Bitmap img) {
        Notification not = createBaseNotification(context);
        not.contentView = createLongImgView(context, img);
        return not;
    }

    /**
     * Shared by styles 2 and 4. The image is cropped to the half-image width and height dimensions
     * before it is placed in the view.
     */
    private static RemoteViews buildHalfImgView(Context context, String title, String content, Bitmap img) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ad_notification_type_half_img);
        views.setViewVisibility(R.id.adnotification_halfimg_small_icon, View.INVISIBLE);
        // Invokes setTime on the view with id time, so the layout shows the moment the
        // notification was built.
        views.setLong(R.id.time, "setTime", System.currentTimeMillis());
        int halfImgWidth = (int) context.getResources()
                .getDimension(R.dimen.ad_notifica_half_img_width);
        int halfImgheight = (int) context.getResources()
                .getDimension(R.dimen.ad_notifica_half_img_height);
        // getDimension returns pixels as a float, and the int cast drops the fraction.
        img = BitmapUtils.cropBitmap(img, halfImgWidth,
                halfImgheight);
        views.setImageViewBitmap(R.id.adnotification_halfimg_img, img);
        views.setTextViewText(R.id.adnotification_halfimg_title, title);
        views.setTextViewText(R.id.adnotification_halfimg_content, content);
        return views;
    }

    /**
     * Gives the layout view that receives the click; -1 means there is none and the caller falls
     * back to contentIntent.
     */
    private static int getLayoutIdForStyle(int styleType) {
        int btnId = 0;
        switch (styleType) {
        case 1:
            btnId = -1;
            break;
        case 2:
            btnId = R.id.adnotification_halfimg_layout;
            break;
        case 3:
            btnId = R.id.adnotification_longimg_layout;
            break;
        case 4:
            btnId = R.id.adnotification_bigimg_layout;
            break;
        default:
            btnId = -1;
            break;
        }
        return btnId;
    }

    private static PendingIntent createClickIntent(Context context,
            AdNotificationEntry entry, int notificationId) {
        // Broadcast action; the receiver gets the entry's use id as noti_use_id and the
        // notification id as noti_id.
        Intent it = new Intent("com.pritevik.storylocker.adnotification");
        it.putExtra("noti_use_id", entry.getNoticeUseId());
        it.putExtra("noti_id", notificationId);
        return PendingIntent.getBroadcast(context, notificationId, it,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Shared starting point for styles 2 to 4; callers replace contentView, and style 4 also sets
     * bigContentView.
     */
    private static Notification createBaseNotification(Context context) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(smallIconRes).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true);
        NotificationChannelUtils.setDefaultChannelId(builder);
        return builder.build();
    }
    
     /**
      * Card width is the screen width minus the side padding on both sides, for example 1080 - 2 ×
      * 24 = 1032 pixels.
      */
     private static int getCardWidth(Context context) {
        int paddingSide = getDimenForAndroidN(context, "ssui_notification_side_padding",
                R.dimen.ad_notification_padding_for_androidn);
        return DataCacheBase.getScreenWidth(context) - (paddingSide * 2);
    }

    /**
     * Style 4: an expanded big-image view plus a collapsed half-image view, both with the same
     * title and text.
     */
    private static Notification createBigImgNotification(Context context,
            AdNotificationEntry entry, int notificationId, Bitmap img) {
        Notification not = createBaseNotification(context);
        String title = entry.getNoticeName();
        String content = entry.getNoticeContent();
        if (AdNotificationManager.getInstance(context).isAppInstalledAndVersionMatch(entry)) { //是否已安装
        	content = entry.getOpenApp().getOpenText();
        }
        not.bigContentView = createBigImgView(context, img, title, content);
        not.contentView = createHalfImgView(context, title, content, img);
        return not;
    }

    private static RemoteViews createHalfImgView(Context context, String title, String content, Bitmap img) {
        return buildHalfImgView(context, title, content, img);
    }

    /**
     * Looks up a dimension by name in the system UI package's resources and falls back to this
     * app's own resource. -1 marks a failed lookup. An unknown name makes getIdentifier return 0,
     * and getDimension(0) then throws NotFoundException, which is caught here.
     */
    private static int getDimenForAndroidN(Context context, String dimenName, int defaultResId) {
        int popBoxHeight = -1;
        try {
            Context systemuiContext = context.createPackageContext("com.android.systemui", Context.CONTEXT_IGNORE_SECURITY);
            int resourceId = systemuiContext.getResources().getIdentifier(dimenName, "dimen", "com.android.systemui");
            popBoxHeight = (int) systemuiContext.getResources().getDimension(resourceId);
        } catch (Resources.NotFoundException e) {
            DebugLogUtil.e(TAG, "notification_min_height_legacy dimen not found error");
            popBoxHeight = -1;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLogUtil.e(TAG, "com.android.systemui not found error");
            popBoxHeight = -1;
        }
        // 系统界面中取不到时使用本应用的默认尺寸
        if (popBoxHeight == -1) {
            popBoxHeight = (int) context.getResources().getDimension(defaultResId);
        }
        DebugLogUtil.d(TAG, "getAdnotificationHeightForAndroidn dimen : " + popBoxHeight);
        return popBoxHeight;
    }

    private static RemoteViews createLongImgView(Context context, Bitmap img) {
        RemoteViews views = null;
        int longImgWidth = 0;
        int longImgheight = 0;
        // Before Android N a fixed width dimension and the older layout are used; from N onward
        // the width comes from getCardWidth and a separate layout. Both branches use the same
        // height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            views = new RemoteViews(context.getPackageName(), R.layout.ad_notification_type_long_img);
            longImgWidth = (int) context.getResources().getDimension(R.dimen.ad_notifica_long_img_width);
            longImgheight = (int) context.getResources().getDimension(R.dimen.ad_notifica_long_img_height);
            img = BitmapUtils.cropBitmap(img, longImgWidth, longImgheight);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.ad_notification_type_long_img_for_androidn);
            longImgWidth = getCardWidth(context);
            longImgheight = (int) context.getResources().getDimension(R.dimen.ad_notifica_long_img_height);
            img = BitmapUtils.cropBitmap(img, longImgWidth, longImgheight);
        }
        // The bitmap goes to the same view id that getLayoutIdForStyle returns for style 3, so the
        // clickable view is the image itself.
        views.setImageViewBitmap(R.id.adnotification_longimg_layout, img);
        return views;
    }

    /**
     * Expanded layout for style 4. It shares its width dimension with the long-image style but
     * uses its own big-image height.
     */
    private static RemoteViews createBigImgView(Context context, Bitmap img,
            String title, String content) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ad_notification_type_big_img);
        views.setLong(R.id.time, "setTime", System.currentTimeMillis());
        int longImgWidth = (int) context.getResources()
                .getDimension(R.dimen.ad_notifica_long_img_width);
        int longImgheight = (int) context.getResources()
                .getDimension(R.dimen.ad_notifica_big_img_height);
        img = BitmapUtils.cropBitmap(img, longImgWidth, longImgheight);
        views.setImageViewBitmap(R.id.adnotification_bigimg_img, img);
        views.setTextViewText(R.id.adnotification_bigimg_title, title);
        views.setTextViewText(R.id.adnotification_bigimg_content, content);
        return views;
    }
}
