/*
 * Mutable holder for one app's file entry: app name, package name, description, location, data
 * type and an SD-card marker, all kept as strings. The two filling constructors set only some
 * fields and leave the rest null until a setter is called. toString prints every field on one line
 * for logging.
 */
package lwsv.app.f.domain;

public class AppFileItem {

	private String appName;

	private String packageName;

	private String description;

	private String location;

	private String dataType;

	/**
	 * The SD-card marker is text, not a boolean, so callers test it by comparing strings.
	 */
	private String isSDcard;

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

	@Override
	public String toString() {
		return "isSDcard: " + isSDcard + ", packageName: " + packageName
				+ ", location: " + location + ", appName: " + appName
				+ ", dataType: " + dataType + ", description: " + description;
	}

	/**
	 * Leaves isSDcard, dataType and description null.
	 */
	public AppFileItem(String packageName, String location, String appName) {
		super();
		this.packageName = packageName;
		this.location = location;
		this.appName = appName;
	}

	/**
	 * Same as the three-argument form, plus isSDcard; dataType and description stay null.
	 */
	public AppFileItem(String isSDcard, String packageName, String location,
			String appName) {
		super();
		this.isSDcard = isSDcard;
		this.packageName = packageName;
		this.location = location;
		this.appName = appName;
	}

}
