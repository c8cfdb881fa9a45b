// Stand-in for the vendor UI framework's force-touch list: a plain ListView that keeps the
// force-touch callbacks it is given (plain touch screens never send a force touch).
package amigoui.forcetouch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

public class AmigoForceTouchListView extends ListView {

    public AmigoForceTouchListView(Context context) {
        super(context);
    }

    public AmigoForceTouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmigoForceTouchListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private AmigoListViewForceTouchMenuCallback mMenuCallback;
    private AmigoListViewForceTouchPreviewCallback mPreviewCallback;
    private int mDividerPaddingStart;

    public void setForceTouchMenuCallback(AmigoListViewForceTouchMenuCallback callback) {
        mMenuCallback = callback;
    }

    public AmigoListViewForceTouchMenuCallback getForceTouchMenuCallback() {
        return mMenuCallback;
    }

    public void setForceTouchPreviewCallback(AmigoListViewForceTouchPreviewCallback callback) {
        mPreviewCallback = callback;
    }

    public AmigoListViewForceTouchPreviewCallback getForceTouchPreviewCallback() {
        return mPreviewCallback;
    }

    /** Where the row dividers start, from the left edge. */
    public void setDividerPaddingStart(int paddingStart) {
        mDividerPaddingStart = paddingStart;
    }

    public interface AmigoListViewForceTouchMenuCallback {
        void onCreateMenu(int position, Menu menu);

        void onPrepareMenu(int position, Menu menu);

        void onForceTouchMenuItemClick(int position, MenuItem item);

        int onForceTouchMenuType(int position);
    }

    public interface AmigoListViewForceTouchPreviewCallback {
        View onCreatePreviewView(int position);

        void onClickPreviewView(int position);
    }
}
