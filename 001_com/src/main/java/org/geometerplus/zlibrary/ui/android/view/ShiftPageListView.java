/*
 * A ListView that can report a stored first and last visible position instead of the real one. In
 * shift-page mode the first position is pendingPosition, set by savePosition and stepped by
 * turnPage. In background state both ends come from the range captured on entering that state,
 * which turnPage also shifts.
 */
package org.geometerplus.zlibrary.ui.android.view;

import android.content.Context;
import android.util.Log;
import android.widget.ListView;

import app.reader.main.common.util.ReaderConfig;

public class ShiftPageListView extends ListView {
    public static final String TAG = "ShiftPageListView";

    public int pendingPosition;
    public int firstVisiblePage;
    public int lastVisiblePage;
    public boolean inBackground = false;
    public int scrollState;

    public ShiftPageListView(Context context) {
        super(context);
    }

    // advances the pending position and, in background state, the tracked
    // first/last visible page indices by one page.
    public void turnPage() {
        this.pendingPosition += 1;
        if (this.inBackground) {
            this.firstVisiblePage += 1;
            this.lastVisiblePage += 1;
            Log.d(TAG, "turn page current first visible page index = " + this.firstVisiblePage);
            Log.d(TAG, "turn page current last visible page index = " + this.lastVisiblePage);
        }

    }

    public void savePosition() {
        this.pendingPosition = super.getFirstVisiblePosition();
    }

    @Override
    public int getFirstVisiblePosition() {
            // Shift-page mode takes priority: with pendingPosition 4 and firstVisiblePage 2 in
            // both states, this returns 4.
            return ReaderConfig.isShiftPageMode()?this.pendingPosition:this.inBackground?this.firstVisiblePage:super.getFirstVisiblePosition();
    }

    @Override
    public int getLastVisiblePosition() {
        // There is no shift-page branch here, so outside background state the real last position
        // is returned even in shift-page mode.
        if (this.inBackground) {
            return this.lastVisiblePage;
        }
        return super.getLastVisiblePosition();
    }

    public int getScrollState() {
        return this.scrollState;
    }

    public void setInBackgroundState(boolean inBackground) {
        // capture the current visible range when entering background state
        if (!this.inBackground && inBackground) {
            this.firstVisiblePage = super.getFirstVisiblePosition();
            this.lastVisiblePage = super.getLastVisiblePosition();
        }
        this.inBackground = inBackground;
    }

    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

}
