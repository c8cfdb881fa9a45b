/*
 * Shows a grid of stored categories on the keyguard, lets the user toggle a favorite subscription
 * for each one, and animates the screen in and out. onCreateView inflates and wires the views
 * once. A worker then reads the categories and new-channel ids from the database and preferences
 * and posts message 0, which handleFragmentMessage turns into showCategories; that binds
 * CategoryAdapter and starts a staggered show animation. A back press cancels that animation and
 * plays a staggered hide, whose end or cancel posts message 3 to finish the activity. Red-dot
 * listener callbacks post message 1 to update the new hint.
 */
package com.pritevik.navi.keyguard.category;

import com.smart.system.keyguard.SmartDeviceUtils;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevik.navi.keyguard.view.util.AvoidFastClickListener;

import com.pritevik.storylocker.db.storylocker.CategoryDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Category;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.util.BitmapUtils;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;
import com.pritevik.storylocker.util.DeviceUtils;
import com.pritevik.storylocker.util.ReflectionUtils;
import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.ui.RedDotManager;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.navi.keyguard.view.CircleImageView;
import com.pritevik.navi.keyguard.view.FlexiGridView;
import com.smart.system.keyguard.R;

import com.pritevik.navi.keyguard.contrast.RomCrossActivityManager;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends BaseFragment implements View.OnClickListener, RedDotManager.NewStatusListener, RedDotManager.NewFlagListener {
    private CategoryAdapter adapter;
    private AnimatorSet hideAnimator;
    private LinearLayout titleBarLayout;
    private ImageView topShadeView;
    private TextView recommendText;
    private ImageView favoriteButton;
    private ImageView settingButton;
    private FlexiGridView gridView;
    private RelativeLayout settingNewHint;
    private LinearLayout settingTitleLayout;
    private TextView titleText;
    private String initShapeTag = "init_shape";
    private boolean isChineseLocale = true;
    private ImageView newHintIcon;
    private AnimatorSet showAnimator;
    /**
     * Volatile, and the prefetch worker replaces it as a whole list, so the adapter on the UI
     * thread reads either the old list or the new one, never one still being filled.
     */
    public volatile List<Category> categories = new ArrayList<Category>();
    /**
     * One-thread pool; the show animation's start listener queues a Worker tagged with
     * initShapeTag on it.
     */
    private WorkerPool workerPool = new WorkerPool(1);
    /**
     * Cleared in onCreateView when a kept root view is reused. The fragment then skips view setup
     * and loading, and onResume plays the grid pulse instead.
     */
    private boolean firstShow = true;
    /**
     * Ordered views for the show and hide animations: the five header views first, then the grid's
     * child views. A view's index here sets its start delay.
     */
    private List<View> animatedViews = new ArrayList<View>();
    /**
     * Type ids of categories marked new. An id in this list puts the new-channel badge on its item
     * unless that item is a favorite.
     */
    private volatile List<Integer> newChannelIds = new ArrayList<Integer>();

    private static final int[] TRANSPARENT_WHITE_GRADIENT = {0, -1};
    /**
     * Set once the blurred bitmap has been put into the top shade, so later scroll callbacks do
     * not set it again.
     */
    private boolean shadeApplied = false;
    private Bitmap blurredBitmap = null;

    private int gridPadding = 0;

    /**
     * The folder handed to the folder-view intent in openFolderView.
     */
    private String favoriteFolderPath = Environment.getExternalStorageDirectory() + "/Amigo/ScreenLock/Favorite";


    /**
     * Holds one grid item's views and is stored as the item view's tag, so a recycled view skips
     * the findViewById lookups.
     */
    private static final class ViewHolder2 {
        public TextView titleView;
        public CircleImageView iconView;
        public ImageView flagView;

        public ImageView newChannelView;
    }


    /**
     * Runs on message 0, after the worker has filled categories. Content stays hidden until the
     * show animation begins. The 100 ms delay lets the grid lay out its children, which
     * collectAnimatedViews counts; before layout, getChildCount can still be 0.
     */
    public void showCategories() {
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        setContentVisibility(View.INVISIBLE);
        postDelayedTask(new Runnable() {
            @Override
            public void run() {
                startShowAnimation();
            }
        }, 100L);
    }

    /**
     * Rebuilt on each call. With 12 grid children attached the list holds 17 views, and the
     * recommend label sits at index 4.
     */
    private void collectAnimatedViews() {
        animatedViews.clear();

        animatedViews.add(settingTitleLayout);
        animatedViews.add(favoriteButton);
        animatedViews.add(settingNewHint);
        animatedViews.add(titleBarLayout);
        animatedViews.add(recommendText);
        // Counts only the item views the grid has created for its visible rows, not every
        // category.
        int gridChildCount = gridView.getChildCount();
        DebugLogUtil.d("CategoryFragment", "gridChildCount : " + gridChildCount);
        View child;
        for (int i = 0; i < gridChildCount; i++) {
            child = gridView.getChildAt(i);
            animatedViews.add(child);
        }
    }

    /**
     * Runs on a worker thread from ImmediateAndQuickWorkerPool, so the database read and icon
     * decoding stay off the UI thread.
     */
    private void prefetchCategories(final Context appContext) {
        ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {
            @Override
            public void run() {
                // The stored categories the user can see, with their downloaded icons, and the
                // ids of the new ones; message 0 then shows them.
                List<Category> shown = new ArrayList<Category>();
                for (Category category : CategoryDBManager.getInstance(appContext).queryAllCategorys()) {
                    if (category.isHidden()) {
                        continue;
                    }
                    String iconUrl = category.getTypeIconUrl();
                    // An icon is decoded only when its url is non-empty and the file is stored.
                    // Otherwise the icon stays unset and getView shows the loading drawable.
                    if (!TextUtils.isEmpty(iconUrl) && StoreManager.existCategory(iconUrl)) {
                        category.setIcon(BitmapUtils.decodeFileOriginal(StoreManager.constructCategoryIconPath(iconUrl)));
                    }
                    shown.add(category);
                }
                List<Integer> newIds = new ArrayList<Integer>();
                String ids = MultiProcessPrefs.getNewCategoryTypeIds(appContext);
                // The preference holds ids joined by commas. A value of "3, 7,,12" yields 3, 7 and
                // 12, because empty pieces are skipped and each piece is trimmed; an empty
                // preference yields no ids.
                for (String id : TextUtils.isEmpty(ids) ? new String[0] : ids.split(",")) {
                    if (!TextUtils.isEmpty(id)) {
                        newIds.add(Integer.valueOf(id.trim()));
                    }
                }
                // The ids are published before the categories, so when message 0 binds the
                // adapter, both lists are current.
                newChannelIds = newIds;
                categories = shown;
                sendMessageWhat(0);
            }
        });
    }

    /**
     * Played in onResume when the fragment returns with its kept view. Over 260 ms the grid fades
     * from 0.4 to full alpha and grows from 97 % to full size.
     */
    private void playGridPulse() {
        AnimatorSet pulseSet = new AnimatorSet();
        final PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0.4f, 1.0f);
        final PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.97f, 1.0f);
        final PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.97f, 1.0f);
        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(gridView, scaleX, scaleY, alpha);
        pulseSet.play(animator);
        pulseSet.setDuration(260);
        pulseSet.setInterpolator(new AccelerateDecelerateInterpolator());
        pulseSet.start();
    }

    /**
     * Uses the AnimatorSet owned by the item's touch listener, so the release handler can end it.
     * The icon drops to 0.8 alpha within 10 ms.
     */
    private void animateItemPress(AnimatorSet animatorSet, ViewHolder2 holder) {

        List<Animator> animList = new ArrayList<Animator>();

        final PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0.8f);


        animList.add(ObjectAnimator.ofPropertyValuesHolder(holder.iconView, alpha).setDuration(10));


        animatorSet.playTogether(animList);
        animatorSet.start();
    }

    /**
     * Builds a fresh set each time, fading the icon back from 0.8 to 1 over 200 ms.
     */
    private void animateItemRelease(ViewHolder2 holder) {

        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animList = new ArrayList<Animator>();
        final PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0.8f, 1f);
        animList.add(ObjectAnimator.ofPropertyValuesHolder(holder.iconView, alpha).setDuration(200));
        animatorSet.playTogether(animList);
        animatorSet.start();
    }

    /**
     * Stops the show animation only when it exists and is running, so it does not keep writing
     * alpha and translationY while the hide runs.
     */
    private void cancelShowAnimation() {
        if (null != showAnimator) {
            boolean showAnimRunning = showAnimator.isRunning();
            DebugLogUtil.d("CategoryFragment", "cancelShowAnimation showAnimRunning:" + showAnimRunning);
            if (showAnimRunning) {
                showAnimator.cancel();
            }
        }
    }

    /**
     * Each view fades to 0 from its current alpha and slides down from its current translationY,
     * so a hide that interrupts the show starts from where the views are. AnimatorSet.setDuration
     * below gives every child 270 ms; only the start delays differ.
     */
    private AnimatorSet createHideAnimation() {
        collectAnimatedViews();
        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorSet.Builder builder = null;
        Animator animator;
        Animator animatorY;
        int gridItemsCount = animatedViews.size();
        int indexFast = 0;
        int indexSlow = 0;
        // Walks the views from last to first, so the last grid child starts at once and the title
        // views go last. With 5 title views and 12 grid children (17 in all), the recommend label
        // at index 4 gets stepsFromLast = 12, so its fade waits 300 ms and its slide waits 408 ms.
        for (int i = gridItemsCount - 1; i >= 0; i--) {
            View item = animatedViews.get(i);
            // If no view has the recommend id, indexFast stays 0, so only the view at index 0
            // takes the shorter path.
            if (item.getId() == R.id.category_recomend) {
                indexFast = i;
            }
            // the title views up to the recommend label move a shorter distance with their own delays
            if (i <= indexFast) {
                indexSlow = i;
                DebugLogUtil.d("CategoryFragment", "the last four title item changed indexSlow = " + indexSlow);
                animator = ObjectAnimator.ofFloat(item, "alpha", item.getAlpha(), 0f);
                // Header views slide only 150 px. With 17 views, the favorite button at index 1 is
                // 15 steps from the last, so it fades after 375 ms and slides after 510 ms.
                animatorY = ObjectAnimator.ofFloat(item, "translationY", item.getTranslationY(), 150f);
                int stepsFromLast = gridItemsCount - 1 - i;
                animator.setStartDelay(stepsFromLast * 25);
                animatorY.setStartDelay(stepsFromLast * 34);
            } else {
                // Grid children slide 300 px and wait 33 ms per step for both the fade and the
                // slide. With 17 views, the child at index 10 is 6 steps from the last and waits
                // 198 ms.
                animator = ObjectAnimator.ofFloat(item, "alpha", item.getAlpha(), 0f);
                animatorY = ObjectAnimator.ofFloat(item, "translationY", item.getTranslationY(), 300f);
                int stepsFromLast = gridItemsCount - 1 - i;
                animator.setStartDelay(stepsFromLast * 33);
                animatorY.setStartDelay(stepsFromLast * 33);
            }
            // The last view, visited first, starts the builder, and every later view is chained
            // with it, so all the animators run as one set.
            if (gridItemsCount - 1 == i) {
                builder = animatorSet.play(animator).with(animatorY);
            } else {
                builder = builder.with(animator).with(animatorY);
            }
        }
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.setDuration(270);
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Ending and cancelling both post message 3, so the activity finishes whichever
                // way the hide stops.
                sendMessageWhat(3);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                sendMessageWhat(3);
            }
        });
        return animatorSet;
    }

    /**
     * Each view is set to alpha 0 and moved 300 px down before its animator starts, then rises
     * with a delay of 33 ms per index. With 17 views, the last one starts at 528 ms and the set
     * ends at about 798 ms.
     */
    private AnimatorSet createShowAnimation() {
        collectAnimatedViews();
        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorSet.Builder builder = null;

        final PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        final PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", 300f, 0f);

        int gridItemsCount = animatedViews.size();
        for (int i = 0; i < gridItemsCount; i++) {
            View item = animatedViews.get(i);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(item, alpha, translationY);
            item.setTranslationY(300f);
            item.setAlpha(0f);
            objectAnimator.setStartDelay(i * 33);
            if (0 == i) {
                builder = animatorSet.play(objectAnimator);
            } else {
                builder = builder.with(objectAnimator);
            }
        }
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(270L);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The scroll bar stays off while the items slide in; onScrollStateChanged turns it
                // back on.
                gridView.setVerticalScrollBarEnabled(false);
                workerPool.execute(new Worker(initShapeTag) {
                    @Override
                    public void run() {
                    }
                });


            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        return animatorSet;
    }


    /**
     * Estimates how far the grid has scrolled from its first visible child. Padding 10, first
     * visible position 6, 3 columns, 200 px rows and a child top of -50 give 10 + 2*200 + 50 =
     * 460. With no children it returns 0.
     */
    private int computeScrollY() {
        int top = gridView.getPaddingTop();
        View child = gridView.getChildAt(0);
        if (null == child)
            return 0;
        int mFirstPosition = gridView.getFirstVisiblePosition();
        int mNumColumns = gridView.getNumColumns();
        return top + (mFirstPosition / mNumColumns) * child.getHeight() - child.getTop();
    }

    private void exitAndFinish() {
        // When the activity was opened from the menu, the keyguard is asked to lock again before
        // the activity finishes.
        if (activity.isOpenedFromMenu()) {
            notifyLockKeyguard();
        }
        activity.finish();
        // 自定义退出动画效果
        activity.overridePendingTransition(R.anim.show_keyguard_enter, R.anim.show_keyguard_exit);
    }

    private void showFavoriteEmptyToast() {
        KeyguardToast.simpleShow(activity, R.string.haokan_category_my_favorite_not_file_hint);
    }

    /**
     * When no KeyguardViewHostManager instance exists, RomCrossActivityManager receives the notice
     * instead. The two helpers below follow the same rule.
     */
    private void notifyCategorySelection() {
        if (null == KeyguardViewHostManager.getInstance()) {
            RomCrossActivityManager.getInstance().notifyCategoryNewSelect(activity);
        } else {
            KeyguardViewHostManager.getInstance().getCrossActivityManager().notifyCategoryNewSelect(activity);
        }
    }

    private void notifyUnlockIfNeeded() {
        if (null == KeyguardViewHostManager.getInstance()) {
            RomCrossActivityManager.getInstance().notifyDoUnlockIfNeed(activity.getApplicationContext());
        } else {
            KeyguardViewHostManager.getInstance().getCrossActivityManager().notifyDoUnlockIfNeed(activity.getApplicationContext());
        }
    }

    private void notifyLockKeyguard() {
        if (null == KeyguardViewHostManager.getInstance()) {
            RomCrossActivityManager.getInstance().notifyLockKeyguardByOtherApp(activity.getApplicationContext());
        } else {
            KeyguardViewHostManager.getInstance().getCrossActivityManager().notifyLockKeyguardByOtherApp(activity.getApplicationContext());
        }
    }

    /**
     * Message 0 binds the loaded categories, 1 sets the new-hint visibility from arg1, 2 carries a
     * Boolean in obj for the favorite folder, and 3 ends the screen after the hide animation.
     */
    @Override
    protected void handleFragmentMessage(Message msg) {
        switch (msg.what) {
            case 0:
                showCategories();
                break;
            case 1:
                updateNewHint(msg.arg1);
                break;
            case 2:
                // obj must be a non-null Boolean, or the cast and unboxing throw.
                boolean empty = (Boolean) msg.obj;
                if (empty) {//喜欢为空 toast 提示
                    showFavoriteEmptyToast();
                } else {
                    openFolderView();
                }
                break;
            case 3:
                exitAndFinish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the settings button uses this fragment as its click listener; the favorite button
        // has its own listener.
        if (v == settingButton) {
            activity.showFragment(activity.createSettingFragment());
        }
    }

    @Override
    protected boolean handleBackPressed() {
        hideWithAnimation();
        return true;
    }


    /**
     * Reads the fragment's categories field directly, so a newly assigned list appears after
     * notifyDataSetChanged.
     */
    class CategoryAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CategoryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every position reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder2 holder;
            DebugLogUtil.d("CategoryFragment", "getView");
            if (view == null) {
                view = inflater.inflate(R.layout.lwsv_keyguard_category_layout_item, null);
                holder = new ViewHolder2();
                holder.titleView = (TextView) view.findViewById(R.id.category_item_title);
                holder.iconView = (CircleImageView) view.findViewById(R.id.category_image_item);
                holder.flagView = (ImageView) view.findViewById(R.id.category_item_flag);
                holder.newChannelView = (ImageView) view.findViewById(R.id.category_new_channel);
                view.setTag(holder);
            } else {
                holder = (ViewHolder2) view.getTag();
            }
            final Category category = categories.get(position);

            // updateItemState hides the badge first; the check below then decides whether it
            // shows.
            updateItemState(holder, category);

            if (newChannelIds.size() != 0 && newChannelIds.contains(category.getTypeId()) && !category.isFavorite()) {
                holder.newChannelView.setVisibility(View.VISIBLE);
            } else {
                holder.newChannelView.setVisibility(View.GONE);
            }
            final ViewHolder2 boundHolder = holder;
            // A new listener with its own AnimatorSet is set each time the view is bound.
            // Returning false leaves the event unconsumed, so the click listener below still
            // fires.
            holder.iconView.setOnTouchListener(new View.OnTouchListener() {
                AnimatorSet animator = new AnimatorSet();

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    DebugLogUtil.d("CategoryFragment", String.format("onTouch action:%s", action));
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            animateItemPress(animator, boundHolder);
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // The press animation is ended first, so the icon jumps to 0.8 alpha
                            // before the release fade starts from that value.
                            if (animator.isRunning()) {
                                animator.end();
                            }
                            animateItemRelease(boundHolder);
                            break;

                        case MotionEvent.ACTION_MOVE:
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            DebugLogUtil.d("CategoryFragment", "getView category.getIcon():" + category.getIcon());
            if (category.getIcon() != null) {
                holder.iconView.setImageBitmap(category.getIcon());
            } else {
                holder.iconView.setImageResource(R.drawable.category_loading);
            }

            // isChineseLocale, read in onCreate, picks between the Chinese and the English name.
            holder.titleView.setText(isChineseLocale ? category.getTypeName() : category.getTypeNameEn());
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLogUtil.d("CategoryFragment", "进入订阅的预览界面");
                    // position is captured per binding, so a recycled view's click always acts on
                    // the category it was last bound to.
                    toggleFavorite(position, boundHolder);
                }
            });
            return view;
        }

    }

    /**
     * Flips the subscription and drops the category's new mark. It then redraws the holder at
     * once, saves the flag through CategoryDBManager on the calling thread, and shows a toast
     * naming the new state.
     */
    private void toggleFavorite(int position, ViewHolder2 holder) {
        Category category = categories.get(position);
        category.setFavorite(!category.isFavorite());

        // Integer.valueOf makes this remove(Object), which deletes the type id itself; a plain int
        // would be taken as a list index.
        newChannelIds.remove(Integer.valueOf(category.getTypeId()));

        updateItemState(holder, category);
        CategoryDBManager.getInstance(getActivity().getApplicationContext()).updateFavorite(category);
        notifyDataChanged();
        showSubscriptionToast(category.isFavorite());
    }


    @Override
    public void onNewStatusChanged(boolean status) {
        // View.VISIBLE or View.GONE, passed to updateNewHint in arg1.
        sendMessageWithArgs(1, status ? View.VISIBLE : View.GONE, 0);
    }

    @Override
    public void onNewFlagChanged(boolean flag) {
        // Posts the same message as onNewStatusChanged. updateNewHint rechecks both red-dot
        // states, so either callback hides the hint only when neither state is set.
        sendMessageWithArgs(1, flag ? View.VISIBLE : View.GONE, 0);
    }

    private void addKeyguardListener() {
        // Unregisters this fragment as a flag listener, the counterpart of addFlagListener in
        // onCreateView.
        RedDotManager.getInstance(activity.getApplicationContext()).removeFlagListener(this);
    }

    private void removeKeyguardListener() {
        // Unregisters the status listener that onCreateView added.
        RedDotManager.getInstance(activity.getApplicationContext()).removeStatusListener(this);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLogUtil.d("CategoryFragment", "---onActivityCreated");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLogUtil.d("CategoryFragment", "---onCreate");
        // Read once here; the adapter uses it to pick the item titles.
        isChineseLocale = activity.isChineseLanguage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLogUtil.d("CategoryFragment", String.format("onCreateView mRootView:%s", rootView));
        // The root view is kept when the view is recreated. If it already exists, it is detached
        // from its old parent so it can be returned again, and firstShow becomes false.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.lwsv_keyguard_category_layout, container, false);
        } else {
            firstShow = false;
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        if (firstShow) {
            initViews();
            prefetchCategories(activity.getApplicationContext());
        }

        this.listenRootInsets(rootView, false);

        // Registered on every onCreateView; onDestroyView removes both.
        RedDotManager.getInstance(activity.getApplicationContext()).addStatusListener(this);
        RedDotManager.getInstance(activity.getApplicationContext()).addFlagListener(this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The hint shows whenever RedDotManager reports a new status or a new flag. Only when neither
     * is set does the passed visibility apply, such as a GONE from a callback.
     */
    private void updateNewHint(int visible) {
        if (newHintIcon != null) {
            if (RedDotManager.getInstance(activity.getApplicationContext()).hasNewStatus() || RedDotManager.getInstance(activity.getApplicationContext()).hasNewFlag()) {
                newHintIcon.setVisibility(View.VISIBLE);
            } else {
                newHintIcon.setVisibility(visible);
            }
        }
    }


    /**
     * Runs once per root view. It looks up the header and grid views, wires their listeners, and
     * sets the grid's margins and padding.
     */
    private void initViews() {
        adapter = new CategoryAdapter(activity.getApplicationContext());
        titleBarLayout = (LinearLayout) rootView.findViewById(R.id.setting_title);

        settingNewHint = (RelativeLayout) rootView.findViewById(R.id.category_setting_new);
        settingNewHint.setVisibility(View.INVISIBLE);
        settingButton = (ImageView) rootView.findViewById(R.id.category_setting);
        settingButton.setOnClickListener(this);
        favoriteButton = (ImageView) rootView.findViewById(R.id.category_favorite);
        // The listener is built with 2000 ms, and its onFastClick opens the favorites.
        favoriteButton.setOnClickListener(new AvoidFastClickListener(2000L) {

            @Override
            public void onFastClick(View v) {
                openFavorites();
            }
        });

        newHintIcon = (ImageView) rootView.findViewById(R.id.haveNew);
        settingTitleLayout = (LinearLayout) rootView.findViewById(R.id.category_layout_title);
        titleText = (TextView) rootView.findViewById(R.id.category_title_bar);
        recommendText = (TextView) rootView.findViewById(R.id.category_recomend);
        titleText.setText(getResources().getString(R.string.haokan_category_title_bar));
        recommendText.setText(getResources().getString(R.string.haokan_category_recommend));


        topShadeView = (ImageView) rootView.findViewById(R.id.categoryList_border_shade_top);

        gridView = (FlexiGridView) rootView.findViewById(R.id.category_gridview);
        // A transparent selector, so pressed grid items draw no highlight.
        gridView.setSelector(new ColorDrawable(0));
        // With a navigation bar shown, the grid gets fresh RelativeLayout params copied from its
        // own. They add a bottom margin of the bar height, a fixed top margin, and a rule placing
        // the grid below the recommend label.
        if (SmartDeviceUtils.isNavigationBarShow(getActivity())) {
            ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
            RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(layoutParams);
            rlLayoutParams.bottomMargin = DeviceUtils.getNavigationBarHeight(activity);
            int top = getResources().getDimensionPixelOffset(R.dimen.haokan_category_list_margin_top_size);
            rlLayoutParams.topMargin = top;
            rlLayoutParams.addRule(RelativeLayout.BELOW, R.id.category_recomend);
            gridView.setLayoutParams(rlLayoutParams);
        }

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                int scrollY = Math.max(0, computeScrollY());
                DebugLogUtil.d("CategoryFragment", "onScroll --> scrollY = " + scrollY);
                // The shade image is set on the first scroll callback that finds blurredBitmap
                // non-null.
                if (!shadeApplied && blurredBitmap != null) {
                    topShadeView.setImageBitmap(blurredBitmap);
                    shadeApplied = true;
                }
                // The shade shows only while the grid is scrolled past its top.
                if (scrollY <= 0) {
                    topShadeView.setVisibility(View.INVISIBLE);
                } else {
                    topShadeView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Turns the scroll bar back on after the show animation turned it off at its
                // start.
                gridView.setVerticalScrollBarEnabled(true);
            }
        });

        // Kept in a field so onResume can apply the same padding again.
        gridPadding = (int) getResources().getDimension(R.dimen.haokan_category_list_padding_size);


        listenChildInsets(gridView, false, true, gridPadding);
    }

    /**
     * Favorite items get the selected flag and the pressed border at once. Other items get the
     * normal border 30 ms later, through a Handler on the calling thread's looper. The new-channel
     * badge is always hidden here, and getView sets it again afterwards.
     */
    private void updateItemState(ViewHolder2 holder, Category category) {
        holder.newChannelView.setVisibility(View.GONE);
        if (category.isFavorite()) {
            holder.flagView.setSelected(true);
            holder.iconView.setImageBorderBackGround(R.drawable.border_drawable_down);
        } else {
            holder.flagView.setSelected(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    holder.iconView.setImageBorderBackGround(R.drawable.border_drawable_normal);
                }
            }, 30L);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLogUtil.d("CategoryFragment", "---onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLogUtil.d("CategoryFragment", "---onDestroyView");
        // Both red-dot listeners are removed before notifyCategorySelection is sent.
        removeKeyguardListener();
        addKeyguardListener();
        notifyCategorySelection();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DebugLogUtil.d("CategoryFragment", "---onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLogUtil.d("CategoryFragment", "---onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Padding for the root view and the grid is applied again on each resume.
        applyRootPadding(rootView, false);
        applyChildPadding(gridView, false, true, gridPadding);
        DebugLogUtil.d("CategoryFragment", "---onResume");
        // When the fragment returns with its kept view, the grid pulses instead of replaying the
        // full show animation.
        if (firstShow == false) {
            playGridPulse();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugLogUtil.d("CategoryFragment", "---onStart");
    }

    private void hideWithAnimation() {
        cancelShowAnimation();
        startHideAnimation();

    }

    /**
     * The hide set is built once and reused, with its views and start values taken at that first
     * call. A hide that is already running is not restarted.
     */
    private void startHideAnimation() {
        if (null == hideAnimator) {
            hideAnimator = createHideAnimation();
        }
        boolean hideAnimRunning = hideAnimator.isRunning();
        DebugLogUtil.d("CategoryFragment", "startHideAnimation hideAnimRunning:" + hideAnimRunning);
        if (!hideAnimRunning) {
            hideAnimator.start();
        }
    }

    /**
     * Builds a new show set each time. Content is made visible only after start, when
     * createShowAnimation has already set every view to alpha 0, so nothing flashes at full
     * opacity.
     */
    private void startShowAnimation() {
        showAnimator = createShowAnimation();
        showAnimator.start();
        setContentVisibility(View.VISIBLE);
    }

    /**
     * Switches the header views, the grid and the top shade together.
     */
    private void setContentVisibility(int visible) {
        titleBarLayout.setVisibility(visible);

        favoriteButton.setVisibility(visible);
        settingNewHint.setVisibility(visible);
        settingTitleLayout.setVisibility(visible);
        recommendText.setVisibility(visible);
        gridView.setVisibility(visible);
        topShadeView.setVisibility(visible);
    }

    /**
     * flag is the new favorite state: true shows the subscribed text and false the cancelled text.
     */
    private void showSubscriptionToast(boolean flag) {
        Resources res = activity.getResources();
        String str;
        if (flag) {
            str = res.getString(R.string.haokan_category_subscribed_success);
        } else {
            str = res.getString(R.string.haokan_category_subscribed_cancel);
        }

        KeyguardToast.simpleShow(activity, str);
    }

    private void openFavorites() {
        // While DeviceUtils reports the user as not unlocked, a framework string looked up by name
        // is shown instead of opening the favorites.
        boolean isUserUnlocked = DeviceUtils.isUserUnlocked(activity);
        if (!isUserUnlocked) {
            int lockscreen_storage_locked = ReflectionUtils.FrameworkResCache.getInternalStringId("lockscreen_storage_locked");
            KeyguardToast.simpleShow(activity, lockscreen_storage_locked);
        } else {


            activity.showFragment(new FavouriteFragment(), "fragment_tag_favourite");
        }
    }

    /**
     * Asks for an unlock if needed, starts the folder view on favoriteFolderPath through a custom
     * action with the new-task flag, then finishes this activity.
     */
    private void openFolderView() {
        Intent intent = new Intent("com.obtatec.gallery.intent.action.folder_view");
        String[] paths = {favoriteFolderPath};
        intent.putExtra("folder_paths", paths);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DebugLogUtil.e("CategoryFragment", "mAttachActivity.startActivity(intent) : ok");
        notifyUnlockIfNeeded();
        activity.startActivity(intent);
        activity.finish();

    }

}
