package com.quatalio.android.LookWorldShortVideo.infostream.tt;

import android.app.Activity;

import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.IDPWidget;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;

/**
 * The news tabs of a content-SDK channel. Its page goes into containerId.
 */
public class TTNews extends TTContentWrapper {

    private final IDPWidget mIDPWidget;
    private final ChannelBean mChannel;

    public TTNews(Activity activity, @IdRes int containerId, ChannelBean channel) {
        this(activity, containerId, channel, DPHolder.getInstance().buildNewsTabsWidget(DPWidgetNewsParams.obtain()));
    }

    /** Places the SDK's page of this widget (news tabs, or another kind) into containerId. */
    TTNews(Activity activity, @IdRes int containerId, ChannelBean channel, IDPWidget widget) {
        mChannel = channel;
        mIDPWidget = widget;
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .replace(containerId, mIDPWidget.getFragment()).commitAllowingStateLoss();
        } else {
            activity.getFragmentManager().beginTransaction()
                    .replace(containerId, mIDPWidget.getFragment2()).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onBackPressed() {
        return mIDPWidget.canBackPress();
    }

    @Override
    public void onDestroy() {
        mIDPWidget.destroy();
    }
}
