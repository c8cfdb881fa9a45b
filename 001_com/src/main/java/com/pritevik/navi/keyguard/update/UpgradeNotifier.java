/*
 * Shows and cancels a single update notification with a fixed id, built from custom RemoteViews.
 * Each show first cancels the current notification. It then builds a layout chosen by Android
 * version, wires the click and delete intents as broadcasts, sets the title, text and progress
 * visibility, and posts the result under the same id. The last built views and notification are
 * kept in package-visible fields.
 */
package com.pritevik.navi.keyguard.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.pritevik.navi.keyguard.util.NotificationChannelUtils;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.smart.system.keyguard.R;

/**
 * 更新版本通知
 */
public class UpgradeNotifier {
	private static final String TAG = UpgradeNotifier.class.getSimpleName();
	/**
	 * Every show and cancelCurrentNotify use this id, so each new notification replaces the
	 * previous one.
	 */
	private int notifyId;
	private Context context;
	private NotificationManager notificationManager;
	RemoteViews contentView;
	Notification notification;

	/**
	 * Package-private constructor; the id stays fixed for the life of this notifier.
	 */
	UpgradeNotifier(Context context, int notifyId) {
		this.context = context;
		this.notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		this.notifyId = notifyId;
	}

	/**
	 * Resolves the title from a string resource and leaves the build to buildAndShowNotification.
	 */
	void showNotification(int contentTitleId, int contentId, int imageId,
			Intent clickIntent, boolean isForClick, Intent deleteIntent,
			boolean clearAble, boolean isShowProgress) {
		String contentTitle = context.getResources().getString(contentTitleId);
		buildAndShowNotification(contentTitle, contentId, imageId, clickIntent,
				isForClick, deleteIntent, clearAble, isShowProgress);
	}

	private void buildAndShowNotification(String contentTitle, int contentId,
			int imageId, Intent clickIntent, boolean isForClick,
			Intent deleteIntent, boolean clearAble, boolean isShowProgress) {
		cancelNotify(notifyId);
		Notification.Builder builder = new Notification.Builder(context);
		contentView = createRemoteViews(isShowProgress);
		PendingIntent pendingClickIntent = null;

		// Click and delete intents become broadcasts with request code 1 and FLAG_UPDATE_CURRENT,
		// which replaces the extras of a matching existing PendingIntent. With isForClick, the
		// click goes on the root layout view; otherwise it becomes the notification's content
		// intent.
		if (clickIntent != null) {
			pendingClickIntent = PendingIntent.getBroadcast(context, 1,
					clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// 点击的是remoteView
			if (isForClick) {
				contentView.setOnClickPendingIntent(
						R.id.new_version_notification_layout_id,
						pendingClickIntent);
			} else {
				builder.setContentIntent(pendingClickIntent);
			}
		}
		PendingIntent pendingDeleteIntent = null;
		if (deleteIntent != null) {
			pendingDeleteIntent = PendingIntent.getBroadcast(context, 1,
					deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setDeleteIntent(pendingDeleteIntent);
		}

		int visible = isShowProgress ? View.VISIBLE : View.GONE;
		contentView.setViewVisibility(R.id.new_version_notification_progressbar,
				visible);
		contentView
				.setTextViewText(R.id.new_version_notification_title, contentTitle);
		contentView.setTextViewText(R.id.new_version_notification_content,
				context.getResources().getString(contentId));

		// Before Android N the image is set from the drawable's bitmap, so imageId must name a
		// bitmap drawable or the cast fails.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			Bitmap bitmap = ((BitmapDrawable) context.getResources()
					.getDrawable(imageId)).getBitmap();
			contentView.setImageViewBitmap(
					R.id.new_version_notification_image, bitmap);
		}

		// Assigning flags replaces any flags the builder set. Clearable notifications auto-cancel;
		// all others stay as ongoing events.
		int flag = clearAble ? Notification.FLAG_AUTO_CANCEL
				: Notification.FLAG_ONGOING_EVENT;
		NotificationChannelUtils.setDefaultChannelId(builder);
		notification = builder
				.setContent(contentView)
				.setSmallIcon(imageId)
				.build();
		notification.flags = flag;
		DebugLogUtil.d(TAG, "mytest createNotification mNotifyId:" + notifyId);
		notificationManager.notify(notifyId, notification);
	}

	/**
	 * Before Android N, the layout has a time view set to now. That view is shown only when there
	 * is no progress bar, the opposite of the progress visibility. From N on, a different layout
	 * is used, and its app-name-and-time text gets the app title string.
	 */
	private RemoteViews createRemoteViews(boolean showProgress) {
		RemoteViews resultRemoteViews = null;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			resultRemoteViews = new RemoteViews(context.getPackageName(),
					R.layout.new_version_notification_layout);
			resultRemoteViews.setLong(R.id.new_version_notification_time,
					"setTime", System.currentTimeMillis());

			int visible = showProgress ? View.GONE : View.VISIBLE;
			resultRemoteViews.setViewVisibility(R.id.new_version_notification_time, visible);
		} else {

			resultRemoteViews = new RemoteViews(context.getPackageName(),
					R.layout.new_version_notification_layout_for_android_n);
			resultRemoteViews.setTextViewText(
					R.id.new_version_appname_and_time, context.getResources()
							.getString(R.string.notification_story_locker_title));
		}

		return resultRemoteViews;
	}

	/**
	 * Cancels any notification of this app with the given id, not only the one built here.
	 */
	public void cancelNotify(int notifyId) {
		DebugLogUtil.d(TAG, "clearNotify notifyId：" + notifyId);
		notificationManager.cancel(notifyId);
	}
	
	public void cancelCurrentNotify() {
		cancelNotify(notifyId);
	}

}
