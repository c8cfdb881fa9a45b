/*
 * Fetches the wallpaper category list from getTypes.do. The constructor signs version, user id and
 * timestamp, and sends the locally stored type data version and a fixed data structure version of
 * 3. parserJson maps each element of the reply's "data" array to a Category, in server order, then
 * stores the reply's own "dv" on the list. Malformed JSON throws NetException JSON_ERROR, while a
 * missing "data" array yields an empty list.
 */
package com.pritevik.storylocker.network.service;

import android.content.Context;

import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.data.NavilSettingsBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Category;
import com.pritevik.storylocker.entity.CategoryList;
import com.pritevik.storylocker.network.MakeUrlHelper;
import com.pritevik.storylocker.network.NetException;
import com.pritevik.storylocker.util.MD5Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperCategoryGetService extends BaseGetService<CategoryList> {
    protected static final String TAG = "WallpaperCategoryGetService";

    private static final String REQUEST_HEAD = "getTypes.do?";

    private static final String CLIENT_VERSION = "v";
    private static final String TIMESTAMP = "t";
    private static final String SIGN = "s";
    private static final String USERID = "u";
    private static final String DATA_VERSION = "dv";
    private static final String DATA_STRUCTURE_VERSION = "dsv";

    private static final String SIGN_DIVIDE = "&";

    public WallpaperCategoryGetService(final Context context) {
        super(context);

        DebugLogUtil.d(TAG, "WallpaperCategoryGetService -> ");
        final long currentTimeMillis = System.currentTimeMillis();
        final String userId = DataCacheBase.getUserId(context);
        final String versionName = MakeUrlHelper.getVersionName(context);
        DebugLogUtil.d(TAG, "WallpaperCategoryGetService versionName :" + versionName);
        this.mUrlParams = new ArrayList<NameValuePair>();
        this.mUrlParams.add(new BasicNameValuePair(CLIENT_VERSION, versionName));
        this.mUrlParams.add(new BasicNameValuePair(TIMESTAMP, String.valueOf(currentTimeMillis)));
        this.mUrlParams.add(new BasicNameValuePair(USERID, userId));
        // dv carries the version the client already has, taken from NavilSettingsBase. The reply's
        // dv is read separately below.
        final String dataVersion = String.valueOf(NavilSettingsBase.getTypeDataVersion(context));
        DebugLogUtil.d(TAG, "WallpaperCategoryGetService dataVersion :" + dataVersion);
        this.mUrlParams.add(new BasicNameValuePair(DATA_VERSION, dataVersion));

        // The signature covers version, user id and timestamp joined by "&", plus the fixed
        // suffix. dv and dsv are sent unsigned.
        final String content = versionName + SIGN_DIVIDE + userId + SIGN_DIVIDE + currentTimeMillis
                + SIGN_DIVIDE + "2019100912";
        final String sign = MD5Util.getMD5String(content);
        this.mUrlParams.add(new BasicNameValuePair(SIGN, sign.toUpperCase()));
        // dsv is always "3".
        this.mUrlParams.add(new BasicNameValuePair(DATA_STRUCTURE_VERSION,
                String.valueOf(3)));
    }

    @Override
    protected CategoryList parserJson(final String jsonText) throws NetException {
        DebugLogUtil.d(TAG, "parseJsonToCategory jsonText = " + jsonText);
        CategoryList categoryList = new CategoryList();
        try {
            final JSONObject jsonRoot = new JSONObject(jsonText);
            final JSONArray dataArray = jsonRoot.optJSONArray("data");
            if (dataArray == null) {
                // Returning here skips setDateVersion. The empty list keeps whatever date version
                // CategoryList starts with.
                return categoryList;
            }

            for (int i = 0, size = dataArray.length(); i < size; i++) {
                // optJSONObject gives null for a non-object element. The next optInt then throws,
                // which is caught below as NetException JSON_ERROR and discards the whole list.
                JSONObject categoryJson = dataArray.optJSONObject(i);
                Category category = new Category();
                // The opt getters never throw on a missing key: ints default to 0 and strings to
                // "". A category can therefore come back with type id 0 and empty names.
                category.setTypeId(categoryJson.optInt("i"));
                category.setTypeName(categoryJson.optString("n"));
                category.setTypeIconUrl(categoryJson.optString("u"));
                category.setTypeNameEn(categoryJson.optString("en"));
                final int favoriteTemp = categoryJson.optInt("is");
                // Only the value 1 marks a favorite. A 0, a missing key or any other number all
                // give false.
                category.setFavorite(favoriteTemp == 1);
                // sort is the array index, so the third element gets sort 2 and server order is
                // kept.
                category.setSort(i);
                category.setContent(categoryJson.optString("czh"));
                category.setContentEn(categoryJson.optString("cen"));
                category.setSubscriptions(categoryJson.optInt("sn"));
                category.setDetailUrl(categoryJson.optString("d"));
                final int hideTemp = categoryJson.optInt("ih");
                // Same rule as favorite: only an "ih" of exactly 1 hides the category.
                category.setHidden(hideTemp == 1);
                categoryList.add(category);
            }
            // optLong returns 0 when the reply has no top-level "dv".
            categoryList.setDateVersion(jsonRoot.optLong(DATA_VERSION));
        } catch (Exception e) {
            DebugLogUtil.mustLog(TAG, "" + e);
            throw new NetException(NetException.JSON_ERROR, e);
        }
        return categoryList;
    }

    @Override
    protected String makeUrl() throws NetException {
        // Uses the same MakeUrlHelper.makeUrl path as the other GET services, with the parameters
        // fixed at construction.
        return MakeUrlHelper.makeUrl(mContext, REQUEST_HEAD, this.mUrlParams);
    }
}
