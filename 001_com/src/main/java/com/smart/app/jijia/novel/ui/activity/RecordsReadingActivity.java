package com.smart.app.jijia.novel.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import callback.ResultCallback;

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
import com.smart.app.jijia.novel.ui.dialog.CustomDialog;
import com.smart.system.advertisement.JJAdManager;

import database.DaoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.OnItemActionListener;

import manager.BookManager;
import manager.ConfigManager;

import model.AdItem;
import model.ReadHistoryItem;

import org.greenrobot.greendao.Property;

import schedulers.RxUtils;

import stats.BookStats;
import stats.StatsAgent;

import task.BackgroundTask;
import task.TaskExecutor;

import utils.CollectionUtils;

import v5.j_2;
import v5.o_2;

import y5.b;

/**
 * Read-history screen: lists books that have history rows not marked deleted, newest first, with
 * ads placed between them.
 */
public class RecordsReadingActivity extends BaseActivity implements View.OnClickListener {
    private ActivityHistoryBinding binding;
    private ReadHistoryAdapter adapter;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(true);
        binding = ActivityHistoryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initView();
        loadHistory(new ResultCallback<List>() {
            @Override
            public void call(@Nullable List data) {
                if (!CollectionUtils.isListEmpty(data)) {
                    adapter.setData(data);
                } else {
                    // Also reached when loading fails, because onError passes null to this
                    // callback.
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
                    DebugLogUtil.logFormat("RecordsReadingActivity", "书籍曝光 [%s]", novel.getName());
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
        CustomDialog dialog = new CustomDialog.Builder(this)
                .setMessage("确定要清除历史记录吗？")
                .setPositiveButton("确认清除", (dialog1, which) -> onClearConfirmed(dialog1, which))
                .setNegativeButton("取消", (dialog2, which) -> onClearCancelled(dialog2, which))
                .setCancelable(false).create();
        dialog.show();
    }

    private static void onClearCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onClearConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        DebugLogUtil.log("RecordsReadingActivity", "showClearDialog 清空历史数据");
        // The list and empty view are cleared right away, before the background update below has
        // run.
        adapter.setData(null);
        binding.emptyView.showEmpty("暂无数据", R.drawable.ic_nofile, null);
        removeAllBookHistory2();
        StatsAgent.onEvent(MyApplication.getContext(), "clear_history_data", DataMap.create().put("delete", 1));
    }

    // 删除历史数据
    private void removeAllBookHistory2() {
        TaskExecutor.getInstance().execute(new BackgroundTask() {
            @Override
            protected void doInBackground() {
                DebugLogUtil.log("RecordsReadingActivity", "removeAllBookHistory(删除历史数据) <start>");
                // Clearing is a soft delete: rows stay in the table, and DelStatus changes from 0
                // to 1. loadHistory reads only DelStatus = 0.
                final Property DelStatus = BookHistoryBeanDao.Properties.DelStatus;

                // 删除历史数据
                StringBuilder sb = new StringBuilder();
                // The table name is written out by hand and must match the table behind
                // BookHistoryBeanDao.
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
                DebugLogUtil.log("RecordsReadingActivity", "removeAllBookHistory(删除历史数据) <end>");
            }
        });
    }

    private void loadHistory(final ResultCallback<List> callback) {
        j_2.<List>e(emitter -> {
                    List list = DaoManager.getInstance().getBookHistoryBeanDao().queryBuilder().where(BookHistoryBeanDao.Properties.DelStatus.eq(0))
                            .orderDesc(BookHistoryBeanDao.Properties.LastReadTime).list();
                    // The maps only look up books by id. The list that gets emitted keeps the
                    // newest-first order from the query.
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
                                    // setBookInfo changes the items inside list itself. That is
                                    // how the emitted list carries book data into the next stage.
                                    item.setBookInfo(bean);
                                    dataList.add(item);
                                }
                            }
                        }
                    }

                    DebugLogUtil.log("RecordsReadingActivity", "查询历史记录 " + list);

                    emitter.onNext(list);
                    emitter.onComplete();
                })
                .o(historyList -> {
                    final ArrayList bookInfoBeans = new ArrayList();

                    // Books with no book info are left out of the result and do not count toward
                    // ad positions.
                    if (!CollectionUtils.isListEmpty(historyList)) {
                        // 获取广告位及位置信息
                        List<Integer> adPlacePosition = ConfigManager.getInstance().getReadHistoryAdConfig().getPositions();
                        DebugLogUtil.log("RecordsReadingActivity", "queryBookHistoryList adPlacePosition:" + adPlacePosition);
                        int readHisNumberCount = 0;
                        for (int i = 0; i < historyList.size(); i++) {
                            final ReadHistoryItem historyItem = (ReadHistoryItem) historyList.get(i);
                            BookInfoBean bookInfoBean = historyItem.getBookInfo();
                            if (bookInfoBean != null) {
                                bookInfoBeans.add(bookInfoBean);
                            }
                            if (bookInfoBean != null) {
                                int realAdPosition = 0;
                                // Books are counted from 1. The first 10 use the count as the ad
                                // position; after that the count wraps mod 10. Example: book 11
                                // maps to 1, book 20 maps to 0.
                                if (++readHisNumberCount <= 10) {
                                    realAdPosition = readHisNumberCount;
                                } else {
                                    // 从第 11 个广告位开始循环
                                    realAdPosition = readHisNumberCount % 10;
                                }
                                // The ad is added after the book, so position n puts an ad below
                                // the n-th shown book.
                                if (CollectionUtils.contains(adPlacePosition, realAdPosition)) {
                                    AdItem readHisMiddleAd = new AdItem("E784", 2, "readHisMiddle");
                                    bookInfoBeans.add(readHisMiddleAd);
                                }
                            }
                        }
                    }

                    return bookInfoBeans;
                })
                .d(RxUtils::applySchedulers)
                .b(new o_2<List<Object>>() {
                    @Override
                    public void a(b d) {
                        DebugLogUtil.log("RecordsReadingActivity", "queryBookHistoryList.onSubscribe");
                    }

                    @Override
                    public void onNext(List<Object> list) {
                        DebugLogUtil.log("RecordsReadingActivity", "queryBookHistoryList.onNext");
                        ResultCallback.callSafely(callback, list);
                        if (DebugLogUtil.isDebug()) {
                            BookManager.printList("queryBookHistoryList", list);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A null result tells the callback to show the empty state instead of a
                        // list.
                        ResultCallback.callSafely(callback, null);
                        DebugLogUtil.log("RecordsReadingActivity", "queryBookHistoryList.onError");
                        if (DebugLogUtil.isDebug()) {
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
        // Releases the ads created for the history list's ad slot when the screen is destroyed.
        JJAdManager.getInstance().onDestroy(CollectionUtils.asList(new String[]{"E784"}));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
