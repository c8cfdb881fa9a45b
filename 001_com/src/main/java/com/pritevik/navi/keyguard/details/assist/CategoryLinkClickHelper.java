/*
 * Adapts the inherited link-click handling for a category screen. Detail pages open as a
 * FavouriteDetailFragment inside the hosting CategoryBaseActivity instead of as a separate page,
 * and keyguard dismissal goes through RomCrossActivityManager. The activity reference is held from
 * construction until clearActivity drops it, so startDetailPage needs clearActivity not to have
 * run before a click arrives.
 */
package com.pritevik.navi.keyguard.details.assist;

import android.content.Context;
import android.content.Intent;

import com.pritevik.navi.keyguard.category.CategoryBaseActivity;
import com.pritevik.navi.keyguard.category.FavouriteDetailFragment;
import com.pritevik.navi.keyguard.contrast.RomCrossActivityManager;
import com.pritevik.navi.keyguard.details.DetailFragment;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.entity.Wallpaper;

public class CategoryLinkClickHelper extends SourceLinkClickHelper {
    /**
     * Host activity that shows the detail fragment; set by the constructor and nulled by
     * clearActivity.
     */
    private CategoryBaseActivity activity;

    public CategoryLinkClickHelper(CategoryBaseActivity context) {
        super(context);
        activity = context;
    }

    /**
     * Overridden only to delegate to the parent, so click behaviour is unchanged.
     */
    @Override
    protected void handleOnClick(Wallpaper wallpaper, boolean isWallpaperDetail) {
        super.handleOnClick(wallpaper, isWallpaperDetail);
    }

    @Override
    protected void startDetailPage(Context context, Intent intent,
            boolean isWallpaperDetail, DetailScene detailType) {
        // The fragment is built from the intent the caller prepared, then shown under the same tag
        // that FavouriteLinkClickHelper uses.
        final DetailFragment fragment = FavouriteDetailFragment.newInstance(intent);
        activity.showFragment(fragment, "fragment_tag_favourite_browse");
        // The listener is attached after showFragment and overrides nothing.
        fragment.setOnDetailPageListener(new DetailFragment.OnDetailPageListener(){});
    }

    @Override
    protected void onLinkClicked(Wallpaper wallpaper){

    }

    @Override
    protected void onAppLaunched(Context context, Wallpaper wallpaper, DetailOpenApp app) {
    }

    @Override
    protected void dismissKeyguard(Context context) {
        RomCrossActivityManager.getInstance().dismissKeyguard(context);
    }

    @Override
    public void handleLinkClick(Wallpaper wallpaper, boolean isWallpaperDetail) {
        super.handleLinkClick(wallpaper, isWallpaperDetail);
    }

    /**
     * After this call startDetailPage has no activity to show the fragment in.
     */
    public void clearActivity(){
        if(activity != null){
            activity = null;
        }
    }

}
