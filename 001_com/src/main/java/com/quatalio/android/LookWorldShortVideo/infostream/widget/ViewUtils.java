package com.quatalio.android.LookWorldShortVideo.infostream.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * View helpers of the info stream's pages.
 */
public class ViewUtils {

    public static int generateViewId() {
        return View.generateViewId();
    }

    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Fills out with the first visible, last visible, first completely visible and last completely
     * visible positions of a linear list; -1 each where the list has no such layout.
     */
    public static void getRvVisiblePosition(RecyclerView recyclerView, int[] out) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            out[0] = llm.findFirstVisibleItemPosition();
            out[1] = llm.findLastVisibleItemPosition();
            out[2] = llm.findFirstCompletelyVisibleItemPosition();
            out[3] = llm.findLastCompletelyVisibleItemPosition();
        } else {
            out[0] = out[1] = out[2] = out[3] = -1;
        }
    }

    public static void setStatusBarColor(Window window, int statusBarColor, int navigationBarColor) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
    }

    public static void setStatusBarColor(Activity activity, int statusBarColor, int navigationBarColor, boolean darkIcons) {
        setStatusBarColor(activity.getWindow(), statusBarColor, navigationBarColor);
        setStatusIconColor(activity.getWindow(), darkIcons);
    }

    /**
     * Dark status-bar icons (for a light bar) or light ones.
     */
    public static void setStatusIconColor(Window window, boolean dark) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
