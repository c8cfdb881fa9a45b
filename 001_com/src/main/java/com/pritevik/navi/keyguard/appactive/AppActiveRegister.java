/*
 * Holds activation records in memory, keyed by package, until that package's install broadcast
 * arrives. register parses a DetailOpenApp into a bean and replaces any pending bean for the same
 * package. On install or replace, the bean's filter either reports direct activation, or a random
 * roll launches the app at once, or the bean is stored with a timestamp in the app-active table
 * that AppActivePresenter observes. Removal of the package deletes its stored row. The
 * pendingBeans map is shared between register and the broadcast receiver.
 */
package com.pritevik.navi.keyguard.appactive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritevik.navi.keyguard.appdownload.assist.AppRecommendHelper;
import com.pritevik.navi.keyguard.util.AmigoKeyguardUtils;
import com.pritevik.storylocker.analysis.StatsTypeEnum;
import com.pritevik.storylocker.appdownload.assist.AppInfoStrAnalyzeUtil;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.db.storylocker.AppActiveDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.AppActiveBean;
import com.pritevik.storylocker.util.AppOperateUtils;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class AppActiveRegister {

    private Context context;
    private static AppActiveRegister instance;
    private String processName;
    /**
     * Never reports direct activation; register uses it when it gets a null filter.
     */
    private AppActiveFilter defaultFilter;
    /**
     * Keyed by bean rather than package, so lookups by package scan keySet in findBeanByPackage.
     */
    private Map<AppActiveBean, AppActiveFilter> pendingBeans;

    private AppActiveRegister(Context context) {
        // The application context is preferred so the singleton and its receiver do not hold a
        // shorter-lived context.
        if (null != context.getApplicationContext()) {
            context = context.getApplicationContext();
        }
        this.context = context;
        processName = AppOperateUtils.getCurrentProcessName(context);
        pendingBeans = new ConcurrentHashMap<>();
        defaultFilter = new AppActiveFilter() {
            @Override
            public boolean isDirectActive(AppActiveBean appActiveBean) {
                return false;
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so the filter needs this scheme to match them.
        filter.addDataScheme("package");
        // The receiver stays registered for the life of the singleton.
        this.context.registerReceiver(new PackageChangeReceiver(), filter);
    }

    public static synchronized AppActiveRegister getInstance(Context context) {
        if (instance == null) {
            instance = new AppActiveRegister(context);
        }
        return instance;
    }

    public boolean register(@NonNull DetailOpenApp detailOpenApp, StatsTypeEnum statsTypeEnum,
                            long statsUseId, boolean needHeadsUp, boolean needNotification,
                            @Nullable AppActiveFilter filter) {
        DebugLogUtil.d(TAG, String.format(
                "register: packageName[%s], activeText[%s], needHeadsUp[%b], needNotification[%b]",
                detailOpenApp.getPackageName(), detailOpenApp.getActiveText(), needHeadsUp, needNotification));
        // Any earlier pending bean for the same package is removed, so findBeanByPackage then sees
        // only the new one.
        AppActiveBean existedBean = findBeanByPackage(detailOpenApp.getPackageName());
        if (null != existedBean) {
            pendingBeans.remove(existedBean);
        }
        AppActiveBean appActiveBean = AppInfoStrAnalyzeUtil.parseDetailToAppActiveBean(detailOpenApp);
        appActiveBean.setStatsRecommendType(statsTypeEnum.getType());
        appActiveBean.setStatsUseId(statsUseId);
        // Heads-up and notification are kept only when there is active text; needHeadsUp true with
        // empty text stores false.
        appActiveBean.setNeedHeadsUp(needHeadsUp && !TextUtils.isEmpty(appActiveBean.getActiveText()));
        appActiveBean.setNeedNotification(needNotification && !TextUtils.isEmpty(appActiveBean.getActiveText()));
        AppActiveFilter appActiveFilter = (null == filter) ? defaultFilter : filter;
        pendingBeans.put(appActiveBean, appActiveFilter);

        // Tells the caller whether the record has active text, which is the only case where either
        // notification flag can be true.
        return !TextUtils.isEmpty(appActiveBean.getActiveText());
    }

    private class PackageChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            String action = intent.getAction();
            DebugLogUtil.d(TAG, processName + " onReceive: action==" + action);
            if (null == action) {
                return;
            }
            Uri uri = intent.getData();
            DebugLogUtil.d(TAG, processName + " onReceive: uri==" + uri);
            if (null == uri) {
                return;
            }
            // For data "package:com.example.app" this yields "com.example.app".
            String packageName = uri.getSchemeSpecificPart();
            DebugLogUtil.d(TAG, processName + " onReceive: packageName==" + packageName);
            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            switch (action) {
                // A replaced package is handled like a new install, so a pending record also
                // activates on an update.
                case Intent.ACTION_PACKAGE_ADDED:
                case Intent.ACTION_PACKAGE_REPLACED:
                    onPackageInstalled(packageName);
                    break;

                case Intent.ACTION_PACKAGE_REMOVED:
                    // Only the stored row is deleted; a pending bean for that package remains in
                    // pendingBeans.
                    deleteByPackage(packageName);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * nextFloat lies in [0,1), so a rate of 0.3 hits about 30% of calls, 0 or below never hits,
     * and 1 or above hits every time.
     */
    private boolean isZeroDelayHit(AppActiveBean appActiveBean) {
        return appActiveBean.getZeroDelayRate() > (new Random()).nextFloat();
    }

    private void saveBean(AppActiveBean appActiveBean) {
        // Stamps the time that AppActivePresenter adds the launch delay to and uses as the start
        // of the usage-stats window.
        appActiveBean.setAddedTime(System.currentTimeMillis());
        AppActiveDBManager.getInstance(context).insertData(appActiveBean);
    }

    private AppActiveBean findBeanByPackage(String packageName) {
        AppActiveBean beanByPackage = null;
        // Returns the first match found; because register removes older beans for a package, one
        // match is expected.
        for (AppActiveBean tmpBean : pendingBeans.keySet()) {
            if (packageName.equals(tmpBean.getPackageName())) {
                beanByPackage = tmpBean;
                break;
            }
        }
        return beanByPackage;
    }

    private void onPackageInstalled(String packageName) {
        AppActiveBean appActiveBean = findBeanByPackage(packageName);
        if (null == appActiveBean) {
            DebugLogUtil.d(TAG, "null == appActiveBean");
            return;
        }
        boolean directActive = pendingBeans.get(appActiveBean).isDirectActive(appActiveBean);
        DebugLogUtil.d(TAG, String.format("onPackageInstalled: packageName[%s], directActive[%b]",
                packageName, directActive));
        if (directActive) {
            // Direct activation only reports the event; nothing is stored or launched.
            AppActiveEventReporter.onEvent(context, 2140001, appActiveBean);
        } else {
            if (isZeroDelayHit(appActiveBean)) {
                // Unlocked: launch now. Locked: save with delay 0 so AppActivePresenter's
                // screen-off check treats the record as due at once.
                if (!AmigoKeyguardUtils.isInKeyguardRestrictedInput(context)) {
                    AppRecommendHelper.startAppByActiveBean(context, appActiveBean);
                    AppActiveEventReporter.onEvent(context, 2140008, appActiveBean);
                } else {
                    appActiveBean.setScreenOffLaunchDelay(0);
                    saveBean(appActiveBean);
                    AppActiveEventReporter.onEvent(context, 2140009, appActiveBean);
                }
            } else {
                // No hit: store the bean, and AppActivePresenter applies the normal delay rules to
                // it later.
                saveBean(appActiveBean);
            }
        }

        // Every path past the null check removes the entry, so a second install broadcast for the
        // package finds nothing.
        pendingBeans.remove(appActiveBean);
    }

    private void deleteByPackage(String packageName) {
        AppActiveBean appActiveBean = findBeanByPackage(packageName);
        if (null == appActiveBean) {
            DebugLogUtil.d(TAG, "null == appActiveBean");
            return;
        }
        AppActiveDBManager.getInstance(context).deleteByUrl(appActiveBean.getUrl());
    }

    private static final String TAG = "AppActiveRegister";
}
