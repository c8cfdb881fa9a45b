package com.pritevik.storylocker.appdownload.assist;

import android.content.Context;

import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.util.AppOperateUtils;

/** What the link of a wallpaper's caption does, from whether its app is installed or downloaded. */
public class AppRecommendUtils {
    /**
     * The link state of the app: NONE without an app (or when a package change names another
     * app), LAUNCH when installed, INSTALL when its package is downloaded, else DOWNLOAD.
     */
    public static Caption.LinkState getAppLinkState(Context context, String changedPackage, DetailOpenApp app) {
        if (app == null || app.getPackageName() == null || app.getPackageName().isEmpty()) {
            return Caption.LinkState.NONE;
        }
        if (changedPackage != null && !changedPackage.equals(app.getPackageName())) {
            return Caption.LinkState.NONE;
        }
        if (AppOperateUtils.isAppInstall(context, app.getPackageName())) {
            return Caption.LinkState.LAUNCH;
        }
        if (app.getUrl() != null && StoreManager.existDownloadApp(app.getUrl())) {
            return Caption.LinkState.INSTALL;
        }
        return Caption.LinkState.DOWNLOAD;
    }

    /** Sets the caption's link state again: the app's, or URL for a caption with a page link. */
    public static void updateLinkState(Context context, Wallpaper wallpaper) {
        Caption caption = wallpaper.getCaption();
        if (caption == null) {
            return;
        }
        Caption.LinkState state = getAppLinkState(context, null, wallpaper.getDetailAppOpen());
        if (state == Caption.LinkState.NONE && caption.getLink() != null && !caption.getLink().isEmpty()) {
            state = Caption.LinkState.URL;
        }
        caption.setLinkState(state);
    }

    /** The URL without its query ("?...") and fragment ("#..."). */
    public static String removeUrlParams(String url) {
        if (url == null) {
            return null;
        }
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }
}
