/*
 * Bundles a CategoryItem, a FileInfo and an int type into one list element. The no-argument
 * constructor leaves both references null and the type zero, while the three-argument one sets all
 * of them.
 */
package com.quatalio.wingman.lwsv.domain;

import com.quatalio.wingman.lwsv.filemanager.FileInfo;

public class VideoCategoryItem {
	private CategoryItem cItem;
	private FileInfo fInfo;
	private int type;

	public VideoCategoryItem() {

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
