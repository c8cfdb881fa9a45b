/*
 * Bridges the app's RecommendBookInfo model and the Baidu novel external API. Book lists per type
 * and the last-read book are cached as JSON strings in preferences, and a corrupt entry is blanked
 * when it fails to parse. loadRecommendNovels turns the NovelBookInfo list delivered through the
 * API callback into RecommendBookInfo objects for a listener. openNovel converts one back into a
 * NovelBookInfo to open the reader. The cache helpers are static; the instance methods go through
 * a lazily created singleton.
 */
package com.smart.app.jijia.novel.bookmanager.bmobnovel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.searchbox.discovery.novel.database.NovelBookInfo;
import com.baidu.searchbox.novelcoreinterface.NovelExternalApi;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.analysis.DataMap;
import com.smart.app.jijia.novel.analysis.StatsAgent;
import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.utils.ListUtil;
import com.smart.app.jijia.novel.recommend.RecommendCallbacks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BmobNovelManager extends RecommendCallbacks {

    /**
     * volatile makes the double-checked lock in getInstance publish a fully constructed instance
     * to other threads.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile BmobNovelManager instance = null;

    private BmobNovelManager() {
    }


    /**
     * The key is the prefix plus the type, e.g. type 4 reads "bmob_novel_data4", the same key
     * saveBooks writes. With nothing stored, or after a parse failure, the empty list created here
     * is returned.
     */
    public static List<RecommendBookInfo> loadCachedBooks(Context context, int type) {
        String datajson = PreferenceUtil.getString("bmob_novel_data" + type, "");
        List<RecommendBookInfo> datas = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(datajson)) {
                Gson gson = new Gson();
                datas = gson.fromJson(datajson, new TypeToken<Collection<RecommendBookInfo>>() {
                }.getType());
            }
        } catch (Exception e) {
            //容错，一旦发生异常，就把以前的数据清空
            PreferenceUtil.applyString("bmob_novel_data" + type, "");
        }
        return datas;
    }


    public static BmobNovelManager getInstance() {

        if (BmobNovelManager.instance == null) {
            synchronized (BmobNovelManager.class) {
                if (BmobNovelManager.instance == null) {
                    BmobNovelManager.instance = new BmobNovelManager();
                }
            }
        }
        return BmobNovelManager.instance;
    }

    /**
     * Returns null both when nothing is stored and when parsing fails; in the failing case the key
     * is also blanked.
     */
    public static RecommendBookInfo getLastReadBook(Context context) {
        String datajson = PreferenceUtil.getString("last_read_book", "");
        try {
            if (!TextUtils.isEmpty(datajson)) {
                Gson gson = new Gson();
                return gson.fromJson(datajson, new TypeToken<RecommendBookInfo>() {
                }.getType());
            }
        } catch (Exception e) {
            //容错，一旦发生异常，就把以前的数据清空
            PreferenceUtil.applyString("last_read_book", "");
        }
        return null;
    }

    /**
     * Replaces the whole cached list for this type; loadCachedBooks reads it back from the same
     * key.
     */
    public static void saveBooks(List<RecommendBookInfo> datas, int type) {
        Gson gson = new Gson();
        //转成json 数据！
        String json = gson.toJson(datas);
        //保存下数据 更新缓存
        DebugLogUtil.debug(TAG, "saveWallPaperDataToShare..." + json);
        PreferenceUtil.applyString("bmob_novel_data" + type, json);
    }

    /**
     * Written under the key that getLastReadBook reads.
     */
    public static void saveLastReadBook(RecommendBookInfo book) {
        Gson gson = new Gson();
        //转成json 数据！
        String json = gson.toJson(book);
        //保存下数据 更新缓存
        DebugLogUtil.debug(RecommendCallbacks.TAG, "saveLastReadBookDataToShare..." + json);
        PreferenceUtil.applyString("last_read_book", json);
    }


    public void reportShow(Context context, RecommendBookInfo recommendBookInfo, String from) {
        // Sends a "show" trace tagged with from.
        NovelExternalApi.onTraceReport("show", from);
    }


    /**
     * Type 4 requests the bookshelf entry and type 5 the history; types 1, 2 and every other value
     * use the recommend entry. num is passed on as the count to fetch. Results arrive only through
     * listener, which may be null.
     */
    public void loadRecommendNovels(Context context, final int type, int num, final BooksListener listener) {
        // The default covers every type that none of the branches below match.
        String entry = "media_recommend";
        if (type == RecommendBookInfo.RECOMMEND_COMMEN || type == RecommendBookInfo.RECOMMEND_POIONT) {
            entry = "media_recommend";
        } else if (type == RecommendBookInfo.BOOK_SHELF) {
            entry = "media_bookshelf";
        } else if (type == RecommendBookInfo.BOOK_HISTORY) {
            entry = "media_history";
        }
        DebugLogUtil.debug(RecommendCallbacks.TAG, "loadRecomendNovels..." + type);
        // The API answers through this callback, so results reach the caller only via listener.
        NovelExternalApi.getBookInfoListByType(context, entry, new NovelExternalApi.IBookInfoListService() {


            @Override
            public void getNovelBookInfoList(List<NovelBookInfo> novelBookInfoList) {
                DebugLogUtil.debug(RecommendCallbacks.TAG, "loadRecomendNovels...end");
                List<RecommendBookInfo> newDetailInfos = new ArrayList<>();
                // A null or empty result still notifies the listener, with an empty list rather
                // than null.
                if (ListUtil.isEmpty(novelBookInfoList)) {
                    //如果列表无数据，
                    DebugLogUtil.debug(RecommendCallbacks.TAG, "loadRecomendNovels..11111." + type);
                    if (listener != null)
                        listener.onBooksLoaded(newDetailInfos);
                    return;
                }
                DebugLogUtil.debug(RecommendCallbacks.TAG, "loadRecomendNovels...end" + novelBookInfoList.size());
                // Each entry is copied field by field, with gid turned into a string id and the
                // request type stored as the recommend position.
                for (NovelBookInfo jsonEntity : novelBookInfoList) {
                    RecommendBookInfo recommendBookInfo = new RecommendBookInfo();
                    recommendBookInfo.setBookId(String.valueOf(jsonEntity.gid));
                    recommendBookInfo.setRecommendTxt(jsonEntity.title);
                    recommendBookInfo.setBookName(jsonEntity.getName());
                    recommendBookInfo.setBookImgUrl(jsonEntity.coverUrl);
                    recommendBookInfo.setBookAuthur(jsonEntity.author);
                    recommendBookInfo.setRecommend_position(type);
                    recommendBookInfo.setCreativeTitle(jsonEntity.displayText);
                    recommendBookInfo.setCurrentChapterId(jsonEntity.currentChapterId);
                    recommendBookInfo.setCurrentChapterName(jsonEntity.currentChapterName);
                    recommendBookInfo.setProgress(jsonEntity.progress);
                    recommendBookInfo.setCategory(jsonEntity.category);
                    DebugLogUtil.debug(TAG, "NovelInfo..." + jsonEntity);
                    recommendBookInfo.setPics(jsonEntity.pics);
                    // Category is split on "_". Three or more parts use parts 1 and 2 ("a_b_c_d"
                    // gives b and c), two parts use both ("x_y" gives x and y), and one part sets
                    // only the name. Input such as "___" splits to no parts, leaving both names
                    // empty.
                    if (!TextUtils.isEmpty(jsonEntity.category)) {
                        String categoryName = "";
                        String childCategoryName = "";
                        String[] splits = jsonEntity.category.split("_");
                        try {
                            if (splits.length>=3) {
                                categoryName = splits[1];
                                childCategoryName = splits[2];
                            }
                            else if(splits.length == 2){
                                categoryName = splits[0];
                                childCategoryName = splits[1];

                            }else if(splits.length == 1){
                                categoryName = splits[0];

                            }
                            recommendBookInfo.setCategoryName(categoryName);
                            recommendBookInfo.setChildcategoryName(childCategoryName);

                        } catch (NumberFormatException e) {
                        }

                    }

                    newDetailInfos.add(recommendBookInfo);
                }

                // Called once per callback, after the whole list is converted.
                if (listener != null)
                    listener.onBooksLoaded(newDetailInfos);


                DebugLogUtil.debug(RecommendCallbacks.TAG, "loadRecomendNovels end....datas=" + newDetailInfos.size());

            }
        }, num);
    }

    public void openNovel(Context context, RecommendBookInfo recommendBookInfo, String from,String moduleType) {


        // Opening a null book does nothing, not even the stats event.
        if (recommendBookInfo == null) return;
        // The book is recorded as current in FBReaderHelper's static fields before the reader
        // opens.
        FBReaderHelper.currentBook = recommendBookInfo;
        FBReaderHelper.currentBookId = recommendBookInfo.getBookId();

        DebugLogUtil.debug(RecommendCallbacks.TAG, "openNovel=" + recommendBookInfo);
        NovelBookInfo bookInfo = new NovelBookInfo();
        bookInfo.setName(recommendBookInfo.getBookName());
        bookInfo.setCoverUrl(recommendBookInfo.getBookImgUrl());
        bookInfo.setAuthor(recommendBookInfo.getBookAuthur());
        bookInfo.setProgress(recommendBookInfo.getProgress());
        bookInfo.setCurrentChapterId(recommendBookInfo.getCurrentChapterId());
        bookInfo.setCurrentChapterName(recommendBookInfo.getCurrentChapterName());
        try {

            // A non-numeric book id only logs an error; gid stays unset and the reader still
            // opens.
            bookInfo.setGid(Long.parseLong(recommendBookInfo.getBookId()));
        } catch (NumberFormatException e) {
            DebugLogUtil.error(TAG, "openNovel..." + e.getLocalizedMessage());
        }
        bookInfo.setDisplayText(recommendBookInfo.getCreativeTitle());
        bookInfo.setCategory(recommendBookInfo.getCategory());
        bookInfo.setTitle(recommendBookInfo.getRecommendTxt());
        bookInfo.setPics(recommendBookInfo.getPics());
        // The reader opens first, then the "click" trace and the enter_reader event are sent.
        NovelExternalApi.openReader(context, bookInfo, from);
        NovelExternalApi.onTraceReport("click", from);

        DataMap dataMap = DataMap.create()
                .putString("from", moduleType);
        // Category is added to the event only when the book has a non-empty service category.
        if (!TextUtils.isEmpty(recommendBookInfo.getServiceCategory())){
            dataMap.putString("category", recommendBookInfo.getServiceCategory());
        }
        StatsAgent.onEvent(context, "enter_reader", dataMap);
    }


}
