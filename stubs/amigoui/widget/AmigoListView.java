// Stand-in for the vendor UI framework's list view: the force-touch list over a plain ListView
// that ends with a spacer row (room for the bottom bar when setShowBottomItem is on), so its
// adapter comes back wrapped in a HeaderViewListAdapter as the vendor list's does.
package amigoui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import amigoui.forcetouch.AmigoForceTouchListView;

public class AmigoListView extends AmigoForceTouchListView {

    private boolean mShowBottomItem;
    private AmigoForceTouchListView.AmigoListViewForceTouchMenuCallback mMenuCallback;
    private AmigoForceTouchListView.AmigoListViewForceTouchPreviewCallback mPreviewCallback;
    private int mDividerPaddingStart;

    public void setForceTouchMenuCallback(AmigoForceTouchListView.AmigoListViewForceTouchMenuCallback callback) {
        mMenuCallback = callback;
    }

    public AmigoForceTouchListView.AmigoListViewForceTouchMenuCallback getForceTouchMenuCallback() {
        return mMenuCallback;
    }

    public void setForceTouchPreviewCallback(AmigoForceTouchListView.AmigoListViewForceTouchPreviewCallback callback) {
        mPreviewCallback = callback;
    }

    public AmigoForceTouchListView.AmigoListViewForceTouchPreviewCallback getForceTouchPreviewCallback() {
        return mPreviewCallback;
    }

    /** Where the row dividers start, from the left edge. */
    public void setDividerPaddingStart(int paddingStart) {
        mDividerPaddingStart = paddingStart;
    }
    private View mBottomSpacer;

    /** Whether the list ends with room for the bottom bar. */
    public void setShowBottomItem(boolean showBottomItem) {
        mShowBottomItem = showBottomItem;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mBottomSpacer == null) {
            mBottomSpacer = new View(getContext());
            addFooterView(mBottomSpacer, null, false);
        }
        int height = mShowBottomItem ? (int) (56 * getResources().getDisplayMetrics().density) : 0;
        mBottomSpacer.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height));
        super.setAdapter(adapter);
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
