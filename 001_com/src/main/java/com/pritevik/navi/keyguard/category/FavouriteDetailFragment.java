/*
 * A favourites detail page built on DetailFragment. It parses its Intent at creation time and
 * paints light system bars once its view exists. When the view is torn down, on Lollipop and
 * later, it puts the window back to drawing edge to edge with transparent bars. The parent handles
 * the back key first; an unhandled back key-up starts the exit, and finishActivity passes control
 * to the activity's onBackPressed.
 */
package com.pritevik.navi.keyguard.category;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pritevik.navi.keyguard.details.DetailFragment;

public class FavouriteDetailFragment extends DetailFragment {
    /**
     * parseIntent runs before the fragment is attached, so the arguments are read when the
     * fragment is created.
     */
    public static FavouriteDetailFragment newInstance(Intent arguments) {
        FavouriteDetailFragment fragment = new FavouriteDetailFragment();
        fragment.parseIntent(arguments);
        return fragment;
    }

    @Override
    public boolean onBackKey(KeyEvent event) {
        boolean handled = super.onBackKey(event);
        if (handled) {
            return true;
        }
        // Only the key-up of BACK starts the exit; the key-down returns false, so it is not
        // consumed here.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                startExit();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void startExit() {
        super.startExit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        setSystemBarColors(Color.parseColor("#ffffff"), Color.parseColor("#fafafa"));
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The window bar colour calls need API 21, which is why they run only on Lollipop and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Layout flags let content draw under both bars; clearing the translucent flags and
            // adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the transparent colours below take
            // effect.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void finishActivity() {
        // The null check covers a fragment that is not attached to an activity.
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
