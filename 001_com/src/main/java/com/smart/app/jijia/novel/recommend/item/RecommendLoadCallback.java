/*
 * Receives the books RecommendManager loads for a CategoryListViewHolder and hands them to
 * BooksLoadedTask along with the owner and stats map.
 */
package com.smart.app.jijia.novel.recommend.item;

import android.os.Handler;
import android.os.Looper;

import com.smart.app.jijia.novel.analysis.DataMap;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.recommend.RecommendCallbacks;

import java.util.List;

class  RecommendLoadCallback implements RecommendCallbacks.BooksListener {
    final CategoryListViewHolder owner;
    final DataMap map;

    RecommendLoadCallback(CategoryListViewHolder owner, DataMap map) {
        this.owner = owner;
        this.map = map;
    }

    @Override
    public void onBooksLoaded(List<RecommendBookInfo> infos) {
        // Posting to the main looper keeps the holder's view updates on the UI thread, whichever
        // thread delivers the list.
        new Handler(Looper.getMainLooper()).post(new BooksLoadedTask(this, infos));
    }
}
