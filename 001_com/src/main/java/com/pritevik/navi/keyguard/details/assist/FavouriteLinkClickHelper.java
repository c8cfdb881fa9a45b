/*
 * Routes wallpaper detail links for the favourites screen through WallpaperDetailLinkClickHelper.
 * It replaces the detail-page launch with a FavouriteDetailFragment shown inside the given
 * CategoryBaseActivity, and it dismisses the keyguard through RomCrossActivityManager. The
 * activity is kept until clearActivity is called; after that, startDetailPage has nothing to show
 * the fragment in.
 */
package com.pritevik.navi.keyguard.details.assist;

import android.content.Context;
import android.content.Intent;

import com.pritevik.navi.keyguard.category.CategoryBaseActivity;
import com.pritevik.navi.keyguard.category.FavouriteDetailFragment;
import com.pritevik.navi.keyguard.contrast.RomCrossActivityManager;
import com.pritevik.navi.keyguard.details.DetailFragment;
import com.pritevik.storylocker.entity.Wallpaper;

public class FavouriteLinkClickHelper extends WallpaperDetailLinkClickHelper {
    private CategoryBaseActivity activity;

    public FavouriteLinkClickHelper(CategoryBaseActivity a) {
        super(a);
        activity = a;
    }

    public void clearActivity(){
        if(activity != null){
            activity = null;
        }
    }

    @Override
    protected void startDetailPage(Context context, Intent intent,
            boolean disableDefaultClickBack, DetailScene detailScene) {
        // Whatever intent the parent builds is wrapped in a fragment, and the two flag parameters
        // are not read here.
        final DetailFragment fragment = FavouriteDetailFragment.newInstance(intent);
        activity.showFragment(fragment, "fragment_tag_favourite_browse");
        fragment.setOnDetailPageListener(new DetailFragment.OnDetailPageListener(){});

    }

    @Override
    protected void onLinkClicked(Wallpaper wallpaper) {

    }

    @Override
    protected void dismissKeyguard(Context context) {
        RomCrossActivityManager.getInstance().dismissKeyguard(context);
    }
}
