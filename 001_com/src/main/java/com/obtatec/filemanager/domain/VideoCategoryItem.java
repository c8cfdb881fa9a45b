/*
 * Groups an int type with a CategoryItem and a FileInfo for one entry. The no-argument constructor
 * leaves the type at 0 and both references null, to be filled in through the setters.
 */
package com.obtatec.filemanager.domain;

import com.obtatec.filemanager.FileInfo;

public class VideoCategoryItem {
	private int type;
	private CategoryItem cItem;
	private FileInfo fInfo;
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
	public VideoCategoryItem() {
		super();
	}
	
	public VideoCategoryItem(int type, CategoryItem cItem, FileInfo fInfo) {
		super();
		this.type = type;
		this.cItem = cItem;
		this.fInfo = fInfo;
	}
	
	
}
