/*
 * Parses two JSON payloads from the novel server into static state shared by the whole process:
 * parseConfig fills the shared FreeNovelConfig object in place, and parseFocusImages rebuilds the
 * focusImages list. Both take the ConfigDataHelper class lock, as does getConfig, so no two of
 * these calls overlap. Callers read results through the config reference, which later parses
 * update without replacing it. Empty input to either parser returns at once and leaves earlier
 * values as they were; malformed input is logged and the parse stops, keeping whatever it had
 * already written.
 */
package com.smart.app.jijia.novel.net.network;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.entity.FocusImageData;
import com.smart.app.jijia.novel.entity.FreeNovelConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从小说后台获取的配置
 */
public class ConfigDataHelper {

    /**
     * No method here reassigns it; parseConfig only calls setters and clears or refills its lists,
     * so a reference obtained from getConfig keeps reflecting later parses.
     */
    public static volatile FreeNovelConfig config = new FreeNovelConfig();

    /**
     * Holds only entries whose getT is 1 or 2, in ascending getS order; parseFocusImages clears
     * and refills this same list rather than assigning a new one.
     */
    public static volatile List<FocusImageData> focusImages = new ArrayList<>();

    /**
     * Holds the class lock only while reading the field, so it waits for a running parse to
     * finish, but it returns the live object, and any reads made through it afterwards happen
     * outside the lock.
     */
    public static FreeNovelConfig getConfig() {
        synchronized (ConfigDataHelper.class) {
            return config;
        }
    }

    /**
     * Expects an object whose "data" object holds a "focus" array; Gson turns the array into
     * FocusImageData objects, which are then sorted and filtered into focusImages. The list is
     * cleared only after parsing and sorting succeed, so a bad payload leaves the previous images
     * in place.
     */
    synchronized public static void parseFocusImages(String imgjson) {
        if(TextUtils.isEmpty(imgjson)) {
            return;
        }

        try {
            JSONObject obj = new JSONObject(imgjson);
            // If "data" is absent, optJSONObject returns null and the chained call throws
            // NullPointerException, which the generic catch below logs; a missing "focus" array
            // throws JSONException instead.
            JSONArray array = obj.optJSONObject("data").getJSONArray("focus");
            List<FocusImageData> images = new ArrayList<>();
            Gson gson = new Gson();
            DebugLogUtil.debug("jiating", "focus" + array.toString());
            images = gson.fromJson(array.toString(), new TypeToken<Collection<FocusImageData>>() {
            }.getType());
            DebugLogUtil.debug("jiating", "focus`111" + array.length());
            // Sorts ascending by getS, e.g. s values 3, 1, 2 come out as 1, 2, 3; sorting before
            // filtering keeps the surviving entries in that order.
            Collections.sort(images, new Comparator<FocusImageData>() {
                @Override
                public int compare(FocusImageData o1, FocusImageData o2) {
                    if (o1.getS() > o2.getS()) {
                        return 1;
                    }
                    return -1;
                }
            });
            focusImages.clear();
            for (FocusImageData image : images) {
                DebugLogUtil.debug("jiating", image.toString());
                // Entries with any other type are dropped, so an array holding only such entries
                // leaves focusImages empty.
                if (image.getT() == 1 || image.getT() == 2) {
                    focusImages.add(image);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            DebugLogUtil.error("JJConfigDataHelper", e.getMessage());
        } catch (Exception e) {
            DebugLogUtil.error("JJConfigDataHelper", e.getMessage());
        }
    }

    /**
     * Reads data.config and copies each recognised key into the shared config, using the default
     * given in each opt call when a key is missing or not convertible. Three interval values go to
     * preferences instead of config. Each list in config is cleared and refilled from its array,
     * so an absent array leaves that list empty rather than keeping old entries.
     */
    public static void parseConfig(Context context, String configJson) {
        if (TextUtils.isEmpty(configJson)) {
            return;
        }
        synchronized (ConfigDataHelper.class) {
            // Only JSONException is caught. A missing "data" or "config" object makes the chained
            // call throw JSONException, which is logged before any value is written. Values are written as they are
            // read, so a failure partway through leaves config partly updated.
            try {
                //获取新的config
                JSONObject configJsonObj = new JSONObject(configJson);
                JSONObject jsonObj = configJsonObj.getJSONObject("data").getJSONObject("config");

                int defaultPage = jsonObj.optInt("dhp", 1);
                String ra = jsonObj.optString("ra", "600:90");
                String bookcity_aspectratio = jsonObj.optString("ba", "600:90");

                JSONArray recommend_block_state_obj = jsonObj.optJSONArray("rb");
                JSONArray book_city_block_state_obj = jsonObj.optJSONArray("bb");
                JSONArray feed_ad_position = jsonObj.optJSONArray("fap");
                JSONArray recommend_point_feed_ad_position = jsonObj.optJSONArray("hap");
                JSONArray bookshelf_ad_position = jsonObj.optJSONArray("biap");
                JSONArray history_ad_position = jsonObj.optJSONArray("rhiap");
                JSONArray search_feed_ad_position = jsonObj.optJSONArray("sap");
                JSONObject common_obj = jsonObj.optJSONObject("common");
                // The seven common values are written only when a "common" object exists; without
                // it config keeps its earlier values for them, unlike the keys below, which fall
                // back to their defaults.
                if (common_obj != null) {
                    int adHideDuration = common_obj.optInt("cumulative_reading", 0);
                    int adCloseInterval = common_obj.optInt("reading_time", 0);
                    int adResetInterval = common_obj.optInt("read_for_free", 0);
                    int readingAdIntervalValue = common_obj.optInt("free_ad_time", 0);
                    String adAppId = common_obj.optString("masks_ad", "");
                    String adPlacementId = common_obj.optString("home_ad", "");
                    String adUnitId = common_obj.optString("free_ad", "");
                    config.setAdHideDuration(adHideDuration);
                    config.setAdCloseInterval(adCloseInterval);
                    config.setAdResetInterval(adResetInterval);
                    config.setReadingAdIntervalValue(readingAdIntervalValue);
                    config.setAdUnitId(adUnitId);
                    config.setAdAppId(adAppId);
                    config.setAdPlacementId(adPlacementId);
                }


                // When a key is absent the defaults apply: 3 for cc, 3000 for cf, 1 for lbs and
                // for ams; the setters further down copy them into config.
                int cc = jsonObj.optInt("cc", 3);

                int cf = jsonObj.optInt("cf", 3000);

                int isShowXimalaya = jsonObj.optInt("lbs", 1);

                int ams = jsonObj.optInt("ams", 1);

                int ras = jsonObj.optInt("ras", 0);
                int ft = jsonObj.optInt("raft", 600000);
                int it = jsonObj.optInt("rait", 900000);
                int rtas = jsonObj.optInt("rtas", 0);
                int rtafst = jsonObj.optInt("rtafst", 60 * 1000);
                int rtasi = jsonObj.optInt("rtasi", 60 * 1000);
                int rtasd = jsonObj.optInt("rtasd", 3 * 60 * 1000);
                int rtawr = jsonObj.optInt("rtawr", 95);
                String bmbAppID = jsonObj.optString("bdaid", "");
                String channel = jsonObj.optString("cn", "");
                //首页开屏广告 间隔值
                int ams_home_interval = jsonObj.optInt("hpiamsi", -1);
                //阅读页广告 间隔值
                int ams_reading_interval = jsonObj.optInt("rcsamsi", -1);
                //阅读页开屏广告 样式
                int readingSplashAdType = jsonObj.optInt("rst", -1);

                // The -1 defaults are stored as they are, so a config without these keys
                // overwrites previously stored values with -1.
                PreferenceUtil.applyInt("show_home_ad_interval", ams_home_interval);
                PreferenceUtil.applyInt("show_read_splash_interval", ams_reading_interval);
                PreferenceUtil.applyInt("read_page_splash_ad_type", readingSplashAdType);
                // These setters run on every parse that gets this far, so a missing key resets the
                // field to its default instead of keeping the old value.
                config.setDefaultPage(defaultPage);
                config.setReadingInterAdShow(ras);
                config.setReadingFirstAlertShowTime(ft);
                config.setReadingIntervalAlertShowTime(it);
                config.setBmobAppsId(bmbAppID);
                config.setChannelId(channel);
                config.setAuditState(ams);
                config.setReadingTopAdSwitch(rtas);
                config.setReadingTopAdFirstShowTime(rtafst);
                config.setReadingTopAdShowInterval(rtasi);
                config.setReadingTopAdShowDuration(rtasd);
                config.setReadingTopAdWidthRatio(rtawr);


                String[] split;
                // A ratio string "a:b" becomes b/a, e.g. the default "600:90" gives 90/600 = 0.15;
                // fewer than two parts or a non-numeric part leaves the previous ratio untouched
                // because the exception is swallowed.
                split = ra.split(":");
                try {
                    if (split.length >= 2) {
                        int top = Integer.parseInt(split[0]);
                        int bottom = Integer.parseInt(split[1]);
                        if (top >= 0) {
                            config.setRecommendBannerRatio((float) bottom / (float) top);
                        }
                    }
                } catch (NumberFormatException e) {

                }

                // Same parsing as above, applied to the "ba" value for the book city banner ratio.
                split = bookcity_aspectratio.split(":");
                try {
                    if (split.length >= 2) {
                        int top = Integer.parseInt(split[0]);
                        int bottom = Integer.parseInt(split[1]);
                        if (top >= 0) {
                            config.setBookcityBannerRatio((float) bottom / (float) top);
                        }
                    }
                } catch (NumberFormatException e) {

                }

                // A missing array gives a count of 0, so the list is cleared and left empty;
                // optInt turns a non-numeric element into 0.
                int feedAdCount = feed_ad_position == null ? 0 : feed_ad_position.length();
                config.getRecommendFeedAdPositions().clear();

                for (int i = 0; i < feedAdCount; i++) {
                    DebugLogUtil.info("jiating", "feed_ad_position.." + feed_ad_position.optInt(i));
                    config.getRecommendFeedAdPositions().add(feed_ad_position.optInt(i));
                }

                int bookAdCount = bookshelf_ad_position == null ? 0 : bookshelf_ad_position.length();
                config.getBookFeedAdPositions().clear();
                for (int i = 0; i < bookAdCount; i++) {
                    DebugLogUtil.info("jiating", "bookshelf_ad_position.." + bookshelf_ad_position.optInt(i));
                    config.getBookFeedAdPositions().add(bookshelf_ad_position.optInt(i));
                }

                int readingAdCount = history_ad_position == null ? 0 : history_ad_position.length();
                config.getReadingFeedAdPositions().clear();

                for (int i = 0; i < readingAdCount; i++) {
                    DebugLogUtil.info("jiating", "history_ad_position.." + history_ad_position.optInt(i));
                    config.getReadingFeedAdPositions().add(history_ad_position.optInt(i));
                }

                int recommendPointFeedAdCount = recommend_point_feed_ad_position == null ? 0 : recommend_point_feed_ad_position.length();
                config.getRecommendPointFeedAdPositions().clear();

                for (int i = 0; i < recommendPointFeedAdCount; i++) {
                    DebugLogUtil.info("jiating", "getRecommend_point_feed_ad_position.." + recommend_point_feed_ad_position.optInt(i));
                    config.getRecommendPointFeedAdPositions().add(recommend_point_feed_ad_position.optInt(i));
                }
                int searchFeedAdCount = search_feed_ad_position == null ? 0 : search_feed_ad_position.length();
                config.getSearchFeedAdPositions().clear();

                for (int i = 0; i < searchFeedAdCount; i++) {
                    DebugLogUtil.info("jiating", "search_feed_ad_position.." + search_feed_ad_position.optInt(i));
                    config.getSearchFeedAdPositions().add(search_feed_ad_position.optInt(i));
                }
                DebugLogUtil.info("jiating", "feed_ad_position.." + config.getRecommendFeedAdPositions().size());
                // Each recommend block takes its offset, display type and row count from "i", "s"
                // and "ad", defaulting to 0, 1 and 0.
                config.getRecommendBlockStates().clear();
                int size = recommend_block_state_obj == null ? 0 : recommend_block_state_obj.length();

                for (int i = 0; i < size; i++) {
                    JSONObject jo = recommend_block_state_obj.optJSONObject(i);
                    int index = jo.optInt("i", 0);
                    int state = jo.optInt("s", 1);
                    int adPosition = jo.optInt("ad", 0);
                    // ar is read from the config object, not from the block entry, so every
                    // recommend block gets the same ratio, 0.15 with the default "600:90".
                    String ar = jsonObj.optString("ar", "600:90");
                    FreeNovelConfig.BlockState b = new FreeNovelConfig.BlockState();
                    b.setOffset(index);
                    b.setDisplayType(state);
                    b.setRowCount(adPosition);
                    String[] sp = ar.split(":");
                    try {
                        if (sp.length >= 2) {
                            int top = Integer.parseInt(sp[0]);
                            int bottom = Integer.parseInt(sp[1]);
                            if (top >= 0) {
                                b.setRatio((float) bottom / (float) top);
                            }
                        }

                    } catch (NumberFormatException e) {

                    }
                    config.getRecommendBlockStates().add(b);
                }

                // Book city blocks get only an offset and a display type; ratio and row count are
                // not set here.
                config.getBookBlockStates().clear();
                size = book_city_block_state_obj == null ? 0 : book_city_block_state_obj.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jo = book_city_block_state_obj.optJSONObject(i);
                    int index = jo.optInt("i", 0);
                    int state = jo.optInt("s", 1);
                    FreeNovelConfig.BlockState b = new FreeNovelConfig.BlockState();
                    b.setOffset(index);
                    b.setDisplayType(state);
                    config.getBookBlockStates().add(b);
                }


                config.setTopBannerDataCount(cc);
                config.setTopBannerRotation(cf);
                config.setShowXimalayaEntry(isShowXimalaya);
                //设置其它数据
                JSONArray pageData = jsonObj.optJSONArray("bd");
                // Each "bd" entry becomes one RecommendBlockData in array order, with defaults of
                // sort 1, view type 1, 2 lines, ad type 2 and a fixed title.
                List<FreeNovelConfig.RecommendBlockData> recommend_block_datas = new ArrayList<>();
                if (pageData != null) {
                    for (int i = 0; i < pageData.length(); i++) {
                        JSONObject jo = pageData.optJSONObject(i);
                        FreeNovelConfig.RecommendBlockData recommendBlockData = new FreeNovelConfig.RecommendBlockData();
                        int s = jo.optInt("s", 1);
                        String c = jo.optString("c", "");
                        int vt = jo.optInt("vt", 1);
                        int sl = jo.optInt("sl", 2);
                        String baid = jo.optString("baid", "");
                        String title = jo.optString("t", "全部");
                        int bat = jo.optInt("bat", 2);
                        String maid = jo.optString("maid", "");
                        JSONArray adPositionObj = jo.optJSONArray("map");

                        recommendBlockData.setSort(s);
                        recommendBlockData.setCategory(c);
                        recommendBlockData.setContentViewType(vt);
                        recommendBlockData.setShowLines(sl);
                        recommendBlockData.setBlockAdId(baid);
                        recommendBlockData.setBlockAdType(bat);
                        recommendBlockData.setMiddleAdId(maid);
                        recommendBlockData.setTitle(title);

                        // Middle ad positions are appended to the list the new object already
                        // holds; a missing "map" array leaves that list as created.
                        if (adPositionObj != null) {
                            for (int j = 0; j < adPositionObj.length(); j++) {
                                DebugLogUtil.info("JJConfigDataHelper", "Middle_ad_position()..".concat(String.valueOf(adPositionObj.optInt(j))));
                                recommendBlockData.getMiddleAdPositions().add(adPositionObj.optInt(j));

                            }
                        }
                        DebugLogUtil.debug("JJConfigDataHelper", "recommendBlockData".concat(recommendBlockData.toString()));
                        recommend_block_datas.add(recommendBlockData);
                    }
                }
                // Clears and refills rather than replacing the list, so anyone holding the list
                // reference sees the new blocks.
                config.getRecommendBlocks().clear();
                config.getRecommendBlocks().addAll(recommend_block_datas);
            } catch (JSONException e) {
                e.printStackTrace();
                DebugLogUtil.error("JJConfigDataHelper", e.getMessage());
            }
        }
    }


}
