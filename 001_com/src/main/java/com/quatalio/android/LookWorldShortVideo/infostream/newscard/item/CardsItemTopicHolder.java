/*
 * Binds a topic card that shows up to three hot entries and a button that opens the full hot list.
 * setNewsBean passes a NewsItemTopic to fillViews, which builds one list: the topic's hot words
 * first, then its aggregation item if it has one. fillViews fills the three TopicHotView slots in
 * that order, attaches click handlers and sends exposure statistics for each entry it shows. A tap
 * on a hot word opens a recommendation screen for that word, a tap on the more button opens the
 * hot-words screen, and both screens get the channel's position, ad and display settings as intent
 * extras.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.quatalio.android.LookWorldShortVideo.infostream.ISmartInfoAggregation;
import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamManager;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoWidgetParams;
import com.quatalio.android.LookWorldShortVideo.infostream.activity.HotWordsActivity;
import com.quatalio.android.LookWorldShortVideo.infostream.activity.SmartInfoCpuRecChannelActivity;
import com.quatalio.android.LookWorldShortVideo.infostream.aggregation.AggregationListenerAdapter;
import com.quatalio.android.LookWorldShortVideo.infostream.aggregation.BdAggregation;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.BdHotWord;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.BdHotWordManager;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsItemTopic;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayManager;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayView;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.TopicHotView;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.InfoStreamStatisticsPolicy;
import com.smart.system.commonlib.CommonUtils;
import com.smart.system.commonlib.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CardsItemTopicHolder extends CardsItemBaseViewHolder {
    /**
     * The hex hash code in the tag tells apart the log lines of different holder instances.
     */
    private final String TAG = "CardsItemTopicHolder-" + Integer.toHexString(hashCode());
    /**
     * There is one rank image per slot, indexed by the slot number 0 to 2.
     */
    private static final int[] RANK_DRAWABLE_RES_ID = new int[] {
            R.drawable.smart_info_focus_1,
            R.drawable.smart_info_focus_2,
            R.drawable.smart_info_focus_3,
    };
    private final TopicHotView[] mHotViews;
    private final View[] mVLines;
    private View mTvMoreHotWords;
    private View mContentView;

    public CardsItemTopicHolder(Context context, View itemView, BitmapDisplayManager bitmapManager, boolean darkMode, SmartInfoPage pageView) {
        super(context, itemView, bitmapManager, darkMode, pageView);
        //不显示分割线
        itemView.setTag(R.id.smart_info_tag_rv_divider, false);
        // Clears the item-level click listener, so taps go to the per-slot listeners and the more
        // button instead.
        itemView.setOnClickListener(null);//reset
        mContentView = itemView.findViewById(R.id.contentView);

        mHotViews = new TopicHotView[] {
                (TopicHotView) itemView.findViewById(R.id.topicHotView1),
                (TopicHotView) itemView.findViewById(R.id.topicHotView2),
                (TopicHotView) itemView.findViewById(R.id.topicHotView3),
        };
        // Two separator lines sit between the three slots. fillViews makes them follow the
        // visibility of slots 1 and 2.
        mVLines = new View[] {
                itemView.findViewById(R.id.line1),
                itemView.findViewById(R.id.line2),
        };
        mTvMoreHotWords = itemView.findViewById(R.id.tvMoreHotWords);
        // This holder is the click listener for the button, and its onClick routes the button to
        // the hot-words screen.
        mTvMoreHotWords.setOnClickListener(this);

        ViewUtils.setGradientDrawable(mContentView, 3, new int[]{0xFFFFEFE8, 0xFFFFFBE9}, 0, 0xFFFFFFFF);
        DebugLogUtil.d(TAG, "ctor mImageCornerRadius:" + mImageCornerRadius);
        // The thumbnails use the same corner radius as the other cards' images.
        for (TopicHotView hotView : mHotViews) {
            hotView.ivThumb.setCornerRadius(mImageCornerRadius);
        }
    }

    @Override
    protected boolean supportLabel() {
        return false;
    }

    @Override
    protected void addImageViews(List<BitmapDisplayView> images) {
        //ignore
    }

    @Override
    public void setTitleColor(int color) {
        //ignore
    }

    //for topic card
    private void fillViews(final NewsItemTopic newsItemTopic) {
        DebugLogUtil.d(TAG, "fillViews " + newsItemTopic);
        // Hot words always come before the aggregation item. With three or more hot words, the
        // aggregation falls outside the three slots and is not shown.
        ArrayList<Object> list = new ArrayList<>();
        List<BdHotWord> hotWords = newsItemTopic.getHotWords();
        list.addAll(hotWords);
        if (newsItemTopic.getAggregation() != null) {
            list.add(newsItemTopic.getAggregation());
        }
        // score carries the value of the most recent hot word into later slots. An aggregation
        // shown after hot words therefore displays 92% of the last hot word's viewer estimate, and
        // one with no hot word before it shows 0.
        double score = 0.0;//供聚合项估算人数
        for (int i = 0; i < 3; i++) {
            Object o = CommonUtils.getListIndex(list, i);
            TopicHotView view = mHotViews[i];
            if (o instanceof BdHotWord) {
                view.setVisibility(View.VISIBLE);
                final BdHotWord bdHotWord = (BdHotWord) o;
                view.tvTitle.setText(bdHotWord.getHotWord());
                score = bdHotWord.getScore();
                // The score is shown multiplied by one million and rounded. For example, a score
                // of 0.0123 displays as 12300, followed by the viewing suffix.
                view.tvScore.setText(Math.round(score * 1000000) + "人在看");
                view.tvRank.setImageResource(RANK_DRAWABLE_RES_ID[i]);
                view.ivThumb.setVisibility(View.VISIBLE);
                view.tvLabel.setImageResource(R.drawable.smart_info_focus_lable_hot);
                // The thumbnail URL is given a scheme prefix, so getThumbUrl is expected to return
                // an address that starts with "//".
                Glide.with(mContext)
                        .load("https:" + bdHotWord.getThumbUrl())
                        .into(view.ivThumb);
                // bdHotWord and newsItemTopic are final locals, so each listener keeps the word
                // and topic of the bind that created it.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startHotWordRecommendActivity(mContext, bdHotWord.getHotWord());
                        // The jump flag is set for this channel's position before the click
                        // statistics are sent.
                        InfoStreamManager.getInstance().setIsJumpOtherPage(mMultiChannel.getPositionId(), true);
                        InfoStreamStatisticsPolicy.infosCardItemClickStatistics(mContext, mMultiChannel, "1.29.2", mMultiChannel.getPositionId(), mMultiChannel.getId(),
                                null, "baidu-yuansheng", "baidu-yuansheng", 2, "bdhot", newsItemTopic.getUseScene());
                    }
                });
                //曝光上报
                InfoStreamStatisticsPolicy.infosCardItemExposureStatistics(mContext, mMultiChannel, "1.29.2", mMultiChannel.getPositionId(), mMultiChannel.getId(),
                        null, "baidu-yuansheng", "baidu-yuansheng", 2, "","bdhot",true, newsItemTopic.getUseScene());
            } else if (o instanceof ISmartInfoAggregation) {
                view.setVisibility(View.VISIBLE);
                ISmartInfoAggregation aggregation = (ISmartInfoAggregation) o;
                BdAggregation aggData = aggregation.getAggData();
                // The aggregation item records its own impression against this slot view. Its
                // clicks come back through the listener set below, not through the view's own
                // click listener.
                aggregation.handleImpression(view);
                view.tvTitle.setText(aggData.getLongTitle());
                // Example: a previous hot-word score of 0.0123 gives round(0.0123 * 0.92 *
                // 1000000) = 11316.
                view.tvScore.setText(Math.round(score * 0.92 * 1000000) + "人在看");

                view.tvRank.setImageResource(RANK_DRAWABLE_RES_ID[i]);
                // Aggregation entries have no thumbnail and use the topic label image instead of
                // the hot label image.
                view.ivThumb.setVisibility(View.GONE);
                view.tvLabel.setImageResource(R.drawable.smart_info_focus_lable_topic);
                aggregation.setListener(new AggregationListenerAdapter() {
                    @Override
                    public void onClick() {
                        InfoStreamManager.getInstance().setIsJumpOtherPage(mMultiChannel.getPositionId(), true);
                        InfoStreamStatisticsPolicy.infosCardItemClickStatistics(mContext, mMultiChannel, "1.29.2", mMultiChannel.getPositionId(), mMultiChannel.getId(),
                                null, "baidu-yuansheng", "baidu-yuansheng", 2, "bdtopic", newsItemTopic.getUseScene());
                    }
                });
                //曝光上报
                InfoStreamStatisticsPolicy.infosCardItemExposureStatistics(mContext, mMultiChannel, "1.29.2", mMultiChannel.getPositionId(), mMultiChannel.getId(),
                        null, "baidu-yuansheng", "baidu-yuansheng", 2, "","bdtopic",true,newsItemTopic.getUseScene());
            } else {
                // Any slot whose entry is neither a hot word nor an aggregation is hidden.
                view.setVisibility(View.GONE);
            }
        }
        // Each separator line copies the visibility of the slot after it, so a line is hidden
        // together with a hidden slot.
        mVLines[0].setVisibility(mHotViews[1].getVisibility());
        mVLines[1].setVisibility(mHotViews[2].getVisibility());
        // The full hot-word list is passed on, including any words beyond the three shown.
        BdHotWordManager.getInstance().handleHotWordsUseResult(hotWords);
        list.clear();
    }

    private void startHotWordRecommendActivity(Context from, String hotWord) {
        DebugLogUtil.d(TAG, "startHotWordRecommendActivity " + hotWord);
        List<Integer> listAdpositionIds = mMultiChannel.getListADPositionIds();
        SmartInfoWidgetParams params = mSmartInfoPage.getSmartInfoWidgetParams();
        // The channel id and name get a "_recommend" suffix, and the corner radius and ad padding
        // settings come from the page's widget params.
        Intent intent = new Intent(from, SmartInfoCpuRecChannelActivity.class)
                .putExtra("posId", mMultiChannel.getPositionId())
                .putExtra("channelId", mMultiChannel.getId() + "_recommend")
                .putExtra("channelName", mMultiChannel.getName() + "_recommend")
                .putExtra("hotWord", hotWord)
                .putExtra("supportAdPadding", params.supportAdPadding())
                .putExtra("imageCornerRadius", params.getImageCornerRadius());
        if (listAdpositionIds != null) {
            // The ad positions are copied into an ArrayList because putIntegerArrayListExtra
            // accepts only that type. The ad place id is added only when the position list exists.
            intent.putIntegerArrayListExtra("listAdPos", new ArrayList<>(listAdpositionIds))
            .putExtra("listAdId", mMultiChannel.getListADPlaceId());
        }
        from.startActivity(intent);
    }

    //更多热点
    private void startHotWordsActivity(Context context) {
        List<Integer> listAdpositionIds = mMultiChannel.getListADPositionIds();
        SmartInfoWidgetParams params = mSmartInfoPage.getSmartInfoWidgetParams();
        // This mirrors startHotWordRecommendActivity but uses the "_hot" suffix and passes no hot
        // word.
        Intent intent = new Intent(context, HotWordsActivity.class)
                .putExtra("posId", mMultiChannel.getPositionId())
                .putExtra("channelId", mMultiChannel.getId() + "_hot")
                .putExtra("channelName", mMultiChannel.getName() + "_hot")
                .putExtra("supportAdPadding", params.supportAdPadding())
                .putExtra("imageCornerRadius", params.getImageCornerRadius());
        if (listAdpositionIds != null) {
            intent.putIntegerArrayListExtra("listAdPos", new ArrayList<>(listAdpositionIds))
            .putExtra("listAdId", mMultiChannel.getListADPlaceId());
        }
        mContext.startActivity(intent);
        // The hot-list start statistic is recorded after the activity is launched, with "topic" as
        // its source.
        InfoStreamStatisticsPolicy.start_hot_list("topic");
    }

    @Override
    public void onClick(View v) {
        // The base click handling runs first, and only the more button adds the hot-words screen
        // on top of it.
        super.onClick(v);
        if (v == mTvMoreHotWords) {
            startHotWordsActivity(mContext);
        }
    }

    @Override
    public void setNewsBean(NewsCardItem newsBean, int dividerPosition) {
        super.setNewsBean(newsBean, dividerPosition);
        // The item must be a NewsItemTopic, or the cast throws ClassCastException.
        NewsItemTopic newsItemTopic = (NewsItemTopic) newsBean;
        DebugLogUtil.d(TAG, "setNewsBean " + newsItemTopic);
        fillViews(newsItemTopic);
    }
}
