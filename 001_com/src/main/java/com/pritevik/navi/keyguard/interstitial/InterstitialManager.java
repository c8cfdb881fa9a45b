/*
 * Singleton that keeps interstitial ad pages in the wallpaper list supplied by a WallpaperSource.
 * When scrolling ends, onScrollEnd either removes extra ads if the current page is an ad, or
 * starts an InterstitialLoadThread, or inserts an ad already loaded. The load thread's callbacks
 * run off the handler's thread, so they post messages, and the ad is handled and the list edited
 * on the handler's thread. While pause is in effect, a loaded ad waits in pendingAd until the next
 * onScrollEnd. List changes are pushed back through WallpaperSource.updateWallpapers.
 */
package com.pritevik.navi.keyguard.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.labelrule.LabelUtils;

public class InterstitialManager implements InterstitialLoadThread.LoadCallback {
    private WallpaperSource wallpaperSource;
    private Context context;
    /**
     * Non-null only while a load is in flight; startLoadThread also checks isAlive, so a finished
     * thread can be replaced.
     */
    private InterstitialLoadThread loadThread = null;
    private static volatile InterstitialManager sInstance;
    /**
     * 广告已经加载好了，但由于滑动未结束，并未加入到wallpapers
     */
    private Wallpaper pendingAd;
    /**
     * 翻页是否暂停
     */
    private boolean paused = false;
    
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * first calls getInstance. What 1 carries a loaded Wallpaper; what 2 marks a failed load.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                Object obj = msg.obj;
                if (obj != null && obj instanceof Wallpaper) {
                    handleAdLoaded((Wallpaper) obj);
                }
                break;
            case 2:
                clearLoadThread();
                break;
            default:
                break;
            }
        }
    };
    
    private InterstitialManager(Context context) {
        this.context = context;
    }
    
    /**
     * 从 wallpapers 中移除广告
     */
    private boolean removeInterstitialAds(WallpaperList wallpapers) {
        boolean removed = false;
        if (wallpapers != null) {
            for (int i = wallpapers.size() - 1; i >= 0; i--) {
                Wallpaper temp = getWallpaperAt(wallpapers, i);
                if (LabelUtils.isWallpaperInterstitialAD(temp)) {
                    wallpapers.remove(i);
                    removed = true;
                }
            }
        }
        
        return removed;
    }
    
    private WallpaperList getWallpaperList() {
        if (wallpaperSource != null) {
            return wallpaperSource.getWallpapers();
        } else {
            return null;
        }
    }
    
    /**
     * 清除广告加载线程
     */
    private void clearLoadThread() {
        if (loadThread != null) {
            loadThread = null;
        }
    }
    
    /**
     * 翻页结束时，触发广告的插入
     */
    private void loadOrInsertAd() {
        if (pendingAd == null) {
            startLoadThread();
        } else {
            // 广告还没有插入，并且广告已经加载回来了，则插入广告
            insertPendingAd();
        } 
    }

    /**
     * 把加载好的广告插入
     */
    private void insertPendingAd() {
        // A missing source, or a position of -1 or out of range, ends the call and leaves
        // pendingAd set for a later try.
        WallpaperList wallpapers = getWallpaperList();
        if (wallpapers == null) {
            return;
        }
        Wallpaper wallpaper = getWallpaperAt(wallpapers, getPosition());
        
        if (wallpaper == null) {
            return;
        }
        
        boolean isAdWallpaper = LabelUtils.isWallpaperInterstitialAD(wallpaper);
        if (isAdWallpaper) {
            // 当前壁纸是广告大图，则不显示广告
            pendingAd = null;
        } else {
            // Earlier ads are removed first and the current page's index is recomputed, because a
            // removal before it shifts it: if the current page is at 3 and an ad at 1 is removed,
            // it moves to 2.
            removeInterstitialAds(wallpapers);
            int index = indexOf(wallpapers, wallpaper);
            wallpapers.add(index + 1, pendingAd);
            wallpapers.add(index, pendingAd);
            wallpapers.log();
            
            notifyListChanged(wallpapers);
            pendingAd = null;
        }
    }
    
    private void startLoadThread() {
        // A second call while a load is running does nothing, so at most one thread loads at a
        // time.
        if (loadThread == null || !loadThread.isAlive()) {
            loadThread = new InterstitialLoadThread(context);
            loadThread.setCallback(this);
            int index = getPosition();
            WallpaperList wallpapers = getWallpaperList();
            loadThread.setWallpapers(index, wallpapers);
            loadThread.start();
        }
    }

    public void onScrollEnd() {
        // Scrolling has stopped, so an ad loaded from now on is inserted at once.
        paused = false;
        boolean checkSwitchEnable = InterstitialUtil.isInterstitialEnable(context);
        if (!checkSwitchEnable) {
            DebugLogUtil.d("InterstitialManager", "onScrollEnd -> checkSwitchEnable = false");
            return;
        }
        WallpaperList wallpaperList = getWallpaperList();
        if (wallpaperList == null) {
            return;
        }
        int currentItem = getPosition();
        Wallpaper currentWallpaper = getWallpaperAt(wallpaperList, currentItem);
        if (currentWallpaper == null) {
            return;
        }
        
        // 当前播放的页面，就是插屏广告页
        boolean isAdWallpaper = LabelUtils
                .isWallpaperInterstitialAD(currentWallpaper);
        
        if (isAdWallpaper) {
            // 去掉其他的广告大图
            boolean hasChange = removeOtherAds(wallpaperList, currentItem);
            // The source is updated only if something was removed.
            if (hasChange) {
                notifyListChanged(wallpaperList);
            }
        } else {
            loadOrInsertAd();
        }
    }
    
    @Override
    public void onLoadFailed() {
        Message message = new Message();
        message.what = 2;
        handler.sendMessage(message);
    }
    
    /**
     * The context from the first call is kept for the singleton's life; later contexts are
     * ignored.
     */
    public static InterstitialManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (InterstitialManager.class) {
                if (sInstance == null) {
                    sInstance = new InterstitialManager(context);
                }
            }
        }
        
        return sInstance;
    }
    
    private int getPosition() {
        if (wallpaperSource != null) {
            return wallpaperSource.getPosition();
        } else {
            return -1;
        }
    }
    
    public void setWallpaperSource(WallpaperSource wallpaperSource) {
        this.wallpaperSource = wallpaperSource;
    }
    
    /**
     * Call when scrolling starts; handleAdLoaded then keeps a loaded ad in pendingAd instead of
     * inserting it mid-scroll.
     */
    public void pause() {
        this.paused = true;
    }

    /**
     * Runs on the handler thread, after the load thread has finished delivering its result.
     */
    private void handleAdLoaded(Wallpaper wallpaper) {
        this.pendingAd = wallpaper;
        if (!paused) {
            insertPendingAd();
        }
        if (loadThread != null) {
            loadThread = null;
        }
    }
    
    /**
     * Public entry for removing every interstitial ad from a given list, and pushing it to the
     * source only when one was removed.
     */
    public void removeAdsAndNotify(WallpaperList wallpapers) {
        boolean hasChange = removeInterstitialAds(wallpapers);
        if (hasChange) {
            notifyListChanged(wallpapers);
        }
    }
    
    @Override
    public void onWallpaperLoaded(Wallpaper wallpaper) {
        Message message = new Message();
        message.what = 1;
        message.obj = wallpaper;
        handler.sendMessage(message);
    }

    /**
     * Same backward walk as removeInterstitialAds, but keeps the ad at onIndex, the page now on
     * screen.
     */
    private boolean removeOtherAds(WallpaperList wallpapers, int onIndex) {
        boolean removed = false;
        if (wallpapers != null) {
            for (int i = wallpapers.size() - 1; i >= 0; i--) {
                if (i == onIndex) {
                    continue;
                }
                Wallpaper temp = getWallpaperAt(wallpapers, i);
                if (LabelUtils.isWallpaperInterstitialAD(temp)) {
                    wallpapers.remove(i);
                    removed = true;
                }
            }
        }
        
        return removed;
    }
    
    /**
     * Returns null for a negative or too large position, such as -1 from getPosition when no
     * source is set.
     */
    private Wallpaper getWallpaperAt(WallpaperList wallpapers, int position) {
        Wallpaper result = null;
        if (position >= 0 && position < wallpapers.size()) {
            result = wallpapers.get(position);
        }

        return result;
    }
    
    /**
     * Matches by reference, not equals, so it finds the exact object taken from the list; returns
     * -1 when it is absent or either argument is null.
     */
    private int indexOf(WallpaperList wallpapers, Wallpaper wallpaper) {
        int result = -1;
        if (wallpaper != null && wallpapers != null) {
            for (int i = 0; i < wallpapers.size(); i++) {
                Wallpaper temp = wallpapers.get(i);
                if (wallpaper == temp) {
                    result = i;
                    break;
                }
            }
        }
        
        return result;
    }
    
    /**
     * 更新数据，并触发数据变化回调
     */
    private void notifyListChanged(WallpaperList wallpapers) {
        if (wallpaperSource != null && wallpapers != null) {
            wallpaperSource.updateWallpapers(wallpapers);
        }
    }
    
}
