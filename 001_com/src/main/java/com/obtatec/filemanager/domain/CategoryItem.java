/*
 * Mutable record for one gallery category. It holds a display name, a comma-separated list of
 * directories, a count kept as text and a thumbnail path. Three flags mark whether it is visible,
 * whether it can be deleted, and whether it is shown only when one of its directories exists.
 * CategoryAsyncTask builds these records from database rows, then fills in the count and thumbnail
 * from the media store.
 */
package com.obtatec.filemanager.domain;

public class CategoryItem {
	private String mCategory;
	/**
	 * May hold several directories joined by commas; query building splits it and matches each
	 * directory as a prefix of _data.
	 */
	private String mPath;
	private boolean isVisiable;
	private boolean canDelete;
	/**
	 * Text, not a number; it starts as "0" when built from a database row, until the media store
	 * count is filled in.
	 */
	private String mCount;
	private String mCategoryThumbPic;
	private boolean isDynamicShow;
	
	public CategoryItem(String categoryThumbPic,String category, String path, boolean isVisiable, boolean canDelete, String count,boolean isDynamicShow) {
		super();
		this.mCategoryThumbPic = categoryThumbPic;
		this.mCategory = category;
		this.mPath = path;
		this.isVisiable = isVisiable;
		this.canDelete = canDelete;
		this.mCount = count;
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
	public void setDynamicShow(boolean isDynamicShow) {
		this.isDynamicShow = isDynamicShow;
	}
	public void setPath(String path) {
		this.mPath = path;
	}
	public void setVisiable(boolean isVisiable) {
		this.isVisiable = isVisiable;
	}
	public void setmCategoryThumbPic(String categoryThumbPic) {
		this.mCategoryThumbPic = categoryThumbPic;
	}
	public void setmCount(String count) {
		this.mCount = count;
	}
	@Override
	public String toString() {
		return "category:" + mCategory + " path:" + mPath + " isVisiable"
				+ isVisiable + " canDelete:" + canDelete + " mCount: " + mCount + " mCategoryThumbPic:" + mCategoryThumbPic
				+ " isDynamicShow:" + isDynamicShow;
	}
}
