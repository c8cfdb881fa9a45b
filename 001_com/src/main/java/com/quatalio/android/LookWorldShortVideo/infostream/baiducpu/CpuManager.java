/*
 * A process-wide singleton that initializes the Baidu content SDK once, using app ids read from a
 * channel-list response. initBdCpu checks whether the SDK classes are present, picks the first
 * usable ids from the channels, and stores them. It then starts the ad SDK and, if present, the
 * novel SDK, marks itself initialized and notifies the registered listeners. The support checks
 * look up classes by name once and cache the result. The id getters return the stored values only
 * while the SDK class exists, and they stay null until an init call finds ids.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.baiducpu;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.mobads.sdk.api.NovelSDKConfig;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamChannelResponse;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.commonlib.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度百青藤sdk管理
 */
public class CpuManager {
    /**
     * Set only after an init that found ids; later initBdCpu calls return early once it is true.
     */
    private boolean mIsBbCpuInit = false;
    /**
     * A null Boolean means the class has not been looked up yet; see isSupportCpuSdk.
     */
    private Boolean mSupportCpuSdk = null;
    private Boolean mSupportCpuNovelSdk = null;
    private String mBdCpuAppSid;
    private String mBdNovelAppSid;
    private String mBdSubChannelId;
    private ArrayList<CpuListener> mCpuListeners = new ArrayList<>();
    /**
     * The holder class creates the instance on the first getInstance call, and class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static CpuManager instance = new CpuManager();
    }

    private CpuManager() {
    }

    public static CpuManager getInstance() {
        return SingletonHolder.instance;
    }

    private void notifyInitComplete() {
        // Runs inside the synchronized initBdCpu, on the thread that called it.
        for (CpuListener listener : mCpuListeners) {
            listener.onInitComplete();
        }
    }

    public void addCpuListener(CpuListener listener) {
        CommonUtils.addIfNotExist(mCpuListeners, listener);
    }

    /**
     * 返回有效的SDK AppSID
     */
    @Nullable
    public String getBdCpuAppSid() {
        if (isSupportCpuSdk() ) {
            return mBdCpuAppSid;
        }
        return null;
    }

    /**
     * 返回有效的SDK AppSID
     */
    @Nullable
    public String getBdNovelAppSid() {
        // The novel id is exposed only when both the base SDK class and the novel API class are
        // present.
        if (isSupportCpuSdk() && isSupportCpuNovelSdk()) {
            return mBdNovelAppSid;
        }
        return null;
    }

    /**
     * 返回有效的百度SubChannelId
     */
    @Nullable
    public String getBdSubChannelId() {
        if (isSupportCpuSdk() ) {
            return mBdSubChannelId;
        }
        return null;
    }

    public synchronized void initBdCpu(Context context, InfoStreamChannelResponse infoStreamChannelResponse) {
        boolean isSupportCpuSdk = isSupportCpuSdk();
        DebugLogUtil.d("CpuManager", "initBdCpu isSupportCpuSdk:"+isSupportCpuSdk + ", mIsBbCpuInit:"+mIsBbCpuInit
            + ", mBdCpuAppSid:"+mBdCpuAppSid);
        if (!isSupportCpuSdk) {
            return ;
        }

        // If an earlier call found no ids, the flag is still false, so a later call with a new
        // response can try again.
        if (mIsBbCpuInit) {
            return ;
        }

        BdAppSid bdAppSid = getBdCpuAppSid(infoStreamChannelResponse);
        DebugLogUtil.d("CpuManager", "initBdCpu bdAppSid:"+bdAppSid);
        // Either id is enough: the novel id alone can start the ad SDK.
        if (TextUtils.isEmpty(bdAppSid.cpuAppSid) && TextUtils.isEmpty(bdAppSid.novelAppSid)) { //cpuAppSid和novelAppsid有一个存在即可，否则直接返回
            return ;
        }

        // The CPU id wins; the novel id is the fallback. Both fields are only ever assigned
        // non-empty strings, so the null check here matches the isEmpty check above.
        String appSid = bdAppSid.cpuAppSid != null? bdAppSid.cpuAppSid : bdAppSid.novelAppSid;
        mBdCpuAppSid = appSid;
        mBdNovelAppSid = bdAppSid.novelAppSid;
        mBdSubChannelId = bdAppSid.subChannelId;
        JJAdManager.getInstance().initBMobIfNeed(context, appSid, null);
        // The novel SDK is attached only when its API class exists and a novel channel supplied an
        // id; the application context is cast to Application.
        if (isSupportCpuNovelSdk()) {
            if (bdAppSid.novelAppSid != null) {
                NovelSDKConfig.attachBaseContext((Application) context.getApplicationContext(), bdAppSid.novelAppSid, SmartInfoStream.getInstance().getAppName());
            }
        }
        // The flag is set before the listeners run, so a listener calling isBbCpuInit sees true.
        mIsBbCpuInit = true;
        notifyInitComplete();
    }

    public boolean isBbCpuInit() {
        return mIsBbCpuInit;
    }


    public interface CpuListener {
        void onInitComplete();
    }

    /**
     * 百度百青藤支持小说模块
     */
    public boolean isSupportCpuNovelSdk() {
        if (mSupportCpuNovelSdk == null) {
            // Looks up the novel API class by name once; the result is cached for later calls.
            mSupportCpuNovelSdk = com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils.findClass("com.baidu.searchbox.novelinterface.NovelAPI");
        }
        return mSupportCpuNovelSdk;
    }

    /**
     * 百度百青藤支持
     */
    public boolean isSupportCpuSdk() {
        if (mSupportCpuSdk == null) {
            mSupportCpuSdk = com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils.findClass("com.baidu.mobads.sdk.api.BDAdConfig");
        }
        return mSupportCpuSdk;
    }

    @NonNull
    private BdAppSid getBdCpuAppSid(InfoStreamChannelResponse infoStreamChannelResponse) {
        // Scans the channels in order, and for each field the first non-empty value wins. Native
        // and video CPU channels supply the CPU app id and sub-channel id, and novel channels
        // supply the novel app id. For example, [video(sid A, sub X), novel(sid B)] yields cpu A,
        // sub X, novel B. An empty or missing list yields all nulls.
        List<ChannelBean> channelBeans = infoStreamChannelResponse.getDataResp();
        BdAppSid bdAppSid = new BdAppSid();
        if (!com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils.isEmpty(channelBeans)) {
            for (int i = 0; i < channelBeans.size(); i++) {
                ChannelBean bean = channelBeans.get(i);
                if (TextUtils.isEmpty(bdAppSid.cpuAppSid) && (bean.isBdCpuNativeChannel() || bean.isBdCpuVideoChannel())
                        && !TextUtils.isEmpty(bean.getSDKBean().getAppSid())) {
                    bdAppSid.cpuAppSid = bean.getSDKBean().getAppSid();
                }

                if (TextUtils.isEmpty(bdAppSid.subChannelId) && (bean.isBdCpuNativeChannel() || bean.isBdCpuVideoChannel())
                        && !TextUtils.isEmpty(bean.getSDKBean().getBdSubChannelId())) {
                    bdAppSid.subChannelId = bean.getSDKBean().getBdSubChannelId();
                }

                if (TextUtils.isEmpty(bdAppSid.novelAppSid) && bean.isBdCpuNovelChannel()
                        && !TextUtils.isEmpty(bean.getSDKBean().getAppSid())) {
                    bdAppSid.novelAppSid = bean.getSDKBean().getAppSid();
                }

                // Stops scanning as soon as all three values are found.
                if (bdAppSid.novelAppSid != null && bdAppSid.cpuAppSid != null && bdAppSid.subChannelId != null) {
                    break;
                }
            }
        }
        return bdAppSid;
    }

    /**
     * Holds the ids read from the channel list; any field stays null if no channel supplied it.
     */
    private static class BdAppSid {
        @Nullable
        String cpuAppSid;

        @Nullable
        String novelAppSid;
        @Nullable
        String subChannelId; //百青藤的子分类id

        @Override
        public String toString() {
            return "BdAppSid{" +
                    "cpuAppSid='" + cpuAppSid + '\'' +
                    ", novelAppSid='" + novelAppSid + '\'' +
                    ", subChannelId='" + subChannelId + '\'' +
                    '}';
        }
    }
}
