package com.pritevik.storylocker.entity;

import android.graphics.Bitmap;

public class Category {
    private int downloadFinish;
    private Bitmap icon;

    private String content;
    private String contentEn;
    private String detailUrl;
    private boolean favorite;
    private boolean hidden;
    private int sort;
    private int subscriptions;
    private String typeIconUrl;
    private int typeId;
    private String typeName;
    private String typeNameEn;

    public void setTypeIconUrl(String string) {
        this.typeIconUrl = string;
    }

    public void setSubscriptions(int value) {
        this.subscriptions = value;
    }

    public void setTypeNameEn(String string) {
        this.typeNameEn = string;
    }

    public void setContentEn(String string) {
        this.contentEn = string;
    }

    public void setDetailUrl(String string) {
        this.detailUrl = string;
    }

    public void setFavorite(boolean flag) {
        this.favorite = flag;
    }

    public void setTypeName(String string) {
        this.typeName = string;
    }

    public void setContent(String string) {
        this.content = string;
    }

    public void setHidden(boolean flag) {
        this.hidden = flag;
    }

    public String getTypeIconUrl() {
        return typeIconUrl;
    }

    public String getTypeNameEn() {
        return typeNameEn;
    }

    public void setTypeId(int value) {
        this.typeId = value;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setSort(int value) {
        this.sort = value;
    }

    public int getTypeId() {
        return typeId;
    }

    public boolean isHidden() {
        return hidden;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public int getDownloadFinish() {
        return downloadFinish;
    }

    public void setDownloadFinish(int downloadFinish) {
        this.downloadFinish = downloadFinish;
    }
}
