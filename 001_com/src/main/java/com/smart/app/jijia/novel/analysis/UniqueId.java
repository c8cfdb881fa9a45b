/*
 * Holds a device's IMEI and OAID, either of which may be null.
 */
package com.smart.app.jijia.novel.analysis;

import android.text.TextUtils;

import androidx.annotation.Nullable;

public class UniqueId {
    @Nullable
    public String imei;
    @Nullable
    public String oaid;

    @Nullable
    public String getImei() {
        return imei;
    }

    @Nullable
    public String getOaid() {
        return oaid;
    }

    /**
     * True only when both identifiers are null or empty; a single present value makes it false.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(imei) && TextUtils.isEmpty(oaid);
    }

    @Override
    public String toString() {
        return "UniqueId{" +
                "imei='" + imei + '\'' +
                ", oaid='" + oaid + '\'' +
                '}';
    }
}
