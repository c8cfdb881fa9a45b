/*
 * Inserts ad placeholder items into feed lists at configured positions. addAdPlaceItems rebuilds a
 * news list in place: it pulls out ads already in it, then inserts one ad per position that fits,
 * reusing those ads before creating new NewsCardItemAd entries. addAdPlaceItemsPaging works on a
 * mixed list of content and FavDateItem entries, treating the positions as slots 1 to 10 within
 * each run of ten content items. Both change the list passed in and give new ads view type -21.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard;

import android.text.TextUtils;

import com.quatalio.android.LookWorldShortVideo.infostream.AdSdKWrapper;
import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamManager;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItemAd;
import com.quatalio.android.LookWorldShortVideo.infostream.ui.favorite.FavDateItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class NewsPlaceUtils {

    private static final String TAG = "NewsPlaceUtils";

    /**
     * 插入广告位
     */
    //开关、广告Id、sdk初始化可用
    public static void addAdPlaceItems(List<? extends NewsCardItem> listItems, List<Integer> adPositions, String adid) {

        // Returns before touching the list when audit mode is on, the ad SDK is disabled or cannot
        // load, or there are no positions, no items or no ad id.
        boolean isAppMarketAuditMode = InfoStreamManager.getInstance().getConfigResponse().getData().isAppMarketAuditMode();
        boolean adSDKEnable = AdSdKWrapper.getInstance().ADSDKEnable();

        DebugLogUtil.d(TAG, "addAdPlaceItems adPos:" + adPositions + ", adId:" + adid + ", isAppMarketAuditMode:" + isAppMarketAuditMode);

        //不同条件不展示广告
        if (isAppMarketAuditMode || !adSDKEnable || !SmartInfoStream.canLoadAdFromSDK() || CommonUtils.getListSize(adPositions) <= 0
                || CommonUtils.getListSize(listItems) <= 0 || TextUtils.isEmpty(adid)) {
            return;
        }

        //分离现有广告
        List<NewsCardItem> resultNewsItems = new ArrayList<>();
        // Existing ads keep their order and are reused front to back; any left over once the
        // positions are filled are dropped, since the list is refilled from resultNewsItems alone.
        List<NewsCardItem> existAdNewsItems = new ArrayList<>();
        for(int i=0; i<listItems.size(); i++) {
            NewsCardItem newsCardItem = listItems.get(i);
            if (newsCardItem instanceof InfoStreamNewsBean && ((InfoStreamNewsBean) newsCardItem).isAd()){
                existAdNewsItems.add(newsCardItem);
            } else {
                resultNewsItems.add(newsCardItem);
            }
        }

        // Positions are walked from last to first so an insertion at a high index does not shift
        // lower positions still to come. Example: 5 items and positions [2, 4]: index 4 is filled
        // first, then index 2, leaving ads at indices 2 and 5.
        for (int i = adPositions.size()-1; i >= 0; i--) {

            int originSize = resultNewsItems.size();
            int adPos = adPositions.get(i);
            // A position larger than the current list is skipped, so no ad lands past the end.
            if(adPos <= originSize) {// 广告位置不大于列表大小
                int insertPos = adPos;
                insertPos = Math.min(insertPos, originSize);

                //插入在前面已有广告的后面
                int checkCount = insertPos;
                // Each ad among the first adPos entries moves the insert point one later; the
                // clamp after the loop keeps it at most at the end of the list.
                for(int j=0;j < checkCount; j++) {
                    NewsCardItem previousItem = resultNewsItems.get(j);
                    if (previousItem instanceof InfoStreamNewsBean && ((InfoStreamNewsBean) previousItem).isAd()) {
                        insertPos++;
                    }
                }
                insertPos = Math.min(insertPos, originSize);

                //优先显示已有广告
                if (!CommonUtils.isEmpty(existAdNewsItems)) {
                    NewsCardItem existAdNewsItem = existAdNewsItems.remove(0);
                    DebugLogUtil.d(TAG, String.format(Locale.US,"addAdCardItems index:%d", insertPos));
                    resultNewsItems.add(insertPos, existAdNewsItem);
                } else { //没有就自己生成广告
                    NewsCardItemAd newsCardItemAd = new NewsCardItemAd();
                    // The id is the timestamp digits followed by the insertPos digits, so two ads
                    // built in the same millisecond get distinct ids only if their positions
                    // differ.
                    newsCardItemAd.setId(String.valueOf(System.currentTimeMillis()) + insertPos);
                    newsCardItemAd.setIndex(insertPos);
                    newsCardItemAd.setAdId(adid);
                    newsCardItemAd.setItemViewType(-21);
                    DebugLogUtil.d(TAG, String.format(Locale.US,"addAdCardItems () index:%d", insertPos));
                    resultNewsItems.add(insertPos, newsCardItemAd);
                }
            }
        }

        // The raw cast lets the combined items be added to a wildcard-typed list; the caller's
        // list object is reused, so references to it stay valid.
        listItems.clear();
        //把整合后的新闻添加进去
        ((List) listItems).addAll(resultNewsItems);

        resultNewsItems.clear();
        existAdNewsItems.clear();
    }

    public static void addAdPlaceItemsPaging(List listItems, List<Integer> adPositions, String adid) {
        // Returns early in audit mode or when positions or list are empty; unlike addAdPlaceItems
        // it checks neither the ad SDK nor the ad id.
        if(InfoStreamManager.getInstance().getConfig().isAppMarketAuditMode() || CommonUtils.isEmpty(adPositions) || CommonUtils.isEmpty(listItems)) return;
        int count = listItems.size(); //得到要添加的元素的列表的大小
        int favContentCount = 0; //列表内容数
        int favDateCount = 0; //日期数量
        int favAdCount = 0; //广告数量
        // count is the size before any insertion; the loop ends once every original content and
        // date entry is visited, and nowIndex adds favAdCount to step over the ads inserted so
        // far.
        while (favContentCount + favDateCount < count) { //遍历原列表中的内容和日期

            int nowIndex = favContentCount + favDateCount + favAdCount; //获取现在的游标，三个的和就是以前的position
            // Example: with adPositions [1, 2] the first content item (slot 1) and the second
            // (slot 2) each get an ad right after them, the third none; the eleventh content item
            // is slot 1 again. Date entries do not advance the slot.
            int adPosition = favContentCount % 10; //余十的余数，做广告逻辑

            if (listItems.get(nowIndex) instanceof FavDateItem) { //是收藏日期类型
                favDateCount++; //日期类型就记录在日期中
                continue; //如果是日期类型直接进入下次遍历
            }

            if (adPositions.contains(adPosition + 1)) { //若当前位置(1-10)是广告坑位，就插入广告位
                NewsCardItemAd newsCardItemAd = new NewsCardItemAd(); //新建一个广告对象
                newsCardItemAd.setAdId(adid);
                newsCardItemAd.setItemViewType(-21);
                // Placed directly after the current content item; these ads get no id or index,
                // unlike those from addAdPlaceItems.
                listItems.add(nowIndex + 1, newsCardItemAd); //在当前一个收藏内容后加入广告位
                favAdCount++; //广告数量自增
            }
            favContentCount++; //收藏的内容+1
        }
    }


    /**
     * Builds 30 content items with a FavDateItem before every fourth one, 8 dates in all, runs the
     * paging insertion with slots 1 to 7 and 9 and a null ad id, and logs each index as date, ad
     * or content.
     */
    public static void test_addAdPlaceItemsPaging(){
        List<Integer> adPositions = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 9);
        List items = new ArrayList<>();
        for (int index = 0; index < 30; index++) {
            if (index % 4 == 0) {
                items.add(new FavDateItem("" + index));
            }
            items.add(new InfoStreamNewsBean());
        }
        addAdPlaceItemsPaging(items, adPositions, null);
        for (int index = 0; index < items.size(); index++) {
            if (items.get(index) instanceof FavDateItem) {
                DebugLogUtil.d(TAG, index + "日期");
            } else if (items.get(index) instanceof NewsCardItemAd) {
                DebugLogUtil.d(TAG, index + "广告");
            } else {
                DebugLogUtil.d(TAG, index + "资讯内容");
            }
        }
    }



}
