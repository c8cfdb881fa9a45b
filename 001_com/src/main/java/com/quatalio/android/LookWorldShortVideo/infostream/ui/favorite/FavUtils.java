package com.quatalio.android.LookWorldShortVideo.infostream.ui.favorite;

import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamPreferences;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.db.DbUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.FnRunnable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Favourites helpers: whether any exist, and the day headings of the favourites list.
 */
public class FavUtils {

    private static final String PREF_KEY_FAVORITE_EXIST = "favorite_exist";

    public static void setFavoriteExist(boolean exist) {
        InfoStreamPreferences.getInstance(SmartInfoStream.getAppCtx()).setBooleanPreferences(PREF_KEY_FAVORITE_EXIST, exist);
    }

    /**
     * Tells the callback whether there are favourites: true at once where one was ever added,
     * else from the database.
     */
    public static void checkFavoriteExist(@Nullable final FnRunnable<Boolean> callback) {
        if (InfoStreamPreferences.getInstance(SmartInfoStream.getAppCtx()).getBooleanPreferences(PREF_KEY_FAVORITE_EXIST, false)) {
            if (callback != null) {
                callback.setArg(true).run();
            }
            return;
        }
        DbUtils.queryFavorites(new FnRunnable<List<InfoStreamNewsBean>>() {
            @Override
            protected void call(List<InfoStreamNewsBean> list) {
                boolean exist = !list.isEmpty();
                if (exist) {
                    setFavoriteExist(true);
                }
                if (callback != null) {
                    callback.setArg(exist).run();
                }
            }
        });
    }

    /**
     * The items (newest first) with a FavDateItem before the first item of each day; the last
     * item of each day is marked as such.
     */
    public static List<InfoStreamNewsBean> insertFavDateItem(List<InfoStreamNewsBean> items) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        List<InfoStreamNewsBean> result = new ArrayList<>();
        String lastDate = null;
        InfoStreamNewsBean last = null;
        for (InfoStreamNewsBean item : items) {
            String date = format.format(new Date(item.getRecordTime()));
            if (!date.equals(lastDate)) {
                if (last != null) {
                    last.setLastFavOfDay(true);
                }
                result.add(new FavDateItem(date));
                lastDate = date;
            }
            item.setLastFavOfDay(false);
            result.add(item);
            last = item;
        }
        if (last != null) {
            last.setLastFavOfDay(true);
        }
        return result;
    }
}
