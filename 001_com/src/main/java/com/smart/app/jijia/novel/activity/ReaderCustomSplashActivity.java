package com.smart.app.jijia.novel.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.smart.app.jijia.novel.ad.CustomSplashlFeedAdWrapper;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.recommend.RecommendManager;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;

import java.util.List;

/**
 * The splash shown before a book opens from a list: the reading page's feed ad for three seconds,
 * then the book. Without an ad the book opens at once.
 */
public class ReaderCustomSplashActivity extends BaseActivity {
    private static final long AD_SHOW_MS = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean opened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout container = new FrameLayout(this);
        setContentView(container);
        JJAdManager.getInstance().getFeedAdView(this, "a33d4e9325c8b3874ae613bc3bc43062", "E745", 1, true,
                new JJAdManager.ADUnifiedListener() {
                    @Override
                    public void loadAdSuccess(List<AdBaseView> views) {
                        if (views == null || views.isEmpty()) {
                            openBook();
                            return;
                        }
                        container.addView(views.get(0), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        handler.postDelayed(() -> openBook(), AD_SHOW_MS);
                    }

                    @Override
                    public void removeView(AdBaseView view) {
                        openBook();
                    }
                }, CustomSplashlFeedAdWrapper.getAdPosition(this));
    }

    private void openBook() {
        if (opened || isFinishing()) {
            return;
        }
        opened = true;
        RecommendBookInfo book = (RecommendBookInfo) getIntent().getSerializableExtra("recommendbookinfo_extr");
        String from = getIntent().getStringExtra("from");
        if (book != null && from != null) {
            RecommendManager.getInstance().trackOpen(this, book, from);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
