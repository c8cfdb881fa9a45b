package com.huawei.wingman.lwsv.domain;

/**
 * this item is for the content of categoryview
 */
public class CategoryItem {
    private String mCategoryThumbPic;// category pic

    private String mCategory; // category name

    private String mPath; // category path

    private boolean isVisiable;

    private boolean canDelete;

    private boolean isDynamicShow;

    private String mCount; // store children count

    public CategoryItem(String categoryThumbPic, String category, String path,
                        boolean isVisiable, boolean canDelete, String count, boolean isDynamicShow) {
        super();
        this.mCategoryThumbPic = categoryThumbPic;
        this.mCategory = category;
        this.mPath = path;
        this.isVisiable = isVisiable;
        this.canDelete = canDelete;
        this.mCount = count;
        this.isDynamicShow = isDynamicShow;
    }

    public String getmCategoryThumbPic() {
        return mCategoryThumbPic;
    }

    public void setmCategoryThumbPic(String mCategoryThumbPic) {
        this.mCategoryThumbPic = mCategoryThumbPic;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        this.mCategory = category;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public boolean isVisiable() {
        return isVisiable;
    }

    public void setVisiable(boolean visiable) {
        isVisiable = visiable;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public String getmCount() {
        return mCount;
    }

    public void setmCount(String count) {
        this.mCount = count;
    }

    public boolean isDynamicShow() {
        return isDynamicShow;
    }

    public void setDynamicShow(boolean dynamicShow) {
        isDynamicShow = dynamicShow;
    }

    @Override
    public String toString() {
        return "category:" + mCategory + " path:" + mPath +
                " isVisiable" + isVisiable + " canDelete:" + canDelete
                + " mCount: " + mCount + " mCategoryThumbPic:"+mCategoryThumbPic+" isDynamicShow:" + isDynamicShow;
    }
}
