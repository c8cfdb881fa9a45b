/*
 * An About page fragment. On the first view creation it binds the logo, the version line, the
 * update row, the statement link and the contact number, then fades and slides those views in one
 * after another. rootView survives view recreation: later onCreateView calls detach it from its
 * old parent and skip binding and animation. The RedDotManager listener is registered in
 * onCreateView and removed in onDestroyView, and red-dot changes travel as message 20 to
 * handleFragmentMessage. A long press on the contact number copies it and highlights the view
 * until the next finger lift, which clears the highlight and shows a toast.
 */
package com.pritevik.navi.keyguard.category;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevik.navi.keyguard.StatementActivity;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.navi.keyguard.ui.RedDotManager;
import com.pritevik.navi.keyguard.update.KeyguardUpdateManager;
import com.pritevik.navi.keyguard.view.util.AvoidFastClickListener;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.smart.system.keyguard.R;

import java.util.ArrayList;

public class PreferenceFragement extends BaseFragment implements RedDotManager.RedDotListener, View.OnLongClickListener, View.OnTouchListener {
    protected RelativeLayout updateItem;
    protected TextView versionNameView;
    protected ImageView updatePointView;
    protected ImageView logoView;
    protected LinearLayout aboutChineseLayout;
    /**
     * Set to false once rootView is reused, so initViews and the entrance animation run only for
     * the first inflation.
     */
    private boolean needInit = true;
    /**
     * Set by onLongClick and consumed by the next ACTION_UP in onTouch.
     */
    private boolean copyPending = false;
    protected TextView contactNumberView;
    /**
     * Set in onAttach; all later uses need it to be non-null, so they can run only after the
     * fragment is attached.
     */
    private Context context;

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        // Before M, the context is taken from this overload; from M on, onAttach(Context) has
        // already set it.
        super.onAttach(activity);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.context = activity;
        }
    }

    protected void initViews() {
        logoView = (ImageView) rootView.findViewById(R.id.logo);

        updateItem = (RelativeLayout) rootView.findViewById(R.id.update);
        updateItem.setOnClickListener(new AvoidFastClickListener(2000) {
            @Override
            public void onFastClick(View v) {
                update();
            }
        });

        final SpannableString punctuation = new SpannableString("\uff0c");
        String aboutStatement = "\u5173\u4e8e\u6545\u4e8b\u9501\u5c4f\u548c\u9690\u79c1\u58f0\u660e";

        final SpannableString spannableString = new SpannableString(aboutStatement);
        // Covers the whole statement text. NEW_TASK lets startActivity work even when context is
        // not an Activity.
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                Intent intent =new Intent(context, StatementActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                // Orange text with no underline, replacing the default link styling.
                textPaint.setColor(0xffff9000);
                textPaint.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan, 0, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView about_chinese_second_line = (TextView) rootView.findViewById(R.id.about_chinese_second_line);
        // The separator goes before the clickable text; without LinkMovementMethod, taps would
        // never reach the span's onClick.
        about_chinese_second_line.append(punctuation);
        about_chinese_second_line.append(spannableString);
        about_chinese_second_line.setMovementMethod(LinkMovementMethod.getInstance());

        versionNameView = (TextView) rootView.findViewById(R.id.version_name);
        String versionName = DataCacheBase.getVersionName(context.getApplicationContext());
        int format_id = R.string.preference_set_screenlock_software_update_text;
        String formatString = context.getApplicationContext().getResources().getString(format_id);
        // The version name is substituted into the format string from resources.
        String title = String.format(formatString, versionName);
        versionNameView.setText(title);

        aboutChineseLayout = (LinearLayout) rootView.findViewById(R.id.about_chinese);

        contactNumberView = (TextView) rootView.findViewById(R.id.contact_number_tv);
        // The long click starts the copy, and the touch listener below watches for the finger lift
        // that ends it.
        contactNumberView.setOnLongClickListener(this);

        contactNumberView.setOnTouchListener(this);

        updatePointView = (ImageView) rootView.findViewById(R.id.about_update_point);

    }

    protected void playEntranceAnimation() {
        Animator revealAnimator = createEntranceAnimator();
        revealAnimator.setStartDelay(50);
        revealAnimator.start();
    }

    /**
     * Builds one AnimatorSet in which each view has its own animator; all animators share the same
     * two PropertyValuesHolders. The start delays grow by 66ms per index, giving 0, 66, 132 and
     * 198 for the four views. The set's 300ms duration and decelerate interpolator are applied to
     * every child animator.
     */
    private Animator createEntranceAnimator() {
        ArrayList<View> animatedViews = getAnimatedViews();
        int length = animatedViews.size();
        final AnimatorSet animator = new AnimatorSet();
        AnimatorSet.Builder builder = null;

        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        PropertyValuesHolder translationYHolder = PropertyValuesHolder.ofFloat("translationY", 300, 0);

        for (int i = 0; i < length; i++) {
            View view = animatedViews.get(i);
            // The start values are set right away, so views stay hidden and lowered during the
            // 50ms set delay and their own stagger instead of showing in their final place.
            view.setTranslationY(300);
            ObjectAnimator temp = ObjectAnimator.ofPropertyValuesHolder(view, alphaHolder, translationYHolder);
            temp.setStartDelay(i * 66);
            view.setAlpha(0f);
            if (i == 0) {
                // The first animator anchors the builder, and every later one is attached with
                // `with`, so they all start together apart from their own delays.
                builder = animator.play(temp);
            } else {
                builder.with(temp);
            }
        }
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(300);
        return animator;
    }

    private ArrayList<View> getAnimatedViews() {
        ArrayList<View> animatedViews = new ArrayList<View>();
        animatedViews.add(logoView);
        animatedViews.add(versionNameView);
        animatedViews.add(updateItem);
        animatedViews.add(aboutChineseLayout);
        return animatedViews;
    }

    protected int getLayoutId() {
        return R.layout.about_layout;
    }

    protected boolean isActionBarEnabled() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLogUtil.d("PreferenceFragement", "===onCreateView");
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        } else {
            DebugLogUtil.d("PreferenceFragement", "mRootView.getParent() : " + rootView.getParent());
            ViewGroup parent = (ViewGroup) rootView.getParent();
            needInit = false;
            if (parent != null) {
                parent.removeView(rootView);
            }

        }
        if (needInit) {
            initViews();
            playEntranceAnimation();
        }

        // Registered on every view creation and balanced by the unregister in onDestroyView.
        RedDotManager.getInstance(context.getApplicationContext()).registerListener(this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterRedDot();
    }

    private void unregisterRedDot() {
        RedDotManager mRedDotManager = RedDotManager.getInstance(context.getApplicationContext());
        mRedDotManager.unregisterListener(this);
    }

    @Override
    public void onRedDotChanged(boolean isRemind) {
        // Sends the visibility as arg1 of message 20, so the view is changed in
        // handleFragmentMessage rather than in this callback.
        int visibility = isRemind ? View.VISIBLE : View.GONE;
        sendMessageWithArgs(20, visibility, 0);
    }

    /** Back is not consumed here: it leaves the about page. */
    @Override
    protected boolean handleBackPressed() {
        return false;
    }

    @Override
    protected void handleFragmentMessage(Message msg) {
        switch (msg.what) {
            case 20:
                setUpdatePointVisibility(msg.arg1);
                break;
        }
    }

    private void setUpdatePointVisibility(int visibility) {
        // updatePointView is null until initViews has run.
        if (updatePointView != null) {
            updatePointView.setVisibility(visibility);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        applyRootPadding(rootView, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // descriptionView is provided by the base class and may be null.
        if (descriptionView != null) {
            descriptionView.setText(getResources().getString(R.string.app_name));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Update dialogs are dismissed whenever the page stops being visible.
        KeyguardUpdateManager updateManager = KeyguardUpdateManager.getInstance(context.getApplicationContext());
        if (updateManager != null) {
            updateManager.dismissDialogs(context);
        }
    }

    private void update() {
        KeyguardUpdateManager updateManager = KeyguardUpdateManager.getInstance(context.getApplicationContext());
        // 如果正在下载升级，提示通知栏查看用户,其它情况去手动检测是否有新版本
        if (updateManager.isDownloading()) {
            int msgId = R.string.dialog_new_version_info_button_downloading;
            // While a download is running, installing selects a different toast text; the manual
            // check runs only when nothing is downloading.
            if (updateManager.isInstalling()) {
                msgId = R.string.dialog_new_version_info_downloading_from_autocheck;
            }
            KeyguardToast.simpleShow(context.getApplicationContext(), msgId);
        } else {
            updateManager.checkNewVersionManually();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        copyContactNumber();
        // The highlight stays until onTouch sees the finger lift.
        contactNumberView.setBackgroundColor(getResources().getColor(R.color.about_longclick_bg));
        copyPending = true;
        return true;
    }

    private void copyContactNumber() {
        ClipboardManager clipboard = (ClipboardManager) context.getApplicationContext().getSystemService(
                Context.CLIPBOARD_SERVICE);
        clipboard.setText(contactNumberView.getText().toString());
    }

    /**
     * Returns false on every event, so the view's own handling, including long-press detection,
     * still receives each event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
                if (copyPending) {
                    contactNumberView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    KeyguardToast.simpleShow(context.getApplicationContext(), R.string.about_copy_success);
                    copyPending = false;
                }
                break;
        }
        return false;
    }

}
