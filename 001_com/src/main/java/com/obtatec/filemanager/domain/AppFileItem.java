/*
 * Mutable holder for one application's text fields: name, package name, location, data type,
 * description and an SD card marker, all kept as strings. Callers either pass the core fields to a
 * constructor or set each field through setters. Nothing is validated, so any field may be null.
 */
package com.obtatec.filemanager.domain;

public class AppFileItem {
	private String appName;
	private String packageName;
	private String location;
	private String dataType;
	private String description;
	/**
	 * Kept as a String rather than a boolean; its values are whatever callers supply.
	 */
	private String isSDcard;

	public AppFileItem(String packageName, String location, String appName) {
		super();
		this.packageName = packageName;
		this.location = location;
		this.appName = appName;
	}

	public AppFileItem() {
		super();
	}

	public String getAppName() {
		return appName;
	}

	public String getDataType() {
		return dataType;
	}

	public String getDescription() {
		return description;
	}

	public String getIsSDcard() {
		return isSDcard;
	}

	public String getLocation() {
		return location;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIsSDcard(String isSDcard) {
		this.isSDcard = isSDcard;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Takes the same fields as the three-argument constructor, plus the SD card marker as the
	 * first argument; dataType and description stay null.
	 */
	public AppFileItem(String isSDcard, String packageName, String location,
			String appName) {
		super();
		this.isSDcard = isSDcard;
		this.packageName = packageName;
		this.location = location;
		this.appName = appName;
	}

	@Override
	public String toString() {
		return "isSDcard: " + isSDcard + ", packageName: " + packageName + ", location: " + location + ", appName: " + appName 
				+ ", dataType: " + dataType + ", description: " + description;
	}
}
