/*
 * Asks getVersionInfo.do for the current version numbers of several data sets and stores them in a
 * ServerVersionInfoData. The constructor builds a signed parameter list with client version, user
 * id and timestamp, plus device identifiers: IMEI, MAC, Android ID, IMSI and ODIN. parserJson
 * reads the data.vi array in order and hands each element to parserVersion, which uses the
 * element's id to pick a setter. Parse errors are caught and only printed, so the caller always
 * gets an object, possibly holding only the versions set before the failure.
 */
package com.pritevik.storylocker.network.service;

import android.content.Context;

import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.network.MakeUrlHelper;
import com.pritevik.storylocker.network.NetException;
import com.pritevik.storylocker.network.entity.ServerVersionInfoData;
import com.pritevik.storylocker.network.utils.ODINUtil;
import com.pritevik.storylocker.util.DecodeUtils;
import com.pritevik.storylocker.util.DeviceUtils;
import com.pritevik.storylocker.util.MD5Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class VersionInfoGetService extends BaseGetService<ServerVersionInfoData> {
    /**
     * These ids match the "i" value of each vi element. INVALID_ID is also the default for a
     * missing "i" or "v".
     */
    private static final int CONFIG_ID = 0;
    private static final int WALLPAPER_CATEGORY_ID = 1;
    private static final int CRYSTAL_BALL_ID = 2;
    private static final int NOTIFICATION_AD_ID = 3;
    private static final int AUTO_START_APP_KILL_ID = 4;
    private static final int INVALID_ID = -1;

    private static final String TAG = "VersionInfoGetService";

    private static final String REQUEST_HEAD = "getVersionInfo.do?";

    private static final String CLIENT_VERSION = "v";
    private static final String TIMESTAMP = "t";
    private static final String USERID = "u";
    private static final String SIGN = "s";
    private static final String MAC = "MAC";
    private static final String AndroidID = "AndroidID";
    private static final String IMEI = "IMEI";
    private static final String IMSI = "IMSI";
    private static final String ODIN = "ODIN";

    private static final String SIGN_DIVIDE = "&";

    public VersionInfoGetService(final Context context) {
        super(context);
        initLogicalParam(context);
    }

    private void initLogicalParam(final Context context) {
        mUrlParams = new ArrayList<NameValuePair>();
        final String version = MakeUrlHelper.getVersionName(context);
        mUrlParams.add(new BasicNameValuePair(CLIENT_VERSION, version));

        final String userId = DataCacheBase.getUserId(context);
        mUrlParams.add(new BasicNameValuePair(USERID, userId));

        final String timestamp = String.valueOf(System.currentTimeMillis());
        mUrlParams.add(new BasicNameValuePair(TIMESTAMP, timestamp));
        // The signed text is version, user id, timestamp and a fixed suffix, joined by "&". For
        // example, "2.1", "42" and "1700000000000" give "2.1&42&1700000000000&" followed by the
        // suffix. The device identifiers added below are not part of the signature.
        final String content = version + SIGN_DIVIDE + userId + SIGN_DIVIDE + timestamp + SIGN_DIVIDE
                + "2019100912";
        final String md5Secret = MD5Util.getMD5String(content);
        DebugLogUtil.d(TAG, "VersionInfoGetService md5Secret = " + md5Secret);
        mUrlParams.add(new BasicNameValuePair(SIGN, md5Secret.toUpperCase()));

        String imei = DeviceUtils.getDeviceId(mContext);
        // The device id goes through DecodeUtils.get before it is sent, so the IMEI value sent is
        // that helper's output, not the raw id.
        imei = DecodeUtils.get(imei);
        mUrlParams.add(new BasicNameValuePair(IMEI, imei));
        // Colons are removed from the MAC, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
        final String mac = DeviceUtils.getMacAddress(mContext).replaceAll(":", "");
        mUrlParams.add(new BasicNameValuePair(MAC, mac));
        final String androidId = DeviceUtils.getAndroidId(mContext);
        mUrlParams.add(new BasicNameValuePair(AndroidID, androidId));
        final String imsi = DeviceUtils.getIMSI(mContext);
        mUrlParams.add(new BasicNameValuePair(IMSI, imsi));
        final String odin1 = ODINUtil.getODIN1(mContext);
        mUrlParams.add(new BasicNameValuePair(ODIN, odin1));
    }

    @Override
    protected String makeUrl() throws NetException {
        return MakeUrlHelper.makeUrl(mContext, REQUEST_HEAD, mUrlParams);
    }

    @Override
    protected ServerVersionInfoData parserJson(final String jsonText) throws NetException {
        DebugLogUtil.d(TAG, "--jsonText-- : " + jsonText);
        ServerVersionInfoData serverVersionInfo = new ServerVersionInfoData();

        try {
            final JSONObject json = new JSONObject(jsonText);
            // A reply without a "data" object or a "vi" array throws here. The catch below then
            // returns an object with no setter called.
            final JSONObject jo = json.getJSONObject("data");
            final JSONArray versionInfo = jo.getJSONArray("vi");
            for (int index = 0; index < versionInfo.length(); index++) {
                // A non-object element throws in getJSONObject and ends the loop. Versions from
                // earlier elements stay set. If an id appears twice, the later element's version
                // wins.
                parserVersion(serverVersionInfo, versionInfo.getJSONObject(index));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverVersionInfo;
    }

    private void parserVersion(ServerVersionInfoData data, JSONObject jsonObject) {
        // A missing "i" becomes -1, which falls to the default branch and is ignored.
        final int id = jsonObject.optInt("i", INVALID_ID);
        // A missing "v" yields -1 as a long. For a known id, that -1 is still passed to its
        // setter.
        final long version = jsonObject.optLong("v", INVALID_ID);
        switch (id) {
            case CONFIG_ID:
                data.setConfigVersion(version);
                break;
            case WALLPAPER_CATEGORY_ID:
                data.setWallpaperCategoryVersion(version);
                break;
            case CRYSTAL_BALL_ID:
                data.setCrystalBallVersion(version);
                break;
            case NOTIFICATION_AD_ID:
                data.setNotificationAdVersion(version);
                break;
            case AUTO_START_APP_KILL_ID:
                data.setAutoStartAppKillVersion(version);
                break;
            // Unknown ids, including 5 and above, are skipped without error.
            default:
                break;
        }
    }

}
