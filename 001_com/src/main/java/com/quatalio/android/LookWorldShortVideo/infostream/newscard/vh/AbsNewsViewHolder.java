/*
 * Binds an InfoStreamNewsBean to a news card: the title, the ComBox header (label, author, update
 * time, avatar, favorite state) and an app-download bar. For ads it registers the whole item and
 * the ad logo with the bean. It also listens for the bean's status callbacks, and updates the
 * download button only while that bean is still the bound item. Taps on the download button are
 * routed by the current download status. A favorite tap flips the icon at once and disables the
 * button until the event listener's callback shows the bean's real state. Recycling detaches the
 * listener and clears the avatar image load. Subclasses call super.onBindViewHolder first and then
 * fill their own views.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.vh;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamManager;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.baiducpu.FeedParseHelper;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.AppDownStatus;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.IBaseNews;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter.DataCheckHelper;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.ComBoxDownload;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.ComBoxView;

import java.util.ArrayList;

public abstract class AbsNewsViewHolder extends BaseViewHolder {

    protected TextView mTvTitle;
    @NonNull
    protected ComBoxView mComBoxView;
    protected ComBoxDownload mComBoxDownload;

    /**
     * Reused across binds and cleared on each ad bind; it holds only itemView and is handed to
     * registerViewForInteraction as the clickable views.
     */
    private final ArrayList<View> mClickViews = new ArrayList<>();
    /**
     * Cleared and refilled with the ad logo only when the bound ad is an app download.
     */
    private final ArrayList<View> mCreativeViews = new ArrayList<>();
    /**
     * Installed on ad beans in onBindViewHolder and removed in onViewRecycled, so each bean
     * reports to at most the holder it is currently bound to.
     */
    private final IBaseNews.OnNewsStatusListener mOnStatusListener = new IBaseNews.OnNewsStatusListener() {
        @Override
        public void onAdClick(@NonNull IBaseNews news) {
            DebugLogUtil.d(TAG, "onAdClick " + news);
            notifyItemClick(true);
        }

        @Override
        public void onAppDownloadStatusChanged(@NonNull IBaseNews news, @Nullable String msg, AppDownStatus downStatus, int progress) {
            // Compared by identity because the bean can report after this holder has been rebound
            // to another item; stale reports are dropped so they don't overwrite the new item's
            // button text.
            if (news == getCurBaseNews()) {
                DebugLogUtil.d(TAG, "onAppDownloadStatusChanged " + msg + ", downStatus:" + downStatus + ", progress:" + progress);
                updateDownloadStatus(downStatus, progress);
            }
        }
    };

    public AbsNewsViewHolder(@NonNull View itemView, int viewType, @NonNull SmartInfoPage smartInfoPage, MultiChannel channel) {
        super(itemView, viewType, smartInfoPage, channel);

        mTvTitle = itemView.findViewById(R.id.tvTitle);

        mComBoxView = itemView.findViewById(R.id.comBox);
        // Runs inside the constructor, so an overriding getComBoxViewType sees mSmartInfoPage (set
        // by the base constructor) but not fields of the subclass, which are still unset.
        mComBoxView.inflate(getComBoxViewType());
        // Child views of the ComBox send their clicks to this holder's onClick, which handles the
        // favorite button.
        mComBoxView.setChildViewClickListener(this);

        // fillAppDownloadView uses this view without a null check, so every layout bound here
        // needs a comBoxDownload view.
        mComBoxDownload = itemView.findViewById(R.id.comBoxDownload);
    }

    /**
     * Shows the bar only for app-download items and seeds the button text from the bean's stored
     * status and progress, so a reused view never keeps the previous item's text.
     */
    private void fillAppDownloadView(InfoStreamNewsBean infoStreamNewsBean) {
        if (infoStreamNewsBean.isAppDownload()) {
            mComBoxDownload.setVisibility(View.VISIBLE);
            mComBoxDownload.getTvAppName().setText(infoStreamNewsBean.getAppNameOrBrandName());
            updateDownloadStatus(infoStreamNewsBean.getAppDownStatus(), infoStreamNewsBean.getAppDownProgress());
        } else {
            mComBoxDownload.setVisibility(View.GONE);
        }
    }

    /**
     * 处理ComBox头部区域 信息展示
     *
     * @param newsBaseBean 当前Item的数据Bean
     */
    protected void fillComBoxView(final InfoStreamNewsBean newsBaseBean) {
        // Ads get no label, no update time, the ad logo only if the page allows it, and a fixed
        // author text; other items get label, origin, play count and, if allowed, the update time.
        final boolean adFlag = newsBaseBean.isAd();
        String textParam1 = null;
        if (adFlag) {
            textParam1 = null;
            mComBoxView.setLabelText(null);
            mComBoxView.setTextParams(null, mSmartInfoPage.isSupportComBoxAdLogo(), 0);
            mComBoxView.setAuthorText("精选推荐");
        } else {
            // The update time stays null for item view type 9 and when the page turns the feature
            // off, so setTextParams then receives null for it.
            if (9 != mItemViewType) {
                if (mSmartInfoPage.isSupportComBoxUpdateTime()) {
                    textParam1 = FeedParseHelper.getTransformedDateString(newsBaseBean.getNewsUpdateTime());
                }
            }
            mComBoxView.setLabelText(newsBaseBean.getLabel());
            mComBoxView.setAuthorText(newsBaseBean.getOrigin());
            mComBoxView.setTextParams(textParam1, false, newsBaseBean.getPlayCounts());
        }

        // The author group may be missing from the inflated ComBox layout, hence the null check;
        // when the page disables avatars the whole group is hidden.
        View vgAuthor = mComBoxView.getVgAuthor();
        if (vgAuthor != null) {
            if (mSmartInfoPage.isSupportComBoxAvatar()) {
                vgAuthor.setVisibility(View.VISIBLE);
                String authorUrl = newsBaseBean.getIconUrl();
                ImageView ivAuthorIcon = mComBoxView.getIvAuthorIcon();
                boolean load = false;
                if (ivAuthorIcon != null) {
                    // Ads never show an avatar, and an empty URL hides the icon instead of
                    // starting a load, so a recycled icon can't keep an old image visible.
                    if (adFlag || TextUtils.isEmpty(authorUrl)) {
                        ivAuthorIcon.setVisibility(View.GONE);
                    } else {
                        Glide.with(getContext()).load(authorUrl).into(ivAuthorIcon);
                        ivAuthorIcon.setVisibility(View.VISIBLE);
                        load = true;
                    }
                }

                View ivCpLogo = mComBoxView.getIvCpLogo();
                if (ivCpLogo != null) {
                    // The logo shows only if the avatar was loaded in this bind; load is true only
                    // when ivAuthorIcon is non-null. Example: an ad item leaves load false, so the
                    // logo is hidden even when DataCheckHelper.isYilan is true.
                    if (load && ivAuthorIcon.getVisibility() == View.VISIBLE && DataCheckHelper.isYilan(newsBaseBean)) {
                        ivCpLogo.setBackgroundResource(R.drawable.ic_yilan_logo);
                        ivCpLogo.setVisibility(View.VISIBLE);
                    } else {
                        ivCpLogo.setVisibility(View.GONE);
                    }
                }

            } else {
                vgAuthor.setVisibility(View.GONE);
            }
        }

        // Set on every bind because the view is reused between items with different favorite
        // states.
        mComBoxView.setFavoriteStatus(newsBaseBean.isFavStatus());
    }

    /**
     * ComBox 区域默认显示类型
     *
     * @see ComBoxView#inflate(int)
     */
    protected int getComBoxViewType() {
        // Favorite pages use type 4 and other pages type 1; it is read once in the constructor, so
        // changing the page config later does not re-inflate the ComBox.
        return mSmartInfoPage.isFavoritePage() ? 4 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull NewsCardItem newsCardItem, int position) {
        // The super call stores mBaseNews and mPosition, which getCurBaseNews, the status listener
        // and the notify methods read later in this bind.
        super.onBindViewHolder(newsCardItem, position);

        // Items bound to this holder must be InfoStreamNewsBean, or the cast throws
        // ClassCastException.
        final InfoStreamNewsBean newsBaseBean = (InfoStreamNewsBean) newsCardItem;

        mTvTitle.setText(newsBaseBean.getTitle());
        fillComBoxView(newsBaseBean);
        fillAppDownloadView(newsBaseBean);

        //推广广告样式适配
        if (newsBaseBean.isAd()) {
            // Set before registerViewForInteraction so ad clicks and download progress from the
            // bean reach this holder.
            newsBaseBean.setNewsStatusListener(mOnStatusListener);

            //1.整个Item可点击
            mClickViews.clear();
            mClickViews.add(itemView);

            //2.App下载类广告：注册广告角标及下载按钮点击事件
            if (newsBaseBean.isAppDownload()) {
                mCreativeViews.clear();
                ImageView ivAdLogo = mComBoxDownload.getIvAdLogo();
                mCreativeViews.add(ivAdLogo);
                TextView btnDownload = mComBoxDownload.getBtnDownload();
                // Routes the button tap to onClick below, where the current download status
                // decides the action.
                btnDownload.setOnClickListener(this);
            }
            newsBaseBean.registerViewForInteraction(itemView, mClickViews, mCreativeViews);
        }

        if (mSmartInfoPage.isFavoritePage()) {
            if (newsBaseBean.isLastFavOfDay()) {
                itemView.setTag(R.id.smart_info_tag_rv_divider, Boolean.FALSE);
            } else {
                itemView.setTag(R.id.smart_info_tag_rv_divider, Boolean.TRUE);
            }
        }

        // Reported after every view has been filled, once per bind.
        notifyItemExposure();
    }

    @Override
    public void onClick(View v) {
        // The super call reports plain item clicks when v is itemView.
        super.onClick(v);

        DebugLogUtil.d(TAG, "点击 v:" + v);

        // Running pauses and DownPaused resumes. DownSuccessful, DownFailed and InstallSuccessful
        // click the registered ad logo. Any other status clicks the whole item when the config's
        // isDownAPPConfirmPolicy is true, and the ad logo otherwise.
        if (v == mComBoxDownload.getBtnDownload()) {
            final InfoStreamNewsBean newsBean = (InfoStreamNewsBean) getCurBaseNews();
            AppDownStatus cpuDownStatus = newsBean.getAppDownStatus();
            DebugLogUtil.d(TAG, "onClick cpuDownStatus:" + cpuDownStatus);

            if (AppDownStatus.Running == cpuDownStatus) {
                newsBean.pauseAppDownload();

            } else if (AppDownStatus.DownPaused == cpuDownStatus) {
                newsBean.resumeAppDownload();

            } else if (AppDownStatus.DownSuccessful == cpuDownStatus) {
                ImageView ivAdLogo = mComBoxDownload.getIvAdLogo();
                ivAdLogo.performClick();

            } else if (AppDownStatus.DownFailed == cpuDownStatus) {
                ImageView ivAdLogo = mComBoxDownload.getIvAdLogo();
                ivAdLogo.performClick();

            } else if (AppDownStatus.InstallSuccessful == cpuDownStatus) {
                ImageView ivAdLogo = mComBoxDownload.getIvAdLogo();
                ivAdLogo.performClick();

            } else if (InfoStreamManager.getInstance().getConfigResponse().getData().isDownAPPConfirmPolicy()) {
                itemView.performClick();
            } else {
                ImageView ivAdLogo = mComBoxDownload.getIvAdLogo();
                ivAdLogo.performClick();
            }

        } else if (v == mComBoxView.getBtnFavorite()) {
            handleComBoxFavClick();
        }
    }

    /**
     * Optimistic toggle: if the item is not a favorite, the icon shows favorited and the button is
     * disabled; the callback re-enables it and shows the bean's status, so a request that leaves
     * the bean unchanged reverts the icon to unfavorited.
     */
    private void handleComBoxFavClick() {
        final InfoStreamNewsBean newsBean = (InfoStreamNewsBean) getCurBaseNews();
        View btnFav = mComBoxView.getBtnFavorite();
        boolean favStatus = newsBean.isFavStatus();
        boolean toFavStatus = !favStatus;

        DebugLogUtil.d(TAG, "点击 combox 收藏 <start> 当前收藏状态:" + (favStatus));

        mComBoxView.setFavoriteStatus(toFavStatus);
        // Disabled until the callback runs, so repeated taps can't start overlapping favorite
        // requests.
        btnFav.setClickable(false);
        notifyClickFavorite(toFavStatus, new Runnable() {
            @Override
            public void run() {
                btnFav.setClickable(true);

                final boolean favStatus = ((InfoStreamNewsBean) mBaseNews).isFavStatus();
                DebugLogUtil.d(TAG, "点击 combox 收藏 <end> 当前收藏状态:" + (favStatus));
                mComBoxView.setFavoriteStatus(favStatus);
            }
        });
    }

    @Override
    protected void onViewRecycled(@Nullable NewsCardItem newsBaseBean, int position) {
        super.onViewRecycled(newsBaseBean, position);
        // Detaching the listener stops later download callbacks from this bean reaching the holder
        // after it is reused.
        if (newsBaseBean != null) {
            ((InfoStreamNewsBean) newsBaseBean).setNewsStatusListener(null);
        }

        final ImageView vIcon = mComBoxView.getIvAuthorIcon();
        // Cancels any pending avatar load so it can't land on the view after it is rebound.
        CommonUtils.clearGlideTarget(getContext(), vIcon);
    }

    /**
     * 更新下载状态
     */
    private void updateDownloadStatus(AppDownStatus downStatus, int progress) {
        // Shared by the bind path and the status listener; the label comes from
        // AppDownStatus.getBtnText for the given status and progress.
        TextView btnDownload = mComBoxDownload.getBtnDownload();
        String btnText = AppDownStatus.getBtnText(downStatus, progress);
        btnDownload.setText(btnText);
    }
}
