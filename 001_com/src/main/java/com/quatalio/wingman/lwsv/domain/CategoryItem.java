/*
 * Mutable holder for one category entry: display name, path, thumbnail picture, a count kept as a
 * String, and three flags for visibility, whether it may be deleted and whether it is shown
 * dynamically. The only constructor takes every field up front, and the setters change them later.
 */
package com.quatalio.wingman.lwsv.domain;

public class CategoryItem {
	private String mCategory;
	private String mPath;
	private boolean isVisiable;
	private boolean canDelete;
	private String mCount;
	private String mCategoryThumbPic;
	private boolean isDynamicShow;
	/**
	 * The thumbnail comes first in the argument order, ahead of the category name and path. The
	 * count stays a String, so any numeric use needs parsing first.
	 */
	public CategoryItem(String mCategoryThumbPic, String mCategory, String mPath,
			boolean isVisiable, boolean canDelete, String mCount, boolean isDynamicShow) {
		super();
		this.mCategoryThumbPic = mCategoryThumbPic;
		this.mCategory = mCategory;
		this.mPath = mPath;
		this.isVisiable = isVisiable;
		this.canDelete = canDelete;
		this.mCount = mCount;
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
	public void setCategory(String mCategory) {
		this.mCategory = mCategory;
	}
	
	public void setDynamicShow(boolean isDynamicShow) {
		this.isDynamicShow = isDynamicShow;
	}
	public void setPath(String mPath) {
		this.mPath = mPath;
	}
	public void setVisiable(boolean isVisiable) {
		this.isVisiable = isVisiable;
	}
	public void setmCategoryThumbPic(String mCategoryThumbPic) {
		this.mCategoryThumbPic = mCategoryThumbPic;
	}
	public void setmCount(String mCount) {
		this.mCount = mCount;
	}
	/**
	 * Joins all seven fields into one line for log output.
	 */
	@Override
	public String toString() {
		return "category:" + mCategory + 
				" path:" + mPath + 
				" isVisiable" + isVisiable +
				" canDelete:" + canDelete +
				" mCount: " + mCount + 
				" mCategoryThumbPic:" + mCategoryThumbPic + 
				" isDynamicShow:" + isDynamicShow;
	}
	
}
