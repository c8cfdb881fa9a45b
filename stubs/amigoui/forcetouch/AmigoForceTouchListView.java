// Stand-in for the vendor UI framework's force-touch list: a plain ListView, and the callbacks a
// force touch on a row calls (AmigoListView keeps them; plain touch screens send no force touch).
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
