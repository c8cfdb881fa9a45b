/*
 * Bundles an int type with a CategoryItem and a FileInfo. The no-argument constructor leaves type
 * at 0 and both references null until the setters fill them.
 */
package lwsv.app.f.domain;

import lwsv.app.f.filemanager.FileInfo;

public class VideoCategoryItem {

	private int type;
	/**
	 * 类别对象
	 */
	private CategoryItem cItem;
	/**
	 * 具体的文件信息
	 */
	private FileInfo fInfo;

	public VideoCategoryItem() {
		super();
	}

	public int getType() {
		return type;
	}

	public CategoryItem getcItem() {
		return cItem;
	}

	public FileInfo getfInfo() {
		return fInfo;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setcItem(CategoryItem cItem) {
		this.cItem = cItem;
	}

	public void setfInfo(FileInfo fInfo) {
		this.fInfo = fInfo;
	}

	public VideoCategoryItem(int type, CategoryItem cItem, FileInfo fInfo) {
		super();
		this.type = type;
		this.cItem = cItem;
		this.fInfo = fInfo;
	}

}
