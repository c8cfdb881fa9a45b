/*
 * Requests more wallpapers from getMoreImgs.do and turns the reply into a WallpaperData. The
 * constructor builds the whole parameter list once: category ids, screen size, user id, version,
 * timestamp, a signature over five of these, device identifiers, a lock state and lock-days value
 * from preferences, the get type and a comma-joined date list. makeUrl only appends this stored
 * list to the request head, so every request carries the timestamp of construction. parserJson
 * takes the "data" array, lets ParseWallpaperListUtils fill a WallpaperList, and stamps each
 * wallpaper with the current date and resource type 2.
 */
package com.pritevik.storylocker.network.service;

import android.content.Context;
import android.text.TextUtils;

import com.pritevik.storylocker.data.AppPreferencesBase;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.network.MakeUrlHelper;
import com.pritevik.storylocker.network.NetException;
import com.pritevik.storylocker.network.entity.BaseResponseData;
import com.pritevik.storylocker.network.entity.WallpaperData;
import com.pritevik.storylocker.network.service.utils.ParseWallpaperListUtils;
import com.pritevik.storylocker.network.utils.ODINUtil;
import com.pritevik.storylocker.network.utils.ParamsUtils;
import com.pritevik.storylocker.util.DecodeUtils;
import com.pritevik.storylocker.util.DeviceUtils;
import com.pritevik.storylocker.util.MD5Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreWallpaperDataGetService extends BaseGetService<BaseResponseData> {
    protected static final String TAG = "MoreWallpaperDataGetService";
    private static final String CATEGORY_DIVIDE = ",";
    private static final String SIGN_DIVIDE = "&";
    private static final String REQUEST_HEAD = "getMoreImgs.do?";
    private static final String GET_TYPE = "gt";
    private static final String CLIENT_VERSION = "v";
    private static final String USERID = "u";
    private static final String TYPE_ID_LIST = "tids";
    private static final String SCREEN_SIZE = "ss";
    private static final String TIMESTAMP = "t";
    private static final String IS_SUPPORT_DYNAMIC = "isd";
    private static final String SIGN = "s";
    private static final String DATES = "dates";
    private static final String IMEI = "IMEI";
    private static final String MAC = "MAC";
    private static final String AndroidID = "AndroidID";
    private static final String IMSI = "IMSI";
    private static final String ODIN = "ODIN";


    public static final String SUPPORT_ZOOKINGSOFT_DYNAMIC_VALUE = "001";
    public static final String DEFUALT_IS_SUPPORT_DYNAMIC_VALUE = "1";
    public static final String DEFUALT_IS_ONLY_SUPPORT_PICTURE_VALUE = "0";
    /**
     * Resource type written onto every wallpaper parsed by this service.
     */
    public static final int MORE_RESOURCE_TYPE = 2;

    private static final String LOCK_STATE = "ls";
    private static final String LOCK_DAYS = "ld";

    /**
     * dates is varargs. When the caller passes none, it arrives as an empty array and is sent as
     * an empty dates value.
     */
    public MoreWallpaperDataGetService(Context context, List<Integer> categoryIds, int getType,
                                       String... dates) {
        super(context);
        mUrlParams = constructBaseParams(context, categoryIds, getType, dates);
    }


    private List<NameValuePair> constructBaseParams(Context context,
                                                    List<Integer> categoryIds, int getType, String... dates) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // One timestamp value feeds both t and the signature input, so the two always agree.
        Long t = System.currentTimeMillis();
        StringBuilder tids = new StringBuilder();
        // Comma-joins the ids with no trailing separator: [3, 7, 12] gives "3,7,12" and an empty
        // list gives "". The same string is sent as tids and signed.
        for (int i = 0; i < categoryIds.size(); i++) {
            tids.append(categoryIds.get(i));
            if (i != categoryIds.size() - 1) {
                tids.append(CATEGORY_DIVIDE);
            }
        }
        DebugLogUtil.d(TAG, "WallpaperListGetService category :" + tids);
        // Screen size is sent as ss and is also part of the signed input, so both must use this
        // one value.
        String screenSize = DataCacheBase.getDensityDpiSize(mContext);
        String userId = DataCacheBase.getUserId(context);
        String versionName = MakeUrlHelper.getVersionName(mContext);

        params.add(new BasicNameValuePair(CLIENT_VERSION, versionName));
        params.add(new BasicNameValuePair(USERID, userId));
        params.add(new BasicNameValuePair(TYPE_ID_LIST, tids.toString()));
        params.add(new BasicNameValuePair(SCREEN_SIZE, screenSize));
        params.add(new BasicNameValuePair(TIMESTAMP, String.valueOf(t)));

        params.add(new BasicNameValuePair(IS_SUPPORT_DYNAMIC,
                ParamsUtils.getWallpaperTypeSupportConfig(mContext)));
        // MD5:version &userId&category&screenSize&timeStamp
        StringBuffer md5SecretBuffer = new StringBuffer();
        // Signed input order is version&userId&tids&screenSize&timestamp&secret. isd, device ids,
        // lock state and dates are not covered. Reordering, or changing a signed value without
        // changing its parameter, breaks the signature.
        md5SecretBuffer.append(versionName).append(SIGN_DIVIDE);
        md5SecretBuffer.append(userId).append(SIGN_DIVIDE).append(tids).append(SIGN_DIVIDE);
        md5SecretBuffer.append(screenSize).append(SIGN_DIVIDE);
        md5SecretBuffer.append(t).append(SIGN_DIVIDE).append("YOUR_SIGN_SECRET");
        String md5Secret = MD5Util.getMD5String(md5SecretBuffer.toString());
        DebugLogUtil.d(TAG, "WallpaperListGetService md5Secret = " + md5Secret);
        params.add(new BasicNameValuePair(SIGN, md5Secret.toUpperCase()));
        String deviceId = DeviceUtils.getDeviceId(mContext);
        // The raw device id is passed through DecodeUtils.get, and only that result goes out as
        // IMEI.
        deviceId = DecodeUtils.get(deviceId);
        params.add(new BasicNameValuePair(IMEI, deviceId));
        // Colons are stripped from the MAC, so "aa:bb:cc:dd:ee:ff" is sent as "aabbccddeeff".
        params.add(new BasicNameValuePair(MAC, DeviceUtils.getMacAddress(mContext).replaceAll(":", "")));
        params.add(new BasicNameValuePair(AndroidID, DeviceUtils.getAndroidId(mContext)));
        params.add(new BasicNameValuePair(IMSI, DeviceUtils.getIMSI(mContext)));
        params.add(new BasicNameValuePair(ODIN, ODINUtil.getODIN1(mContext)));

        // Both preference values are read at construction, so later preference changes do not
        // reach this instance.
        long lockedWallpaperDate = AppPreferencesBase.getLockedWallpaperDate(mContext);
        int lockState = AppPreferencesBase.getLockedWallpaperSource(mContext);

        // map the locked wallpaper source to the lock state sent to the server
        switch (lockState) {
            // Source 3 maps to ls 1, sources 1 and 2 map to ls 2, and source 0 maps to ls 3. Every
            // other value maps to ls 0, so ls is always present exactly once.
            case 3:
                params.add(new BasicNameValuePair(LOCK_STATE, String.valueOf(1)));
                break;
            case 1:
            case 2:
                params.add(new BasicNameValuePair(LOCK_STATE, String.valueOf(2)));
                break;
            case 0:
                params.add(new BasicNameValuePair(LOCK_STATE, String.valueOf(3)));
                break;
            default:
                params.add(new BasicNameValuePair(LOCK_STATE, String.valueOf(0)));
                break;
        }
        // ld is the stored locked-wallpaper date value, sent unchanged as a decimal long.
        params.add(new BasicNameValuePair(LOCK_DAYS, String.valueOf(lockedWallpaperDate)));

        // gt is the caller's getType in decimal and is not signed.
        params.add(new BasicNameValuePair(GET_TYPE, String.valueOf(getType)));
        String dateStr = convertArrayDateToString(dates);
        params.add(new BasicNameValuePair(DATES, dateStr));
        return params;
    }

    /**
     * Joins the dates in order with commas between them and none after the last: ("a", "b", "c")
     * gives "a,b,c". A null or empty array gives "", and a null element is appended as the text
     * "null".
     */
    private static String convertArrayDateToString(String... dates) {
        StringBuilder sbDate = new StringBuilder("");
        if (dates != null) {
            for (int i = 0; i < dates.length; i++) {
                if (i == (dates.length - 1)) {
                    sbDate.append(dates[i]);
                } else {
                    sbDate.append(dates[i]);
                    sbDate.append(",");
                }
            }
        }
        return sbDate.toString();
    }

    private String parseRecommend(JSONObject dataJsonObj) {
        String recommend = dataJsonObj.optString("rc");
        String recommendOther = dataJsonObj.optString("rco");
        String stamRecommend = null;
        if (!TextUtils.isEmpty(recommend) || (!TextUtils.isEmpty(recommendOther))) {
            JSONArray rcJsonArray = new JSONArray();
            rcJsonArray.put(recommend);
            rcJsonArray.put(recommendOther);
            DebugLogUtil.d(TAG, "parseRecommend is : " + rcJsonArray);
            stamRecommend = rcJsonArray.toString();
        }
        return stamRecommend;
    }

    /**
     * Fills the caller's WallpaperData with a newly built list. Nothing is merged with any earlier
     * list.
     */
    private void parseWallpaperDataJson(JSONArray wallpapersJsonArray,
                                        WallpaperData baseResponseData) throws JSONException {
        WallpaperList wallpaperList = new WallpaperList();
        ParseWallpaperListUtils.parseWallpaperListArray(wallpapersJsonArray, wallpaperList);
        // set more date
        String moreDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
        DebugLogUtil.d(TAG, "parseDataArray date  : " + moreDate);

        // Overwrites whatever date and resource type parsing left on each wallpaper.
        for (Wallpaper wallpaper : wallpaperList) {
            wallpaper.setDate(moreDate);
            wallpaper.setResourceType(MORE_RESOURCE_TYPE);
        }

        baseResponseData.setWallpaperList(wallpaperList);
    }

    @Override
    protected String makeUrl() throws NetException {
        // The URL is built once for the log and again for the return value. Both calls use the
        // same stored parameters.
        DebugLogUtil.d(TAG, "getWallpaperArrJson() URL--"
                + MakeUrlHelper.makeUrl(mContext, REQUEST_HEAD, mUrlParams));
        return MakeUrlHelper.makeUrl(mContext, REQUEST_HEAD, mUrlParams);

    }

    @Override
    protected BaseResponseData parserJson(String resultJsonString) throws NetException {
        WallpaperData wallpaperData = new WallpaperData();
        // success starts true for any non-empty body and is reset to false if parsing fails. An
        // empty body cannot parse either, so it also ends in the exception below. A returned
        // object therefore always has success true.
        if (!TextUtils.isEmpty(resultJsonString)) {
            wallpaperData.setSuccess(true);
        }
        try {
            JSONObject json = new JSONObject(resultJsonString);
            // A missing "data" key, a non-array "data" (ClassCastException) or a body that is not
            // JSON all end up as NetException(JSON_ERROR) with the cause attached.
            JSONArray wallpapersJsonArray = (JSONArray) json.get("data");
            parseWallpaperDataJson(wallpapersJsonArray, wallpaperData);
        } catch (Exception e) {
            wallpaperData.setSuccess(false);
            e.printStackTrace();
            throw new NetException(NetException.JSON_ERROR, e);
        }
        return wallpaperData;
    }
}
