/*
 * Data holder for one category entry: its name, thumbnail path, folder path, visibility, whether
 * it may be deleted, a count and whether it is shown dynamically. All values come in through the
 * single seven-argument constructor and can be changed later with setters. Nothing is checked or
 * derived here.
 */
package lwsv.app.f.domain;

public class CategoryItem {
	/**
	 * 类别
	 */
	private String mCategory;
	/**
	 * 缩略图路径
	 */
	private String mCategoryThumbPic;
	/**
	 * 类别路径
	 */
	private String mPath;
	/**
	 * 是否展示；
	 */
	private boolean isVisiable;
	/**
	 * 是否可以删除
	 */
	private boolean canDelete;

	/**
	 * 类别数量；
	 */
	private String mCount;
	/**
	 * 是否为动态展示
	 */
	private boolean isDynamicShow;

	/**
	 * Argument order differs from field order: the thumbnail path comes before the category name.
	 * Two swapped strings still compile but store the wrong values.
	 */
	public CategoryItem(String mCategoryThumbPic, String mCategory,
			String mPath, boolean isVisiable, boolean canDelete, String mCount,
			boolean isDynamicShow) {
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

	/**
	 * The count is a string, so it holds whatever text the caller supplied rather than a number.
	 */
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
	 * Builds one log line from every field.
	 */
	public String toString() {
		return "category:" + mCategory + " path:" + mPath + " isVisiable"
				+ isVisiable + " canDelete:" + canDelete + " mCount: " + mCount
				+ " mCategoryThumbPic:" + mCategoryThumbPic + " isDynamicShow:"
				+ isDynamicShow;
	}
}
