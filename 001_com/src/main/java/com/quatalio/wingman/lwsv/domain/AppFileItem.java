/*
 * Mutable holder for one app-related file entry: package name, location, app name, an SD-card
 * marker kept as a String, a data type and a description. Each constructor fills only some fields,
 * and the rest stay null until a setter runs. toString prints every field, nulls included, for
 * logging.
 */
package com.quatalio.wingman.lwsv.domain;

public class AppFileItem {
	private String packageName;
	private String location;
	private String appName;
	private String isSDcard;
	private String dataType;
	private String description;
	
	public AppFileItem(){
		
	}
	
	public AppFileItem(String packageName, String location, String appName) {

		super();
		this.packageName = packageName;
		this.location = location;
		this.appName = appName;
	}
	
	/**
	 * Same as the three-argument constructor but also records the SD-card marker, which comes
	 * before the package name in the argument order.
	 */
	public AppFileItem(String isSDcard, String packageName, String location,
			String appName) {
		super();
		this.isSDcard = isSDcard;
		this.packageName = packageName;
		this.location = location;
		this.appName = appName;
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

	@Override
	public String toString() {
		return "isSDcard: " + isSDcard + ", packageName: " + packageName +
				", location: " + location + ", appName: " + appName +
				", dataType: " + dataType + ", description: " + description;
	}
	
	
}
