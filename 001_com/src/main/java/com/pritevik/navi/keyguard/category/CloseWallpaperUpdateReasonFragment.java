/*
 * Shows a grid of six reasons for turning off wallpaper updates, plus a free-text panel for the
 * last one. Touching a picture marks that item. Items 0–4 then open a confirmation dialog, and
 * item 5 slides in the text panel. The dialog's positive button picks an action per item: return
 * to settings, lock and finish, or open categories. Its negative button reports the reason before
 * locking. Back presses either close the text panel or play a staggered hide animation. When that
 * animation ends, a message clears isHideAnimation and re-issues the back press.
 * mSelectedPosition, isSend and isHideAnimation tie these paths together.
 */
package com.pritevik.navi.keyguard.category;

import com.pritevik.storylocker.data.DataCacheBase;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.network.NetException;
import com.pritevik.storylocker.util.DeviceUtils;
import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.dialog.KeyguardDialog;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.navi.keyguard.view.CustomEditText;
import com.smart.system.keyguard.R;
import com.pritevik.navi.keyguard.contrast.RomCrossActivityManager;
import com.pritevik.storylocker.debug.DebugLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloseWallpaperUpdateReasonFragment extends BaseFragment {

    /**
     * Posted by the hide animator and handled in handleFragmentMessage.
     */
    private static final int MSG_END_ANIMATION_HIDE = 50;

    /**
     * 关闭原因列表项
     */
    private List<Map<String, Object>> mReasonItems;
    private GridView mGridview;
    private LinearLayout mUpdateview;
    private LinearLayout mLayout;
    private LinearLayout otherreasonlayout;
    private TextView mSendTxt;
    private CustomEditText mEditText;
    private TextView titleTxt;
    private ImageView mBackView;
    /**
     * Becomes false when onCreateView finds rootView already built, so initViews and its show
     * animation run only for the first inflation.
     */
    private boolean init = true;
    /**
     * Value handed to ReasonSubmitListener. Marking an item sets it false and unmarking sets it
     * true. It is also set true after the dialog's negative button or a sent text.
     */
    private boolean isSend = false;
    /**
     * -1 means nothing is selected. Value 5 means the text panel is open, which handleBackPressed
     * checks.
     */
    private int mSelectedPosition = -1;
    private ReasonSubmitListener mCallback;
    /**
     * Set true only after free text is reported, so a later back press no longer takes the
     * panel-closing branch.
     */
    private Boolean mIsSend = false;
    /**
     * Cached hide animator, nulled in onHideAnimationEnd so the next hide collects the grid's
     * children afresh.
     */
    private AnimatorSet animatorSet;
    /**
     * Filled by collectAnimatedViews with mUpdateview first, then the grid's children in child
     * order. Both animators rely on that order for their stagger.
     */
    private List<View> animatedViews = new ArrayList<View>();
    /**
     * While true, a back press plays the hide animation and is consumed. It is cleared just before
     * onBackPressed is re-issued, so that press passes through.
     */
    private boolean isHideAnimation = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        DebugLogUtil.d("CloseWallpaperUpdateReasonFragment", "onCreateView");
        // rootView outlives view recreation. When reused, it is detached from its old parent
        // because an Android view can have only one parent.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.lwsv_activity_close_wallpaper_update_reason, container, false);
        } else {
            DebugLogUtil.d("CloseWallpaperUpdateReasonFragment", "mRootView.getParent() : " + rootView.getParent());
            init = false;
            ViewGroup group = (ViewGroup) rootView.getParent();
            if (null != group) {
                group.removeView(rootView);
            }
        }
        if (init) {
            initViews();
        }
        // Reset for each new view, since onHideAnimationEnd and closeWithCallback leave it false.
        isHideAnimation = true;
        listenRootInsets(rootView, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLogUtil.d("CloseWallpaperUpdateReasonFragment", "onActivityCreated");
        descriptionView.setText(R.string.preference_wallpaper_update_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLogUtil.d("CloseWallpaperUpdateReasonFragment", "onCreate");
        // Built in onCreate, which runs before onCreateView, so the adapter has its items when
        // initViews attaches it.
        mReasonItems = getMapItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLogUtil.d("CloseWallpaperUpdateReasonFragment", "onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
        applyRootPadding(rootView, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the dialog by the same key it was created with, so it does not outlive the
        // stopped fragment.
        KeyguardDialog.dismissDialog(activity, "KEY_CLOSE_WALLPAPER_UPDATE");
    }

    @Override
    protected boolean handleBackPressed() {
        DebugLogUtil.d("CloseWallpaperUpdateReasonFragment",
                String.format("onBackPressed mSelectedPosition = %d, mIsSend = %s, isHideAnimation = %s",
                        mSelectedPosition, mIsSend, isHideAnimation));
        // With the text panel open and nothing sent, back closes the panel, unmarks item 5 and
        // clears the selection. It returns true to consume the press.
        if (mSelectedPosition == 5 && !mIsSend) {
            hideOtherReasonView();
            setReasonCheckedOrNot(mSelectedPosition, true);
            mSelectedPosition = -1;
            return true;
        } else {
            // First press: start the hide animation and consume the press. onHideAnimationEnd sets
            // isHideAnimation false and calls onBackPressed again. That second press reaches
            // return false and is handled by the activity.
            if (null != activity && isHideAnimation) {
                startHideAnimation();
                return true;
            }
            return false;
        }
    }

    private void startHideAnimation() {
        // Built lazily because it captures the grid children present at this moment.
        if (null == animatorSet) {
            animatorSet = createHideAnimator();
        }
        DebugLogUtil.d("CloseWallpaperUpdateReasonFragment", "animatorSet.isRunning() : " + animatorSet.isRunning());
        // Repeated back presses during the animation do not restart it.
        if (!animatorSet.isRunning()){
            animatorSet.start();
        }
    }

    @Override
    protected void handleFragmentMessage(Message msg) {
        // The hide animator's end and cancel callbacks post MSG_END_ANIMATION_HIDE through
        // sendMessageWhat, and the real work happens here.
        switch (msg.what) {
            case MSG_END_ANIMATION_HIDE:
                onHideAnimationEnd();
                break;
            default:
                break;
        }
    }

    private void onHideAnimationEnd(){
        // The flag is cleared before onBackPressed. Otherwise handleBackPressed would start
        // another hide animation and consume the press again.
        isHideAnimation = false;
        activity.onBackPressed();
        animatorSet = null;
    }

    /**
     * GridView Adapter
     *
     */
    class ReasonAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ReasonAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mReasonItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mReasonItems.get(position);
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            // View-holder reuse: child views are looked up once per inflated row and kept in the
            // tag.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.lwsv_close_wallpaper_update_item, null);
                holder = new ItemViewHolder();
                holder.flagView = (ImageView) convertView.findViewById(R.id.close_update_item_flag);
                holder.pictureView 	= (ImageView) convertView.findViewById(R.id.close_update_item_picture);
                holder.textView = (TextView) convertView.findViewById(R.id.close_update_item_tv);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            Map<String, Object> map = mReasonItems.get(position);

            // Every bind resets the flag to unchecked so a recycled row shows no stale mark.
            // Checking is done directly on child views by setReasonCheckedOrNot.
            holder.flagView.setBackgroundResource(R.drawable.haokan_category_favorite_cancel);
            holder.pictureView.setBackground((Drawable) map.get("img"));
            holder.textView.setText((String) map.get("text"));

            final ItemViewHolder holderRef = holder;
            // The listener is replaced on every bind so the captured position matches the row's
            // current item.
            holder.pictureView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    DebugLogUtil.d("CloseWallpaperUpdateReasonFragment", "ACTION_DOWN: " + event);
                    // Only DOWN and UP act. Returning true claims the whole gesture, which is what
                    // delivers the UP event here. Selection happens on UP, after the release
                    // animation is queued.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            animatePress(holderRef);

                            break;
                        case MotionEvent.ACTION_UP:
                            onItemSelected(position);
                            animateRelease(holderRef);
                            break;
                    }
                    return true;
                }
            });
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    private static final class ItemViewHolder {
        public TextView textView;
        public ImageView flagView;
        public ImageView pictureView;
    }

    public void setCallback(ReasonSubmitListener callback) {
        this.mCallback = callback;
    }

    public interface ReasonSubmitListener {
        /**
         * isReasoned receives the fragment's isSend value at the moment of the call.
         */
        void onReasonSubmit(boolean isReasoned, Context context);
    }

    public void clearCallback() {
        this.mCallback = null;
    }

    /**
     * Builds the dialog under the key that onStop and finishAndLock dismiss by. Positive runs
     * handleItemClick for the given position. Negative reports the reason without text, sets
     * isSend true, then locks and finishes. Cancel unmarks the current selection.
     */
    private void showReasonDialog(final int mPosition, int describeText, int posotiveText, int negativeText) {
        final Context context = activity;
        new KeyguardDialog("KEY_CLOSE_WALLPAPER_UPDATE")
                .setTitle(context.getString(R.string.dialog_close_wallpaper_update_title)).setMessage(context.getString(describeText))
                .setPositiveButton(context.getString(posotiveText), new Runnable() {
                    @Override
                    public void run() {
                        isSend = false;
                        handleItemClick(mPosition);
                    }
                })
                .setNegativeButton(context.getString(negativeText), new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // mSelectedPosition equals mPosition here because onItemSelected sets
                            // it before opening the dialog. A failed report is printed and does
                            // not stop the exit.
                            reportReason(mSelectedPosition, null);
                        } catch (NetException e) {
                            e.printStackTrace();
                        }
                        isSend = true;
                        finishAndLock();
                    }
                })
                .setOnCancelAction(new Runnable() {
                    @Override
                    public void run() {
                        setReasonCheckedOrNot(mSelectedPosition, true);
                    }
                })
                .alert(context);
    }

    private void handleItemClick(int mPosition) {
        DebugLogUtil.d("CloseWallpaperUpdateReasonFragment", "click position " + mPosition);
        // Position 5 never arrives here because onItemSelected routes it to the text panel.
        switch (mPosition) {
            case 0:
                closeWithCallback();
                break;
            case 1:
                finishAndLock();
                break;
            case 2:
                finishAndLock();
                break;
            case 3:
                openCategory();
                break;
            case 4:
                finishAndLock();
                break;
        }
    }

    /**
     * Clearing isHideAnimation before onBackPressed makes handleBackPressed return false.
     * mSelectedPosition is 0 here, not 5, so the back press leaves without the hide animation.
     */
    private void closeWithCallback() {
        activity.prepareReturnToSettings();
        if (null != mCallback) {
            mCallback.onReasonSubmit(isSend, activity.getApplicationContext());
        }
        isHideAnimation = false;
        activity.onBackPressed();
    }

    /**
     * Dismisses the dialog, notifies the listener, requests a lock, then finishes the activity, in
     * that order.
     */
    private void finishAndLock() {
        KeyguardDialog.dismissDialog(activity.getApplicationContext(), "KEY_CLOSE_WALLPAPER_UPDATE");
        if (null != mCallback) {
            mCallback.onReasonSubmit(isSend, activity.getApplicationContext());
        }
        lockKeyguard();
        activity.finish();
    }

    // 跳转到分类列表
    private void openCategory(){
        if (null != mCallback) {
            mCallback.onReasonSubmit(isSend, activity.getApplicationContext());
        }
        activity.showFragment(new CategoryFragment());
    }

    private void lockKeyguard() {
        DebugLogUtil.d("CloseWallpaperUpdateReasonFragment", "上锁");
        // Without a KeyguardViewHostManager instance, the lock request goes through the
        // RomCrossActivityManager singleton instead. Either way it receives the application
        // context.
        if(KeyguardViewHostManager.getInstance() == null) {
            RomCrossActivityManager.getInstance().notifyLockKeyguardByOtherApp(activity.getApplicationContext());
        } else {
            KeyguardViewHostManager.getInstance().getCrossActivityManager().notifyLockKeyguardByOtherApp(activity.getApplicationContext());
        }

    }

    /**
     * Marks the item first, which also sets isSend false, before choosing a dialog or the text
     * panel.
     */
    private void onItemSelected(int mPosition){
        mSelectedPosition = mPosition;
        setReasonCheckedOrNot(mPosition, false);

        switch (mPosition) {
            case 0:
                showReasonDialog(0, R.string.reasontxt1_describe_dialog, R.string.dialog_go_setting, R.string.dialog_cruel_leave);
                break;
            case 1:
                showReasonDialog(1, R.string.reasontxt2_describe_dialog, R.string.dialog_konw, R.string.dialog_cruel_leave);
                break;
            case 2:
                showReasonDialog(2, R.string.reasontxt3_describe_dialog, R.string.dialog_try_it, R.string.dialog_cruel_leave);
                break;
            case 3:
                showReasonDialog(3, R.string.reasontxt4_describe_dialog, R.string.dialog_subscription, R.string.dialog_cruel_leave);
                break;
            case 4:
                showReasonDialog(4, R.string.reasontxt5_describe_dialog, R.string.dialog_try_onetime, R.string.dialog_see_you_soon);
                break;
            case 5:
                setupOtherReasonView();
                break;
            default:
                break;
        }
    }

    private void sendReason() {
        Log.e("mEditText.getText()", mEditText.getText().toString());
        // Text that is empty or only whitespace, such as "  ", shows a toast and leaves the panel
        // open. Otherwise the untrimmed text is reported.
        if (!mEditText.getText().toString().trim().equals("")) {
            try {
                reportReason(mSelectedPosition, mEditText.getText().toString());
            } catch (NetException e) {
                e.printStackTrace();
            }
            // mIsSend makes a later back press skip the panel-closing branch.
            mIsSend = true;
            isSend = true;
            finishAndLock();
            hideKeyboard();
        } else {
            KeyguardToast.simpleShow(activity.getApplicationContext(), R.string.point_to_input_characters);
        }

    }

    private void setReasonCheckedOrNot(int mPosition, boolean isChecked) {
        // Finds the row by child index among the grid's current children. With no child at that
        // index only isSend changes. Checked draws the cancel flag and sets isSend true; unchecked
        // draws the favorite flag and sets isSend false.
        View childView = mGridview.getChildAt(mPosition);
        DebugLogUtil.d("CloseWallpaperUpdateReasonFragment", String.format("setReasonCheckedOrNot mGridview ChildCount = %d, position = %d,  childview = %s",
                mGridview.getChildCount(), mPosition, childView));
        if (childView != null) {
            ImageView mImageView = (ImageView) childView.findViewById(R.id.close_update_item_flag);
            if (isChecked){
                mImageView.setBackgroundResource(R.drawable.haokan_category_favorite_cancel);
            } else {
                mImageView.setBackgroundResource(R.drawable.haokan_category_favorite);
            }
        }
        isSend = isChecked;
    }

    private void setListVisibility(int mVisibility) {
        mUpdateview.setVisibility(mVisibility);
        mGridview.setVisibility(mVisibility);
    }

    private void showKeyboard() {
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Makes the panel visible with a loaded view animation. When that animation starts, mLayout
     * slides left by the screen width over 350 ms, moving the reason grid off screen.
     */
    private void showOtherReasonView() {
        otherreasonlayout.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.other_reason_view_show);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        otherreasonlayout.setAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                int screenWidth = DataCacheBase.getScreenWidth(activity.getApplication());
                mLayout.animate().x(-screenWidth).setDuration(350);
            }

        });

    }

    /**
     * Hides the panel at once and aims mLayout at the right edge. When the hide animation starts,
     * mLayout is animated back to x 0 over 200 ms.
     */
    private void hideOtherReasonView() {
        otherreasonlayout.setVisibility(View.INVISIBLE);
        int screenWidth = DataCacheBase.getScreenWidth(activity.getApplication());
        mLayout.animate().x(screenWidth);
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.other_reason_view_hide);
        otherreasonlayout.setAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mLayout.animate().x(0.0f).setDuration(200);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

    }

    /**
     * Binds the grid and layouts, then hides them so they appear only through the show animation.
     * That animation reads the grid's current children and runs from a task posted with a 100 ms
     * delay.
     */
    private void initViews() {
        mGridview = (GridView) rootView.findViewById(R.id.close_update_reason_gridview);
        ReasonAdapter reasonAdapter = new ReasonAdapter(activity);
        mGridview.setAdapter(reasonAdapter);
        reasonAdapter.notifyDataSetChanged();

        mUpdateview = (LinearLayout) rootView.findViewById(R.id.close_update_layout);
        mLayout = (LinearLayout) rootView.findViewById(R.id.select_reason_layout);
        otherreasonlayout = (LinearLayout) rootView.findViewById(R.id.otherreason_layout);

        setListVisibility(View.INVISIBLE);

        postDelayedTask(new Runnable() {
            @Override
            public void run() {
                startShowAnimation();
            }
        }, 100);

    }

    // 开始进入动画
    private void startShowAnimation() {
        AnimatorSet animatorSet = createShowAnimator();
        animatorSet.start();
        // Visibility is set after start. createShowAnimator already set alpha 0 and translationY
        // 250, so the views stay hidden until their delays pass.
        setListVisibility(View.VISIBLE);
    }

    /**
     * Walks the views from last to first, giving the last view delay 0 and each earlier one 66 ms
     * more. With the header and six children, count is 7. The header then starts at 6 × 66 = 396
     * ms and ends at 696 ms.
     */
    private AnimatorSet createHideAnimator() {
        collectAnimatedViews();
        final AnimatorSet animatorSet = new AnimatorSet();
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        PropertyValuesHolder translation = PropertyValuesHolder.ofFloat("translationY", 0, 250);
        AnimatorSet.Builder builder = null;
        final int count = animatedViews.size();
        int i = count - 1;
        while (i >= 0) {
            View view = animatedViews.get(i);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, alpha, translation);
            animator.setStartDelay((count - 1 - i) * 66);
            // The first animator anchors the set with play and the rest join with with(). All
            // start together and differ only by their start delays.
            if (i == count - 1) {
                builder = animatorSet.play(animator);
            } else {
                builder = builder.with(animator);
            }
            i--;
        }
        animatorSet.setInterpolator(new AccelerateInterpolator());
        // The set's duration overrides every child animator's, giving each 300 ms.
        animatorSet.setDuration(300);
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                sendMessageWhat(MSG_END_ANIMATION_HIDE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                sendMessageWhat(MSG_END_ANIMATION_HIDE);
            }
        });
        return animatorSet;
    }

    /**
     * Mirror of the hide animator in forward order: the header starts at 0 ms and child i at i ×
     * 66 ms, rising 250 px while fading in.
     */
    private AnimatorSet createShowAnimator() {
        collectAnimatedViews();
        AnimatorSet animatorSet = new AnimatorSet();
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        PropertyValuesHolder translation = PropertyValuesHolder.ofFloat("translationY", 250, 0);
        AnimatorSet.Builder builder = null;
        final int count = animatedViews.size();
        for (int i = 0; i < count; i++) {
            View view = animatedViews.get(i);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, alpha, translation);
            // The start values are applied before the set starts, so views waiting out their delay
            // do not show at their final place.
            view.setTranslationY(250);
            view.setAlpha(0f);
            animator.setStartDelay(i * 66);
            if (i == 0) {
                builder = animatorSet.play(animator);
            } else {
                builder = builder.with(animator);
            }
        }
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(300);
        return animatorSet;
    }

    private void collectAnimatedViews() {
        animatedViews.clear();

        // Cancels any view Animation still attached so it does not interfere with the property
        // animators.
        mUpdateview.clearAnimation();
        animatedViews.add(mUpdateview);

        final int count = mGridview.getChildCount();
        DebugLogUtil.d("CloseWallpaperUpdateReasonFragment", "gridChildCount = " + count);
        for (int i = 0; i < count; i++) {
            View child = mGridview.getChildAt(i);
            child.clearAnimation();
            animatedViews.add(child);
        }
    }

    /**
     * Press dims the picture to 0.6 over 200 ms. fillAfter keeps it dimmed until animateRelease
     * restores 1 over 100 ms.
     */
    private void animatePress(ItemViewHolder holder) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.6f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setFillAfter(true);
        holder.pictureView.startAnimation(alphaAnimation);
    }

    private void animateRelease(ItemViewHolder holder) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.6f, 1);
        alphaAnimation.setDuration(100);
        alphaAnimation.setFillAfter(true);
        holder.pictureView.startAnimation(alphaAnimation);
    }

    private List<Map<String, Object>> getMapItems() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        // Entries are added in the order that sets positions 0–5. The sixth entry is the free-text
        // reason.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("img",getResources().getDrawable(R.drawable.close_update_reason1));
        map.put("text", getResources().getString(R.string.close_update_reasontxt1));
        list.add(map);

        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("img",getResources().getDrawable(R.drawable.close_update_reason2));
        map1.put("text", getResources().getString(R.string.close_update_reasontxt2));
        list.add(map1);

        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("img",getResources().getDrawable(R.drawable.close_update_reason3));
        map2.put("text", getResources().getString(R.string.close_update_reasontxt3));
        list.add(map2);

        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("img",getResources().getDrawable(R.drawable.close_update_reason4));
        map3.put("text", getResources().getString(R.string.close_update_reasontxt4));
        list.add(map3);

        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("img",getResources().getDrawable(R.drawable.close_update_reason5));
        map4.put("text", getResources().getString(R.string.close_update_reasontxt5));
        list.add(map4);

        Map<String, Object> map5 = new HashMap<String, Object>();
        map5.put("img",getResources().getDrawable(R.drawable.close_update_reason6));
        map5.put("text", getResources().getString(R.string.close_update_reasontxt6));
        list.add(map5);

        return list;
    }

    /**
     * Runs on every selection of item 5, so the views are looked up again and their listeners
     * replaced. The keyboard is requested right after the panel starts showing.
     */
    private void setupOtherReasonView() {
        showOtherReasonView();
        mEditText = (CustomEditText) rootView.findViewById(R.id.close_reeason_txt);
        mSendTxt = (TextView) rootView.findViewById(R.id.send_txt);
        mSendTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLogUtil.d("CloseWallpaperUpdateReasonFragment", "click sendText");
                sendReason();
            }
        });
        showKeyboard();
        titleTxt = (TextView) otherreasonlayout.findViewById(R.id.amilocker_top_view_title);
        titleTxt.setText(getResources().getString(R.string.preference_wallpaper_update_title));
        mBackView = (ImageView) otherreasonlayout.findViewById(R.id.amilocker_top_view_back);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The return value is ignored. With item 5 selected and nothing sent, this closes
                // the panel rather than starting the hide animation.
                handleBackPressed();
            }
        });
    }

    /**
     * Builds {"data":{"u":device id,"t":1,"n":index,"c":text}}, with "c" only when description is
     * non-null. For example, index 5 with "slow" adds "c":"slow". A JSONException becomes
     * NetException code 5. The JSON is sent to HKAgent with event 70 and index as the value.
     */
    private void reportReason(int index, String description) throws NetException {
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("u", DeviceUtils.getDeviceId(activity.getApplication()));
            data.put("t", 1);
            data.put("n", index);
            if (null != description) {
                data.put("c", description);
            }
            json.put("data", data);

        } catch (JSONException e) {
            DebugLogUtil.mustLog("CloseWallpaperUpdateReasonFragment", e + "");
            throw new NetException(5, e);
        }

        HKAgent.onEventByTimeContainRemarks(activity.getApplication(), 70, index, json.toString());
    }
}
