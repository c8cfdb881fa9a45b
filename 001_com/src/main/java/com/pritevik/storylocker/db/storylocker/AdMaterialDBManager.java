package com.pritevik.storylocker.db.storylocker;

import com.pritevik.storylocker.entity.AdMaterial;
import java.util.List;

import android.content.Context;

public class AdMaterialDBManager {
    private static AdMaterialDBManager sInstance;

    public static synchronized AdMaterialDBManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdMaterialDBManager();
        }
        return sInstance;
    }

    public void updateDownLoadStatus(AdMaterial adMaterial) {
    }

    public void replaceAdMaterials(List<? extends AdMaterial> list) {
    }

    public void replaceAdMaterial(AdMaterial adMaterial) {
    }

    public List<AdMaterial> queryDownloadUnfinished() {
        return null;
    }

    public void deleteByExpiry(long time) {
    }

    public List<AdMaterial> queryAll() {
        return null;
    }
}
