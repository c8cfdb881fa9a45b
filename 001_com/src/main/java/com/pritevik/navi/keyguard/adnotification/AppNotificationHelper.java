/*
 * Builds and refreshes a custom download-status notification whose layout views are looked up by
 * resource name at run time. createAppNotification fills a RemoteViews with a logo, a title and a
 * ring-shaped progress image, attaches a dismiss broadcast, then hands off to updateNotification.
 * updateNotification sets the flags, attaches a click broadcast carrying the current state,
 * re-applies the state-specific views and posts the notification under the given id. Later
 * progress or state changes call updateNotification again on the same Notification object, and
 * cancelNotification removes it. All calls go through one shared instance holding the first
 * Context and the system NotificationManager.
 */
package com.pritevik.navi.keyguard.adnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RemoteViews;

import com.pritevik.navi.keyguard.appdownload.DownloadPresenter;
import com.pritevik.navi.keyguard.util.NotificationChannelUtils;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.smart.system.keyguard.R;

public class AppNotificationHelper {
    private static final String TAG = "AppNotificationHelper";
    /**
     * Set once by the first getInstance call and never replaced, so every later caller shares its
     * Context.
     */
    private static AppNotificationHelper instance;
	private Context context = null;
	private NotificationManager notificationManager = null;

	/**
	 * Synchronized so two threads calling at the same time cannot each build an instance; the
	 * context argument is ignored after the first call, and the first one stays referenced by the
	 * static field.
	 */
	public static synchronized AppNotificationHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AppNotificationHelper(context);
		}
		return instance;
	}

	private AppNotificationHelper(Context context) {
		this.context = context;
		// Fetched once here; both posting and cancelling reuse it.
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

    /**
     * Builds the notification and posts it right away through updateNotification; the returned
     * object is what callers pass back to updateNotification for later changes.
     */
    Notification createAppNotification(String notificationUrl, int downloadState, String title, Bitmap topLogoBitmap, int percent, int notificatinoId) {
        DebugLogUtil.d(TAG, "createAppNotification notificationId: " + notificatinoId + " url: " + notificationUrl);
        // 得到RemoteViews对象
        int resId = R.layout.ad_notifica_dl_state_notification;
        RemoteViews contentView = new RemoteViews(context.getPackageName(), resId);
        // Each view id is resolved by name with getIdentifier, which returns 0 for a name the
        // package does not define.
        contentView.setImageViewBitmap(context.getResources().getIdentifier(
                "wallpaper_update_notification_imge", "id", context.getPackageName()), topLogoBitmap);
        contentView.setViewVisibility(context.getResources().getIdentifier("wallpaper_update_notification_download", "id",
                context.getPackageName()), View.GONE);
        contentView.setTextViewText(context.getResources().getIdentifier("wallpaper_update_notification_title", "id",
                context.getPackageName()), title);
        // Starts with a ring drawn at the given percent, which the state handling below may
        // redraw, replace with an icon or hide.
        Bitmap progressBitmap = createProgressBitmap(context, percent, 100);
        contentView.setImageViewBitmap(context.getResources().getIdentifier(
                "wallpaper_update_notification_cancel", "id", context.getPackageName()), progressBitmap);
        // Applied here with progress 0; in the downloading state this pass redraws the ring at 0,
        // and updateNotification later redraws it with the real percent.
        contentView = updateRemoteViewByState(downloadState, contentView, 0, notificationUrl);

        // Fired when the user dismisses the notification; the url extra lets the receiver find the
        // matching download.
        Intent intent = new Intent("com.smart.system.keyguard.action.ADDOWNLOADDELETE");
        intent.putExtra("notification_url", notificationUrl);

        // The notification id is the request code, so each notification gets its own
        // PendingIntent; this one and the click intent share the code but differ by action, so
        // they stay separate.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificatinoId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(AdNotificationFactory.smallIconRes)
                .setWhen(System.currentTimeMillis())
                .setContent(contentView)
                .setDeleteIntent(pendingIntent);
        NotificationChannelUtils.setDefaultChannelId(builder);
        Notification notification = builder.build();
        // This value does not last: setNotificationFlags inside updateNotification overwrites it
        // before posting.
        notification.flags = Notification.FLAG_ONGOING_EVENT;


        updateNotification(notification, notificatinoId, notificationUrl, downloadState, percent);

        return notification;
    }

    /**
     * Can be called repeatedly on the same Notification; each call rewrites the flags, the click
     * intent and the state views, then re-posts under the same id, replacing the shown
     * notification rather than adding another.
     */
    void updateNotification(Notification notification, int notificatinoId, String notificationUrl, int downloadState, int percent) {
        // The flags change even when the method returns early below for a missing content view.
        setNotificationFlags(downloadState, notification);
        RemoteViews contentView = notification.contentView;
        if (contentView == null) {
            // Without a custom view nothing is posted.
            return;
        }

        Intent intent = new Intent("com.smart.system.keyguard.action.ADDOWNLOADCLICK");
        intent.putExtra("notification_url", notificationUrl);
        // FLAG_UPDATE_CURRENT below replaces the extras of the existing PendingIntent for this id
        // and action, so the click receiver sees the latest state.
        intent.putExtra("dl_state", downloadState);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificatinoId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(context.getResources().getIdentifier("update_notification_layout", "id",
                context.getPackageName()), pendingIntent);
        contentView = updateRemoteViewByState(downloadState, contentView, percent, notificationUrl);
        notification.contentView = contentView;
        DebugLogUtil.d(TAG, "updateNotification  state: " + downloadState + " notificatonId: " + notificatinoId);
        notificationManager.notify(notificatinoId, notification);
    }

    /**
     * 下载中(2)或安装中(8)时常驻通知栏,否则点击后自动清除
     */
    private void setNotificationFlags(int state, Notification notification) {
        boolean showProgress = state == 2
                || state == 8;
        // The flags field is assigned, not combined, so any earlier flags are dropped; for
        // example, state 4 gives only FLAG_AUTO_CANCEL, letting a tap remove the notification.
        notification.flags = showProgress ? Notification.FLAG_ONGOING_EVENT
                : Notification.FLAG_AUTO_CANCEL;
    }

    void cancelNotification(int notificatinoId) {
        notificationManager.cancel(notificatinoId);
    }

    /**
     * 根据下载状态更新Notification视图
     */
    private RemoteViews updateRemoteViewByState(int DownloadState, RemoteViews contentView, int percent, String notificationUrl) {

        // Mutates and returns the same RemoteViews; a state with no case falls to default and
        // leaves it unchanged. The button view shows an icon, the ring or nothing depending on the
        // state.
        DebugLogUtil.d(TAG, "updateRemoteViewByState  state: " + DownloadState + " progress: " + percent);

        int cancelBtnId = context.getResources().getIdentifier(
                "wallpaper_update_notification_cancel", "id", context.getPackageName());
        int statusId = context.getResources().getIdentifier("wallpaper_update_notification_cnt", "id",
                context.getPackageName());
        int titleId = context.getResources().getIdentifier("wallpaper_update_notification_title", "id",
                context.getPackageName());
        // Waiting, paused and Wi-Fi waiting put the download icon in the button view, downloading
        // puts the ring there, finished, installed and failed hide it, and installing leaves it as
        // it was.
        switch (DownloadState) {
            case 1:// 等待
            {
                int id = context.getResources().getIdentifier("app_download_waiting", "string",
                        context.getPackageName());
                contentView.setTextViewText(statusId, context.getText(id));
                contentView
                        .setImageViewResource(
                                cancelBtnId,
                                context.getResources().getIdentifier("update_notification_download", "drawable",
                                        context.getPackageName()));
                contentView.setViewVisibility(cancelBtnId, View.VISIBLE);
            }
            break;
            case 2:// 下载中
            {

                int id = context.getResources().getIdentifier("app_downloading", "string",
                        context.getPackageName());
                contentView.setTextViewText(statusId, context.getText(id));
                Bitmap progressBitmap = createProgressBitmap(context, percent, 100);
                contentView.setImageViewBitmap(cancelBtnId, progressBitmap);
                contentView.setViewVisibility(cancelBtnId, View.VISIBLE);
                // Unlike the other views, this one is addressed by the generated R.id constant
                // instead of a name lookup.
                contentView.setViewVisibility(R.id.time, View.GONE);
                DebugLogUtil.d(TAG, "updateRemoteViewByState  downloading  text: " + context.getText(id));
            }
            break;
            case 3:// 暂停
            {
                int id = context.getResources().getIdentifier("app_download_pause", "string",
                        context.getPackageName());
                contentView.setTextViewText(statusId, context.getText(id));
                // Visibility is not set here or in the Wi-Fi case, so the button view keeps
                // whatever visibility it had before.
                contentView
                        .setImageViewResource(
                                cancelBtnId,
                                context.getResources().getIdentifier("update_notification_download", "drawable",
                                        context.getPackageName()));
                DebugLogUtil.d(TAG, "updateRemoteViewByState  pause  text: " + context.getText(id));
            }
            break;

            case 9:// Wifi等待
            {
                int id = context.getResources().getIdentifier("app_download_wait_wifi", "string",
                        context.getPackageName());
                contentView.setTextViewText(statusId, context.getText(id));
                contentView
                        .setImageViewResource(
                                cancelBtnId,
                                context.getResources().getIdentifier("update_notification_download", "drawable",
                                        context.getPackageName()));
            }
            break;
            case 4:// 下载完成
            {
                DebugLogUtil.d(TAG, "updateRemoteViewByState  finish");
                int id = context
                        .getResources()
                        .getIdentifier("app_download_finish", "string", context.getPackageName());

                DebugLogUtil.d(TAG, "updateRemoteViewByState  finish  text: " + context.getText(id));

                contentView.setTextViewText(statusId, context.getText(id));
                contentView.setViewVisibility(cancelBtnId, View.GONE);
            }
            break;
            case 8:// 安装中
            {
                int id = context.getResources().getIdentifier("app_installing", "string",
                        context.getPackageName());
                contentView.setTextViewText(statusId, context.getText(id));
            }
            break;
            case 7:// 已安装
            {
                int id = context.getResources().getIdentifier(
                        "app_installed", "string", context.getPackageName());
                DebugLogUtil.d(TAG, "updateRemoteViewByState  installed  text: " + context.getText(id));

                contentView.setTextViewText(statusId, context.getText(id));
                contentView.setViewVisibility(cancelBtnId, View.GONE);
            }
            break;
            case 6:// 下载失败
            {
                int id = context.getResources().getIdentifier("app_download_fail", "string",
                        context.getPackageName());

                CharSequence contentViewTitle = context.getText(id);
                // Looks up the download record by url to name the app in the status line; with no
                // record or a null name the text starts empty.
                DownloadInfoObject mDownloadInfo = DownloadPresenter.getInstance(context).getDownloadInfo(
                        notificationUrl);
                String appName = "";
                if (null != mDownloadInfo) {
                    appName = mDownloadInfo.getApp().getAppName();
                    if (appName == null) {
                        appName = "";
                    }
                }
                String content = appName + context.getResources().getString(R.string.app_download_pause);
                // Only this state overwrites the title view, replacing the title set at creation.
                contentView.setTextViewText(titleId, contentViewTitle);
                contentView.setTextViewText(statusId, content);
                contentView.setViewVisibility(cancelBtnId, View.GONE);
            }
            break;
            default:
                break;
        }
        return contentView;
    }

    /**
     * Draws a progress ring over a copy of the drawable named update_notification_pause; that
     * drawable must be a BitmapDrawable, or the cast below throws ClassCastException.
     */
    private static Bitmap createProgressBitmap(Context context, int progress, int max) {
        int resId = context.getResources().getIdentifier(
                "update_notification_pause", "drawable",
                context.getPackageName());
        Drawable drawable = context.getResources().getDrawable(
                resId);
        BitmapDrawable bd = (BitmapDrawable) drawable;
        Bitmap bitmap = bd.getBitmap();
        // Canvas needs a mutable bitmap, and copying also leaves the resource's shared bitmap
        // untouched.
        Bitmap b = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(b);

        Paint paint = new Paint();
        // 设置要绘制的圆半径
        int radius = b.getWidth() / 2 - 2;
        paint.setColor(context.getResources().getColor(
                context.getResources().getIdentifier("notification_progress_bg", "color",
                        context.getPackageName())));
        paint.setStyle(Paint.Style.STROKE);// 设置空心
        paint.setStrokeWidth(2.5f);
        paint.setAntiAlias(true);// 设置抗锯齿
        canvas.drawCircle(b.getWidth() / 2, b.getWidth() / 2, radius, paint);

        // The arc's bounding box traces the same circle: for width 48 it runs from (2, 2) to (46,
        // 46).
        int startX = b.getWidth() / 2 - radius;
        float startY = startX;

        // 设置进度画笔宽度
        paint.setStrokeWidth(4.0f);
        paint.setColor(context.getResources().getColor(
                context.getResources().getIdentifier("notification_progress", "color",
                        context.getPackageName())));

        int endX = b.getWidth() / 2 + radius;
        float endY = endX;
        RectF oval = new RectF(startX, startY, endX, endY);
        paint.setStyle(Paint.Style.STROKE);
        if (max != 0) {
            // Starts at -90 degrees, the top, and sweeps clockwise: progress 25 of 100 gives 90
            // degrees, a quarter ring.
            canvas.drawArc(oval, -90, (((float) progress / max)) * 360f, false, paint);
        } else {
            // A max of 0 draws an empty arc rather than dividing by zero.
            canvas.drawArc(oval, -90, 0, false, paint);
        }
        return b;
    }
}
