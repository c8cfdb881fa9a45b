package com.pritevik.storylocker.network;

import android.content.Context;

import com.google.gson.Gson;
import com.pritevik.storylocker.db.JsonTable;
import com.google.gson.JsonSyntaxException;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.CategoryList;
import com.pritevik.storylocker.entity.Client;
import com.pritevik.storylocker.entity.HotAppList;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.entity.WebPage;
import com.pritevik.storylocker.instantapp.bean.QuickEngineBean;
import com.pritevik.storylocker.network.entity.AutoStartAppKillResponseData;
import com.pritevik.storylocker.network.entity.CrystalBallData;
import com.pritevik.storylocker.network.entity.NotificationAdData;
import com.pritevik.storylocker.network.entity.ServerVersionInfoData;
import com.pritevik.storylocker.network.entity.UnActiveData;
import com.pritevik.storylocker.network.entity.WallpaperData;
import com.pritevik.storylocker.network.request.RequestApi;
import com.pritevik.storylocker.network.service.LogUploadPostService;
import com.pritevik.storylocker.network.service.MoreWallpaperDataGetService;
import com.pritevik.storylocker.network.service.NotificationADGetService;
import com.pritevik.storylocker.network.service.RegisterUserIDPostService;
import com.pritevik.storylocker.network.service.UnActiveDataGetService;
import com.pritevik.storylocker.network.service.VersionInfoGetService;
import com.pritevik.storylocker.network.service.WallpaperCategoryGetService;
import com.pritevik.storylocker.network.service.utils.ParseWallpaperListUtils;
import com.pritevik.storylocker.util.DateUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Every request of the story locker to its server ({@link com.pritevik.storylocker.Global#getUrlDomain()}).
 * Each method blocks and throws {@link NetException} when the request or its answer fails.
 */
public class InternetManager {
    private static final String TAG = "InternetManager";
    private static InternetManager sInstance;
    private final Context mContext;
    private final Gson mGson = JsonTable.gson();

    private InternetManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized InternetManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InternetManager(context);
        }
        return sInstance;
    }

    private List<NameValuePair> baseParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("v", MakeUrlHelper.getVersionName(mContext)));
        params.add(new BasicNameValuePair("u", DataCacheBase.getUserId(mContext)));
        params.add(new BasicNameValuePair("t", String.valueOf(System.currentTimeMillis())));
        return params;
    }

    private static String join(List<?> items) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (Object item : items) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(item);
            }
        }
        return sb.toString();
    }

    private static String join(String[] items) {
        return items == null ? "" : join(java.util.Arrays.asList(items));
    }

    private String get(String path, List<NameValuePair> params) throws NetException {
        return RequestApi.getInstance(mContext).requestGetString(MakeUrlHelper.makeUrl(mContext, path, params));
    }

    /** GETs the path and reads the answer's "data" object into the type. */
    private <T> T getData(String path, List<NameValuePair> params, Class<T> type) throws NetException {
        String json = get(path, params);
        try {
            JSONObject root = new JSONObject(json);
            Object data = root.opt("data");
            return mGson.fromJson(data == null ? root.toString() : data.toString(), type);
        } catch (Exception e) {
            throw new NetException(NetException.JSON_ERROR, e);
        }
    }

    public CategoryList getWallpaperCategory() throws NetException {
        return new WallpaperCategoryGetService(mContext).getData();
    }

    /**
     * The wallpapers of the dates (today when none) in the categories, page size
     * {@code pageSize}: {"data": [wallpaper, ...], "crystalBallPublishList": [...], ...}.
     */
    public WallpaperData getWallpaperData(List<Integer> categoryIds, int pageSize, String[] dates) throws NetException {
        List<NameValuePair> params = baseParams();
        params.add(new BasicNameValuePair("tids", join(categoryIds)));
        params.add(new BasicNameValuePair("ps", String.valueOf(pageSize)));
        String dateList = dates == null || dates.length == 0 ? DateUtils.currentSimpleDate() : join(dates);
        params.add(new BasicNameValuePair("dates", dateList));
        String json = get("getImgs.do?", params);
        try {
            JSONObject root = new JSONObject(json);
            JSONArray array = root.optJSONArray("data");
            JSONObject rest = new JSONObject(json);
            rest.remove("data");
            WallpaperData data = mGson.fromJson(rest.toString(), WallpaperData.class);
            WallpaperList wallpapers = new WallpaperList();
            if (array != null) {
                ParseWallpaperListUtils.parseWallpaperListArray(array, wallpapers);
            }
            data.setWallpaperList(wallpapers);
            data.setSuccess(true);
            return data;
        } catch (Exception e) {
            throw new NetException(NetException.JSON_ERROR, e);
        }
    }

    public WallpaperData getMoreWallpaperData(List<Integer> categoryIds) throws NetException {
        return (WallpaperData) new MoreWallpaperDataGetService(mContext, categoryIds,
                MoreWallpaperDataGetService.MORE_RESOURCE_TYPE, DateUtils.currentSimpleDate()).getData();
    }

    public CrystalBallData getCrystalBallList(List<Integer> favouriteIds, String[] dates) throws NetException {
        List<NameValuePair> params = baseParams();
        params.add(new BasicNameValuePair("tids", join(favouriteIds)));
        params.add(new BasicNameValuePair("dates", join(dates)));
        CrystalBallData data = getData("getCrystalBalls.do?", params, CrystalBallData.class);
        data.setSuccess(true);
        return data;
    }

    public HotAppList getHotAppList() throws NetException {
        return getData("getHotApps.do?", baseParams(), HotAppList.class);
    }

    public AutoStartAppKillResponseData getAutoStartAppKillList() throws NetException {
        AutoStartAppKillResponseData data = getData("getAutoStartAppKill.do?", baseParams(), AutoStartAppKillResponseData.class);
        data.setSuccess(true);
        return data;
    }

    public QuickEngineBean getInstantAppEngineInfo() throws NetException {
        return mGson.fromJson(get("getQuickEngine.do?", baseParams()), QuickEngineBean.class);
    }

    /** Title, summary and icon of a web page to share. */
    public WebPage getWebPageInfo(String url, String iconType, String content) throws NetException {
        List<NameValuePair> params = baseParams();
        params.add(new BasicNameValuePair("url", url));
        params.add(new BasicNameValuePair("it", iconType));
        params.add(new BasicNameValuePair("c", content));
        return getData("getWebPage.do?", params, WebPage.class);
    }

    /** The server's configuration: {"data": {NAME: value, ...}}, the names those of ServerSettingsPreference. */
    public JSONObject getConfig() throws NetException {
        try {
            return new JSONObject(get("getConfig.do?", baseParams())).getJSONObject("data");
        } catch (JSONException e) {
            throw new NetException(NetException.JSON_ERROR, e);
        }
    }

    public ServerVersionInfoData getServerVersionInfo() throws NetException {
        return new VersionInfoGetService(mContext).getData();
    }

    public NotificationAdData getNoticeAdData() throws NetException {
        return new NotificationADGetService(mContext).getData();
    }

    public UnActiveData getUnActiveData() throws NetException {
        return new UnActiveDataGetService(mContext).getData();
    }

    /** Registers the device and gives the user id the server assigned. */
    public String registerUserID(Client client) throws NetException {
        return new RegisterUserIDPostService(mContext).postData(client);
    }

    /** Uploads statistics (a JSON text); true when the server took them. */
    public boolean uploadLog(String json) throws NetException {
        Boolean done = new LogUploadPostService(mContext).postData(json);
        DebugLogUtil.d(TAG, "uploadLog -> " + done);
        return done != null && done;
    }
}
