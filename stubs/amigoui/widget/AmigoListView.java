// Stand-in for the vendor UI framework's list view: the force-touch list over a plain ListView.
package amigoui.widget;

import android.content.Context;
import android.util.AttributeSet;

import amigoui.forcetouch.AmigoForceTouchListView;

public class AmigoListView extends AmigoForceTouchListView {

    private boolean mShowBottomItem;

    /** Whether the list ends with room for the bottom bar. */
    public void setShowBottomItem(boolean showBottomItem) {
        mShowBottomItem = showBottomItem;
    }

    public AmigoListView(Context context) {
        super(context);
    }

    public AmigoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmigoListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
