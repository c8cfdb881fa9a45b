/*
 * Groups the listener interface through which a loaded list of recommended books is handed back to
 * a caller.
 */
package com.smart.app.jijia.novel.recommend;

import com.smart.app.jijia.novel.entity.RecommendBookInfo;

import java.util.List;

public abstract class RecommendCallbacks {
    public static final String TAG = "b";


    public interface BooksListener {
        void onBooksLoaded(List<RecommendBookInfo> recommendBookInfos);
    }
}
