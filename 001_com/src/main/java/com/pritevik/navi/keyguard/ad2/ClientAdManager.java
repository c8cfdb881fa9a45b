/*
 * Chooses one ad source for each ad request from a fixed table of wrapper entries, and sends show,
 * hide and click reports to every source. requestAds draws a random number against per-type shares
 * read from server settings and asks the chosen wrapper for ads. It then tags each returned
 * RtbAdInfo with the monitoring type that later reports depend on. Wrappers are built lazily by
 * reflection and cached in their entries, and the manager is a lazily created singleton.
 */
package com.pritevik.navi.keyguard.ad2;

import android.content.Context;

import com.pritevik.navi.keyguard.ad.AdSdkWrapper;
import com.pritevik.storylocker.analysis.admonitor.AdMonitorInfo;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.RtbAdInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ClientAdManager {
    /**
     * Set once in the constructor; the anonymous entries read it at call time, so probabilities
     * are only looked up after construction has set it.
     */
    private Context context;
    /**
     * 客户端广告处理器
     */
    private WrapperEntry[] wrappers = new WrapperEntry[] {
            new WrapperEntry(AdSdkWrapper.class) {
                // Any type other than "1", "2" or "3" gives 0.0, so the request falls to the
                // default entry; a null adType throws from the String switch.
                @Override
                public double getProbability(String adType) {
                    double result = 0.0;
                    switch (adType) {
                        case "1" :
                            result = ServerSettingsPreference.getInterstitialAdSelfSDKProbability(context);
                            break;
                        case "2" :
                            result = ServerSettingsPreference.getFloatAdSelfSDKProbability(context);
                            break;
                        case "3" :
                            result = ServerSettingsPreference.getBottomAdSelfSDKProbability(context);
                            break;
                    }

                    return result;
                }
            },
            new WrapperEntry(ServerAdWrapper.class) {
                // A share of 0.0 means the random draw never picks this entry; it serves requests
                // only as the default.
                @Override
                public double getProbability(String adType) {
                    return 0.0;
                }
            }
    };
    /**
     * 缺省处理器
     */
    private WrapperEntry defaultWrapper = wrappers[1];
    private static volatile ClientAdManager instance;

    /**
     * Every entry gets the report, not only the one that served the ad, and each wrapper decides
     * whether the info concerns it. An entry whose wrapper cannot be created is logged and
     * skipped, so the remaining entries still receive it.
     */
    public void reportShow(Object info) {
        for(WrapperEntry entry : wrappers) {
            AdWrapper wrapper = getWrapperInstance(entry);
            if(wrapper == null) {
                DebugLogUtil.d("ClientAdManager", "can not get instance of " + entry.wrapperClass.getSimpleName());
                continue;
            }
            wrapper.reportShow(context, info);
        }
    }

    public void reportHide(Object info) {
        for(WrapperEntry entry : wrappers) {
            AdWrapper wrapper = getWrapperInstance(entry);
            if(wrapper == null) {
                DebugLogUtil.d("ClientAdManager", "can not get instance of " + entry.wrapperClass.getSimpleName());
                continue;
            }
            wrapper.reportHide(context, info);
        }
    }

    /**
     * The application context is used when there is one, so the long-lived singleton does not hold
     * on to the caller's context.
     */
    private ClientAdManager(Context context) {
        if(context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }

        this.context = context;
    }

    /**
     * Returns null for unknown types; ads tagged null are then dropped by ServerAdWrapper's
     * validity check.
     */
    private AdMonitorInfo.AdType toAdType(String adType) {
        AdMonitorInfo.AdType adTypeEnum = null;
        switch (adType) {
            case "1" :
                adTypeEnum = AdMonitorInfo.AdType.INTERSTITIALAD_WALLPAPER;
                break;
            case "2" :
                adTypeEnum = AdMonitorInfo.AdType.DETAIL_FLOAT;
                break;
            case "3" :
                adTypeEnum = AdMonitorInfo.AdType.DETAIL_BOTTOM;
                break;
        }
        return adTypeEnum;
    }

    /**
     * 获得单例的实例
     * @param context
     * @return
     */
    public static ClientAdManager getInstance(Context context) {
        // Double-checked locking on the volatile field; only the first call's context is used, and
        // later calls ignore their argument.
        if(instance == null) {
            synchronized (ClientAdManager.class) {
                if(instance == null) {
                    instance = new ClientAdManager(context);
                }
            }
        }
        return instance;
    }

    public void reportClick(Object info) {
        for(WrapperEntry entry : wrappers) {
            AdWrapper wrapper = getWrapperInstance(entry);
            if(wrapper == null) {
                DebugLogUtil.d("ClientAdManager", "can not get instance of " + entry.wrapperClass.getSimpleName());
                continue;
            }
            wrapper.reportClick(context, info);
        }

    }

    /**
     * 申请广告
     * @param context
     * @param adType 请求广告的类型，1 - 插屏壁纸广告，2 - 壁纸详情页浮层广告，3 - 壁纸详情页底部广告
     * @return
     */
    public List<RtbAdInfo> requestAds(Context context, String adType) {
        // 决定请求那种方式的广告并返回该种包装器用于包装该种方式的广告
        WrapperEntry entry = pickWrapper(adType);
        List<RtbAdInfo> result = requestFromWrapper(context, adType, entry);

        // 添加服务器的统计广告类型，保证不会出现null
        if(result == null) {
            result = new ArrayList<>();
        } else {
            // Tagging every ad here lets later reportShow and reportClick calls route it to the
            // right monitor type.
            for(RtbAdInfo info : result) {
                info.setMonitorAdType(toAdType(adType));
            }
        }
        return result;
    }

    /**
     * 按照设置里规定的概率找到一个广告提供者。
     * 算法是在[0,1]的区间上为每个广告提供者划定一段值域。然后随机一个值，落在哪个区间，返回该区间的广告类型。
     * @param adType
     * @return
     */
    private WrapperEntry pickWrapper(String adType) {
        // Example: with an SDK share of 0.3 for type "1", the first entry covers (0, 0.3] and the
        // server entry (0.3, 0.3], which is empty. A draw of 0.2 picks the SDK, while 0.7, or
        // exactly 0.0, matches nothing and goes to the default. Shares summing above 1 leave later
        // ranges partly out of reach.
        double random = new Random().nextDouble();
        double start = 0, end = 0;
        for(WrapperEntry entry : wrappers) {
            double probability = entry.getProbability(adType);
            String name = entry.wrapperClass.getSimpleName();
            start = end;
            end += probability;

            DebugLogUtil.d("ClientAdManager", "get random = " + random + " check wrapper " + name + " " + start + " ~ " + end);

            // The lower bound is exclusive and the upper bound inclusive, so adjacent ranges never
            // both match and a zero-width range never matches.
            if(start < random && random <= end) {
                DebugLogUtil.d("ClientAdManager", "dispatch request to " + entry.wrapperClass.getSimpleName());
                return entry;
            }
        }

        DebugLogUtil.d("ClientAdManager", "get random = " + random + " no match wrapper dispatch to default = "
                + defaultWrapper.wrapperClass.getSimpleName());
        return defaultWrapper;
    }

    /**
     * 从特定的广告处理器中得到广告的信息
     * @param context
     * @param adType
     * @param entry
     * @return
     */
    private List<RtbAdInfo> requestFromWrapper(Context context, String adType, WrapperEntry entry) {
        // 确定实现包装器
        AdWrapper wrapper = getWrapperInstance(entry);

        // A null here becomes an empty list in requestAds.
        if(wrapper == null) {
            DebugLogUtil.d("ClientAdManager", "can not get instance of " + entry.wrapperClass.getSimpleName());
            return null;
        }

        // 请求广告
        return wrapper.requestAds(context, adType);
    }

    /**
     * 取得广告处理器的实例，没有时创建
     * @param entry
     * @return
     */
    private AdWrapper getWrapperInstance(WrapperEntry entry) {
        // A cached instance is returned at once; otherwise one is created under the class lock and
        // stored in the volatile field. A failed creation stores null, so the next call tries
        // again.
        AdWrapper wrapper = entry.helper;
        if(wrapper == null) {
            synchronized (ClientAdManager.class) {
                if(wrapper == null) {
                    wrapper = createWrapperInstance(entry.wrapperClass);
                    entry.helper = wrapper;
                }
            }
        }
        return wrapper;
    }

    /**
     * 创建广告处理器实例
     * @param clazz
     * @return
     */
    private AdWrapper createWrapperInstance(Class<? extends AdWrapper> clazz) {
        AdWrapper wrapper = null;
        try {
            // Needs a public no-argument constructor; any reflection failure, or exception from
            // the constructor, is logged and returned as null.
            wrapper = clazz.getConstructor().newInstance();
        } catch (Exception e) {
            DebugLogUtil.d("ClientAdManager", "make instance of " + clazz.getSimpleName() + " failed! " + e);
        }

        return wrapper;
    }

    /**
     * 广告处理器描述，包含广告处理器的类和随机时被选中的概率
     */
    private abstract class WrapperEntry {
        /**
         * 广告处理器实例
         */
        volatile AdWrapper helper = null;
        /**
         * 广告处理器的类，可用于创建实例
         */
        Class<? extends AdWrapper> wrapperClass;

        WrapperEntry(Class<? extends AdWrapper> wrapperClass) {
            this.wrapperClass = wrapperClass;
        }

        /**
         * 取得选择该广告处理器的概率
         * @param adType 请求广告的类型，1 - 插屏壁纸广告，2 - 壁纸详情页浮层广告，3 - 壁纸详情页底部广告
         * @return
         */
        public abstract double getProbability(String adType);
    }

}
