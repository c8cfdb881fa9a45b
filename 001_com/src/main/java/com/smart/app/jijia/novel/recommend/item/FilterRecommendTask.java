/*
 * Runs on the main thread after a recommendation response arrives. It logs the response event with
 * the request's stats map, drops books whose names are already in the shared pool, appends the
 * rest to the pool, then calls refreshCategoryBooks on the same holder, which either fills the
 * grid or sends another request. An empty response skips the filtering but still reaches that
 * refresh call.
 */
package com.smart.app.jijia.novel.recommend.item;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.analysis.StatsAgent;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.recommend.RecommentFragment1;

import java.util.List;

class FilterRecommendTask implements Runnable {

    final List<RecommendBookInfo> books;
    final RecommendDataCallback callback;
    FilterRecommendTask(RecommendDataCallback callback, List<RecommendBookInfo> books){
        this.callback = callback;
        this.books = books;
    }
    @Override
    public void run() {
        DebugLogUtil.debug("CategoryGridViewHolder", "getCategoryRecommendDataFromNet..point." + books.size());
        StatsAgent.onEvent(callback.holder.context, "resp_recommend", callback.map);
        if (books.size() > 0) {
            List<RecommendBookInfo> dstBooks = callback.holder.filterOutExisting(books);
            RecommentFragment1.recommendBooks.addAll(dstBooks);
            DebugLogUtil.debug("CategoryGridViewHolder", "getCategoryRecommendDataFromNet..filter." + dstBooks.size());
        }
        callback.holder.refreshCategoryBooks();
    }
}
