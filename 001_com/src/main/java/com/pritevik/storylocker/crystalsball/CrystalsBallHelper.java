package com.pritevik.storylocker.crystalsball;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pritevik.storylocker.analysis.StatsTypeEnum;
import com.pritevik.storylocker.appdownload.assist.AppInfoStrAnalyzeUtil;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.db.storylocker.CrystalBallDBManager;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.CrystalBall;
import com.pritevik.storylocker.entity.CrystalBallOwner;
import com.pritevik.storylocker.entity.CrystalBallPublish;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.util.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Binds the crystal balls the server published to the places that show them. A publish names its
 * owners: an owner type (the place, {@link #getHolderTypeInServer}) and, for wallpapers, the
 * wallpaper ids ("12,15"). Of the publishes showing now, a place gets the one with the lowest
 * sort.
 */
public class CrystalsBallHelper {
    public static final String HOLDER_WALLPAPER = "wallpaper";
    public static final String HOLDER_INFO_ZONE = "info_zone";
    public static final String HOLDER_PULL_DOWN = "pull_down";
    public static final String HOLDER_PULL_DOWN_SCREEN = "pull_down_screen";

    private static CrystalsBallHelper sInstance;
    private final Context mContext;
    private final List<CrystalBallStateListener> mStateListeners = new ArrayList<CrystalBallStateListener>();
    private final Map<CrystalBallHolder, Boolean> mHolders = new WeakHashMap<CrystalBallHolder, Boolean>();
    private volatile CrystalBall mCurrentCrystalBall;

    private CrystalsBallHelper(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized CrystalsBallHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CrystalsBallHelper(context);
        }
        return sInstance;
    }

    /**
     * The owner type the server uses for a place: 1-4 for the places named above, 5-7 for the
     * bottom row's places ("h_bottom", "h_bottom_2", "h_bottom_3"); -1 for any other place, which
     * has none and is not reported.
     */
    public static int getHolderTypeInServer(String holderType) {
        if (HOLDER_WALLPAPER.equals(holderType)) {
            return 1;
        } else if (HOLDER_INFO_ZONE.equals(holderType)) {
            return 2;
        } else if (HOLDER_PULL_DOWN.equals(holderType)) {
            return 3;
        } else if (HOLDER_PULL_DOWN_SCREEN.equals(holderType)) {
            return 4;
        } else if ("h_bottom".equals(holderType)) {
            return 5;
        } else if ("h_bottom_2".equals(holderType)) {
            return 6;
        } else if ("h_bottom_3".equals(holderType)) {
            return 7;
        }
        return -1;
    }

    public static StatsTypeEnum getStatisticsTypeByHolderType(String holderType) {
        if (HOLDER_WALLPAPER.equals(holderType)) {
            return StatsTypeEnum.WALLPAPER_CRYSTALBALL;
        } else if (HOLDER_INFO_ZONE.equals(holderType)) {
            return StatsTypeEnum.TIME_CRYSTALBALL;
        } else if (HOLDER_PULL_DOWN.equals(holderType)) {
            return StatsTypeEnum.PULL_DOWN_CRYSTALBALL;
        } else if (HOLDER_PULL_DOWN_SCREEN.equals(holderType)) {
            return StatsTypeEnum.PULL_DOWN_SCREEN_CRYSTALBALL;
        } else if ("h_bottom_2".equals(holderType)) {
            return StatsTypeEnum.MAIN_TOOLBAR_CRYSTALBALL_2;
        } else if ("h_bottom_3".equals(holderType)) {
            return StatsTypeEnum.MAIN_TOOLBAR_CRYSTALBALL_3;
        }
        return StatsTypeEnum.MAIN_TOOLBAR_CRYSTALBALL;
    }

    /** Whether the publish is for the place (and, for a wallpaper place, that wallpaper id). */
    static boolean isFor(CrystalBallPublish publish, String holderType, String wallpaperId) {
        List<CrystalBallOwner> owners = publish.getmOwnerList();
        if (owners == null) {
            return false;
        }
        int type = getHolderTypeInServer(holderType);
        for (CrystalBallOwner owner : owners) {
            if (owner.getOwnerType() != type) {
                continue;
            }
            if (wallpaperId == null) {
                return true;
            }
            String ids = owner.getOwnerList();
            if (ids != null && Arrays.asList(ids.replace(" ", "").split(",")).contains(wallpaperId)) {
                return true;
            }
        }
        return false;
    }

    /** Of the publishes showing now, the first by sort that is for the place; null if none. */
    private CrystalBallPublish publishFor(String holderType, String wallpaperId) {
        String now = DateUtils.getDate(System.currentTimeMillis());
        CrystalBallPublish best = null;
        for (CrystalBallPublish publish : CrystalBallDBManager.getInstance(mContext).queryCrystalBallByTime(now)) {
            if (isFor(publish, holderType, wallpaperId) && (best == null || publish.getmSort() < best.getmSort())) {
                best = publish;
            }
        }
        return best;
    }

    /** Binds the publish showing now to the place; a listener that is no holder is only told. */
    public void bindCrystalBallToHolder(CrystalBallRecallListener listener) {
        if (!(listener instanceof CrystalBallHolder)) {
            return;
        }
        CrystalBallHolder holder = (CrystalBallHolder) listener;
        synchronized (mHolders) {
            mHolders.put(holder, Boolean.TRUE);
        }
        CrystalBallPublish publish = publishFor(holder.getHolderType(), null);
        holder.setCurrentCrystalBallPublish(publish);
        holder.onCrystalBallBind();
        if (publish != null) {
            mCurrentCrystalBall = publish.getmCrystalBall();
        }
    }

    /**
     * Binds the publish showing now to the place, its ball with its link state; the place shows or
     * hides its ball from it. The other places keep theirs: a place without a ball hides no other
     * place's.
     */
    public void showCrystalBallByCurrentTime(CrystalBallRecallListener listener) {
        bindCrystalBallToHolder(listener);
        updateCrystalsLinkState(mContext);
    }

    public void addDataChangeListenter(CrystalBallStateListener listener) {
        synchronized (mStateListeners) {
            if (listener != null && !mStateListeners.contains(listener)) {
                mStateListeners.add(listener);
            }
        }
    }

    private List<CrystalBallStateListener> stateListeners() {
        synchronized (mStateListeners) {
            return new ArrayList<CrystalBallStateListener>(mStateListeners);
        }
    }

    private List<CrystalBallHolder> holders() {
        synchronized (mHolders) {
            return new ArrayList<CrystalBallHolder>(mHolders.keySet());
        }
    }

    public CrystalBall getCurrentCrystalBall() {
        return mCurrentCrystalBall;
    }

    /** A place's ball priority: the lower the bound publish's sort, the higher; -1 when none. */
    public int getCrystalBallDisplayPriority(CrystalBallHolder holder) {
        CrystalBallPublish publish = holder == null ? null : holder.getCurrentCrystalBallPublish();
        return publish == null ? -1 : Integer.MAX_VALUE - publish.getmSort();
    }

    /**
     * How a ball opens: the app it names, launched, when installed; else its page (which offers
     * the app it names, if any).
     */
    public void updateCrystalsLinkState(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (CrystalBallHolder holder : holders()) {
            CrystalBall ball = holder.getCurrentPrimaryCrystalBall();
            if (ball == null) {
                continue;
            }
            DetailOpenApp app = ball.getAppOpen() == null || ball.getAppOpen().isEmpty() ? null
                    : AppInfoStrAnalyzeUtil.analyzeAppInfo(ball.getAppOpen());
            if (app == null || app.getPackageName() == null) {
                ball.setLinkState(Caption.LinkState.URL);
            } else {
                ball.setLinkState(packageManager.getLaunchIntentForPackage(app.getPackageName()) != null
                        ? Caption.LinkState.LAUNCH : Caption.LinkState.URL);
            }
        }
    }

    /**
     * Binds again, off the UI thread, every place bound before, then tells the places that listen
     * for data changes, which bind theirs.
     */
    public void startBindOtherCrystalWork() {
        CrystalBindDataWorkPool.getInstance().execute(new Worker("bindOtherCrystal") {
            @Override
            protected void runTask() {
                for (CrystalBallHolder holder : holders()) {
                    bindCrystalBallToHolder(holder);
                }
                for (CrystalBallStateListener listener : stateListeners()) {
                    listener.onCrystalBallDataChanged();
                }
            }
        });
    }

    /**
     * Gives each wallpaper of the list a holder of its own at once, as the screen reads it as soon
     * as the list is shown, and binds it, off the UI thread, to the publish for that wallpaper.
     */
    public void startBindPaperCrystalWork(final WallpaperList wallpapers) {
        final List<Wallpaper> list = new ArrayList<Wallpaper>(wallpapers);
        for (Wallpaper wallpaper : list) {
            if (wallpaper.getCrystalBallHolder() == null) {
                wallpaper.setCrystalBallHolder(new CrystalBallHolder(HOLDER_WALLPAPER));
            }
        }
        CrystalBindDataWorkPool.getInstance().execute(new Worker("bindPaperCrystal") {
            @Override
            protected void runTask() {
                for (Wallpaper wallpaper : list) {
                    wallpaper.getCrystalBallHolder().setCurrentCrystalBallPublish(publishFor(HOLDER_WALLPAPER,
                            String.valueOf(wallpaper.getWallpaperId())));
                }
            }
        });
    }
}
