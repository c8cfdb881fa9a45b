/*
 * Lays out the emergency-call entry and the missed call and message counters in one horizontal
 * row. The emergency entry's visibility and click handler come from a listener registered with
 * UIController in the constructor. The counters come from MissInfoManager callbacks, registered
 * after XML inflation and only when OperatorConfig.isCmccOperator is set. Both paths change
 * visibility through helpers that show the divider only when both parts are visible, and the
 * counters also depend on the current wallpaper.
 */
package com.pritevik.navi.keyguard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritevik.navi.keyguard.KeyguardWallpaperManager;
import com.pritevik.navi.keyguard.settings2.OperatorConfig;
import com.pritevik.navi.keyguard.ui.UIController;
import com.pritevik.navi.keyguard.ui.missinfo.MissInfoManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.labelrule.LabelUtils;
import com.smart.system.keyguard.R;

/**
 * 自定义的锁屏上的Operator小部件，包括了紧急呼叫与Miss Info小部件。
 *
 */
public class CustomOperatorsView extends LinearLayout implements MissInfoManager.MissInfoListener {

    private static final String LOG_TAG = CustomOperatorsView.class.getSimpleName();

    private View emergencyView;
    private View emergencyDivider;

    private View missInfoView;

    private TextView callUnreadText;

    private TextView mmsUnreadText;
    private View callUnreadIcon;
    private View mmsUnreadIcon;

    /**
     * Last known unread state of each type, kept so that clearing one count hides the miss-info
     * area only if the other type has none.
     */
    private boolean callUnread = false;
    private boolean mmsUnread = false;

    public CustomOperatorsView(Context context) {
        this(context, null);
    }

    public CustomOperatorsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomOperatorsView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * initViews must run first, because the listener registered next writes to emergencyView.
     */
    public CustomOperatorsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews();

        // 监听紧急电话小部件的显示和隐藏的状态变化
        UIController.getInstance().registerViewListener(CustomOperatorsView.class.getSimpleName(), emergencyListener);
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Inflating with attachToRoot true adds the layout's children directly to this row, so the
        // lookups below search them.
        LayoutInflater.from(getContext()).inflate(R.layout.custom_operators_layout, this, true);
        emergencyView = findViewById(R.id.custom_operators_emergency);
        emergencyDivider = findViewById(R.id.emergency_missinfo_divider);

        missInfoView = findViewById(R.id.miss_info);

        callUnreadText = (TextView) findViewById(R.id.call_unread_text);

        mmsUnreadText = (TextView) findViewById(R.id.mms_unread_text);

        callUnreadIcon = findViewById(R.id.call_unread_icon);

        mmsUnreadIcon = findViewById(R.id.mms_unread_icon);
    }

    /**
     * A null wallpaper counts as not showing; image types 2 and 6 are compared as raw numbers.
     */
    private boolean shouldShowMissInfo() {
        Wallpaper wallpaper = KeyguardWallpaperManager.getCurrentWallpaper();
        if (wallpaper == null) {
            DebugLogUtil.e(LOG_TAG, "needShowMissInfo, wallpaper == null return false");
            return false;
        }
        // 图片类型为2或6的壁纸以及插屏广告壁纸不显示
        return wallpaper.getImageType() != 2
                && wallpaper.getImageType() != 6
                && !LabelUtils.isWallpaperInterstitialAD(wallpaper);
    }

    /**
     * The divider separates the two parts, so it is shown only when both are visible and is GONE
     * otherwise.
     */
    private void updateMissInfoDivider() {
        if (missInfoView.getVisibility() == View.VISIBLE && emergencyView.getVisibility() == View.VISIBLE) {
            emergencyDivider.setVisibility(View.VISIBLE);
        } else {
            emergencyDivider.setVisibility(View.GONE);
        }
    }

    private void setEmergencyVisibility(int visibility) {
        emergencyView.setVisibility(visibility);
        updateMissInfoDivider();
    }

    private void setMissInfoVisibility(int visibility) {
        missInfoView.setVisibility(visibility);
        updateMissInfoDivider();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    /**
     * onFinishInflate runs only when the view comes from XML inflation, so a view built in code
     * never registers for counts.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        registerWithMissInfoManager();
    }

    /**
     * 向MissInfoManager注册以获取通话和短信的未读数变化。
     */
    protected void registerWithMissInfoManager() {
        // With the flag off, no count callbacks arrive and the miss-info area keeps its layout
        // visibility.
        if (OperatorConfig.isCmccOperator) {
            // 注册
            MissInfoManager.getInstance(getContext()).addListener("missinfo", this);
            Log.d(LOG_TAG, "CustomOperatorsView initialize('missinfo', this)");
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener is already set when the
     * constructor registers it.
     */
    private AbstractWallpaperListener emergencyListener = new AbstractWallpaperListener() {

        @Override
        public void onEmergencyVisibilityChanged(int visiblity, OnClickListener listener) {
            // The click handler is replaced with each visibility change, so the caller controls
            // both.
            emergencyView.setOnClickListener(listener);
            setEmergencyVisibility(visiblity);
            Log.d(LOG_TAG, "onEmergencyVibilityChanged, visiblity:" + visiblity + "--listener:" + listener);
        }
    };

    // 格式化显示未读数文本
    private String formatUnreadCount(int count) {
        // Caps the displayed number: 99 gives "99" and 100 gives "99+". Callers pass only positive
        // counts.
        if (count <= 99) {
            return String.valueOf(count);
        } else {
            return "99+";
        }
    }

    // 通话记录内容变化监听回调
    @Override
    public void onCallCountChanged(int count) {
        DebugLogUtil.d("missinfo", String.format("bindCallUnreadChanged(%d)", count));
        // A count of zero or below means no missed calls.
        callUnread = count > 0;
        if (callUnread) {
            callUnreadText.setText(formatUnreadCount(count));
            callUnreadText.setVisibility(View.VISIBLE);
            callUnreadIcon.setVisibility(View.VISIBLE);
            // When the wallpaper forbids the area, the whole area is hidden, even if unread
            // messages would otherwise show.
            if (shouldShowMissInfo()) {
                setMissInfoVisibility(View.VISIBLE);
            } else {
                setMissInfoVisibility(View.GONE);
            }
        } else {
            callUnreadText.setVisibility(View.GONE);
            callUnreadIcon.setVisibility(View.GONE);
            // Unread messages that are still shown keep the area visible.
            if (!mmsUnread) {
                setMissInfoVisibility(View.GONE);
            }
        }
    }

    // 短信内容变化监听回调
    @Override
    public void onMmsCountChanged(int mmsCount) {
        DebugLogUtil.d("missinfo", String.format("bindMmsUnreadChanged(%d)", mmsCount));
        // Mirrors onCallCountChanged with the roles of calls and messages swapped.
        mmsUnread = mmsCount > 0;
        if (mmsUnread) {
            mmsUnreadText.setText(formatUnreadCount(mmsCount));
            mmsUnreadText.setVisibility(View.VISIBLE);
            mmsUnreadIcon.setVisibility(View.VISIBLE);
            if (shouldShowMissInfo()) {
                setMissInfoVisibility(View.VISIBLE);
            } else {
                setMissInfoVisibility(View.GONE);
            }
        } else {
            mmsUnreadText.setVisibility(View.GONE);
            mmsUnreadIcon.setVisibility(View.GONE);
            if (!callUnread) {
                setMissInfoVisibility(View.GONE);
            }
        }
    }

}
