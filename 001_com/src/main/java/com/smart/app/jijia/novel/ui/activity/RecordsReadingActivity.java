/*
 * Lists the user's reading history with ad entries mixed in, opens a book on tap and lets the user
 * clear the history. onCreate sets up the RecyclerView and adapter, then loadHistory reads
 * undeleted history rows through an RxJava chain. That chain builds a mixed list of BookInfoBean
 * and AdItem objects and hands it to a ResultCallback, which either fills the adapter or shows the
 * empty view. Clearing goes through a confirmation dialog, empties the screen at once and flags
 * every history row as deleted on a database worker, so the next load finds none. The ad slot id
 * used in the list is released when the activity is destroyed.
 */
package com.smart.app.jijia.novel.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.smart.app.jijia.novel.callback.ResultCallback;

import com.smart.app.jijia.JJFreeNovel.databinding.ActivityHistoryBinding;
import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.MyApplication;
import com.smart.app.jijia.novel.activity.BaseActivity;
import com.smart.app.jijia.novel.analysis.DataMap;
import com.smart.app.jijia.novel.dao.BookHistoryBeanDao;
import com.smart.app.jijia.novel.dao.BookInfoBeanDao;
import com.smart.app.jijia.novel.reader.bean.BookInfoBean;
import com.smart.app.jijia.novel.ui.adapter.ReadHistoryAdapter;
import com.smart.app.jijia.novel.ui.CustomDialog;
import com.smart.system.advertisement.JJAdManager;

import com.smart.app.jijia.novel.database.DaoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.smart.app.jijia.novel.listener.OnItemActionListener;

import com.smart.app.jijia.novel.manager.BookManager;
import com.smart.app.jijia.novel.net.network.ConfigDataHelper;

import com.smart.app.jijia.novel.model.AdItem;
import com.smart.app.jijia.novel.model.ReadHistoryItem;

import org.greenrobot.greendao.Property;

import com.smart.app.jijia.novel.schedulers.RxUtils;

import com.smart.app.jijia.novel.stats.BookStats;
import com.smart.app.jijia.novel.analysis.StatsAgent;

import com.smart.app.jijia.novel.task.BackgroundTask;
import com.smart.app.jijia.novel.task.DbTaskRunner;

import com.smart.app.jijia.novel.utils.CollectionUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

public class RecordsReadingActivity extends BaseActivity implements View.OnClickListener {
    private ActivityHistoryBinding binding;
    private ReadHistoryAdapter adapter;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(true);
        binding = ActivityHistoryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // initView must run before loadHistory, because the callback writes into the adapter that
        // initView creates.
        initView();
        loadHistory(new ResultCallback<List>() {
            @Override
            public void call(@Nullable List data) {
                // A null or empty result, including the null passed from the error path, shows the
                // empty state instead of the list.
                if (!CollectionUtils.isListEmpty(data)) {
                    adapter.setData(data);
                } else {
                    binding.emptyView.showEmpty("暂无数据", R.drawable.ic_nofile, null);
                }
            }
        });
    }

    private void initView() {
        binding.recyclerView.setFlingVelocityYRatio(0.6F);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        binding.recyclerView.setLayoutManager(layoutManager);
        adapter = new ReadHistoryAdapter(this);
        binding.recyclerView.setAdapter(adapter);
        binding.btnClear.setOnClickListener(this);
        binding.btnBack.setOnClickListener(this);

        // Clicks and exposures are only acted on for BookInfoBean entries; ad items in the same
        // list fall through untouched. Both record stats with the read_history source, and a click
        // also opens the book with that source.
        adapter.setOnItemActionListener(new OnItemActionListener() {
            @Override
            public void onItemClick(boolean clickOrExpose, Object data, int position) {
                if (data instanceof BookInfoBean) {
                    BookInfoBean bookInfo = (BookInfoBean) data;
                    BookStats.onBookClick(bookInfo, "read_history");
                    BookManager.getInstance().openBook(RecordsReadingActivity.this, bookInfo, "read_history");
                }
            }

            @Override
            public void onItemExpose(Object data, int position) {
                if (data instanceof BookInfoBean) {
                    BookInfoBean novel = (BookInfoBean) data;
                    DebugLogUtil.debugFormat("RecordsReadingActivity", "书籍曝光 [%s]", novel.getName());
                    BookStats.onBookExpose(novel, "read_history");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == binding.btnBack) {
            finish();
        } else if (v == binding.btnClear) {
            showClearDialog();
        }
    }

    private void showClearDialog() {
        // The dialog is built with setCancelable(false), and each button handler dismisses it
        // itself.
        CustomDialog dialog = new CustomDialog.Builder(this)
                .setMessage("确定要清除历史记录吗？")
                .setPositiveButtonDefault("确认清除", (dialog1, which) -> onClearConfirmed(dialog1, which))
                .setNegativeButtonDefault("取消", (dialog2, which) -> onClearCancelled(dialog2, which))
                .setCancelable(false).build();
        dialog.show();
    }

    private static void onClearCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onClearConfirmed(DialogInterface dialog, int which) {
        // The screen is emptied before the database update is queued, so the list clears at once
        // while the rows are only flagged later on the worker. Each confirmation records one
        // clear_history_data event with delete set to 1.
        dialog.dismiss();
        DebugLogUtil.debug("RecordsReadingActivity", "showClearDialog 清空历史数据");
        adapter.setData(null);
        binding.emptyView.showEmpty("暂无数据", R.drawable.ic_nofile, null);
        removeAllBookHistory();
        StatsAgent.onEvent(MyApplication.getInstance(), "clear_history_data", DataMap.create().putInt("delete", 1));
    }

    // 删除历史数据
    private void removeAllBookHistory() {
        // The write is handed to DbTaskRunner as a BackgroundTask, so the bulk update does not run
        // on the UI thread.
        DbTaskRunner.getInstance().execute(new BackgroundTask() {
            @Override
            protected void execute() {
                DebugLogUtil.debug("RecordsReadingActivity", "removeAllBookHistory(删除历史数据) <start>");
                final Property DelStatus = BookHistoryBeanDao.Properties.DelStatus;

                // 删除历史数据
                StringBuilder sb = new StringBuilder();
                // Builds a soft delete: UPDATE BOOK_HISTORY_BEAN SET the DelStatus column to 1
                // WHERE it is 0. Rows are kept but flagged, and loadHistory only selects DelStatus
                // 0, so flagged rows drop out of the list. The column name is read from the DAO
                // property rather than written out, so the statement follows that property's
                // column.
                sb.append("update ")
                        .append("BOOK_HISTORY_BEAN")
                        .append(" set ")
                        .append(DelStatus.columnName)
                        .append(" = ")
                        .append("1")
                        .append(" where ")
                        .append(DelStatus.columnName)
                        .append(" = ")
                        .append("0")
                        .append(";");
                DaoManager.getInstance().getDatabase().execSQL(sb.toString());
                DebugLogUtil.debug("RecordsReadingActivity", "removeAllBookHistory(删除历史数据) <end>");
            }
        });
    }

    private void loadHistory(final ResultCallback<List> callback) {
        // Produces the list the adapter shows. The create block reads history, map interleaves ad
        // items, and the chain runs on the schedulers set by RxUtils.applySchedulers. The observer
        // passes the result, or null on error, to the callback.
        Observable.<List>create(emitter -> {
                    // Only history rows whose DelStatus is 0 are read, newest LastReadTime first;
                    // the ad placement below counts through them in that order.
                    List list = DaoManager.getInstance().getBookHistoryBeanDao().queryBuilder().where(BookHistoryBeanDao.Properties.DelStatus.eq(0))
                            .orderDesc(BookHistoryBeanDao.Properties.LastReadTime).list();
                    // History items are keyed by book id. The matching BookInfoBean rows are then
                    // fetched in a single IN query, and each book found is attached to its history
                    // item with setBookInfo. Ids with no stored book are skipped.
                    HashMap<String, ReadHistoryItem> bookReadMap = CollectionUtils.toMap(list, ReadHistoryItem::getBookId);

                    if (!CollectionUtils.isMapEmpty(bookReadMap)) {
                        List<BookInfoBean> bookInfoBeanList = DaoManager.getInstance().getBookInfoBeanDao().queryBuilder().where(BookInfoBeanDao.Properties.BookId.in(bookReadMap.keySet()))
                                .list();

                        HashMap<String, BookInfoBean> bookInfoBeanMap = CollectionUtils.toMap(bookInfoBeanList, BookInfoBean::getBookId);
                        if (!CollectionUtils.isMapEmpty(bookInfoBeanMap)) {
                            List<ReadHistoryItem> dataList = new ArrayList<>();
                            for (Map.Entry<String, ReadHistoryItem> entry : bookReadMap.entrySet()) {
                                ReadHistoryItem item = entry.getValue();
                                final BookInfoBean bean = bookInfoBeanMap.get(entry.getKey());
                                if (bean != null) {
                                    item.setBookInfo(bean);
                                    dataList.add(item);
                                }
                            }
                        }
                    }

                    DebugLogUtil.debug("RecordsReadingActivity", "查询历史记录 " + list);

                    // The full ordered history list is emitted. The map step below reads each
                    // item's attached book and leaves out entries that have none.
                    emitter.onNext(list);
                    emitter.onComplete();
                })
                .map(historyList -> {
                    final ArrayList<Object> bookInfoBeans = new ArrayList<>();

                    // An empty history gives an empty list, which the callback in onCreate turns
                    // into the empty view.
                    if (!CollectionUtils.isListEmpty(historyList)) {
                        // 获取广告位及位置信息
                        List<Integer> adPlacePosition = ConfigDataHelper.getConfig().getReadingFeedAdPositions();
                        DebugLogUtil.debug("RecordsReadingActivity", "queryBookHistoryList adPlacePosition:" + adPlacePosition);
                        int readHisNumberCount = 0;
                        for (int i = 0; i < historyList.size(); i++) {
                            final ReadHistoryItem historyItem = (ReadHistoryItem) historyList.get(i);
                            BookInfoBean bookInfoBean = historyItem.getBookInfo();
                            if (bookInfoBean != null) {
                                bookInfoBeans.add(bookInfoBean);
                            }
                            if (bookInfoBean != null) {
                                // readHisNumberCount counts only items that have a book, so
                                // skipped items do not shift the ad slots. Counts 1 to 10 are used
                                // as they are, and later counts wrap modulo 10. With configured
                                // positions [3, 8], an ad follows the 3rd, 8th, 13th and 18th
                                // books.
                                int realAdPosition = 0;
                                if (++readHisNumberCount <= 10) {
                                    realAdPosition = readHisNumberCount;
                                } else {
                                    // 从第 11 个广告位开始循环
                                    realAdPosition = readHisNumberCount % 10;
                                }
                                if (CollectionUtils.contains(adPlacePosition, realAdPosition)) {
                                    // The ad entry goes in right after the book that matched, and
                                    // it carries slot id E784.
                                    AdItem readHisMiddleAd = new AdItem("E784", 2, "readHisMiddle");
                                    bookInfoBeans.add(readHisMiddleAd);
                                }
                            }
                        }
                    }

                    return bookInfoBeans;
                })
                .compose(RxUtils::applySchedulers)
                .subscribe(new Observer<List<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        DebugLogUtil.debug("RecordsReadingActivity", "queryBookHistoryList.onSubscribe");
                    }

                    @Override
                    public void onNext(List<Object> list) {
                        DebugLogUtil.debug("RecordsReadingActivity", "queryBookHistoryList.onNext");
                        ResultCallback.callSafely(callback, list);
                        if (DebugLogUtil.isDebugEnabled()) {
                            BookManager.printList("queryBookHistoryList", list);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the callback gets null, which onCreate handles the same way as
                        // an empty history.
                        ResultCallback.callSafely(callback, null);
                        DebugLogUtil.debug("RecordsReadingActivity", "queryBookHistoryList.onError");
                        if (DebugLogUtil.isDebugEnabled()) {
                            Log.d("devuser", "queryBookHistoryList.onError", e);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases ads for slot E784, the id given to each AdItem that loadHistory inserts.
        JJAdManager.getInstance().onDestroy(CollectionUtils.asList(new String[]{"E784"}));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
