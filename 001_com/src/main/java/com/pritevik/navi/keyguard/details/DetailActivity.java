/*
 * Shows a detail page over the lock screen and lets it switch to a full-screen image view and
 * back. The detail fragment is created from the launching intent in onCreate, and it must exist
 * before the listener, onNewIntent or onBackPressed use it. The image fragment is added on top
 * while the detail is hidden. A key event, a tap on the image or pausing the activity hides the
 * image again and restores the detail with its light navigation bar.
 */
package com.pritevik.navi.keyguard.details;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.pritevik.navi.keyguard.category.BaseActivity;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.smart.system.changecolors.ChameleonColorManager;
import com.smart.system.keyguard.R;

public class DetailActivity extends BaseActivity {

    private DetailFragment fragment;
    private DetailImgClickedFragment imgClickedFragment;

    /**
     * Replaces whatever is in the detail container and keeps the new fragment so later callbacks
     * and key handling can reach it.
     */
    private void showDetail(Intent intent) {
        fragment = DetailFragment.newInstance(intent);
        getFragmentManager().beginTransaction().replace(R.id.detail, fragment, fragment.toString()).commit();
    }

    /**
     * 处理按键事件：图片大图显示时先返回详情页
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the image is showing, any key event is consumed here to return to the detail, so
        // the detail fragment never sees it.
        if (null != imgClickedFragment && imgClickedFragment.isVisible()) {
            getWindow().setNavigationBarColor(Color.parseColor("#fafafa"));
            getFragmentManager().beginTransaction().hide(imgClickedFragment).show(fragment).commit();
            return true;
        } else {
            // Otherwise the detail fragment gets the event first, and the activity's normal
            // handling runs only if the fragment does not consume it.
            boolean consumed = (null != fragment && fragment.onBackKey(event));
            return consumed || super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call the default handling that would finish the activity; closing the page
        // is left to the fragment's startExit.
        if (null != fragment) fragment.startExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLogUtil.d("DetailActivity", "onCreate");
        HKAgent.startStatisticThread(getApplicationContext());
        super.onCreate(savedInstanceState);
        // 对动态切皮肤功能(Chameleon 传递数据)
        ChameleonColorManager.getInstance().onCreate(this);
        // Lets the activity appear above the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setContentView(R.layout.detail);
        setStatusAndNavigationBarColors(Color.parseColor("#ffffff"), Color.parseColor("#fafafa"));
        // Must run before the listener is set, because it creates the fragment that the listener
        // is attached to.
        showDetail(getIntent());
        fragment.setOnDetailPageListener(new DetailFragment.OnDetailPageListener() {
            @Override
            public void onDownloadClick(String headerLableColor) {
            }

            @Override
            public void onTitleShow(final boolean show) {
            }

            @Override
            public void onStatusNavigationColorUpdate(int statusColor, int navigationColor) {
                getWindow().setNavigationBarColor(navigationColor);
            }

            @Override
            public void onImageClicked(int index, Rect startBounds) {
                // Black bar for the full-screen image. A new image fragment is added each time,
                // and the detail is hidden rather than removed so its state survives. A tap on the
                // image brings the detail back, as a key does.
                getWindow().setNavigationBarColor(Color.BLACK);
                imgClickedFragment = DetailImgClickedFragment.newInstance(index, startBounds);
                imgClickedFragment.setOnImageActionListener(new DetailImgClickedFragment.OnImageActionListener() {
                    @Override
                    public void onImageAction() {
                        getWindow().setNavigationBarColor(Color.parseColor("#fafafa"));
                        getFragmentManager().beginTransaction().hide(imgClickedFragment).show(fragment).commit();
                    }
                });
                getFragmentManager().beginTransaction().hide(fragment).add(R.id.detail, imgClickedFragment, imgClickedFragment.toString()).commit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        // 对动态切皮肤功能(Chameleon 传递数据)
        ChameleonColorManager.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Hands the new intent to the existing fragment instead of recreating it.
        fragment.updateIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving while the image is open hides it with the image animations, so the activity
        // comes back to the detail page.
        if (null != imgClickedFragment && imgClickedFragment.isVisible()) {
            final FragmentManager fm = getFragmentManager();
            fm.beginTransaction().setCustomAnimations(R.anim.detail_img_fragment_enter, R.anim.detail_img_fragment_exit).hide(imgClickedFragment).show(fragment).commit();
        }
    }
}
