package com.quatalio.android.LookWorldShortVideo.infostream.baiducpu;

import android.os.Handler;
import android.os.Looper;

import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.common.thread.Worker;
import com.quatalio.android.LookWorldShortVideo.infostream.common.thread.WorkerPool;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.FnRunnable;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter.InfoStreamResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The hot words of the Baidu hot list: loaded a page at a time for the hot-words page, and handed
 * out a few at a time to topic cards, each word once until all were shown. Callbacks run on the
 * main thread.
 */
public class BdHotWordManager {

    private static final BdHotWordManager sInstance = new BdHotWordManager();

    private final WorkerPool mWorkerPool = new WorkerPool(1);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<BdHotWord> mHotWords = new ArrayList<>();
    private final Set<String> mUsedWords = new HashSet<>();
    private CpuNativeDataLoader mLoader;

    public static BdHotWordManager getInstance() {
        return sInstance;
    }

    /**
     * Loads the next page of the hot list and answers with all words loaded so far, or with
     * those alone where the page brings nothing.
     */
    public void lodeMore(final int count, final FnRunnable<List<BdHotWord>> callback) {
        mWorkerPool.execute(new Worker("hot_words_more") {
            @Override
            protected void runTask() {
                loadPage();
                List<BdHotWord> all;
                synchronized (mHotWords) {
                    all = new ArrayList<>(mHotWords);
                }
                mMainHandler.post(callback.setArg(all));
            }
        });
    }

    /**
     * count words no topic card has shown yet; when all were shown, they are handed out again.
     */
    public void getTopicHotWord(final int count, final FnRunnable<List<BdHotWord>> callback) {
        mWorkerPool.execute(new Worker("hot_words_topic") {
            @Override
            protected void runTask() {
                if (mHotWords.isEmpty()) {
                    loadPage();
                }
                List<BdHotWord> result = new ArrayList<>();
                synchronized (mHotWords) {
                    for (BdHotWord word : mHotWords) {
                        if (result.size() < count && !mUsedWords.contains(word.getHotWord())) {
                            result.add(word);
                        }
                    }
                    if (result.isEmpty() && !mHotWords.isEmpty()) {
                        mUsedWords.clear();
                        result.addAll(mHotWords.subList(0, Math.min(count, mHotWords.size())));
                    }
                }
                mMainHandler.post(callback.setArg(result));
            }
        });
    }

    /**
     * Marks the words a topic card showed.
     */
    public void handleHotWordsUseResult(List<BdHotWord> used) {
        synchronized (mHotWords) {
            for (BdHotWord word : used) {
                mUsedWords.add(word.getHotWord());
            }
        }
    }

    private void loadPage() {
        String appSid = CpuManager.getInstance().getBdCpuAppSid();
        if (appSid == null) {
            return;
        }
        if (mLoader == null) {
            mLoader = new CpuNativeDataLoader(SmartInfoStream.getAppCtx(), "hot_words", appSid);
        }
        InfoStreamResult result = mLoader.load(SmartInfoStream.getAppCtx(), "hot_words",
                CpuChannel.CHANNEL_HOT.getValue(), "baidu-yuansheng", null, 0, false);
        if (result == null || result.getNewsList() == null) {
            return;
        }
        synchronized (mHotWords) {
            Set<String> known = new HashSet<>();
            for (BdHotWord word : mHotWords) {
                known.add(word.getHotWord());
            }
            for (NewsCardItem item : result.getNewsList()) {
                if (item instanceof CpuNativeCardItem && known.add(((CpuNativeCardItem) item).getHotWord())) {
                    mHotWords.add(new BdHotWord((CpuNativeCardItem) item));
                }
            }
        }
    }
}
