/*
 * Keeps an IP-based region lookup in memory and refreshes it at most once a day. init loads the
 * last saved region from preferences and then calls checkUpdateCity. If the cached value is
 * missing or a day old, checkUpdateCity starts a background thread that fetches a new region,
 * trims it and saves it back to preferences. getCity and getCityName read the in-memory field and
 * return null until a region is known.
 */
package com.quatalio.android.LookWorldShortVideo.infostream;

import android.text.format.DateUtils;

import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.NetException;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.Ip2Region;
import com.quatalio.android.LookWorldShortVideo.infostream.network.BaseService;
import com.quatalio.android.LookWorldShortVideo.infostream.network.Ip2RegionGetService;
import com.smart.system.commonlib.GsonUtils;

public class LocationManager {
    private static String TAG = "LocationManager";
    private Ip2Region mIp2Region;

    /**
     * Holder idiom: the single instance is created only when getInstance first touches Holder.
     */
    private static class Holder {
        private static LocationManager instance = new LocationManager();
    }

    public static LocationManager getInstance() {
        return Holder.instance;
    }

    private LocationManager() {

    }

    /**
     * Runs the network call off the caller's thread. A failed fetch leaves mIp2Region as it was,
     * and that existing value is still written back to preferences.
     */
    private void reqCity() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BaseService<Ip2Region> service = new Ip2RegionGetService();
                Ip2Region ip2Region = null;
                try {
                    ip2Region = service.getData();
                } catch (NetException e) {
                }

                if (ip2Region != null) {
                    ip2Region.setLastReqTime(System.currentTimeMillis());
                    String city = ip2Region.getCity();
                    // Only a city ending in "市" gets a trimmed cityName, for example "北京市" becomes
                    // "北京"; other names leave cityName as the service returned it.
                    if (city != null && city.endsWith("市")) {
                        ip2Region.setCityName(city.substring(0, city.length() - 1));
                    }
                    mIp2Region = ip2Region;
                }

                DebugLogUtil.d(TAG, "reqCity mIp2Region:" + mIp2Region);
                String ip2RegioStr = GsonUtils.toJson(mIp2Region);
                InfoStreamPreferences.getInstance(SmartInfoStream.getAppCtx())
                        .setStringPreferences(InfoStreamPreferences.PREF_KEY_IP_2_REGION, ip2RegioStr);
            }
        }).start();
    }

    public boolean checkUpdateCity() {
        //缓存一天
        if (mIp2Region == null || Math.abs(System.currentTimeMillis() - mIp2Region.getLastReqTime()) >= DateUtils.DAY_IN_MILLIS) {
            reqCity();
            // True means a refresh was started, not that new data has arrived yet.
            return true;
        }
        return false;
    }

    public String getCity() {
        return mIp2Region != null ? mIp2Region.getCity() : null;
    }

    public String getCityName() {
        return mIp2Region != null ? mIp2Region.getCityName() : null;
    }


    private boolean mInit;
    /**
     * The mInit flag makes later calls return at once, so the cache is loaded and the update check
     * runs only once.
     */
    public void init() {
        if (mInit) {
            return;
        }
        mInit = true;
        String ip2RegioStr = InfoStreamPreferences.getInstance(SmartInfoStream.getAppCtx())
                .getStringPreferences(InfoStreamPreferences.PREF_KEY_IP_2_REGION, null);
        mIp2Region = GsonUtils.fromJsonSafe(ip2RegioStr, Ip2Region.class);
        DebugLogUtil.d(TAG, "init " + ip2RegioStr + ", mIp2Region:" + mIp2Region);
        checkUpdateCity();
    }
}
