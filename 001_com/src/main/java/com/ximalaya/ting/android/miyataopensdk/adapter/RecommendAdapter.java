/*
 * Shows albums in a RecyclerView list, one row each with cover, title, track count, play count, a
 * subscribe button and an extension tag. When the host fragment is set, it is treated as a
 * PlayFragment and its playing-sound info supplies the current track and album for trace events.
 * Those events fire when extension albums are bound, when an album row is tapped, and after a
 * subscribe change succeeds. A subscribe tap first checks login, then asks SubscribeHelper for the
 * opposite of the state captured at bind time; on success the album's flag is updated and the
 * whole list is rebound.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.miyataopensdk.common.helper.AlbumTrackingUtil;
import com.ximalaya.ting.android.miyataopensdk.common.helper.ImageLoaderUtil;
import com.ximalaya.ting.android.miyataopensdk.common.helper.LoginHelper;
import com.ximalaya.ting.android.miyataopensdk.common.helper.SubscribeHelper;
import com.ximalaya.ting.android.miyataopensdk.common.util.DensityUtil;
import com.ximalaya.ting.android.miyataopensdk.common.util.NumberFormatUtil;
import com.ximalaya.ting.android.miyataopensdk.common.util.ToastUtil;
import com.ximalaya.ting.android.miyataopensdk.fragment.playpage.PlayFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageConfigModel;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.PlayingSoundInfo;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import tracing.sdk.core.api.event.TraceEvent;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter
        extends RecyclerView.Adapter {

    /**
     * context
     */
    private Context context;

    /**
     * Host fragment; may be null, which skips all trace events and their playing-sound lookup, but
     * when non-null it is cast to PlayFragment in binding, clicks and the subscribe callback.
     */
    private BaseFragment2 fragment;

    /**
     * data source
     */
    private List<Album> albums = new ArrayList<>();

    public RecommendAdapter(BaseFragment2 fragment) {
        // Uses the SDK's application context rather than the fragment's for inflation and image
        // loading, so it does not depend on the fragment's lifecycle.
        this.context = XmUISdk.getInstance().getAppContext();
        DensityUtil.dp2px(context, 54.0F);
        this.fragment = fragment;
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType) {
        // Every row uses the same layout whatever viewType is, which is what lets onBindViewHolder
        // cast every holder to RecommendViewHolder.
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(
            @NonNull RecyclerView.ViewHolder holder,
            @SuppressLint("RecyclerView") int position) {
        bindViewHolder((RecommendViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    /**
     * A null argument is ignored and keeps the current rows; otherwise the elements are copied
     * into the adapter's own list, so later changes to the caller's list do not reach the adapter,
     * and every row is rebound.
     */
    public void setAlbums(List<Album> albums) {
        if (albums == null) {
            return;
        }
        if (this.albums == null) {
            this.albums = new ArrayList<>();
        }
        this.albums.clear();
        this.albums.addAll(albums);
        notifyDataSetChanged();
    }

    public List<Album> getAlbums() {
        // Returns the adapter's own list, not a copy; edits made through it only show after a
        // notify call.
        return this.albums;
    }

    public @NonNull
    RecommendViewHolder inflateViewHolder(
            @NonNull ViewGroup parent,
            int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_album_item, parent, false);
        return new RecommendViewHolder(itemView);
    }

    public void bindViewHolder(
            @NonNull RecommendViewHolder holder,
            @SuppressLint("RecyclerView") int position) {

        // A position past the end of the list is ignored, leaving the holder's old content.
        if (albums == null || albums.size() <= position) {
            return;
        }
        HomePageConfigModel configModel = XmUISdk.getConfigModel();
        // The subscribe button is only ever made visible here, when the config exists and hasPm()
        // is true; otherwise its visibility stays as the layout or an earlier binding left it.
        if (configModel != null) {
            if (XmUISdk.getConfigModel().hasPm()) {
                holder.subscribeView.setVisibility(View.VISIBLE);
            }
        }

        Album album = albums.get(position);
        // This bind-time value is captured by the subscribe listener, which requests the opposite
        // state, so the row must be rebound after a change for the next tap to be correct.
        boolean subscribed = album.isHasSubscribed();
        holder.subscribeView.setText(subscribed ? "已收藏" : "收藏");
        holder.subscribeView.setCompoundDrawablesWithIntrinsicBounds(subscribed ? R.drawable.framework_icon_subscribe
                : R.drawable.framework_icon_un_subscribe, 0, 0, 0);
        holder.titleView.setText(album.getAlbumTitle());
        // Zero tracks hides the count with INVISIBLE, not GONE, so the row keeps its layout space;
        // for example, 12 tracks shows "12集".
        if (album.getTotalTrackCount() != 0) {
            holder.trackCountView.setVisibility(View.VISIBLE);
            holder.trackCountView.setText(album.getTotalTrackCount() + "集");
        } else {
            holder.trackCountView.setVisibility(View.INVISIBLE);
        }
        holder.trackCountView.setVisibility(album.getTotalTrackCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.playCountView.setText(NumberFormatUtil.formatCount(album.getPlayCount()));

        // Attaches the bound album to the container view under the framework_container key.
        holder.containerView.setTag(R.id.framework_container, album);

        ImageLoaderUtil.getInstance(context)
                .displayImage(holder.coverView, album.getValidCover(), R.drawable.framework_default_album);

        // The lambda captures this album, so a tap acts on the album bound here, not on whatever
        // the position holds later.
        holder.containerView.setOnClickListener((v) -> onAlbumClick(album, v));

        // Exposure event for extension albums. It is logged on every bind, including rebinds after
        // scrolling or notifyDataSetChanged, and only while playing-sound info is available.
        if (fragment != null && album.isExtension) {
            PlayFragment playFragment = (PlayFragment) fragment;
            PlayingSoundInfo playingSoundInfo = playFragment.getPlayingSoundInfo();
            if (playingSoundInfo != null) {
                TraceEvent event = new TraceEvent();
                event.withActionType(37537);
                event.withPageId("slipPage");
                event.with("currTrackId", "" + playingSoundInfo.trackId);
                event.with("currAlbumId", "" + playingSoundInfo.albumId);
                event.with("albumId", "" + album.getId());
                event.with("currPage", "soundPlayPage");
                event.with("exploreType", "1");
                event.with("type", "声音播放页-相似专辑声播广告");
                event.with("isAd", "true");
                event.create();
            }
        }
        holder.subscribeView.setOnClickListener(v -> onSubscribeClick(subscribed, album, position, v));
        holder.extensionTagView.setVisibility(album.isExtension ? View.VISIBLE : View.GONE);
    }

    /**
     * handleAlbumClick always runs first, even without a fragment; the trace event afterwards
     * needs both the fragment and its playing-sound info.
     */
    private void onAlbumClick(Album album, View v) {
        AlbumTrackingUtil.handleAlbumClick(album.getId(), album.isExtension, album.responseId);
        if (fragment == null) {
            return;
        }
        PlayingSoundInfo info = ((PlayFragment) fragment).getPlayingSoundInfo();
        if (info == null) {
            return;
        }
        // The playing info is converted to a Track so AlbumTrackingUtil.getTrackType can classify
        // the current track for the event fields.
        Track curTrack = PlayingSoundInfo.trackInfo2Track(info);
        if (album.isExtension) {
            TraceEvent event = new TraceEvent();
            event.withClickActionType(37536);
            event.withPageId("slipPage");
            event.with("currTrackId", "" + info.trackId);
            event.with("currAlbumId", "" + info.albumId);
            event.with("albumId", "" + album.getId());
            event.with("currPage", "soundPlayPage");
            event.with("type", "声音播放页-相似专辑声播广告");
            event.with("isAd", "true");
            event.create();
        } else {
            TraceEvent event = new TraceEvent();
            event.withClickActionType(37452);
            event.with("albumId", "" + album.getId());
            event.with("albumTitle", album.getAlbumTitle());
            event.with("currPage", "soundPlayPage");
            event.with("currTrackName", info.title);
            // albumType repeats the track type, except that "整条试听" is reported as "免费".
            event.with("albumType", AlbumTrackingUtil.getTrackType(curTrack).equals("整条试听") ? "免费" : AlbumTrackingUtil.getTrackType(curTrack));
            event.with("trackType", AlbumTrackingUtil.getTrackType(curTrack));
            event.with("currTrackId", "" + info.trackId);
            event.with("currAlbumId", "" + info.albumId);
            event.with("currAlbumName", info.albumTitle);
            event.create();
        }
    }

    // 订阅或者取消订阅
    private void onSubscribeClick(boolean isSubscribe, Album album, @SuppressLint("RecyclerView") int position, View v) {
        // A user who is not logged in is sent to login and no request is made, so they must tap
        // again after logging in.
        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.toLogin();
            return;
        }
        // 订阅或者取消订阅
        SubscribeHelper.subscribeAlbum(fragment, !isSubscribe, album.getId(), new SubscribeHelper.SubscribeCallback() {
            // Runs on success. A toast shows only on a change from unsubscribed to subscribed, so
            // unsubscribing is silent; status records the new state.
            @Override
            public void onSuccess(boolean oldSubscribed, boolean newSubscribed) {
                // Skips all UI work and tracing when there is no context.
                if (context == null) {
                    return;
                }
                album.setHasSubscribed(newSubscribed);
                if (newSubscribed && !oldSubscribed) {
                    ToastUtil.showSuccessToast("收藏成功 可在“我的-收藏”查看");
                }
                // A full rebind refreshes the label and icon and re-captures the new subscribed
                // value in every subscribe listener.
                notifyDataSetChanged();
                if (fragment != null) {
                    PlayingSoundInfo info = ((PlayFragment) fragment).getPlayingSoundInfo();
                    if (info == null) {
                        return;
                    }
                    Track curTrack = PlayingSoundInfo.trackInfo2Track(info);
                    TraceEvent event = new TraceEvent();
                    event.withClickActionType(37451);
                    event.with("albumId", "" + album.getId());
                    event.with("albumTitle", album.getAlbumTitle());
                    event.with("status", newSubscribed ? "收藏" : "取消收藏");
                    event.with("currPage", "soundPlayPage");
                    event.with("currTrackName", info.title);
                    event.with("albumType", AlbumTrackingUtil.getTrackType(curTrack).equals("整条试听") ? "免费" : AlbumTrackingUtil.getTrackType(curTrack));
                    event.with("trackType", AlbumTrackingUtil.getTrackType(curTrack));
                    event.with("currTrackId", "" + info.trackId);
                    event.with("currAlbumId", "" + info.albumId);
                    event.with("currAlbumName", info.albumTitle);
                    event.create();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (context == null) {
                    return;
                }
                // TextUtils.isEmpty treats null and "" alike, so either falls back to the default
                // failure text.
                ToastUtil.showFailToast(TextUtils.isEmpty(errorMsg) ? "收藏失败！" : errorMsg);
            }
        });
    }

    /**
     * Looks up each row's child views once when the row is inflated, so binding does not search
     * the view tree again.
     */
    static class RecommendViewHolder extends RecyclerView.ViewHolder {

        final View containerView;
        final ImageView coverView;
        final TextView titleView;
        final TextView trackCountView;
        final TextView playCountView;
        final TextView subscribeView;
        final TextView extensionTagView;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            subscribeView = itemView.findViewById(R.id.framework_tv_play_album_subscribe);
            playCountView = itemView.findViewById(R.id.framework_tv_play_album_play_count);
            trackCountView = itemView.findViewById(R.id.framework_tv_play_album_track_count);
            coverView = itemView.findViewById(R.id.framework_iv_play_album_cover);
            titleView = itemView.findViewById(R.id.framework_tv_play_album_name);
            extensionTagView = itemView.findViewById(R.id.tv_extension_tg);
            containerView = itemView.findViewById(R.id.framework_container);
        }
    }
}
