/* Stand-in for the Baidu video SDK, which no registry serves: it shows no videos. */
package com.xiaodutv.libbdvsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The SDK's video list: an empty view here.
 */
public class ScrollVideoRelativeLayout extends RelativeLayout {

    private ScrollVideoRelativeLayout(Context context) {
        super(context);
    }

    public static ScrollVideoRelativeLayout createView(Context context) {
        return new ScrollVideoRelativeLayout(context);
    }

    public void setActivity(Activity activity) {
    }

    public void init(int channelId, String tag) {
    }

    public void resetChannelId(int channelId) {
    }

    public void refresh() {
    }

    public void clearData() {
    }
}
