/*
 * Finishes one recommend fetch on the main thread: logs the response event, adds the new books
 * whose names are not already pooled to the shared pool, then has the owning holder refill from
 * that pool.
 */
package com.smart.app.jijia.novel.recommend.item;

import com.smart.app.jijia.novel.analysis.StatsAgent;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.recommend.RecommentFragment1;

import java.util.List;

class  BooksLoadedTask implements Runnable {
    final RecommendLoadCallback callback;
    final List books;

    BooksLoadedTask(RecommendLoadCallback callback, List infos) {
        this.callback = callback;
        this.books = infos;
    }

    @Override
    public void run() {
        DebugLogUtil.debug("CategoryListViewHolder","getCategoryRecommendDataFromNet..point.");
        StatsAgent.onEvent(callback.owner.context, "resp_recommend", callback.map);

        if (books.size() > 0) {
            List<RecommendBookInfo> uniqueBooks = callback.owner.removeDuplicateBooks(books);
            RecommentFragment1.recommendBooks.addAll(uniqueBooks);
        }

        // Runs even for an empty result, so the holder's retry count decides whether to fetch
        // again.
        callback.owner.refreshCategoryBooks();
    }
}
