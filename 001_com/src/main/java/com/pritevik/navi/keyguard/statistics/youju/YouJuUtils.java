/*
 * Reports unlock events to an object supplied through setYouJuTarget by calling that object's
 * public onEvent(String) method by reflection, so no compile-time type is needed.
 * reportUnlockEvent picks the event id: with a secure keyguard the id depends on the password
 * quality, otherwise it is "SCR_UP_UNLOCK". Events sent before a target is set are dropped.
 */
package com.pritevik.navi.keyguard.statistics.youju;

import android.app.admin.DevicePolicyManager;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.storylocker.debug.DebugLogUtil;

import java.lang.reflect.Method;

public class YouJuUtils {

    private static Object youJuTarget;

    public static void setYouJuTarget(Object object) {
        DebugLogUtil.e("GNYouJuUtils", "setYouJuRunnable..");
        youJuTarget = object;
    }

    private static boolean isSecureKeyguard() {
        KeyguardViewHostManager kl = KeyguardViewHostManager.getInstance();
        // With no manager instance the keyguard counts as not secure, so the swipe-unlock event is
        // sent.
        return (kl != null ? kl.isSecure() : false);
    }


    /**
     * 上报解锁事件：有密码时按锁屏类型上报，否则上报上滑解锁事件
     */
    public static void reportUnlockEvent() {
        if (isSecureKeyguard()) {
            String id = getSecurityEventId();
            // A secure keyguard whose quality maps to no id sends nothing.
            if (id != null) {
                onYouJuEvent(id);
            }
        } else {
            onYouJuEvent("SCR_UP_UNLOCK");
        }
    }

    /**
     * 上报优聚事件
     */
    public static void onYouJuEvent(String appId) {
        if (youJuTarget != null) {
            DebugLogUtil.e("GNYouJuUtils", "onYouJuEvent..appId=" + appId);
            try {
                // getMethod finds only public methods, inherited ones included; a missing method
                // or a failed invoke is logged and the event is lost.
                Method last_method = youJuTarget.getClass().getMethod("onEvent", String.class);
                last_method.invoke(youJuTarget, appId);
            } catch (Exception e) {
                DebugLogUtil.e("GNYouJuUtils", "onYouJuEvent..appId=" + appId + "e=" + e.getMessage());
            }
        }
    }

    /**
     * 获取锁屏类型事件ID
     */
    private static String getSecurityEventId() {
        KeyguardViewHostManager kl = KeyguardViewHostManager.getInstance();
        if (kl != null) {
            DebugLogUtil.d("DEBUG_PASSWORD_QUALITY", "getUpSlidingYoujuEventInfoBySecurityType11");
            int quality = kl.getSecurityType();
            DebugLogUtil.d("DEBUG_PASSWORD_QUALITY", String.format("%s", Integer.toHexString(quality)));
            // Pattern quality gives the pattern id, the two numeric qualities give the digit id,
            // and the three alphabetic, alphanumeric and complex qualities give the mixed id.
            if (quality == DevicePolicyManager.PASSWORD_QUALITY_SOMETHING) {
                return "SCR_UP_PATTERN";
            } else if (quality == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC
                    || quality == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX) {
                return "SCR_UP_DIGIT";
            } else if (quality == DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC
                    || quality == DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC
                    || quality == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX) {
                return "SCR_UP_MIXED";
            }
        }

        // Any other quality, or no manager instance, yields null.
        return null;
    }

}
