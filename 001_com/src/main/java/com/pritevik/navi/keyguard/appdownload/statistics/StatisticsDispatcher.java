/*
 * Forwards each download stage callback to one concrete statistics strategy chosen by download
 * type. Call selectStrategy before the stage callbacks: until a known type is selected, the
 * delegate is null and every callback does nothing. The dispatcher itself sends no events, so all
 * logging and sending happens in the chosen delegate.
 */
package com.pritevik.navi.keyguard.appdownload.statistics;

import android.content.Context;

import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;

public class StatisticsDispatcher extends StatisticsItem{
	/**
	 * Public, and replaced on each selectStrategy call with a recognised type. All seven callbacks
	 * forward to the strategy held here.
	 */
	public StatisticsItem delegate;

	public void selectStrategy(int downloadType) {
		switch (downloadType) {
		case 2:
			delegate = new DetailPageTopBarStatistics();
			break;
		case 3:
			delegate = new DetailLinkStatistics();
			break;
		case 6:
			delegate = new InstallNecessaryStatistics();
			break;
		case 7:
			delegate = new UpgradeNecessaryStatistics();
			break;
		case 1:
			delegate = new CrystalBallStatistics();
			break;
		case 10:
			delegate = new WallpaperInstallNecessaryStatistics();
			break;
		case 8:
			delegate = new DetailLinkInstallNecessaryStatistics();
			break;
		case 12:
			delegate = new NewCommonStatistics();
			break;
		case 4:
			delegate = new WebLinkDownloadStatistics();
			break;
		// Unknown types such as 5 or 9 leave the current delegate in place. A fresh dispatcher
		// therefore stays a no-op, while a reused one keeps its previous strategy.
		default:
			break;
		}
	}

	@Override
	public void onResume(Context context, DownloadInfoObject item) {
		if(null != delegate){
			delegate.onResume(context, item);
		}
	}

	@Override
	public void onPrepare(Context context, DownloadInfoObject item) {
		if(null != delegate){
			delegate.onPrepare(context, item);
		}
	}

	@Override
	public void onProgress(Context context, DownloadInfoObject item) {
		if(null != delegate){
			delegate.onProgress(context, item);
		}
	}

	@Override
	public void onComplete(Context context, DownloadInfoObject item) {
		if(null != delegate){
			delegate.onComplete(context, item);
		}
	}

	@Override
	public void onPause(Context context, DownloadInfoObject item) {
		if(null != delegate){
			delegate.onPause(context, item);
		}
	}

	@Override
	public void onFinish(Context context, DownloadInfoObject item) {		
		if(null != delegate){
			delegate.onFinish(context, item);
		}
	}

	@Override
	public void onStart(Context context, DownloadInfoObject item) {
		if (null != delegate) {
			delegate.onStart(context, item);
		}
	}

}
