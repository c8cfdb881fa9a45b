/*
 * Footer row whose visibility is decided on each attach from how many data items the adapter
 * holds.
 */
package com.smart.app.jijia.novel.recommend.item;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.smart.app.jijia.QieziFreeNovel.R;

public class FootViewHolder extends BaseViewHolder {
    private View footView;

    public FootViewHolder(Context context, @NonNull View itemView) {
        super(context, itemView);
        footView = itemView.findViewById(R.id.foot_view);
        type = 8;
    }


    @Override
    public void onViewAttached() {
        super.onViewAttached();

        // More than four items shows it: five items show the footer, four or fewer hide it.
        if (getAdapter().getDataCount() > 4) {
            footView.setVisibility(View.VISIBLE);
        } else {
            footView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewDetached() {
        super.onViewDetached();
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
    }
}
