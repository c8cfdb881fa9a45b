/*
 * Shares content through the system chooser rather than a chosen channel. share branches on
 * ShareType. Web pages send the target URL as plain text at once. Images first run performShare
 * with ShareParams on a background thread, then, back on the main thread, send the local image
 * file as a stream. Both paths start the chooser in a new task, and a missing target activity is
 * silently ignored.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.socialize;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.UserHandle;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.smart.system.keyguard.R;

import java.io.File;

import share.ShareParams;

import sharehandler.ShareHandler;

import logging.Logger;

public class MoreShareHelper extends ShareHandler {
	
	private Context context;

	public MoreShareHelper(Context context) {
		// The base gets nulls; this class keeps its own context and leaves bindActivity empty, so
		// it never needs an activity.
		super(null, null);
		this.context = context;
	}
	
	private void shareWebPage(final Context context, final ShareContent content) {
		String targetUrl = content.getTargetUrl();
		Log.d("crtestShare", "->shareWebPage, targetUrl = " + targetUrl);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, targetUrl);
		try {
			shareIntent = Intent.createChooser(shareIntent, context.getString(R.string.share_chooser));
			// FLAG_ACTIVITY_NEW_TASK is required when the context may not be an activity; starting
			// an activity from a non-activity context without it throws.
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivityAsUser(shareIntent, UserHandle.CURRENT);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	/**
	 * performShare runs off the main thread. A SecurityException cancels the task, so the callback
	 * never runs; otherwise the callback runs on the main thread after the background work.
	 */
	private void shareInBackground(final Context context, final ShareContent content, final Runnable callback) {
		AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				if (isCancelled()) return null;
				try {
					ShareParams shareParams = new ShareParams(content);
					performShare(context, shareParams);
				} catch (SecurityException e) {
					cancel(false);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (isCancelled()) return;
				if (callback != null) {
					callback.run();
				}
			}
			
		};
		task.execute();
	}
	
	private void shareImage(final Context context, final ShareContent content) {
		shareInBackground(context, content, new Runnable() {

			@SuppressLint("NewApi")
			@Override
			public void run() {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);  
				shareIntent.setType("image/*");
				String shareFilePath = content.getImageLocalPath();
		        Log.d("crtestShare", "->shareImg, shareFilePath = " + shareFilePath);
		        // With no local path nothing is sent, although performShare has already run in the
		        // background.
		        if (shareFilePath == null) return;
		        File file = new File(shareFilePath);
		        Uri contentUri = null;
		        if (Build.VERSION.SDK_INT >= 24) {
		        	contentUri = FileProvider.getUriForFile(context, context.getString(R.string.share_fileprovider_authorities), file);
		        	shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        } else {
		        	contentUri = Uri.fromFile(file);
		        }
		        Log.d("crtestShare", "->shareImg, contentUri = " + contentUri);
		        if (contentUri == null) return;
		        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);  
		        try {
					shareIntent = Intent.createChooser(shareIntent, context.getString(R.string.share_chooser));
					shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivityAsUser(shareIntent, UserHandle.CURRENT);
				} catch (ActivityNotFoundException e) {
				}
			}
			
		});
	}	
	
	/**
	 * Only Image and WebPage are handled; any other type shares nothing.
	 */
	public void share(ShareContent shareContent) {
		ShareType type = shareContent.getShareType();
		switch (type) {
		case Image:
			Logger.d("share", "shareMore Image");
			shareImage(context, shareContent);
			break;
		case WebPage:
			Logger.d("share", "shareMore WebPage");
			shareWebPage(context, shareContent);
			break;
		default:
			break;
		}
	}

	@Override
	public void bindActivity(Activity activity) {
	}
}
