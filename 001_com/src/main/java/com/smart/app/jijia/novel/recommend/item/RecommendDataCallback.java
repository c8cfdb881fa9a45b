/*
 * Receives books from RecommendManager and posts a FilterRecommendTask on the main looper to
 * handle them, because that task updates views and the shared book pool. The holder and stats map
 * are kept so the task can reach both.
 */
package com.smart.app.jijia.novel.recommend.item;

import android.os.Handler;
import android.os.Looper;

import com.smart.app.jijia.novel.analysis.DataMap;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.recommend.RecommendCallbacks;

import java.util.List;

class RecommendDataCallback implements RecommendCallbacks.BooksListener {

    final CategoryGridViewHolder holder;
    final DataMap map;
    RecommendDataCallback(CategoryGridViewHolder holder, DataMap map ) {
       this.holder = holder;
       this.map = map;
    }
    @Override
    public void onBooksLoaded(List<RecommendBookInfo> books) {
        // A new Handler on the main looper is made per response, so the task runs on the main
        // thread whichever thread delivered the books.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new FilterRecommendTask(this,books));
    }
}
