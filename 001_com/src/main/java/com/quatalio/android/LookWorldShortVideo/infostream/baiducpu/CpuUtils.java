package com.quatalio.android.LookWorldShortVideo.infostream.baiducpu;

/**
 * Values the Baidu content SDK takes, and how its items map to the info stream's card types.
 */
public class CpuUtils {

    /**
     * "locknews": 0, the items are not for the lock screen.
     */
    public static String getLockNewsValue() {
        return "0";
    }

    /**
     * The display code of a Baidu item of the given view type: the same code the server's items
     * carry for that card (4 three images, 6 one image, 9 video).
     */
    public static int getViewType(int itemViewType) {
        return itemViewType;
    }

    /**
     * The item's kind as the statistics name it: news, image, video or ad.
     */
    public static String getJjType(CpuNativeCardItem item) {
        String type = item.getType();
        return type == null ? CpuNativeCardItem.CONTENT_TYPE_NEWS : type.toLowerCase(java.util.Locale.US);
    }

    /**
     * The SDK's landing-page font size for the info stream's font size (1 normal, 2 large, 3 extra
     * large): 0 regular, 1 large, 2 extra large.
     */
    public static int toCpuLpFontSize(int fontSize) {
        switch (fontSize) {
            case 2:
                return 1;
            case 3:
                return 2;
            default:
                return 0;
        }
    }
}
