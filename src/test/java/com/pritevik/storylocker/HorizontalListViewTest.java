package com.pritevik.storylocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pritevik.storylocker.adapter.BaseTypeAdapter;
import com.pritevik.storylocker.adapter.BaseTypeItem;
import com.pritevik.storylocker.widget.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The wallpaper pages: only the current page and its neighbours have views, and the page moves by selection. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HorizontalListViewTest {

    private static class Pages extends BaseTypeAdapter {
        final List<String> items;

        Pages(String... items) {
            this.items = new ArrayList<String>(Arrays.asList(items));
        }

        @Override
        public BaseTypeItem getTypeItem(int position) {
            return new BaseTypeItem<String>(RuntimeEnvironment.getApplication(), items.get(position)) {
                private TextView view;

                @Override
                public View getView() {
                    if (view == null) {
                        view = new TextView(mContext);
                    }
                    return view;
                }

                @Override
                public void bindData(String item) {
                    ((TextView) getView()).setText(item);
                }
            };
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    @Test
    public void pagesNearTheCurrentOneHaveViewsAndSelectionMovesThePage() {
        Context context = RuntimeEnvironment.getApplication();
        final List<Integer> changes = new ArrayList<Integer>();
        HorizontalListView list = new HorizontalListView(context) {
            @Override
            protected void onCurrentPageChanged(int previousPage) {
                changes.add(previousPage);
            }
        };
        Pages pages = new Pages("a", "b", "c", "d");
        list.setAdapter(pages);
        assertEquals("pages 0 and 1", 2, list.getChildCount());
        assertEquals("a", ((TextView) list.getCurrentChild()).getText().toString());

        list.setSelection(2);
        assertEquals(2, list.getPage());
        assertEquals("c", ((TextView) list.getCurrentChild()).getText().toString());
        assertEquals("pages 1, 2 and 3", 3, list.getChildCount());
        assertEquals(Arrays.asList(0), changes);

        pages.items.remove(3);
        pages.notifyDataSetChanged();
        assertEquals("b, c remain around page 2", 2, list.getChildCount());
        assertEquals("c", ((TextView) list.getCurrentChild()).getText().toString());
        list.setSelection(9);
        assertEquals("out of range: stays", 2, list.getPage());
    }

    /** Looping, a swipe forward from the last page goes on to the first, which comes in from the right. */
    @Test
    public void aSwipeForwardFromTheLastPageOfALoopBringsTheFirstPageInFromTheRight() {
        Context context = RuntimeEnvironment.getApplication();
        final List<Boolean> forwards = new ArrayList<Boolean>();
        HorizontalListView list = new HorizontalListView(context) {
            @Override
            protected void onPageWillChanged(boolean forward) {
                forwards.add(forward);
            }
        };
        list.setAdapter(new Pages("a", "b", "c"));
        list.setCanLoop(true);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.setSelection(2);

        // A swipe to the left.
        long downTime = SystemClock.uptimeMillis();
        float[] xs = {600, 450, 300, 150, 50};
        for (int k = 0; k < xs.length; k++) {
            int action = k == 0 ? MotionEvent.ACTION_DOWN
                    : k == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.onTouchEvent(MotionEvent.obtain(downTime, downTime + 20 * k, action, xs[k], 500, 0));
        }
        assertEquals(0, list.getPage());
        assertEquals(Arrays.asList(true), forwards);
        int before = list.getScrollX();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        list.computeScroll();
        assertTrue(before + " then " + list.getScrollX(), list.getScrollX() > before);
    }
}
