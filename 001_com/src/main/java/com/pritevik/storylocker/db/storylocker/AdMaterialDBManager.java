package com.pritevik.storylocker.db.storylocker;

import android.content.Context;

import com.pritevik.storylocker.db.BaseDBManager;
import com.pritevik.storylocker.db.JsonTable;
import com.pritevik.storylocker.entity.AdMaterial;

import java.util.ArrayList;
import java.util.List;

/** Images of ads to download ahead of showing, by URL, each with its expiry time. */
public class AdMaterialDBManager extends BaseDBManager {
    private static AdMaterialDBManager sInstance;
    private final JsonTable<AdMaterial> mTable;

    private AdMaterialDBManager(Context context) {
        super(context);
        mTable = new JsonTable<AdMaterial>(mContext, "ad_material", AdMaterial.class);
    }

    public static synchronized AdMaterialDBManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdMaterialDBManager(context);
        }
        return sInstance;
    }

    public List<AdMaterial> queryAll() {
        return mTable.all();
    }

    public List<AdMaterial> queryDownloadUnfinished() {
        List<AdMaterial> result = new ArrayList<AdMaterial>();
        for (AdMaterial material : mTable.all()) {
            if (material.getDownload() == 0) {
                result.add(material);
            }
        }
        return result;
    }

    /** Stores the material; one already downloaded keeps its download state. */
    public void replaceAdMaterial(AdMaterial material) {
        AdMaterial stored = mTable.get(material.getUrl());
        if (stored != null && material.getDownload() == 0) {
            material.setDownload(stored.getDownload());
        }
        mTable.put(material.getUrl(), material);
    }

    public void replaceAdMaterials(List<? extends AdMaterial> materials) {
        if (materials != null) {
            for (AdMaterial material : materials) {
                replaceAdMaterial(material);
            }
        }
    }

    public void updateDownLoadStatus(AdMaterial material) {
        AdMaterial stored = mTable.get(material.getUrl());
        if (stored != null) {
            stored.setDownload(material.getDownload());
            mTable.put(stored.getUrl(), stored);
        }
    }

    /** Removes the materials that expired before the time (an expiry of 0 never expires). */
    public void deleteByExpiry(long now) {
        for (AdMaterial material : mTable.all()) {
            if (material.getExpiry() > 0 && material.getExpiry() < now) {
                mTable.remove(material.getUrl());
            }
        }
    }
}
