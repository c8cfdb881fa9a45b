/*
 * Shows the user's favourite wallpapers in a grid and lets them delete some or open one in a
 * full-screen browser. The list is loaded on a worker thread and comes back as fragment message 1,
 * which fillUI turns into the grid adapter. The adapter listener keeps selectedCount, the title
 * and the delete button in step. Opening an item builds a browse view with a horizontal list,
 * captions and a video bar, and grows a copy of the tapped bitmap from the grid cell to the full
 * screen. Hiding plays the same animation in reverse, and browseMode stops either move from
 * starting while one is running. Video listeners copy play and mute state to the bar and send
 * statistics for currentWallpaper.
 */
package com.pritevik.navi.keyguard.category;

import com.pritevik.storylocker.data.DataCacheBase;
import com.smart.system.keyguard.SmartDeviceUtils;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevik.navi.keyguard.view.util.ViewUtils2;

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.analysis.TimeBucketStatisticsPolicy;
import com.pritevik.storylocker.analysis.UmParams;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.dynamic.video.OnVideoOperationListener;
import com.pritevik.storylocker.dynamic.video.OnVideoPlayListener;
import com.pritevik.storylocker.dynamic.video.Video;
import com.pritevik.storylocker.dynamic.video.VideoOption;
import com.pritevik.storylocker.dynamic.zookingsoft.ZookingsoftLoadWrapper;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.util.DeviceUtils;
import com.pritevik.storylocker.util.DiskUtils;
import com.pritevik.storylocker.widget.HorizontalListView;
import com.pritevik.navi.keyguard.category.FavouriteWallpaperAdapter.FavouriteItemListener;
import com.pritevik.navi.keyguard.category.FavouriteWallpaperAdapter.FavouriteViewHolder;
import com.pritevik.navi.keyguard.category.FavouriteWallpaperAdapter.WallpaperItem;
import com.pritevik.navi.keyguard.details.assist.FavouriteLinkClickHelper;
import com.pritevik.navi.keyguard.details.assist.SourceLinkClickHelper;
import com.pritevik.navi.keyguard.details.assist.WallpaperDetailLinkClickHelper;
import com.pritevik.navi.keyguard.picturepage.adapter.HorizontalAdapter;
import com.pritevik.navi.keyguard.dialog.KeyguardDialog;
import com.pritevik.navi.keyguard.picturepage.view.VideoImageView;
import com.pritevik.navi.keyguard.ui.UIController;
import com.pritevik.navi.keyguard.view.FavouriteCaptionView;
import com.pritevik.navi.keyguard.view.FavouriteVideoPlayerLayout;
import com.smart.system.keyguard.R;
import com.umeng.collection.UmengManager;

import java.util.ArrayList;
import java.util.List;


public class FavouriteFragment extends BaseFragment implements View.OnClickListener {
    private static final String LOG_TAG = FavouriteFragment.class.getSimpleName();

    /**
     * Set to false when onCreateView runs again with the cached rootView, so views are bound and
     * data loaded only on the first view creation.
     */
    private boolean firstLoad = true;

    private ImageView deleteButton;
    private TextView noCollectionText;

    private View contentLayout;
    private GridView gridView;

    /**
     * Replaced by the loaded list in fillUI, and deleted wallpapers are removed from it.
     */
    private List<Wallpaper> favouriteWallpapers = new ArrayList<Wallpaper>();
    private FavouriteWallpaperAdapter adapter;
    /**
     * Counted up and down by the adapter listener and set back to 0 by resetSelection. It feeds
     * the delete message and decides whether delete is enabled.
     */
    private int selectedCount = 0;

    // 预览Browse界面
    private WallpaperList wallpapers;
    /**
     * The wallpaper opened from the grid. It picks the starting page and supplies the bitmap for
     * the hide animation, and every statistics call reports it.
     */
    private Wallpaper currentWallpaper;

    /**
     * SHOW while the browse view is visible, HIDE when it is gone, and ANIM during either
     * transition. Opening goes ahead only from HIDE, and closing only from SHOW.
     */
    private enum BROWSE_MODE {
        SHOW, HIDE, ANIM
    }

    private BROWSE_MODE browseMode = BROWSE_MODE.HIDE;// 预览Browse的状态标志


    /**
     * Inflated again on each open and set to null on hide. listView, captionsView and
     * videoPlayerLayout are looked up inside it, so they belong to one browse session.
     */
    private RelativeLayout browseView;
    private FavouriteBrowseListView listView;
    private FavouriteCaptionView captionsView;
    private FavouriteVideoPlayerLayout videoPlayerLayout;

    private HorizontalAdapter listAdapter;
    /**
     * Created in setupListView, then cleared and set to null by releaseResources, so it exists
     * only while browsing.
     */
    private FavouriteImageLoader imageLoader;
    private FavouriteLinkClickHelper detailLinkHelper;
    private SourceLinkClickHelper sourceClickHelper;

    /**
     * Read in onCreateView and reused in onResume, so both places apply the same bottom padding to
     * the grid.
     */
    private int gridPaddingBottom = 0;


    /**
     * The delete button asks first; its dialog goes with the page (onStop dismisses it by key).
     */
    @Override
    public void onClick(View v) {
        if (v == deleteButton) {
            // The message is formatted with selectedCount as it stands at the click. The negative
            // button is given no action.
            new KeyguardDialog("KEY_DELETE_FAVOURITE")
                    .setMessage(getResources().getString(R.string.keyguard2_delete_favourite_message, selectedCount))
                    .setPositiveButton(getResources().getString(R.string.keyguard2_delete), new Runnable() {
                        @Override
                        public void run() {
                            deleteSelectedFavourites();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.keyguard2_cancel), null)
                    .alert(activity);
        }
    }

    /**
     * Takes the selected wallpapers off the grid and deletes them as favourites in the background.
     */
    private void deleteSelectedFavourites() {
        // The adapter returns the wallpapers it dropped. That same list is removed from
        // favouriteWallpapers and passed to FavoriteManager, so grid, field and storage agree.
        List<Wallpaper> deleted = adapter.removeSelectedItems();
        favouriteWallpapers.removeAll(deleted);
        FavoriteManager.getInstance().deleteSelectedFavorites(activity.getApplicationContext(), deleted);
        // Runs after the removal so the count, the title and the delete button reset. If nothing
        // is left, the placeholder text replaces the grid.
        resetSelection();
        if (adapter.getCount() == 0) {
            showEmptyText(R.string.no_collection_text);
        }
    }

    /**
     * Grid callbacks. Select and deselect adjust selectedCount and the title, onSelectionCleared
     * shows the delete button, and onItemOpened starts the open transition.
     */
    private FavouriteItemListener adapterListener = new FavouriteItemListener() {

        @Override
        public void onItemSelected(Wallpaper wallpaper) {
            selectedCount++;
            updateSelectedCount(selectedCount);
        }

        @Override
        public void onSelectionCleared() {
            showDeleteButton();
        }

        @Override
        public void onItemOpened(Wallpaper wallpaper, final Bitmap source, Rect itemRect) {
            // Taps while browsing or during the 200 ms transition are ignored, so browse views
            // cannot stack.
            if (browseMode != BROWSE_MODE.SHOW && browseMode != BROWSE_MODE.ANIM) {
                final ViewGroup root = (ViewGroup) rootView;

                // Must run before showBrowseView, because initViews hands these helpers to
                // captionsView.
                initHelpers();

                // The browser list is rebuilt from the adapter's current items, so deleted
                // favourites are left out. The tapped wallpaper becomes currentWallpaper and picks
                // the starting page.
                setWallpapers(getWallpaperList(), wallpaper);
                showBrowseView();
                applyRootPadding(captionsView, true);
                listenRootInsets(captionsView, true);

                // A separate ImageView holding the item bitmap is laid over the root and grown to
                // full screen. The browse view stays GONE until the end, when finishShowAnimation
                // reveals it and removes this overlay.
                final ImageView targetView = createImageView(activity, source);
                addViewToRoot(targetView);

                Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        finishShowAnimation(root, targetView);
                        browseMode = BROWSE_MODE.SHOW;
                    }
                };

                // The target covers the whole screen, virtual keys included. For example, a 1080
                // by 2340 screen gives Rect(0, 0, 1080, 2340).
                int screenW = DataCacheBase.getScreenWidth(getActivity());
                int screenH = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(getActivity());
                Rect screenRect = new Rect(0, 0, screenW, screenH);

                // Set before the animation starts, so only the end listener can move the mode on
                // to SHOW.
                browseMode = BROWSE_MODE.ANIM;
                animateViewBounds(targetView, itemRect, screenRect, listener, new AccelerateDecelerateInterpolator());
            }
        }

        @Override
        public void onItemDeselected(Wallpaper wallpaper) {
            selectedCount--;
            updateSelectedCount(selectedCount);
        }

    };


    /**
     * Only onScrolling acts. As pages move, the video bar follows whichever child the list reports
     * as current.
     */
    private HorizontalListView.OnScrollListener scrollListener = new HorizontalListView.OnScrollListener() {

        @Override
        public void onScrollStart(HorizontalListView list) {
        }

        @Override
        public void onScrollFinish(HorizontalListView list) {
        }

        @Override
        public void onScrollPreStart(HorizontalListView list) {
        }

        @Override
        public void onScrolling(HorizontalListView list) {
            if (list == null) {
                return;
            }

            View activeView = list.getCurrentChild();
            syncVideoView(activeView);
        }
    };


    /**
     * Called by the list adapter when a video starts on its own. The bar shows playing and silent,
     * the Video records that it is playing, and play state 1 is reported.
     */
    private OnVideoPlayListener videoPlayListener = new OnVideoPlayListener() {

        @Override
        public void onVideoPlayStart(View holder, Video video) {
            setVideoPlayState(true, true);

            video.setPlay(true);
            TimeBucketStatisticsPolicy.statisticsZookingVideoPlayState(activity.getApplicationContext(), currentWallpaper, 1);
        }

        @Override
        public void onVideoPlayEnd(View holder, Video video) {
            video.setPlay(false);
        }
    };

    /**
     * User actions on the video bar. Each one first sets the scroll listener on listView again,
     * then updates the bar and reports a statistic.
     */
    private OnVideoOperationListener videoOperationListener = new OnVideoOperationListener() {

        @Override
        public void onPlay(View v, VideoOption option) {
            if (listView != null) {
                listView.setOnScrollListener(scrollListener);
            }
            // A user-started play turns sound on, both on the bar and on the Video stored in the
            // option view's tag. Play state 3 is reported.
            setVideoPlayState(true, false);

            Video video = (Video) option.getView().getTag();
            video.setSilent(false);

            TimeBucketStatisticsPolicy.statisticsZookingVideoPlayState(activity.getApplicationContext(), currentWallpaper, 3);
        }

        @Override
        public void onPause(View v, VideoOption option) {
            if (listView != null) {
                listView.setOnScrollListener(scrollListener);
            }

            // Pause shows the bar as not playing with sound on, and play state 2 is reported.
            setVideoPlayState(false, false);

            TimeBucketStatisticsPolicy.statisticsZookingVideoPlayState(activity.getApplicationContext(), currentWallpaper, 2);
        }

        @Override
        public void onSilentOrVoice(View v, VideoOption option) {
            if (listView != null) {
                listView.setOnScrollListener(scrollListener);
            }

            // The option's new silent flag goes to the bar, which stays in the playing state, and
            // to the Video. The sound statistic gets the opposite flag, so silent true reports
            // false.
            boolean isSilent = option.getIsSilent();
            setVideoPlayState(true, isSilent);

            Video video = (Video) option.getView().getTag();
            video.setSilent(isSilent);

            //从静音到有声时改成不静音模式
            if (isSilent) {
                TimeBucketStatisticsPolicy.statisticsZookingVideoSoundState(activity.getApplicationContext(), currentWallpaper, false);
            } else {
                TimeBucketStatisticsPolicy.statisticsZookingVideoSoundState(activity.getApplicationContext(), currentWallpaper, true);
            }
        }
    };

    /**
     * The params are RelativeLayout.LayoutParams because animateViewBounds casts the view's params
     * back to that type and changes their size and margins.
     */
    private void addViewToRoot(final ImageView targetView) {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup root = (ViewGroup) rootView;
        root.addView(targetView, layoutParams);
    }

    /**
     * CENTER_CROP keeps the bitmap filling the view without stretching while the view's aspect
     * ratio changes during the animation.
     */
    private ImageView createImageView(Context aContext, Bitmap aBitmap) {
        ImageView imageView = new ImageView(aContext);
        imageView.setImageBitmap(aBitmap);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        return imageView;
    }

    /**
     * Moves width, height, top margin and left margin linearly by the animated fraction over 200
     * ms, and a null interpolator means linear timing. Example: from 300x400 at top 500, left 100
     * to 1080x2340 at 0,0, a fraction of 0.5 gives 690x1370 at top 250, left 50.
     */
    private void animateViewBounds(final ImageView view,
                                   final Rect originRect,
                                   final Rect targetRect,
                                   Animator.AnimatorListener listener,
                                   Interpolator interpolator) {
        final int tbWidth = targetRect.right - targetRect.left;
        final int tbHeight = targetRect.bottom - targetRect.top;
        final int obWidth = originRect.right - originRect.left;
        final int obHeight = originRect.bottom - originRect.top;
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        final int tbtopMargin = targetRect.top;
        final int tbleftMargin = targetRect.left;
        final int obtopMargin = originRect.top;
        final int obleftMargin = originRect.left;


        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = valueAnimator.getAnimatedFraction();

                layoutParams.width = (int) (obWidth + (tbWidth - obWidth) * value);
                layoutParams.height = (int) (obHeight + (tbHeight - obHeight) * value);
                layoutParams.topMargin = (int) (obtopMargin + (tbtopMargin - obtopMargin) * value);
                layoutParams.leftMargin = (int) (obleftMargin + (tbleftMargin - obleftMargin) * value);

                view.setLayoutParams(layoutParams);

            }
        });

        animator.setInterpolator(interpolator);
        animator.addListener(listener);
        animator.start();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLogUtil.d(LOG_TAG, "===onActivityCreated");
        descriptionView.setText(getResources().getString(R.string.my_collection));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLogUtil.d(LOG_TAG, "===onCreate");
    }

    /**
     * The root view is kept across view recreation. On later calls it is detached from its old
     * parent, so binding and loading happen once, while the inset listeners and grid padding are
     * attached on every call.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        DebugLogUtil.d(LOG_TAG, "===onCreateView");
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.lwsv_fragment_favourite_layout, container, false);
        } else {
            DebugLogUtil.d(LOG_TAG, "mRootView.getParent() : " + rootView.getParent());
            ViewGroup parent = (ViewGroup) rootView.getParent();
            firstLoad = false;
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        if (firstLoad) {
            initRootViews();
            loadDataInBackground();
        }

        listenRootInsets(contentLayout, false);
        gridPaddingBottom = (int) getResources().getDimension(R.dimen.fragment_collection_layout_gridview_padding_bottom);
        listenChildInsets(
                gridView,
                false,
                true,
                gridPaddingBottom);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The adapter frees the grid bitmaps. releaseResources then frees any browse objects and is
     * safe to call when nothing was opened, since it checks each for null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLogUtil.d(LOG_TAG, "===onDestroy");
        if (adapter != null) {
            adapter.releaseBitmaps();
        }
        releaseResources();
    }

    /**
     * Images are paused only while browsing. onResume mirrors this and reads the video bar state
     * again from the current page.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (browseMode == BROWSE_MODE.SHOW) {
            if (listView != null) {
                listView.pauseImages();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        applyRootPadding(contentLayout, false);
        applyChildPadding(gridView, false, true, gridPaddingBottom);
        applyRootPadding(captionsView, true);
        if (browseMode == BROWSE_MODE.SHOW) {
            if (listView != null) {
                listView.resumeImages();
            }
            syncVideoState();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLogUtil.d("KeyguardDialog", "FavouriteFragment onStop");
        KeyguardDialog.dismissDialog(activity.getApplicationContext(), "KEY_DELETE_FAVOURITE");
    }

    /**
     * While items are selected, back leaves selection mode and returns true to consume the event.
     * Otherwise false lets the caller handle it; closing the browser goes through onBackKey
     * instead.
     */
    @Override
    protected boolean handleBackPressed() {
        if (hasSelectedItems()) {
            resetSelection();
            return true;
        }
        return false;
    }

    private void initRootViews() {
        deleteButton = (ImageView) rootView.findViewById(R.id.my_collection_delete_button);
        deleteButton.setOnClickListener(this);
        gridView = (GridView) rootView.findViewById(R.id.haokan_my_collection_gridview);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // New params replace the ones from the layout, so the BELOW rule and the side margins must
        // be set again along with the bottom margin, which equals the bar height.
        if (SmartDeviceUtils.isNavigationBarShow(activity)) {
            // 为导航栏留出底部空间
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(gridView.getLayoutParams());
            lp.bottomMargin = DeviceUtils.getNavigationBarHeight(activity);
            lp.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.fragment_collection_layout_gridview_margin_left_and_right));
            lp.setMarginEnd(getResources().getDimensionPixelOffset(R.dimen.fragment_collection_layout_gridview_margin_left_and_right));
            lp.addRule(RelativeLayout.BELOW, R.id.title_layout);
            gridView.setLayoutParams(lp);
        }

        noCollectionText = (TextView) rootView.findViewById(R.id.no_collection_text);

        contentLayout = rootView.findViewById(R.id.favourite_fragmnet_layout);
    }

    private void showDeleteButton() {
        deleteButton.setVisibility(View.VISIBLE);
    }


    /**
     * The adapter is null until data has loaded, so only the count, the title and the button are
     * reset in that case.
     */
    private void resetSelection() {
        selectedCount = 0;
        descriptionView.setText(getResources().getString(R.string.my_collection));
        deleteButton.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.clearSelection();
        }
    }


    /**
     * Each grid child fades in and slides up from ydelta over 400 ms. Children start in order,
     * 0.0825 times 400, about 33 ms, apart, so the fifth starts at about 132 ms.
     */
    private LayoutAnimationController createAppearAnimation() {
        int ydelta = getActivity().getResources().getDimensionPixelSize(R.dimen.appear_anim_from_ydelta);
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(400);
        set.addAnimation(animation);

        animation = new TranslateAnimation(0.0f, 0.0f, ydelta, 0.0f);
        animation.setDuration(400);
        set.addAnimation(animation);
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.0825f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        controller.setInterpolator(new DecelerateInterpolator());
        return controller;
    }

    private void initViews(View rootView) {
        listView = (FavouriteBrowseListView) rootView.findViewById(R.id.favourite_listview);
        // Tapping any page closes the browser.
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                hideBrowseView();
            }
        });

        captionsView = (FavouriteCaptionView) rootView.findViewById(R.id.captions_layout);
        captionsView.setDetailLinkClickHelper(detailLinkHelper);
        captionsView.setSourceClickHelper(sourceClickHelper);
        videoPlayerLayout = (FavouriteVideoPlayerLayout) rootView.findViewById(R.id.video_player_layout);
    }

    /**
     * Tries the cache key of the full image first, then the same key with "_thumbnail" added.
     * Returns null if neither is cached, and hideBrowseView then skips the animation.
     */
    private Bitmap loadBitmap(Wallpaper wallpaper) {
        Bitmap bitmap = imageLoader.getCachedBitmap(wallpaper.getImgUrl());
        if (bitmap == null) {
            bitmap = imageLoader.getCachedBitmap(wallpaper.getImgUrl() + "_thumbnail");
        }
        return bitmap;
    }

    private List<WallpaperItem> getAdapterItems() {
        return adapter != null ? adapter.getItems() : null;
    }

    /**
     * Only the grid's visible children are searched, matching the holder position against the
     * index. If that cell is scrolled away, an empty Rect is returned and the hide animation
     * shrinks toward zero size at the top left.
     */
    private Rect getItemRect(int selectionIndex) {
        Rect rect = new Rect();
        if (gridView == null) {
            return rect;
        }
        int visibleViews = gridView.getChildCount();
        for (int i = 0; i < visibleViews; i++) {
            View view = gridView.getChildAt(i);
            Object holder = view.getTag();
            if (holder != null && holder instanceof FavouriteViewHolder) {
                FavouriteViewHolder viewHolder = (FavouriteViewHolder) holder;
                if (viewHolder.position == selectionIndex) {
                    ViewUtils2.fillWindowBounds(viewHolder.preview, rect);
                    return rect;
                }
            }
        }
        return rect;
    }


    /**
     * Copies the wallpapers in adapter order, so page indexes line up with grid positions.
     */
    private WallpaperList getWallpaperList() {
        List<WallpaperItem> items = getAdapterItems();
        WallpaperList list = new WallpaperList();
        for (WallpaperItem item : items) {
            Wallpaper wallpaper = item.getWallpaper();
            list.add(wallpaper);
        }
        return list;
    }

    /**
     * Compares by reference, because the list holds the same objects as the adapter. If nothing
     * matches, for example when currentWallpaper is null, it returns 0 and the first page is
     * shown.
     */
    private int indexOfCurrent(WallpaperList wallpaperList) {
        int index = 0;
        int size = wallpaperList.size();
        for (int i = 0; i < size; i++) {
            Wallpaper wallpaper = wallpaperList.get(i);
            if (wallpaper == currentWallpaper) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns true only when a visible browse view was removed, and onBackKey passes that on as
     * consumed. Without a cached bitmap the view is removed with no animation and the mode goes
     * straight to HIDE.
     */
    private boolean hideBrowseView() {
        if (browseMode == BROWSE_MODE.HIDE || browseMode == BROWSE_MODE.ANIM) {
            return false;
        }
        final ViewGroup root = (ViewGroup) rootView;
        if (!ViewUtils2.hasChildView(root, browseView)) {
            browseMode = BROWSE_MODE.HIDE;
            return false;
        }
        Bitmap bitmap = loadBitmap(currentWallpaper);
        if (bitmap != null) {
            final ImageView imageView = createImageView(activity, bitmap);
            addViewToRoot(imageView);

            // The end rectangle is the cell at listView.getPage(), so the image shrinks into the
            // cell for the page being shown, which may not be the one that was opened.
            Rect endRect = getItemRect(listView.getPage());

            int screenW = DataCacheBase.getScreenWidth(getActivity());
            int screenH = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(getActivity());
            Rect startRect = new Rect(0, 0, screenW, screenH);

            // The not-shown report is queued before the animation and runs when it ends, unless
            // the task has already finished by then.
            final PendingTask task = new WallpaperNotShownTask(this);
            enqueueTask(task);

            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeBrowseView(root, imageView);
                    browseMode = BROWSE_MODE.HIDE;
                    if (!task.isFinished()) {
                        task.run();
                    }
                }
            };
            browseMode = BROWSE_MODE.ANIM;
            animateViewBounds(imageView, startRect, endRect, listener, null);
        } else {
            browseMode = BROWSE_MODE.HIDE;
        }
        // Removed at once, under the overlay, so during the hide only the shrinking image is seen.
        root.removeView(browseView);
        browseView = null;
        return true;
    }

    /**
     * Runs when the hide animation ends. It drops the overlay and its bitmap, then tears down the
     * objects used only while browsing.
     */
    private void removeBrowseView(ViewGroup root, final ImageView imageView) {
        root.removeView(imageView);
        imageView.setImageBitmap(null);
        releaseResources();
    }

    /**
     * Each browse object is released and set to null, and the null checks allow a repeat call or a
     * call when nothing was opened.
     */
    private void releaseResources() {
        if (imageLoader != null) {
            imageLoader.clearCache();
            imageLoader = null;
        }
        if (listView != null) {
            listView.setOnScrollListener(null);
            listView.removeallchild();
            listView = null;
        }
        if (detailLinkHelper != null) {
            detailLinkHelper.clearActivity();
            detailLinkHelper = null;
        }

        if (sourceClickHelper != null) {
            sourceClickHelper.clearPendingUrl();
            sourceClickHelper = null;
        }
    }


    /**
     * The log line dereferences currentWallpaper, so the wallpaper passed in must not be null.
     */
    private void setWallpapers(WallpaperList wallpapers, Wallpaper wallpaper) {
        this.wallpapers = wallpapers;
        this.currentWallpaper = wallpaper;
        DebugLogUtil.d(LOG_TAG, String.format("updateListView  wallpapers size : %d, ImgName : %s, ImgUrl : %s",
                wallpapers.size(), currentWallpaper.getImgName(), currentWallpaper.getImgUrl()));
    }

    /**
     * Each open gets a new image loader and adapter over the stored wallpapers. showWallpapers
     * then selects the current page and lines up the video bar.
     */
    private void setupListView() {
        imageLoader = new FavouriteImageLoader(activity.getApplicationContext());
        listAdapter = new HorizontalAdapter(activity.getApplicationContext(), wallpapers, imageLoader);
        listAdapter.setOnVideoPlayListener(videoPlayListener);
        listView.setOnScrollListener(scrollListener);
        listView.setAdapter(listAdapter);
        showWallpapers(wallpapers);

        videoPlayerLayout.setmOnVideoOperationListener(videoOperationListener);
    }

    /**
     * A shared loader instance is created first. The link helpers are built per open with the
     * activity, and releaseResources clears them.
     */
    private void initHelpers() {
        ZookingsoftLoadWrapper.getInstance(activity.getApplicationContext()).create();
        detailLinkHelper = new FavouriteLinkClickHelper(activity);
        sourceClickHelper = new SourceLinkClickHelper(activity);
    }

    /**
     * Inflated with no parent, then added to the root filling it. It stays GONE until the open
     * animation finishes.
     */
    private void showBrowseView() {
        browseView = (RelativeLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.lwsv_amigo_favourite_browse_view, null);

        // With a navigation bar, the captions get new params: a bottom margin of the bar height
        // plus the captions padding, aligned to the parent bottom.
        if (SmartDeviceUtils.isNavigationBarShow(activity)) {
            // 为导航栏留出底部空间
            View cView = browseView.findViewById(R.id.captions_layout);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(cView.getLayoutParams());
            lp.bottomMargin = DeviceUtils.getNavigationBarHeight(activity) +
                    activity.getResources().getDimensionPixelOffset(R.dimen.favourite_captions_paddingBottom);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            cView.setLayoutParams(lp);
        }

        ViewUtils2.setVisibilitySafe(browseView, View.GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup root = (ViewGroup) rootView;
        root.addView(browseView, layoutParams);
        initViews(browseView);
        setupListView();
    }

    /**
     * Selection mode comes from the adapter. Before data has loaded there is no adapter, so the
     * answer is false.
     */
    private boolean hasSelectedItems() {
        if (adapter != null) {
            return adapter.isSelectionMode();
        }
        return false;
    }

    @Override
    protected void handleFragmentMessage(Message msg) {
        // Message 1 carries the list from loadFavouriteData, and message 2 is sent by the loader
        // thread when there is no SD card.
        switch (msg.what) {
            case 1:
                fillUI(msg.obj);
                break;
            case 2:
                showEmptyText(R.string.sd_card_not_exist);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the worker thread. If getting the application context throws or gives null, it
     * returns without sending any message, so the grid stays empty.
     */
    private void loadFavouriteData() {
        Context context = null;
        try {
            context = activity.getApplicationContext();
        } catch (Exception e) {
            DebugLogUtil.e(LOG_TAG, "loadFavouriteWallpaperData, getApplicationContext exception: " + e.getMessage());
        }
        if (context == null) {
            DebugLogUtil.e(LOG_TAG, "loadFavouriteWallpaperData, context == null, return.");
            return;
        }
        List<Wallpaper> favouriteWallpapers = FavoriteManager.getInstance().loadFavorites(context);
        // Link states are updated before the list is handed to the UI side as message 1.
        WallpaperDetailLinkClickHelper.updateLinkStates(context, favouriteWallpapers);
        sendMessageWithObject(1, favouriteWallpapers);
    }

    /**
     * Storage is checked first, and without an SD card only message 2 is sent.
     */
    private void loadDataInBackground() {
        new Thread(new Runnable() {
            public void run() {
                if (DiskUtils.existSDCard()) {
                    loadFavouriteData();
                } else {
                    sendMessageWhat(2);
                }
            }
        }).start();
    }

    /**
     * Looping is decided from the size before the adapter gets the new list and the page is
     * selected.
     */
    private void refreshList(WallpaperList wallpapers, int index) {
        updateLoopState(wallpapers);
        listAdapter.updateDataList(wallpapers);
        listView.setSelection(index);
    }

    private void fillUI(Object ob) {
        if (ob == null) {
            Log.e(LOG_TAG, "onFillUI ob is null, return");
            return;
        }
        if (!(ob instanceof List)) {
            Log.e(LOG_TAG, "onFillUI ob is not instanceof List<?> , return");
            return;
        }
        // Only the List type is checked at runtime. A list with items gets an adapter, and an
        // empty list gets the placeholder text and no adapter.
        favouriteWallpapers = (List<Wallpaper>) ob;
        if (favouriteWallpapers.size() > 0) {
            adapter = new FavouriteWallpaperAdapter(activity.getApplicationContext(), favouriteWallpapers);
            // The layout animation is set before setAdapter, so the children animate as they are
            // first laid out.
            gridView.setLayoutAnimation(createAppearAnimation());
            gridView.setAdapter(adapter);
            adapter.setListener(adapterListener);
        } else {
            showEmptyText(R.string.no_collection_text);
        }
    }

    /**
     * Hides the grid and shows the given message; used for an empty list and for a missing SD
     * card.
     */
    private void showEmptyText(int resId) {
        gridView.setVisibility(View.GONE);
        noCollectionText.setVisibility(View.VISIBLE);
        noCollectionText.setText(resId);
    }

    /**
     * The browse view becomes visible before the overlay is removed, so no blank frame shows
     * between them. The overlay's bitmap is then cleared, the captions fade in and the shown
     * statistics are sent.
     */
    private void finishShowAnimation(ViewGroup root, final ImageView targetView) {
        ViewUtils2.setVisibilitySafe(browseView, View.VISIBLE);
        root.removeView(targetView);
        targetView.setImageBitmap(null);

        ViewUtils2.fadeIn(captionsView);
        reportWallpaperShown();
    }


    /**
     * Skipped when there is no attached activity. The image_show event sends the image source as
     * "from", or "null" when there is no current wallpaper.
     */
    private void reportWallpaperShown() {
        if (activity == null) {
            DebugLogUtil.d(LOG_TAG, "mAttachActivity = null onWallpaperShownStatistics() is invalid.");
            return;
        }
        HKAgent.onEventByHourToImage(activity.getApplicationContext(), currentWallpaper, 21);

        HKAgent.onEventIMGShow(activity.getApplicationContext(),currentWallpaper);
        UmengManager.onEvent(activity.getApplicationContext(), "img_show", new UmParams().append("from", (currentWallpaper != null ? currentWallpaper.getImgSource() : "null")).build());
        //上报杂志锁屏展示状态的统计数据
        TimeBucketStatisticsPolicy.statisticsZookingWallShown(activity.getApplicationContext(), currentWallpaper, 6);

        //上报壁纸展示状态统计数据
        TimeBucketStatisticsPolicy.onWallpaperShown(activity.getApplicationContext(), false, currentWallpaper, false);
    }

    /**
     * Package-private so WallpaperNotShownTask can call it when it runs.
     */
    final void reportWallpaperNotShown() {
        TimeBucketStatisticsPolicy.onWallpaperNotShown(activity.getApplicationContext(), currentWallpaper);
    }

    /**
     * Looping needs at least two wallpapers. A single favourite cannot wrap around to itself, and
     * neither can an empty list.
     */
    private void updateLoopState(WallpaperList wallpapers) {
        if (wallpapers.size() <= 1) {
            listView.setCanLoop(false);
        } else {
            listView.setCanLoop(true);
        }
    }

    /**
     * A null or empty list changes nothing. Otherwise the current page is found and selected,
     * loaders are refreshed, UIController is told, and the video bar is synced.
     */
    private void showWallpapers(WallpaperList wallpapers) {
        if (wallpapers != null && !wallpapers.isEmpty()) {
            int index = indexOfCurrent(wallpapers);
            refreshList(wallpapers, index);
            imageLoader.refreshLoaders(false);
            UIController.getInstance().notifyCurrentWallpaperChanged(wallpapers.get(index));
            syncVideoState();
        }
    }

    private void setVideoPlayState(boolean isPlay, boolean silent) {
        if (videoPlayerLayout != null) {
            videoPlayerLayout.setPlayingState(isPlay);
            videoPlayerLayout.setSilentMode(silent);
        }
    }


    /**
     * When the list reports no current child, the state falls back to the Video stored on
     * currentWallpaper.
     */
    private void syncVideoState() {
        View currentView = listView.getCurrentChild();
        if (currentView == null) {
            syncVideoFromWallpaper();
        } else {
            syncVideoView(currentView);
        }
    }

    /**
     * Only a VideoImageView page updates the bar; other pages leave its last state in place.
     */
    private void syncVideoView(View view) {
        if (view instanceof VideoImageView) {
            VideoImageView videoView = (VideoImageView) view;
            boolean isPlay = videoView.isPlaying();
            boolean silent = videoView.isSilent();
            setVideoPlayState(isPlay, silent);
        }
    }

    private void setDeleteEnabled(boolean enabled) {
        deleteButton.setEnabled(enabled);
    }

    /**
     * Needs a Video as the wallpaper's extra info. The bar shows the Video's play flag and is
     * always put in silent mode.
     */
    private void syncVideoFromWallpaper() {
        if (currentWallpaper != null) {
            Object extra = currentWallpaper.getExtraInfo();
            if (extra != null && extra instanceof Video) {
                Video video = (Video) extra;
                setVideoPlayState(video.isPlay(), true);
            }
        }
    }

    public boolean onBackKey(KeyEvent event) {
        boolean consume = false;
        //browseView不为空时，表示当前是被点了一张照片预览，所以隐藏预览界面
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            consume = hideBrowseView();
        }
        return consume;
    }

    /**
     * The have_selected string is filled with the count. Delete is enabled only while the count is
     * not zero, so it turns off once the last item is deselected.
     */
    private void updateSelectedCount(int count) {
        String format = String.format(getResources().getString(R.string.have_selected), count);
        descriptionView.setText(format);
        setDeleteEnabled(count != 0);
    }
}
