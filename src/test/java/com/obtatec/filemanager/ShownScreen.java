package com.obtatec.filemanager;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.obtatec.filemanager.FileManagerScreen.settle;

/** Opens a screen as the app starts it and lays it out at phone size, so that its pager puts its pages in. */
public final class ShownScreen {
    private ShownScreen() {
    }

    public static <T extends Activity> T show(Class<T> screen, Intent intent) throws Exception {
        return showController(screen, intent).get();
    }

    /** The same, for a test that then takes the screen through its life cycle. */
    public static <T extends Activity> ActivityController<T> showController(Class<T> screen, Intent intent)
            throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        View decor = controller.get().getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        settle();
        return controller;
    }

    /** The page of the given type that the screen's pager holds. */
    public static <F> F page(Activity activity, Class<F> type) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + activity);
    }

    /** The list's own adapter, without the header and footer rows the list adds. */
    public static ListAdapter adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
