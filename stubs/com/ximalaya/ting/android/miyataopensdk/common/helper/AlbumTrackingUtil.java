package com.ximalaya.ting.android.miyataopensdk.common.helper;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;

/**
 * Stand-in for the audio SDK's album helper: names the pay type of tracks and albums, shows an
 * album's tag, and logs album clicks (the SDK's album page is not here to open).
 */
public class AlbumTrackingUtil {
    private static final String TAG = "AlbumTrackingUtil";

    public static void handleAlbumClick(long albumId, boolean isExtension, String responseId) {
        Log.i(TAG, "album click " + albumId + " extension=" + isExtension + " response=" + responseId);
    }

    public static String getTrackType(Track track) {
        if (track == null || !track.isPaid()) {
            return "免费";
        }
        return track.isFree() ? "整条试听" : "付费";
    }

    public static String getAlbumType(Album album) {
        return album != null && album.isPaid() ? "付费" : "免费";
    }

    public static void setAlbumTag(TextView tagView, Album album) {
        if (album.isPaid()) {
            tagView.setText("付费");
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }
    }
}
