/*
 * Static checks that give feed items a view type and drop items that cannot be shown.
 * checkNewsCardInfoData edits a list in place: for each InfoStreamNewsBean it gets a view type
 * from checkItemViewType, confirms title and image counts with checkNewsCardStyleType, applies the
 * video-only channel rule, and tags the items that remain with channel, scene and view type.
 * checkBdItemViewType maps a CPU card item to a view type, and isYilan tests an item's source
 * keys.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.CpuNativeCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.RecyclerViewBaseAdapter;
import com.smart.system.commonlib.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DataCheckHelper {
    /**
     * Video items, and ads that carry a video URL, get 9. Otherwise three or more entries in
     * either the small or the full image list give 4, and anything else, with one image or none,
     * gets 6. Example: type "news" with two full images and no small list reaches the last branch
     * and yields 6. The type must be non-null because equalsIgnoreCase is called on it.
     */
    public static int checkBdItemViewType(CpuNativeCardItem cpuNewsBean) {
        String type = cpuNewsBean.getType();

        List<String> mImageUrls = cpuNewsBean.getImageUrls();
        List<String> mSmallImgList = cpuNewsBean.getSmallImageUrls();
        int viewType;
        if (type.equalsIgnoreCase("video")) {
            viewType = 9;
        } else if (type.equalsIgnoreCase("ad")
                && !TextUtils.isEmpty(cpuNewsBean.getVUrl())) {
            viewType = 9;
        } else if ((mSmallImgList != null && mSmallImgList.size() >= 3) || (mImageUrls != null && mImageUrls.size() >= 3)) {
            viewType = 4;
        } else if ((mSmallImgList != null && mSmallImgList.size() == 1) || (mImageUrls != null && mImageUrls.size() == 1)) {
            viewType = 6;
        } else {
            viewType = 6;
        }

        return viewType;
    }


    /**
     * A null list is left as it is, and items that are not InfoStreamNewsBean are always removed.
     * channelBean is dereferenced for every news item that passes the first two checks, so it must
     * be non-null whenever such an item is present.
     */
    public static void checkNewsCardInfoData(List<NewsCardItem> data, ChannelBean channelBean, int useScene) {
        List<NewsCardItem> removeData = new ArrayList<>();

        if (data != null) {
            final int size = data.size();
            for (int i = 0; i < size; i++) {
                NewsCardItem newsCardItem = data.get(i);
                if (newsCardItem instanceof InfoStreamNewsBean) {
                    InfoStreamNewsBean newsCardItemNewsItem = (InfoStreamNewsBean) newsCardItem;
                    int viewType = checkItemViewType(newsCardItemNewsItem);

                    if (viewType == -1) {
                        removeData.add(newsCardItemNewsItem);
                        //为了定向流看视频和资讯，也过滤广告的情况（定向流的话，display = 9 代表视频列表、display != 9 代表资讯列表 ）
                    } else if (!checkNewsCardStyleType(newsCardItemNewsItem)) {
                        removeData.add(newsCardItemNewsItem);
                    } else if (channelBean.isOnlyVideo() && !newsCardItemNewsItem.isAd() && newsCardItemNewsItem.getDisplay() != RecyclerViewBaseAdapter.ITEM_TYPE_VIDEO) {
                        removeData.add(newsCardItemNewsItem);
                    } else {
                        newsCardItemNewsItem.setChannelBean(channelBean);
                        newsCardItemNewsItem.setUseScene(useScene);

                        // The stored view type is the display code itself, because
                        // checkItemViewType returns display unchanged when the item passes.
                        newsCardItemNewsItem.setItemViewType(viewType);
                    }
                } else {
                    removeData.add(newsCardItem);
                }
            }

            // Removal waits until the loop ends so the fixed size and indices stay valid while
            // items are collected.
            data.removeAll(removeData);
        }
    }


    /**
     * 检查并设置显示类型（每一项，根据json内容显示item样式）
     */
    public static int checkItemViewType(@Nullable InfoStreamNewsBean newsCardItem) {
        // Returns the display code when its content rule holds, and -1 otherwise. Code 1 needs a
        // non-empty title; codes 2, 5, 6 and 9 need at least one image; code 3 needs two images
        // and code 4 needs three. Any other code, or a null item, gives -1. Example: display 3
        // with one image returns -1, and display 4 with three images returns 4.
        int viewType = -1;
        if (newsCardItem == null) return viewType;

        int display = newsCardItem.getDisplay();
        List<String> images = newsCardItem.getImages();
        switch (display) {
            case 1://纯文本
                if (!TextUtils.isEmpty(newsCardItem.getTitle())) {
                    viewType = 1;
                }
                break;
            case 2://一图 （缩略图，在右边）
                if (!CommonUtils.isEmpty(images)) {
                    viewType = 2;
                }
                break;
            case 6://一图 （缩略图，在前面）
                if (!CommonUtils.isEmpty(images)) {
                    viewType = 6;
                }
                break;
            case 5://一大图
                if (!CommonUtils.isEmpty(images)) {
                    viewType = 5;
                }
                break;
            case 3://两图
                if (CommonUtils.getListSize(images) >= 2) {
                    viewType = 3;
                }
                break;
            case 4://三图 或 横滑
                if (CommonUtils.getListSize(images) >= 3) {
                    viewType = 4;
                }
                break;
            case 9://视频item
                if (!CommonUtils.isEmpty(images)) {
                    viewType = 9;
                }
                break;
            default:
                break;
        }
        return viewType;
    }


    /**
     * 检查数据是否合法
     */
    private static boolean checkNewsCardItemType(InfoStreamNewsBean newsCardItem) {
        if (newsCardItem == null) return false;
        int dataType = newsCardItem.getDataType();
        return dataType == 13;
    }


    /**
     * 检查item类型样式所需的图片url数量，是否满足
     */
    private static boolean checkNewsCardStyleType(InfoStreamNewsBean newsCardItem) {
        // Gives the same content rules as a yes/no answer. It returns false for null, for unknown
        // codes, for an empty title on code 1, and for too few images. Codes 2, 5, 6 and 9 return
        // directly, so the final true is reached only by codes 1, 3 and 4.
        if (newsCardItem == null) return false;
        int display = newsCardItem.getDisplay();
        List<String> images = newsCardItem.getImages();
        switch (display) {
            case 1://纯文本
                if (TextUtils.isEmpty(newsCardItem.getTitle())) {
                    return false;
                }
                break;
            case 6:
            case 5:
            case 2://一图、一大图、一小图（缩略图，在右边）
            case 9://视频item
                if (images != null && images.size() >= 1) {
                    return true;
                } else {
                    return false;
                }
            case 3://两图
                if (images == null || images.size() < 2) {
                    return false;
                }
                break;
            case 4://三图
                if (images == null || images.size() < 3) {
                    return false;
                }
                break;
            default:
                return false;
        }

        return true;
    }


    /**
     * 是否是亿栏广告
     */
    public static boolean isYilan(@NonNull InfoStreamNewsBean newsBean) {
        // The literal is the receiver of equals, so a null source or key gives false. A match on
        // either field is enough.
        return "elad".equals(newsBean.getCpSrc()) || "elad".equals(newsBean.getCpKey());
    }
}
