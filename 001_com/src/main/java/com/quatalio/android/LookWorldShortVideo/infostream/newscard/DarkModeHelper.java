/*
 * Static helpers that choose between a light and a dark color resource from one boolean flag, and
 * either apply it to a view's background or text or return it as a color int. Each setter except
 * setHolderTitleColor first runs the null check, which logs and returns without touching anything,
 * so callers may pass views that a layout does not contain. There is no shared state beyond the
 * log tag, so a screen looks consistent only when the same flag is passed to each call that colors
 * it.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.item.CardsItemBaseViewHolder;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.ComBoxView;

public class DarkModeHelper {
    private static final String TAG="DarkModeHelper";

    /**
     * Returns true, after logging an error, when the view is null; every caller returns at once on
     * true, so a null view is skipped instead of throwing.
     */
    private static boolean checkViewIsNull(View view) {
        if(view == null) {
            DebugLogUtil.e(TAG, "View == null!");
            return true;
        }
        return false;
    }

    /**
     * Background of the list container; ContextCompat.getColor resolves the color through the
     * context, applying its theme on platforms that support themed colors.
     */
    public static void setListContainerBackgroundColor(Context context, View view, boolean isInfoDarkMode) {
        if(checkViewIsNull(view)) return;
        if(isInfoDarkMode) {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.smart_info_card_background_color_dark));
        }else {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.smart_info_card_background_color));
        }
    }

    /**
     * Pager indicator background, resolved the same way as the list container.
     */
    public static void setIndicatorBackgroundColor(Context context, View view, boolean isInfoDarkMode) {
        if(checkViewIsNull(view)) return;
        if(isInfoDarkMode) {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.smart_info_card_pager_indicator_color_dark));
        }else {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.smart_info_card_pager_indicator_color));
        }
    }
    /**
     * Card container background; these resources differ from the list container's, which carry a
     * "_color" suffix.
     */
    public static void setCardContainerBackgroundColor(Context context, View view, boolean isInfoDarkMode) {
        if(checkViewIsNull(view)) return;
        if(isInfoDarkMode) {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.smart_info_card_background_dark));
        }else {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.smart_info_card_background));
        }
    }
    /**
     * Accepts only a ComBoxView, so just that view type gets the per-item card background; it
     * still passes the View null check.
     */
    public static void setBackgroundColor(Context context, ComBoxView view, boolean isInfoDarkMode) {
        if(checkViewIsNull(view)) return;
        if(isInfoDarkMode) {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.smart_info_card_item_background_color_dark));
        }else {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.smart_info_card_item_background_color));
        }
    }


    /**
     * Text setters from here on read colors through context.getResources().getColor, while the
     * background setters use ContextCompat; each passes the resulting color int to
     * TextView.setTextColor.
     */
    public static void setSourceTextColor(Context context, TextView view, boolean isInfoDarkMode) {
        if(checkViewIsNull(view)) return;
        if (isInfoDarkMode) {
            view.setTextColor(context.getResources().getColor(R.color.smart_info_card_item_bottom_source_color_dark));
        } else {
            view.setTextColor(context.getResources().getColor(R.color.smart_info_card_item_bottom_source_color));
        }
    }

    public static void setLabelTextColor(Context context, TextView view, boolean isInfoDarkMode) {
        if(checkViewIsNull(view)) return;
        if (isInfoDarkMode) {
            view.setTextColor(context.getResources().getColor(R.color.smart_info_card_item_bottom_label_color_dark));
        } else {
            view.setTextColor(context.getResources().getColor(R.color.smart_info_card_item_bottom_label_color));
        }
    }

    public static void setTitleTextColor(Context context, TextView view, boolean isInfoDarkMode) {
        if(checkViewIsNull(view)) return;
        if (isInfoDarkMode) {
            view.setTextColor(context.getResources().getColor(R.color.smart_info_news_card_title_text_color_dark));
        } else {
            view.setTextColor(context.getResources().getColor(R.color.smart_info_news_card_title_text_color));
        }
    }

    public static void setNoReadTextColor(Context context, TextView view, boolean isInfoDarkMode) {
        if(checkViewIsNull(view)) return;
        if (isInfoDarkMode) {
            view.setTextColor(context.getResources().getColor(R.color.smart_info_card_item_no_read_text_dark));
        } else {
            view.setTextColor(context.getResources().getColor(R.color.smart_info_card_item_no_read_text));
        }
    }

    /**
     * These already-read resources are also used by setHolderTitleColor, so both paths give the
     * same title color.
     */
    public static void setAlreadlyReadTextColor(Context context,TextView view, boolean isInfoDarkMode) {
        if(checkViewIsNull(view)) return;
        if (isInfoDarkMode) {
            view.setTextColor(context.getResources().getColor(R.color.smart_info_card_item_already_read_text_dark));
        } else {
            view.setTextColor(context.getResources().getColor(R.color.smart_info_card_item_already_read_text));
        }
    }

    public static void setLoadingFailTextColor(Context context,TextView view, boolean isInfoDarkMode) {
        if(checkViewIsNull(view)) return;
        if (isInfoDarkMode) {
            view.setTextColor(context.getResources().getColor(R.color.smart_info_loading_fail_text_color_dark));
        } else {
            view.setTextColor(context.getResources().getColor(R.color.smart_info_loading_fail_text_color));
        }
    }

    public static void setLoadingTextColor(Context context,TextView view, boolean isInfoDarkMode) {
        if(checkViewIsNull(view)) return;
        if (isInfoDarkMode) {
            view.setTextColor(context.getResources().getColor(R.color.smart_info_bottom_loading_text_color_dark));
        } else {
            view.setTextColor(context.getResources().getColor(R.color.smart_info_bottom_loading_text_color));
        }
    }

    public static void setHintBackgroundColor(Context context,View view, boolean isInfoDarkMode){
        if(checkViewIsNull(view)) return;
        if (isInfoDarkMode){
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.smart_info_header_hint_view_color_dark));
        }else {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.smart_info_header_hint_view_color));
        }

    }
    /**
     * Checks the holder for null without logging, unlike checkViewIsNull, and hands the
     * already-read text color to the holder's own setTitleColor.
     */
    public static void setHolderTitleColor(Context context,CardsItemBaseViewHolder cardItemBaseViewHolder, boolean isInfoDarkMode){
        if (cardItemBaseViewHolder == null)return;
        if (isInfoDarkMode){
            cardItemBaseViewHolder.setTitleColor(context.getResources().getColor(R.color.smart_info_card_item_already_read_text_dark));
        }else {
            cardItemBaseViewHolder.setTitleColor(context.getResources().getColor(R.color.smart_info_card_item_already_read_text));
        }

    }

    /**
     * Returns the resolved color int instead of applying it, for callers that need the value
     * itself, such as the selected pager title color.
     */
    public static int getSelectedColor(Context context,boolean isDarkMode){
        if (isDarkMode){
            return context.getResources().getColor(R.color.smart_info_card_pager_selected_title_color_dark);
        }else {
            return context.getResources().getColor(R.color.smart_info_card_pager_selected_title_color);
        }
    }
    /**
     * Divider color between pager titles, returned as an int.
     */
    public static int getDivisionColor(Context context,boolean isDarkMode){
        if (isDarkMode){
            return context.getResources().getColor(R.color.smart_info_card_pager_title_divider_color_dark);
        }else {
            return context.getResources().getColor(R.color.smart_info_card_pager_title_divider_color);
        }

    }
    /**
     * Resolves the same two resources as getSelectedColor, so both return equal values for the
     * same flag.
     */
    public static int getStartColor(Context context,boolean isDarkMode){
        if (isDarkMode){
            return context.getResources().getColor(R.color.smart_info_card_pager_selected_title_color_dark);
        }else {
            return context.getResources().getColor(R.color.smart_info_card_pager_selected_title_color);
        }
    }
}
