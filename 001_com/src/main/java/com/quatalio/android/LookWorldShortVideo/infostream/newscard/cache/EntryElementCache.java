package com.quatalio.android.LookWorldShortVideo.infostream.newscard.cache;

import android.content.Context;

import androidx.annotation.Nullable;

import com.bytedance.sdk.dp.DPWidgetVideoCardParams;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.IEntryElement;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsEntry;
import com.quatalio.android.LookWorldShortVideo.infostream.tt.DPHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The entry elements (content SDK views) of one page, by the content id they show: preloaded
 * before an entry card needs them, handed to the card that binds, and kept again when it lets go.
 */
public class EntryElementCache {
    private static final String TAG = "EntryElementCache";

    private final Map<Long, IEntryElement> mElements = new HashMap<>();

    @Nullable
    public synchronized IEntryElement getEntryElement(NewsEntry entry) {
        return mElements.remove(entry.getContentPosId());
    }

    public synchronized void recycleEntryElement(NewsEntry entry, IEntryElement element) {
        if (element != null) {
            entry.setRecycledTime(System.currentTimeMillis());
            mElements.put(entry.getContentPosId(), element);
        }
    }

    /**
     * Asks the content SDK for the entry of contentId unless one is kept already.
     */
    public void preload(Context context, String posId, long contentId) {
        synchronized (this) {
            if (mElements.containsKey(contentId)) {
                return;
            }
        }
        DPHolder.getInstance().loadSmallVideoCard(DPWidgetVideoCardParams.obtain(), new IDPWidgetFactory.Callback() {
            @Override
            public void onError(int code, String msg) {
                DebugLogUtil.d(TAG, "preload " + posId + "/" + contentId + " failed: " + code + " " + msg);
            }

            @Override
            public void onSuccess(List<?> data) {
                DebugLogUtil.d(TAG, "preload " + posId + "/" + contentId + " got " + data);
            }
        });
    }
}
