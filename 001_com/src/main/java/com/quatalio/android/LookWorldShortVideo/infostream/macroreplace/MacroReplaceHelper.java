/*
 * Turns ad tracking URL templates into concrete URLs by swapping each fixed __NAME__ macro for the
 * matching MacroReplaceBean value. getMacroReplaceUrl does the substitution for one URL, and
 * getMacroReplaceClickIdUrl runs it over a list and appends a click id. GDTMacroReplaceHelper also
 * calls getMacroReplaceUrl before it fetches a URL.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.macroreplace;

import androidx.annotation.NonNull;

import java.util.List;

public class MacroReplaceHelper {
    private static final String TAG = "MacroReplaceHelper";

    /**
     * Macro tokens as they appear in URL templates. No token is a substring of another, so the
     * chain of replacements below cannot break a longer macro, whatever the order.
     */
    private static final String DN_X = "__DN_X__";
    private static final String DN_Y = "__DN_Y__";
    private static final String UP_X = "__UP_X__";
    private static final String UP_Y = "__UP_Y__";
    private static final String DN_AX = "__DN_AX__";
    private static final String DN_AY = "__DN_AY__";
    private static final String UP_AX = "__UP_AX__";
    private static final String UP_AY = "__UP_AY__";
    private static final String WIDTH = "__WIDTH__";
    private static final String HEIGHT = "__HEIGHT__";
    private static final String RQ_WIDTH = "__RQ_WIDTH__";
    private static final String RQ_HEIGHT = "__RQ_HEIGHT__";
    private static final String INSTALL_PKGNAME = "__INSTALL_PKGNAME__";
    private static final String REFER_PAGE = "__REFER_PAGE__";
    private static final String POSITION = "__POSITION__";

    private static final String VIDEO_START = "__VIDEO_START__";
    private static final String VIDEO_END = "__VIDEO_END__";
    private static final String VIDEO_STATE = "__VIDEO_STATE__";

    /**
     * Rewrites urls in place and returns the same list (null when an item has none), so the
     * caller's list is modified.
     * "&click_id=" is appended after the macros are filled, which assumes each URL already has a
     * query string. Only "" skips the append, so a null clickId appends the text "null".
     */
    public static List<String> getMacroReplaceClickIdUrl(MacroReplaceBean macroReplaceBean, String clickId, List<String> urls) {
        if (urls == null) {
            return null;
        }
        // Each entry is overwritten by index, so the list must be mutable, because an unmodifiable
        // list throws UnsupportedOperationException at urls.set. For example, "…?x=__DN_X__" with
        // dnX "120" and clickId "ab" becomes "…?x=120&click_id=ab".
        for (int i = 0; i < urls.size(); i++) {
            String newUrl = MacroReplaceHelper.getMacroReplaceUrl(urls.get(i), macroReplaceBean);
            StringBuilder replaceUrl = new StringBuilder();
            replaceUrl.append(newUrl);
            if (!"".equals(clickId)) {
                replaceUrl.append("&click_id=").append(clickId);
            }
            urls.set(i, replaceUrl.toString());
        }
        return urls;
    }

    /**
     * Each replace swaps every occurrence of its token, so a macro used twice is filled twice. Any
     * __NAME__ token not listed here stays in the URL unchanged. A null oldUrl, bean or bean value
     * throws NullPointerException.
     */
    public static String getMacroReplaceUrl(@NonNull String oldUrl, MacroReplaceBean macroReplaceBean) {
        return oldUrl.replace(DN_X, macroReplaceBean.getDnX())
                .replace(DN_Y, macroReplaceBean.getDnY())
                .replace(UP_X, macroReplaceBean.getUpX())
                .replace(UP_Y, macroReplaceBean.getUpY())
                .replace(DN_AX, macroReplaceBean.getDnAX())
                .replace(DN_AY, macroReplaceBean.getDnAY())
                .replace(UP_AX, macroReplaceBean.getUpAX())
                .replace(UP_AY, macroReplaceBean.getUpAY())
                .replace(WIDTH, macroReplaceBean.getWidth())
                .replace(HEIGHT, macroReplaceBean.getHeight())
                .replace(RQ_WIDTH, macroReplaceBean.getRqWidth())
                .replace(RQ_HEIGHT, macroReplaceBean.getRqHeight())
                .replace(INSTALL_PKGNAME, macroReplaceBean.getInstallPkgName())
                .replace(REFER_PAGE, macroReplaceBean.getReferPage())
                .replace(POSITION, macroReplaceBean.getPosition())
                .replace(VIDEO_START, macroReplaceBean.getVideoStart())
                .replace(VIDEO_END, macroReplaceBean.getVideoEnd())
                .replace(VIDEO_STATE, macroReplaceBean.getVideoState());
    }
}
