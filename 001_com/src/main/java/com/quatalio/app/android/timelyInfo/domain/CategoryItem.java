/*
 * Mutable record for one category entry: a display name, a path, a thumbnail reference, a count
 * kept as text and three flags for visibility, deletability and dynamic showing. The single
 * constructor sets every field at once. The getters and setters then expose the fields one at a
 * time, with no checks on their values. toString joins all seven fields into one line for logging.
 */
package com.quatalio.app.android.timelyInfo.domain;

public class CategoryItem {
    private String mPath;
    private boolean isVisiable;
    private boolean canDelete;
    private String mCategory;
    /**
     * The count is stored as a String, so callers must format it before setting it and parse it
     * themselves if they need a number.
     */
    private String mCount;
    private String mCategoryThumbPic;
    private boolean isDynamicShow;

    /**
     * The parameter order differs from the field order: thumbnail first, then category, path, the
     * two flags, count and the last flag. Swapping two String arguments compiles without error and
     * silently mixes up the fields.
     */
    public CategoryItem( String categoryThumbPic,String category,String path,boolean isVisiable,boolean canDelete,String count,boolean isDynamicShow){
        mCategoryThumbPic = categoryThumbPic;
        mCategory = category;
        mPath = path;
        this.isVisiable = isVisiable;
        this.canDelete = canDelete;
        mCount = count;
        this.isDynamicShow = isDynamicShow;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getPath() {
        return mPath;
    }

    public String getmCategoryThumbPic() {
        return mCategoryThumbPic;
    }

    public String getmCount() {
        return mCount;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public boolean isDynamicShow() {
        return isDynamicShow;
    }

    public boolean isVisiable() {
        return isVisiable;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setCategory(String category) {
        this.mCategory = category;
    }

    public void setDynamicShow(boolean dynamicShow) {
        isDynamicShow = dynamicShow;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public void setVisiable(boolean visiable) {
        isVisiable = visiable;
    }

    public void setmCategoryThumbPic(String categoryThumbPic) {
        this.mCategoryThumbPic = categoryThumbPic;
    }

    public void setmCount(String count) {
        this.mCount = count;
    }

    public String toString(){
        // The isVisiable label has no separator before its value, so a visible item prints as
        // isVisiabletrue next to canDelete:false.
        return "category:"+mCategory+" path:"+mPath+" isVisiable"+isVisiable +" canDelete:"+canDelete+ " mCount: "+ mCount + " mCategoryThumbPic:"+mCategoryThumbPic+" isDynamicShow:"+isDynamicShow;
    }

}
