/*
 * Binds the activity_history layout to typed fields. inflate inflates the layout with no parent
 * and hands the result to bind, which looks up the back button, clear text, empty view and
 * recycler view in that order. If all four exist, the root is cast to RelativeLayout and wrapped.
 * If any lookup returns null, bind stops at that view and throws. getRoot returns the root stored
 * at construction.
 */
package com.smart.app.jijia.JJFreeNovel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.widget.EmptyView;
import com.smart.app.jijia.novel.widget.FlingRecyclerView;

public final class ActivityHistoryBinding implements ViewBinding {
    @NonNull
    private RelativeLayout rootView;

    @NonNull
    public final View btnBack;

    @NonNull
    public final TextView btnClear;

    @NonNull
    public final EmptyView emptyView;

    @NonNull
    public final FlingRecyclerView recyclerView;

    private ActivityHistoryBinding(@NonNull RelativeLayout rootView, @NonNull View btnBack, @NonNull TextView btnClear,
                                   @NonNull EmptyView emptyView, @NonNull FlingRecyclerView recyclerView) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnClear = btnClear;
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root view gets no LayoutParams from a
        // parent and stays unattached.
        return bind(inflater.inflate(R.layout.activity_history, null, false));
    }

    /**
     * Throws NullPointerException naming the first missing view.
     */
    @NonNull
    public static ActivityHistoryBinding bind(@NonNull View rootView) {
        // id always holds the last id tried, so the error names the view that failed: if btnBack
        // is found but btnClear is missing, id is left as R.id.btnClear.
        int id = R.id.btnBack;
        View btnBack = ViewBindings.findChildViewById(rootView, id);
        if (btnBack != null) {
            id = R.id.btnClear;
            TextView btnClear = ViewBindings.findChildViewById(rootView, id);
            if (btnClear != null) {
                id = R.id.emptyView;
                EmptyView emptyView = ViewBindings.findChildViewById(rootView, id);
                if (emptyView != null) {
                    id = R.id.recyclerView;
                    FlingRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                    if (recyclerView != null) {
                        // A root that is not a RelativeLayout fails here with ClassCastException.
                        return new ActivityHistoryBinding((RelativeLayout) rootView, btnBack, btnClear, emptyView, recyclerView);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
