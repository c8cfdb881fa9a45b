/*
 * Same bottom bar as ComBoxViewImpl with identical view lookups and behaviour; only the inflated
 * layout differs, supplied through getLayoutResId.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.combox;

import android.content.Context;
import android.view.ViewGroup;

import com.quatalio.android.LookWorldShortVideo.infostream.R;

public class ComBoxViewTopImpl extends ComBoxViewImpl {
    public ComBoxViewTopImpl(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.smart_info_combox_top;
    }
}
