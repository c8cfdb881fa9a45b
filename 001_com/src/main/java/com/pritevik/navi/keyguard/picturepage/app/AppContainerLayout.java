/*
 * Lays out a full-screen page of recommended apps over a background. Each app gets a connecting
 * line, an icon with a checkbox and a name, placed at fixed fractions of the screen size, and the
 * page adds a recommend word, an install button and a guide image. All app data comes from the
 * AppWallpaperManager singleton's cache list, and itemHolders keeps the views of the app at the
 * same index, so cache entry i and holder i must describe the same app. Checking a box writes
 * CHECKED or UNCHECKED into the shared cache entry and updates the install button. Pressing
 * install builds download objects for the CHECKED entries, and once the downloader reports its
 * tasks added, those entries become DOWNLOAD and play an animation. The view is registered with
 * the manager as a listener only while attached to a window, and onShow re-reads the cache to
 * refresh every existing view.
 */
package com.pritevik.navi.keyguard.picturepage.app;

import com.pritevik.storylocker.data.DataCacheBase;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.appdownload.assist.AppDownloadObjectBuilder;
import com.pritevik.storylocker.appdownload.assist.PackageStatisticData;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.navi.keyguard.picturepage.app.entity.AppDataCacheEntity;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.smart.system.keyguard.R;

import com.pritevik.navi.keyguard.appdownload.AppDownloadListener;
import com.pritevik.navi.keyguard.appdownload.AppDownloader;
import com.pritevik.navi.keyguard.picturepage.app.entity.AppItemViews;
import com.pritevik.navi.keyguard.picturepage.app.listener.ItemActionListener;
import com.pritevik.navi.keyguard.picturepage.app.listener.ViewSelectListener;

import java.util.ArrayList;
import java.util.List;




/**
 * 壁纸推荐应用的容器
 */
public class AppContainerLayout extends RelativeLayout implements ItemActionListener {
    private static final String TAG = "AppContainerLayout";

    // 按屏幕宽高比例摆放，每组依次为图标、名称、连线的位置
    private final static GridPosition[][] layoutPositions =
            {
                    // right layout
                    {new GridPosition(0.592f, 0.158f), new GridPosition(0.745f, 0.195f), new GridPosition(0.738f, 0.220f)},
                    // left layout
                    {new GridPosition(0.270f, 0.221f), new GridPosition(0.080f, 0.255f), new GridPosition(0.160f, 0.280f)},
                    // right layout
                    {new GridPosition(0.620f, 0.291f), new GridPosition(0.769f, 0.325f), new GridPosition(0.760f, 0.350f)},
                    // right layout
                    {new GridPosition(0.180f, 0.351f), new GridPosition(0.328f, 0.405f), new GridPosition(0.320f, 0.430f)},
                    // right layout
                    {new GridPosition(0.550f, 0.413f), new GridPosition(0.705f, 0.445f), new GridPosition(0.695f, 0.470f)},
                    // left layout
                    {new GridPosition(0.330f, 0.466f), new GridPosition(0.140f, 0.505f), new GridPosition(0.220f, 0.530f)},
                    // left layout
                    {new GridPosition(0.680f, 0.541f), new GridPosition(0.493f, 0.565f), new GridPosition(0.570f, 0.590f)},
                    // left layout
                    {new GridPosition(0.240f, 0.595f), new GridPosition(0.050f, 0.625f), new GridPosition(0.130f, 0.650f)}

            };

    // 获取屏幕宽度
    private final int screenWidth = DataCacheBase.getScreenWidth(mContext);
    // 获取屏幕高度
    private final int screenHeight = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(mContext);

    /**
     * One holder per cache entry, created in initItemHolders before buildAppViews stores each
     * slot's line, icon layout and name into it; resetCheckedApps and onShow look holders up by
     * the same index as the cache list.
     */
    private List<AppItemViews> itemHolders = new ArrayList<>();
    /**
     * Assigned in addInstallButton during construction; updateInstallButton enables it only while
     * hasCheckedApp finds a CHECKED entry.
     */
    private TextView installButton;
    // 安装按钮区域
    private RelativeLayout installButtonLayout;
    // 推荐词
    private TextView recommendWordView;
    // 引导图
    private ImageView guideImageView;
    // 引导图的动画，实现缩小和淡出
    AnimatorSet guideAnimator = null;

    public AppContainerLayout(Context context) {
        this(context, null);
    }

    public AppContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The whole view tree is built here, once, from the cache as it is now; later calls such as
     * onShow only refresh the slots created here and never add or remove any.
     */
    public AppContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The manager holds this view as a listener only between attach and detach; it is removed
        // again in onDetachedFromWindow.
        AppWallpaperManager.getInstance(mContext).addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppWallpaperManager.getInstance(mContext).removeListener(this);
    }

    /**
     * 根据App状态显示或隐藏连线，App无效时不显示连线
     */
    private void updateLineView(AppDataCacheEntity cacheEntity, ImageView lineView) {
        DebugLogUtil.d(TAG, "refreshLineView state: " + cacheEntity.getState());
        // Every state other than INVALID, DOWNLOAD included, keeps the line visible.
        if (cacheEntity.getState() == AppDataCacheEntity.AppState.INVALID) {
            lineView.setVisibility(GONE);
        } else {
            lineView.setVisibility(VISIBLE);
        }
    }

    /**
     * 刷新推荐词
     */
    private void refreshRecommendWord() {
        String recommendWord = AppWallpaperManager.getInstance(mContext).getShowContent();
        // A null or empty word from the manager falls back to the bundled string resource.
        if (!TextUtils.isEmpty(recommendWord)) {
            recommendWordView.setText(recommendWord);
        } else {
            recommendWordView.setText(R.string.wallpaper_app_recommed_word);
        }
    }

    /**
     * 刷新背景图片
     */
    private void refreshBackground() {
        Bitmap backgroundBitmap = AppWallpaperManager.getInstance(mContext).getBgBitmap();
        // Without a bitmap from the manager the bundled bg_apps drawable is shown instead.
        if (backgroundBitmap == null) {
            setBackgroundResource(R.drawable.bg_apps);
        } else {
            setBackground(new BitmapDrawable(backgroundBitmap));
        }
    }

    /**
     * 将选中的App状态改为下载中，并播放选中到下载的动画
     */
    private void resetCheckedApps() {
        List<AppDataCacheEntity> cacheEntityList = AppWallpaperManager.getInstance(mContext).getAppDataCache();
        for (int i = 0; i < cacheEntityList.size(); i++) {
            AppDataCacheEntity cacheEntity = cacheEntityList.get(i);
            // Only CHECKED entries change; UNCHECKED, INVALID and entries already in DOWNLOAD are
            // left alone, so their animation is not replayed.
            if (cacheEntity.getState() == AppDataCacheEntity.AppState.CHECKED) {
                cacheEntity.setState(AppDataCacheEntity.AppState.DOWNLOAD);
                // The holder at the cache index owns the icon layout built for this entry in
                // addAppIcon.
                AppItemViews itemHolder = itemHolders.get(i);
                itemHolder.getLayout().startCheckToDownloadAnimation();
            }
        }
    }

    private void addAppItem(int position, AppDataCacheEntity cacheEntity) {
        addAppViews(position, cacheEntity);
    }

    /**
     * 添加引导图
     */
    private void addGuideImage() {
        guideImageView = new ImageView(mContext);
        guideImageView.setBackgroundResource(R.drawable.app_check_guid_icon);
        // Sized and placed from screen fractions; on a 1080×2340 screen the guide is 281×163 px
        // (0.261×1080=281.88, 0.07×2340=163.8, truncated), 224 px down and 700 px in. It starts
        // GONE, and onShow shows it while the manager reports the guide is needed.
        LayoutParams layoutParams = new LayoutParams((int) (0.261f * screenWidth), (int) (0.07f * screenHeight));
        layoutParams.topMargin = (int) (0.096f * screenHeight);
        layoutParams.leftMargin = (int) (0.649f * screenWidth);
        guideImageView.setLayoutParams(layoutParams);
        guideImageView.setVisibility(GONE);
        addView(guideImageView);
    }

    private void addInstallButton() {
        // Inflated with a null root, so the root's own layout params are dropped and replaced by
        // the ones built below.
        installButtonLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.lwsv_install_app_button_layout, null);
        installButton = installButtonLayout.findViewById(R.id.installTextView);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 0.83 of the screen height, e.g. 1942 px on a 2340 px screen, which puts the button below
        // the recommend word at 0.74.
        layoutParams.topMargin = (int) (0.83f * screenHeight);
        installButtonLayout.setLayoutParams(layoutParams);
        addView(installButtonLayout);
        installButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The click is reported after the download attempt, even when downloadCheckedApps
                // returns early for lack of network.
                downloadCheckedApps();
                reportInstallClick();
            }
        });
    }

    /**
     * 添加推荐词条
     */
    private void addRecommendWord() {
        // Same null-root inflation as the install button; the layout params are set below.
        RelativeLayout recommendWordLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.lwsv_wallpaper_app_recommend_layout, null
        );
        recommendWordView = recommendWordLayout.findViewById(R.id.recommendWordTextView);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (int) (0.74f * screenHeight);
        recommendWordLayout.setLayoutParams(layoutParams);
        addView(recommendWordLayout);
        // Fills the text at once so the word is present before the first onShow.
        refreshRecommendWord();
    }

    private void onAppChecked(int innerPosition, boolean checked) {
        AppWallpaperManager appDataManager = AppWallpaperManager.getInstance(mContext);
        List<AppDataCacheEntity> dataCacheEntities = appDataManager.getAppDataCache();

        // innerPosition is the slot index captured in addAppIcon; the state is written into the
        // shared cache entry, so hasCheckedApp and downloadCheckedApps see it at once.
        AppDataCacheEntity cacheEntity = dataCacheEntities.get(innerPosition);
        AppDataCacheEntity.AppState appState = checked ? AppDataCacheEntity.AppState.CHECKED : AppDataCacheEntity.AppState.UNCHECKED;
        cacheEntity.setState(appState);
        // 刷新下载按钮
        updateInstallButton();
        // Any first selection change, checking or unchecking, hides the guide while the manager
        // still wants it; disableNeedShow runs first, so later changes skip this branch.
        boolean needShowGuide = appDataManager.isNeedShowGuide();
        DebugLogUtil.d(TAG, "isNeedShowGuide ： " + needShowGuide);
        if (needShowGuide) {
            appDataManager.disableNeedShow();
            hideGuideImageWithAnimation();
        }
    }

    /**
     * 处理选中的App进行下载
     */
    private void downloadCheckedApps() {
        // 检查网络
        if (!NetWorkUtils.isNetworkAvailable(mContext)) {
            KeyguardToast.show(mContext, R.string.network_not_available_tip);
            return;
        }
        List<DownloadInfoObject> appDataList = new ArrayList<>();
        // 待下载的App信息
        List<AppDataCacheEntity> dataCacheEntities = AppWallpaperManager.getInstance(mContext).getAppDataCache();
        for (AppDataCacheEntity cacheEntity : dataCacheEntities) {
            // Only CHECKED entries are downloaded; each gets its own DetailOpenApp filled from the
            // cache entry.
            if (cacheEntity.getState() == AppDataCacheEntity.AppState.CHECKED) {
                DetailOpenApp appInfo = new DetailOpenApp();
                appInfo.setPackageName(cacheEntity.getPackageName());
                appInfo.setAppName(cacheEntity.getAppName());
                appInfo.setUrl(cacheEntity.getDownloadUrl());
                appInfo.setAppIconUrl(cacheEntity.getThumbnailUrl());
                DownloadInfoObject downloadInfoObject;
                // A failure while building one entry skips only that app; the rest are still
                // passed to the downloader.
                try {
                    // The first two constants are the same values passed to AppDownloader and to
                    // reportInstallClick.
                    downloadInfoObject = new AppDownloadObjectBuilder()
                            .setSourceFromItemId(-756517892)
                            .setWallpaperTypeId(-20356)
                            .setFileType(1)
                            .setIsSupportMd5(cacheEntity.isNeedCheckAppMD5())
                            .setMd5(cacheEntity.getAppMd5())
                            .setSourceFeature(10)
                            .setAppInfo(appInfo)
                            .build();

                } catch (Exception e) {
                    DebugLogUtil.d(TAG, "handleDownloadCheckedApp e:" + e);
                    continue;
                }

                appDataList.add(downloadInfoObject);
            }
        }

        // appDataList may be empty here when no entry is CHECKED or every build failed; it is
        // passed on as is.
        AppDownloader appDownloader = new AppDownloader(mContext, -756517892, -20356, "");
        appDownloader.startDownload(new AppDownloadListener() {
            @Override
            public void onDownloadStart(DownloadInfoObject downloadInfoObject) {

            }

            @Override
            public void onDownloadStateChanged(DownloadInfoObject downloadInfoObject, boolean isStart) {

            }

            @Override
            public void onDownloadRemoved(DownloadInfoObject downloadInfoObject) {

            }

            @Override
            public void onDownloadComplete(DownloadInfoObject downloadInfoObject, boolean isFinished) {

            }

            // The only callback that touches the UI: until it arrives the entries stay CHECKED and
            // the button stays enabled.
            @Override
            public void onDownloadTasksAdded() {
                // 将选中的App切换为下载状态，并刷新数据
                resetCheckedApps();
                // resetCheckedApps has just moved every CHECKED entry to DOWNLOAD, so this
                // disables the button.
                updateInstallButton();
                AppWallpaperManager.getInstance(mContext).refreshData();
            }
        }, appDataList);
    }

    /**
     * Stops at the first CHECKED entry; an empty cache returns false.
     */
    private boolean hasCheckedApp() {
        boolean checked = false;
        List<AppDataCacheEntity> cacheEntityList = AppWallpaperManager.getInstance(mContext).getAppDataCache();
        for (int i = 0; i < cacheEntityList.size(); i++) {
            AppDataCacheEntity cacheEntity = cacheEntityList.get(i);
            checked = cacheEntity.getState() == AppDataCacheEntity.AppState.CHECKED;
            if (checked) {
                break;
            }
        }
        return checked;
    }

    /**
     * 缩小图标并且隐藏
     */
    private void hideGuideImageWithAnimation() {
        // One AnimatorSet is created lazily and reused for every hide.
        if (guideAnimator == null) {
            guideAnimator = new AnimatorSet();
        }

        // Cancelling a running set fires its onAnimationCancel, which sets the guide GONE before
        // the new run starts.
        if (guideAnimator.isRunning()) {
            guideAnimator.cancel();
        }

        PropertyValuesHolder alphaAnim = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
        ObjectAnimator fadeAnim = ObjectAnimator.ofPropertyValuesHolder(guideImageView, alphaAnim);
        fadeAnim.setDuration(300);

        PropertyValuesHolder scaleXAnim = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.8f);
        PropertyValuesHolder scaleYAnim = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.8f);
        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(guideImageView, scaleXAnim, scaleYAnim);
        scaleAnim.setDuration(300);

        guideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                DebugLogUtil.d(TAG, "hideGuideImageWithAnimation onAnimationEnd ");
                guideImageView.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                DebugLogUtil.d(TAG, "hideGuideImageWithAnimation onAnimationCancel ");
                guideImageView.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Scaling to 80% and fading to 0 run together for 300 ms; both end and cancel leave the
        // guide GONE at that alpha and scale, which is why onShow resets them before showing it.
        guideAnimator.play(scaleAnim).with(fadeAnim);
        guideAnimator.start();
        DebugLogUtil.d(TAG, "hideGuideImageWithAnimation start ");
    }

    // 初始化操作
    private void initViews() {
        DebugLogUtil.d(TAG, " init start: " + SystemClock.elapsedRealtime());
        // Holders must exist first, because every add*View call stores its view into
        // itemHolders.get(index).
        initItemHolders();
        buildAppViews();
        DebugLogUtil.d(TAG, " init enddd: " + SystemClock.elapsedRealtime());
    }

    private void initItemHolders() {
        List<AppDataCacheEntity> cacheEntityList = AppWallpaperManager.getInstance(mContext).getAppDataCache();
        for (int i = 0; i < cacheEntityList.size(); i++) {
            itemHolders.add(new AppItemViews());
        }
    }

    // 构建App的外观
    private void buildAppViews() {
        // 设置背景图
        refreshBackground();

        List<AppDataCacheEntity> cacheEntityList = AppWallpaperManager.getInstance(mContext).getAppDataCache();

        // 遍历所有App数据
        for (int i = 0; i < cacheEntityList.size(); i++) {
            // App views are added before the recommend word, install button and guide, so those
            // three are drawn above any overlap.
            addAppItem(i, cacheEntityList.get(i));
        }

        // 推荐词
        addRecommendWord();
        // 下载按钮
        addInstallButton();
        // 引导图
        addGuideImage();
    }

    private void reportInstallClick() {
        // The constants are passed through to the statistics data unchanged, and the result is
        // sent as common event 101001.
        List<String> eventDataJson = PackageStatisticData.constructImgLogData(
                -756517892,
                -20356,
                112,
                1, "", "");

        HKAgent.onCommonEvent(mContext, 101001, eventDataJson);
        DebugLogUtil.d(TAG, "installButtonClickStatistic--");
    }

    /**
     * 添加App的图标
     */
    private void addAppIcon(GridPosition gridPosition, final int index, AppDataCacheEntity cacheEntity) {
        AppViewLayout appViewLayout = new AppViewLayout(mContext);
        int width = getResources().getDimensionPixelSize(R.dimen.app_icon_view_width);
        int height = getResources().getDimensionPixelSize(R.dimen.app_icon_view_height);
        LayoutParams layoutParams = new LayoutParams(width, height);
        // 计算左边距和上边距
        int leftMargin = (int) (screenWidth * gridPosition.xRatio);
        // Margins are fractions of the whole screen, not of this container; e.g. slot 0's icon on
        // 1080×2340 sits at 0.592×1080=639 px left and 0.158×2340=369 px down.
        int topMargin = (int) (screenHeight * gridPosition.yRatio);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        appViewLayout.setLayoutParams(layoutParams);
        addView(appViewLayout);

        AppItemViews itemHolder = itemHolders.get(index);
        itemHolder.setLayout(appViewLayout);
        // 加载App图标
        loadAppIcon(cacheEntity, appViewLayout);
        // The anonymous listener copies index into its own field, so each icon reports its own
        // slot to onAppChecked.
        appViewLayout.setOnAppViewClickListener(new ViewSelectListener() {
            private int position;

            {
                position = index;
            }

            @Override
            public void onSelectionChanged(View checkbox, boolean isChecked) {
                DebugLogUtil.d(TAG, "innerPosition ： " + position);
                onAppChecked(position, isChecked);
            }
        });
    }

    /**
     * 添加App的文字---App的名字
     */
    private void addAppNameView(GridPosition gridPosition, int index, AppDataCacheEntity cacheEntity) {
        TextView textView = new TextView(mContext);
        int width = getResources().getDimensionPixelSize(R.dimen.wallpaper_app_name_text_width);
        LayoutParams layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        // 计算左边距和上边距
        int leftMargin = (int) (screenWidth * gridPosition.xRatio);
        int topMargin = (int) (screenHeight * gridPosition.yRatio);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        textView.setLayoutParams(layoutParams);
        // 设置文字的字体大小
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
        // One line with an end ellipsis keeps long names within the fixed dimen width.
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        textView.setText(cacheEntity.getAppName());
        textView.setTextColor(Color.WHITE);
        addView(textView);

        AppItemViews itemHolder = itemHolders.get(index);
        itemHolder.setTextView(textView);
        // Sets the text again and hides the name when the entry is INVALID.
        updateAppName(cacheEntity, textView);
    }

    private void addAppViews(int position, AppDataCacheEntity cacheEntity) {
        // Each row holds the icon, name and line positions in that order; the table has eight
        // rows, so position runs 0 to 7.
        GridPosition[] gridPositions = layoutPositions[position];
        // 线条
        addLineView(gridPositions[2], position, cacheEntity);

        // App的图标
        addAppIcon(gridPositions[0], position, cacheEntity);

        // App的文字
        addAppNameView(gridPositions[1], position, cacheEntity);
    }

    private void addLineView(GridPosition gridPosition, int index, AppDataCacheEntity cacheEntity) {

        ImageView lineView = new ImageView(mContext);
        // e.g. on 1080×2340 the line is 104×32 px (0.097×1080=104.76, 0.014×2340=32.76,
        // truncated).
        int width = (int) (screenWidth * 0.097f);
        int height = (int) (screenHeight * 0.014f);
        LayoutParams layoutParams = new LayoutParams(width, height);
        // 计算左边距和上边距
        int leftMargin = (int) (screenWidth * gridPosition.xRatio);
        int topMargin = (int) (screenHeight * gridPosition.yRatio);

        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        lineView.setLayoutParams(layoutParams);
        // The drawable matches the right or left note on the same row of layoutPositions.
        switch (index) {
            case 0:
            case 2:
            case 3:
            case 4:
                lineView.setBackgroundResource(R.drawable.app_line_right);
                break;
            case 1:
            case 5:
            case 6:
            case 7:
                lineView.setBackgroundResource(R.drawable.app_line_left);
                break;
        }
        addView(lineView);
        updateLineView(cacheEntity, lineView);

        int position = index;
        AppItemViews itemHolder = itemHolders.get(position);
        itemHolder.setImageView(lineView);
    }

    private void loadAppIcon(AppDataCacheEntity appCacheEntity, AppViewLayout appViewLayout) {
        AppDataCacheEntity.AppState appState = appCacheEntity.getState();
        appViewLayout.refreshByState(appState);
        // INVALID shows the placeholder icon; any other state wraps the entry's cached bitmap.
        if (appState == AppDataCacheEntity.AppState.INVALID) {
            appViewLayout.setAppIconDrawble(R.drawable.app_no_icon);
        } else {
            appViewLayout.setAppIconDrawble(new BitmapDrawable(appCacheEntity.getIcon()));
        }
    }

    private void updateAppName(AppDataCacheEntity appCacheEntity, TextView nameText) {
        nameText.setText(appCacheEntity.getAppName());
        if (appCacheEntity.getState() == AppDataCacheEntity.AppState.INVALID) {
            nameText.setVisibility(GONE);
        } else {
            nameText.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows the app wallpaper page again with the current data: background, recommend word, each
     * app's icon, name and line, the install button and, while needed, the guide.
     */
    @Override
    public void onShow() {
        refreshBackground();
        refreshRecommendWord();
        List<AppDataCacheEntity> cacheEntityList = AppWallpaperManager.getInstance(mContext).getAppDataCache();
        // Only slots that have both a cache entry and a holder are refreshed, so a size change
        // since construction does not index past either list.
        int count = Math.min(cacheEntityList.size(), itemHolders.size());
        for (int i = 0; i < count; i++) {
            AppDataCacheEntity cacheEntity = cacheEntityList.get(i);
            AppItemViews itemHolder = itemHolders.get(i);
            // Each view is checked because a holder's fields are filled separately by addLineView,
            // addAppIcon and addAppNameView.
            if (itemHolder.getLayout() != null) {
                loadAppIcon(cacheEntity, itemHolder.getLayout());
            }
            if (itemHolder.getTextView() != null) {
                updateAppName(cacheEntity, itemHolder.getTextView());
            }
            if (itemHolder.getImageView() != null) {
                updateLineView(cacheEntity, itemHolder.getImageView());
            }
        }
        updateInstallButton();
        // Alpha and scale are reset because a finished or cancelled hide animation leaves the
        // guide transparent at 0.8 scale.
        if (guideImageView != null && AppWallpaperManager.getInstance(mContext).isNeedShowGuide()) {
            guideImageView.setAlpha(1.0f);
            guideImageView.setScaleX(1.0f);
            guideImageView.setScaleY(1.0f);
            guideImageView.setVisibility(VISIBLE);
        }
    }

    /** Stops the guide's hide animation when the page leaves the screen. */
    @Override
    public void onHide() {
        // Cancelling triggers onAnimationCancel, which sets the guide GONE.
        if (guideAnimator != null && guideAnimator.isRunning()) {
            guideAnimator.cancel();
        }
    }

    /** Binds the app wallpaper this page shows; its apps come from AppWallpaperManager. */
    public void bindWallpaper(Wallpaper wallpaper) {
        onShow();
    }

    private void updateInstallButton() {
        // Enabled exactly when at least one cache entry is CHECKED.
        if (!hasCheckedApp()) {
            installButton.setEnabled(false);
        } else {
            installButton.setEnabled(true);
        }
    }

    /**
     * Fractions of the screen width and height that the add*View methods turn into pixel margins
     * by multiplying and truncating to int.
     */
    static class GridPosition {
        float xRatio;
        float yRatio;

        public GridPosition(float xRatio, float yRatio) {
            this.xRatio = xRatio;
            this.yRatio = yRatio;
        }
    }
}
