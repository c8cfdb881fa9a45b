/*
 * Lists related album recommendations, followed by one "powered by" footer row. getItemCount
 * reports one more row than there are albums, and getItemViewType marks the last position as the
 * footer (type 1). Album rows show cover, tag, title and either the play count or a same-host
 * label. An optional marker badge indents the first line of the title. The host sets
 * currentAlbumId for that label and currentAlbum for trace fields; neither setter refreshes rows
 * already bound. Extension albums log an exposure event on bind and an ad click event on tap.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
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
import com.ximalaya.ting.android.miyataopensdk.common.util.DensityUtil;
import com.ximalaya.ting.android.miyataopensdk.common.util.NumberFormatUtil;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import tracing.sdk.core.api.event.TraceEvent;

import java.util.ArrayList;
import java.util.List;

public class RelativeRecommendAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * context
     */
    private Context context;
    /**
     * data source
     */
    private List<Album> albums = new ArrayList<>();
    /**
     * Compared with each album's getUid(), not getId(); 0 means the same-host label is never
     * shown.
     */
    private long currentAlbumId = 0;

    /**
     * Does not notify, so rows already bound keep their label until they are rebound.
     */
    public void setCurrentAlbumId(long albumId) {
        this.currentAlbumId = albumId;
    }

    public RelativeRecommendAdapter() {
        this.context = XmUISdk.getInstance().getAppContext();
        DensityUtil.dp2px(context, 103.0F);
        // 30dp converted to pixels; used as the first-line indent of titles that show the marker
        // badge.
        indentPx = DensityUtil.dp2px(context, 30.0F);
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType) {
        // view type 1 is the "powered by" footer
        if (viewType == 1) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View itemView = LayoutInflater.from(context).inflate(R.layout.main_layout_all_page_powered_by, parent,
                    false);
            return new RelativeRecommendAdapter.FooterViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.framework_item_album_relative_recommend, parent, false);
            return new RelativeAlbumViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 @SuppressLint("RecyclerView") int position) {
        // The footer's adapter position equals albums.size(), so the footer already returns here
        // before the view-type check.
        if (albums == null || albums.size() <= holder.getAdapterPosition()) {
            return;
        }
        if (getItemViewType(position) == 1) {
            return;
        }
        RelativeAlbumViewHolder albumViewHolder = (RelativeAlbumViewHolder) holder;
        // Reads the album by the holder's adapter position, not the position parameter, while the
        // click listener below captures the parameter.
        Album album = albums.get(albumViewHolder.getAdapterPosition());
        AlbumTrackingUtil.setAlbumTag(albumViewHolder.tagView, album);
        ImageLoaderUtil.getInstance(context)
                .displayImage(albumViewHolder.coverView, album
                        .getValidCover(), R.drawable.host_default_album_145);


        // Matches only when the album's uid equals a non-zero currentAlbumId. Both branches set
        // the drawable because recycled holders may carry the other branch's icon.
        if (currentAlbumId == album.getUid() && currentAlbumId != 0) {
            albumViewHolder.playNumView.setCompoundDrawablesWithIntrinsicBounds(0,
                    0,
                    0,
                    0);
            albumViewHolder.playNumView.setText("相同主播");
        } else {
            albumViewHolder.playNumView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.framework_icon_play_relative_recomment,
                    0,
                    0,
                    0);
            albumViewHolder.playNumView.setText(NumberFormatUtil.formatCount(album.getPlayCount()));
        }

        SpannableString titleSp = new SpannableString(album.getAlbumTitle());

        if (album.isFinishedForSite()) {
            albumViewHolder.sampleView.setVisibility(View.VISIBLE);
            // LeadingMarginSpan.Standard(indentPx, 0) indents only the title's first line, leaving
            // room for the visible badge; later lines start at 0.
            titleSp.setSpan(new LeadingMarginSpan.Standard(indentPx, 0), 0, titleSp.length(), Spanned
                    .SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            albumViewHolder.sampleView.setVisibility(View.GONE);
        }

        albumViewHolder.extensionTagView.setVisibility(album.isExtension ? View.VISIBLE : View.GONE);

        albumViewHolder.titleView.setText(titleSp);
        albumViewHolder.containerView.setOnClickListener((v) -> onAlbumClick(album, position, v));

        // Logged on every bind of an extension album; currAlbumId falls back to "-1" when
        // currentAlbum is unset.
        if (album.isExtension) {
            TraceEvent event = new TraceEvent();
            event.withActionType(37528);
            event.withPageId("slipPage");
            event.with("currAlbumId", currentAlbum == null ? "-1" : "" + currentAlbum.getId());
            event.with("albumId", "" + album.getId());
            event.with("currPage", "album");
            event.with("exploreType", "1");
            event.with("type", "专辑详情页-相似推荐声播广告");
            event.with("isAd", "true");
            event.create();
        }
    }

    private int indentPx;

    @Override
    public int getItemCount() {
        // Always at least 1: a null or empty list still yields the footer row, and 5 albums give 6
        // rows.
        return this.albums != null ? albums.size() + 1 : 1;
    }

    /**
     * Null input is ignored; otherwise the elements are copied into the adapter's own list and
     * every row is rebound.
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
        return this.albums;
    }

    /**
     * Used only for trace fields; it is set apart from currentAlbumId, so the two can describe
     * different albums.
     */
    private Album currentAlbum;

    public void setCurrentAlbum(Album album) {
        this.currentAlbum = album;
    }

    /**
     * handleAlbumClick runs for every tap; the trace position is 1-based, so the first row reports
     * "1". albumType describes currentAlbum, not the tapped album.
     */
    private void onAlbumClick(Album album, @SuppressLint("RecyclerView") int position, View v) {
        AlbumTrackingUtil.handleAlbumClick(album.getId(), album.isExtension, album.responseId);
        if (album.isExtension) {
            TraceEvent event = new TraceEvent();
            event.withClickActionType(37527);
            event.with("currAlbumId", this.currentAlbum != null ? "" + this.currentAlbum.getId() : "-1");
            event.with("currAlbumName", this.currentAlbum != null ? this.currentAlbum.getAlbumTitle() : "");
            event.with("albumId", "" + album.getId());
            event.with("currPage", "album");
            event.with("type", "专辑详情页-相似推荐声播广告");
            event.with("isAd", "true");
            event.create();
        } else {
            TraceEvent event = new TraceEvent();
            event.withClickActionType(37436);
            event.with("albumId", "" + album.getId());
            event.with("position", "" + (position + 1));
            event.with("currPage", "album");
            event.with("currAlbumId", this.currentAlbum != null ? "" + this.currentAlbum.getId() : "-1");
            event.with("currAlbumName", this.currentAlbum != null ? this.currentAlbum.getAlbumTitle() : "");
            event.with("albumType", AlbumTrackingUtil.getAlbumType(this.currentAlbum));
            event.create();
        }
    }

    static class RelativeAlbumViewHolder extends RecyclerView.ViewHolder {

        final View containerView;
        final ImageView coverView;
        final TextView titleView;
        final TextView playNumView;
        final TextView tagView;
        final TextView sampleView;
        final TextView extensionTagView;

        public RelativeAlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            tagView = itemView.findViewById(R.id.main_item_album_tag);
            sampleView = itemView.findViewById(R.id.main_sample_tv);
            extensionTagView = itemView.findViewById(R.id.tv_extension_tg);
            playNumView = itemView.findViewById(R.id.main_tv_album_play_num);
            coverView = itemView.findViewById(R.id.main_iv_album_cover);
            titleView = itemView.findViewById(R.id.main_tv_album_title);
            containerView = itemView.findViewById(R.id.main_tv_album_container);
        }
    }

    /**
     * Footer rows have no fields to bind; onBindViewHolder returns before touching them.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View view) {
            super(view);
        }
    }

    // 1: "powered by" footer after the last album, 0: album item
    @Override
    public int getItemViewType(int position) {
        // The count-of-1 check returns before albums.size() is read, so a null list never reaches
        // that call; with 3 albums, positions 0–2 are type 0 and position 3 is the footer.
        if (getItemCount() == 1) {
            return 1;
        }
        if (position == albums.size()) {
            return 1;
        }
        return 0;
    }
}
