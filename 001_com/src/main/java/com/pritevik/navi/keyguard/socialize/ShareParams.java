/*
 * Holds one share request: its type, integer target code, source, a Wallpaper and a ShareInfo.
 * ShareInfo is a flat record with public fields describing what is shared; it converts to and from
 * JSON under fixed key names and can copy part of itself onto a cached Wallpaper. fromJson and
 * toJson use the same eleven keys, so a record survives a round trip, except that null strings
 * come back as empty strings.
 */
package com.pritevik.navi.keyguard.socialize;

import android.text.TextUtils;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareParams {

    private ShareInfo shareInfo;

    private ShareType shareType;

    private int shareTo;

    private Wallpaper wallpaper;

    private ShareSource shareSource;

    public void setShareSource(ShareSource shareSource) {
        this.shareSource = shareSource;
    }

    public ShareSource getShareSource() {
        return shareSource;
    }

    public ShareType getShareType() {
        return shareType;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public Wallpaper getWallpaper() {
        return wallpaper;
    }

    public int getShareTo() {
        return shareTo;
    }

    public void setShareTo(int shareTo) {
        this.shareTo = shareTo;
    }

    public void setWallpaper(Wallpaper wallpaper) {
        this.wallpaper = wallpaper;
    }

    public void setShareType(ShareType shareType) {
        this.shareType = shareType;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public static class ShareInfo {
        public String channelId;

        /**
         * Kept as the int code; ShareSource.valueOf turns it back into the enum and maps unknown
         * codes to Wallpaper.
         */
        public int shareSource;

        public String imgName;
        public int imageType;

        public String imgUrl;

        public String imgContent;

        public String crystalballIconUrl;

        public String webpageUrl;

        public String webpageTitle;

        public String publishId;

        public int type;

        /**
         * Parameter order differs from field order (imgContent comes before imgUrl, and type
         * follows imageType), so callers must pass arguments by position with care.
         */
        public ShareInfo(String channelId, int shareSource, String imgName,
                          String imgContent, String imgUrl, int imageType, int type,
                          String crystalballIconUrl, String webpageUrl, String webpageTitle,
                          String publishId) {
            this.channelId = channelId;
            this.shareSource = shareSource;
            this.imgName = imgName;
            this.imgContent = imgContent;
            this.imgUrl = imgUrl;
            this.imageType = imageType;
            this.crystalballIconUrl = crystalballIconUrl;
            this.webpageUrl = webpageUrl;
            this.webpageTitle = webpageTitle;
            this.publishId = publishId;
            this.type = type;
        }

        /**
         * optString and optInt turn missing keys into "" and 0, so only text that fails to parse
         * reaches the catch; callers must handle the null result it leaves.
         */
        public static ShareInfo fromJson(String json) {
            ShareInfo shareInfo = null;
            try {
                JSONObject jsonObject = new JSONObject(json);

                String channelId = jsonObject.optString("share_channel_id");
                // The key is spelled share_socure here and in toJson, so both places must change
                // together.
                int shareSource = jsonObject.optInt("share_socure");
                String imgName = jsonObject.optString("img_name");
                String imgContent = jsonObject.optString("img_content");
                String imgUrl = jsonObject.optString("img_url");
                int imageType = jsonObject.optInt("image_type");
                int type = jsonObject.optInt("type");
                String crystalballIconUrl = jsonObject.optString("crystalball_icon_url");
                String webpageUrl = jsonObject.optString("webpage_url");
                String webpageTitle = jsonObject.optString("webpage_title");
                String publishId = jsonObject.optString("publish_id");

                shareInfo = new ShareInfo(channelId, shareSource, imgName, imgContent, imgUrl,
                        imageType, type, crystalballIconUrl, webpageUrl, webpageTitle, publishId);

            } catch (Exception e) {
                e.printStackTrace();
                DebugLogUtil.d("share", "share webpape Exception");
            }
            return shareInfo;
        }

        public boolean isPartnerWebpage() {
            // Uses a plain substring test, so the domain text anywhere in the URL counts, for
            // example inside a query value; a null or empty URL gives false.
            return !TextUtils.isEmpty(webpageUrl) && webpageUrl.contains(".partner-site.example/");
        }

        public String toJson() {
            String json = null;
            try {
                JSONObject jsonObject = new JSONObject();
                // In org.json, put with a null value removes the key, so null fields are left out
                // and fromJson reads them back as empty strings.
                jsonObject.put("share_channel_id", channelId);
                jsonObject.put("share_socure", shareSource);
                jsonObject.put("img_name", imgName);
                jsonObject.put("img_content", imgContent);
                jsonObject.put("img_url", imgUrl);
                jsonObject.put("image_type", imageType);
                jsonObject.put("type", type);
                jsonObject.put("crystalball_icon_url", crystalballIconUrl);
                jsonObject.put("webpage_url", webpageUrl);
                jsonObject.put("webpage_title", webpageTitle);
                jsonObject.put("publish_id", publishId);

                json = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

        /**
         * One Wallpaper per ShareInfo, reused across calls; each toWallpaper call overwrites its
         * fields, so a caller holding an earlier result sees the new values.
         */
        private Wallpaper cachedWallpaper = null;

        public Wallpaper toWallpaper() {
            if (cachedWallpaper == null) {
                cachedWallpaper = new Wallpaper();
            }
            // Only these five fields are copied; channel, source, URLs, icon URL and publish id
            // are not set on the Wallpaper.
            cachedWallpaper.setImageType(imageType);
            cachedWallpaper.setImgContent(imgContent);
            cachedWallpaper.setImgName(imgName);
            cachedWallpaper.setImgUrl(imgUrl);
            cachedWallpaper.setType(type);
            return cachedWallpaper;
        }
    }
}
