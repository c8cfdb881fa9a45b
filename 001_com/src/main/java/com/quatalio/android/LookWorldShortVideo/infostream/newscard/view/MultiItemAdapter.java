/*
 * Creates the view holder for each feed card type in a RecyclerView. The base adapter is asked
 * first, and only when it returns no holder does the switch here pick a layout and holder class by
 * the integer view type. Each holder gets the same view type, the page and the channel, so it acts
 * on the page and channel this adapter was built with. Types 0 and 4 share one layout and holder,
 * type 6 picks its layout from whether the page is the favorites page, and a type with no case
 * leaves the result null.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.vh.AdPlaceHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.vh.BaseViewHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.vh.BigImageHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.vh.HotWordHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.vh.LeftImgRightTxtHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.vh.PureImageHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.vh.PureTextHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.vh.ThreeImageHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.vh.TwoImageHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.vh.TxtImgHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.vh.VideoHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.ui.favorite.vh.FavDateViewHolder;

public class MultiItemAdapter extends BaseMultiItemAdapter {

    private static String TAG = "MultiItemAdapter";

    /**
     * Everything goes to the base adapter; mPage, mMultiChannel and layoutInflater, used below,
     * are not declared here and come from that class.
     */
    public MultiItemAdapter(Context context, RecyclerView rv, SmartInfoPage mSmartInfoPage, MultiChannel multiChannel) {
        super(context, rv, mSmartInfoPage, multiChannel);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Base-class types take priority: a non-null holder from the base adapter is returned
        // unchanged, so a view type handled there never reaches the switch below, even if it is
        // listed in it.
        BaseViewHolder baseHolder = super.onCreateViewHolder(parent, viewType);
        if (baseHolder != null) {
            return baseHolder;
        }

        // Stays null when the view type matches no case, and that null is what the method returns.
        BaseViewHolder vh = null;
        View itemView;
        switch (viewType) {
            // 纯文字
            case 1:
                // Inflating with attachToRoot false lets the RecyclerView add the item view
                // itself, while passing the parent lets the layout's own layout params be resolved
                // against it.
                itemView = layoutInflater.inflate(R.layout.smart_info_rv_item_pure_txt, parent, false);
                vh = new PureTextHolder(itemView, viewType, mPage, mMultiChannel);
                break;
            // 纯图片
            case 5:
                itemView = layoutInflater.inflate(R.layout.smart_info_rv_item_pure_img, parent, false);
                vh = new PureImageHolder(itemView, viewType, mPage, mMultiChannel);
                break;

            // 文字加图片
            case 6:
                // The favorites page gets its own variant of the text-and-image layout, while the
                // holder class is the same for both.
                itemView = layoutInflater.inflate(mPage.isFavoritePage()?R.layout.smart_info_rv_item_txt_img_fav:R.layout.smart_info_rv_item_txt_img, parent, false);
                vh = new TxtImgHolder(itemView,viewType,mPage,mMultiChannel);
                break;

            // 两图
            case 3:
                itemView = layoutInflater.inflate(R.layout.smart_info_rv_item_2_img, parent, false);
                vh = new TwoImageHolder(itemView,viewType,mPage,mMultiChannel);
                break;
            // 三图
            case 0:
            // Type 0 falls through to type 4, so both render with the three-image layout and
            // holder.
            case 4:
                itemView = layoutInflater.inflate(R.layout.smart_info_rv_item_3_img, parent, false);
                vh = new ThreeImageHolder(itemView,viewType,mPage,mMultiChannel);
                break;
            // 大图
            case 2:
                itemView = layoutInflater.inflate(R.layout.smart_info_rv_item_big_img, parent, false);
                vh = new BigImageHolder(itemView,viewType,mPage,mMultiChannel);
                break;
            // 视频
            case 9:
                itemView = layoutInflater.inflate(R.layout.smart_info_rv_item_video,parent,false);
                vh = new VideoHolder(itemView,viewType,mPage,mMultiChannel);
                break;
            // 广告占位
            case -21:
                itemView = layoutInflater.inflate(R.layout.smart_info_rv_item_adplace,parent,false);
                vh = new AdPlaceHolder(itemView,viewType,mPage,mMultiChannel);
                break;
            // 热词
            case 10:
                itemView = layoutInflater.inflate(R.layout.smart_info_rv_item_hot_word,parent,false);
                vh = new HotWordHolder(itemView,viewType,mPage,mMultiChannel);
                break;
            // 左图右文
            case 11:
                itemView = layoutInflater.inflate(R.layout.smart_info_rv_item_left_img_right_txt,parent,false);
                vh = new LeftImgRightTxtHolder(itemView,viewType,mPage,mMultiChannel);
                break;
            // 收藏日期标题
            case 103:
                itemView = layoutInflater.inflate(R.layout.smart_info_rv_item_fav_date,parent,false);
                // The date header holder comes from the favorites package but is built with the
                // same four arguments as the card holders.
                vh = new FavDateViewHolder(itemView,viewType,mPage,mMultiChannel);
                break;
            default:
                break;
        }
        return vh;
    }
}
