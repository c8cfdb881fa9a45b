/*
 * Seeds the crystal ball database once, from a JSON asset bundled with the app, when no server
 * version has been stored and the helper holds no current ball. init keeps the context in a static
 * field and calls initOnce, which parses the asset into CrystalBallPublish entries, replaces the
 * database rows with them, copies each entry's icon into the download icon cache and sets a
 * preference flag so later runs skip the work. The static context and the static iconPaths array
 * are shared between these steps, so parsing must fill iconPaths before copyIconsToCache reads it.
 */
package com.pritevik.navi.keyguard;

import android.content.Context;
import android.text.TextUtils;

import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.crystalsball.CrystalsBallHelper;
import com.pritevik.storylocker.data.AppMultiProcessPreferenceBase;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.db.storylocker.CrystalBallDBManager;
import com.pritevik.storylocker.entity.CrystalBall;
import com.pritevik.storylocker.entity.CrystalBallOwner;
import com.pritevik.storylocker.entity.CrystalBallPublish;
import com.pritevik.storylocker.instantapp.utils.StringUtils;
import com.pritevik.storylocker.network.MakeUrlHelper;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.util.DecodeUtils;
import com.pritevik.storylocker.util.DeviceUtils;
import com.pritevik.storylocker.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrystalBallLoader {
    private CrystalsBallHelper helper;
    private static  CrystalBallLoader instance = null;
    private static Context context=null;
    /**
     * Starts as three empty slots; loadCrystalBalls replaces it with one slot per parsed entry,
     * index for index.
     */
    static String[] iconPaths = new String[3];
    public static CrystalBallLoader getInstance() {
        if (instance == null) {
            synchronized (CrystalBallLoader.class) {
            	if (instance == null) {
            		instance = new CrystalBallLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 从assets中拷贝水晶球图标到缓存文件夹,供图标保存到数据库之后读取
     * @param context
     */
    private void copyIconsToCache(Context context){
        try {
            for(int i=0;i<iconPaths.length;i++){
                // Empty slots are skipped. Each icon goes under the download icon cache by the
                // name the ball views read for its path. The first IOException stops the remaining
                // copies.
                if(!StringUtils.isEmpty(iconPaths[i]))
                    FileUtils.writeStreamToFile(context.getAssets().open(iconPaths[i]),
                            StoreManager.constructDownloadAppIconPath(iconPaths[i]));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void init(Context cxt) {
        // Kept static because initOnce and buildDetailUrl read this field rather than a parameter.
        context=cxt;
        helper = CrystalsBallHelper.getInstance(context);
        //第一开机后，水晶球数据库初始化工作
        if(AppMultiProcessPreferenceBase.getCrystalballServerVersion(context)==-1
            &&(helper.getCurrentCrystalBall()==null
                ||helper.getCurrentCrystalBall().isEmpty())) {
            initOnce();
        }

    }
    private void initOnce(){
        // The flag is set only after the save and the icon copy, so an exception escaping either
        // step leaves it false and the seeding repeats on the next qualifying init.
        boolean init=AppMultiProcessPreferenceBase.getIsSaveCrystalball(context,false);
        if(!init){
            // Must come before the icon copy, because parsing the asset is what fills iconPaths.
            saveToDatabase();
            copyIconsToCache(context);
            AppMultiProcessPreferenceBase.setIsSaveCrystalball(context,true);
            if (helper != null) {
                helper.startBindOtherCrystalWork();
            }
        }
    }
    /**
     * 保存到数据库
     * 数据来自assets/crystalball.xml
     */
    private void saveToDatabase(){
        // A read or parse failure yields an empty or partial list, which is still handed to the
        // database manager.
        List<CrystalBallPublish> pList = loadCrystalBalls(context);
        CrystalBallDBManager dbManager = CrystalBallDBManager.getInstance(context);
        dbManager.insertAfterDeleteAll(pList);
    }
    public List<CrystalBallPublish> loadCrystalBalls(Context context) {
        List<CrystalBallPublish> publishs = new ArrayList<CrystalBallPublish>();
        InputStream is = null;
        try {
            publishs.clear();
            is = context.getAssets().open("crystalball.xml");
            // The asset is read whole into one buffer sized by available() and decoded as UTF-8;
            // its content is parsed as JSON with a top-level "crystals" array.
            int lenght = is.available();
            byte[] buffer = new byte[lenght];
            is.read(buffer);
            String result = new String(buffer, "utf-8");
            JSONObject crystalsJsonObject = new JSONObject(result);

            JSONArray crystalCategoryArray = crystalsJsonObject.optJSONArray("crystals");
            int categoryArrayLength = crystalCategoryArray.length();
            // Missing numeric fields below default to 0 and missing strings to an empty string
            // through the opt getters.
            iconPaths = new String[categoryArrayLength];
            for (int i = 0; i < categoryArrayLength; i++) {
                JSONObject jsonObjectPublish = crystalCategoryArray.optJSONObject(i);
                CrystalBall ball = new CrystalBall();
                CrystalBallPublish cp = new CrystalBallPublish();
                //水晶球数据
                int id = jsonObjectPublish.optInt("crystal_id");
                String iconPath = jsonObjectPublish.optString("crystal_png");
                iconPaths[i] = iconPath;
                String title = jsonObjectPublish.optString("crystal_title");
                int type = jsonObjectPublish.optInt("detail_open_type");
                int sort = jsonObjectPublish.optInt("crystal_sort");
                String url = jsonObjectPublish.optString("detail_link");
                int publishid = jsonObjectPublish.optInt("publish_id");
                //拥有者
                JSONArray owners = jsonObjectPublish.optJSONArray("owner_list");
                List<CrystalBallOwner> list = new ArrayList<CrystalBallOwner>();
                parseOwners(owners, list, publishid);

                ball.setId(id);
                ball.setIconUrl(iconPath);
                ball.setTitle(title);
                ball.setDetailOpenType(type);
                ball.setDetailUrl(buildDetailUrl(url));

                cp.setmSort(sort);
                cp.setmCrystalBall(ball);
                cp.setmOwnerList(list);
                cp.setmPublishId(publishid);

                // A value like "A-B" is split on '-', giving A as the show-from time and B as the
                // show-to time; a missing or empty value sets both to "N/A".
                String timeTmp = jsonObjectPublish.optString("time_from_to");
                if (!TextUtils.isEmpty(timeTmp)) {
                    String[] times = timeTmp.split("-");
                    cp.setmShowTimeFrom(times[0]);
                    cp.setmShowTimeTo(times[1]);
                } else {
                    cp.setmShowTimeFrom("N/A");
                    cp.setmShowTimeTo("N/A");
                }

                publishs.add(cp);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return publishs;
    }
    /**
     * Appends fixed query parameters joined by '&' only, never adding '?'. For "page?id=5" in an
     * English locale the result is
     * "page?id=5&u=<id>&cv=<version>&f=<from>&ch=system_android&mcc=<mcc>&lan=en". It uses the
     * static context from init, not the one passed to loadCrystalBalls.
     */
    private String buildDetailUrl(String url) {
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append("&u=").append(DecodeUtils.get(DeviceUtils.getDeviceId(context)));
        sb.append("&cv=").append(MakeUrlHelper.getVersionName(context));//cv 产品版本
        sb.append("&f=").append(Global.getRequsetFrom());
        sb.append("&ch=system_android");
        sb.append("&mcc=").append(DataCacheBase.getMcc(context));
        sb.append("&lan=").append(Locale.getDefault().getLanguage());
        return sb.toString();
    }
    /**
     * A null or empty array adds nothing and null elements are skipped; each other object becomes
     * one owner carrying publishId, its owner_type (0 if absent) and its owner_list string.
     */
    private static void parseOwners(JSONArray array, List<CrystalBallOwner> ownerList, int publishId) {
        if (array != null && array.length() > 0) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                if (jsonObject != null) {
                    CrystalBallOwner owner = new CrystalBallOwner();
                    owner.setPublishId(publishId);
                    owner.setOwnerType(jsonObject.optInt("owner_type"));
                    owner.setOwnerList(jsonObject.optString("owner_list"));
                    ownerList.add(owner);
                }
            }
        }
    }
}
