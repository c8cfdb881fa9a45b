/*
 * Shows a white detail screen that can appear over the lock screen, with a DetailFragment built
 * from the launching intent placed in the R.id.detail container. Later intents go to that same
 * fragment instead of building a new one. Back asks the fragment to run its exit rather than
 * closing the activity. While the image fragment is visible, key events and pausing both hide it
 * and show the detail fragment again.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.details;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.pritevik.storylocker.analysis.HKAgent;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.category.BaseActivity;
import com.smart.system.changecolors.ChameleonColorManager;
import com.smart.system.keyguard.R;

import AppLog.Logger;

public class DetailActivity extends BaseActivity {
    private DetailFragment detailFragment;
    private DetailImgClickedFragment imgClickedFragment;
    @Override
    protected void onCreate(Bundle b) {
        Logger.d("DetailActivity", "onCreate");
        HKAgent.startStatisticThread(getApplicationContext());
        super.onCreate(b);
        ChameleonColorManager.getInstance().onCreate(this);
        // Lets this window be displayed above the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setContentView(R.layout.lwsv_detail);
        setStatusAndNavigationBarColors(Color.parseColor("#ffffff"), Color.parseColor("#fafafa"));
        // Must run before setCallback below, because it is what assigns detailFragment.
        addDetailFragment(getIntent());
        detailFragment.setCallback(new DetailFragment.DetailCallback() {
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        ChameleonColorManager.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Relies on onCreate having already created detailFragment.
        detailFragment.handleNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // The fragment decides how the screen closes, so back does not finish the activity here.
        if (detailFragment != null) {
            detailFragment.startExit();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key event, down or up and not only back, is consumed while the image fragment shows;
        // the navigation bar goes back to the colour set in onCreate.
        if (imgClickedFragment != null && imgClickedFragment.isVisible()) {
            getWindow().setNavigationBarColor(Color.parseColor("#fafafa"));
            getFragmentManager().beginTransaction().hide(imgClickedFragment).show(detailFragment).commit();
            return true;
        }
        // The fragment gets the key first; only unhandled keys reach the default dispatch.
        return (detailFragment != null && detailFragment.onBackKey(event)) || super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (imgClickedFragment != null && imgClickedFragment.isVisible()) {
            // The image view is dropped on pause, so returning to the screen shows the detail
            // fragment.
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.detail_img_fragment_enter, R.anim.detail_img_fragment_exit)
                    .hide(imgClickedFragment).show(detailFragment).commit();
        }
    }

    private void addDetailFragment(Intent intent) {
        detailFragment = DetailFragment.newInstance(intent);
        FragmentTransaction t = getFragmentManager().beginTransaction();
        // The fragment's toString is used as its tag.
        // Replace, so a fragment restored with saved state (it keeps no intent) is not left under it.
        t.replace(R.id.detail, detailFragment, detailFragment.toString());
        t.commit();
    }

}
