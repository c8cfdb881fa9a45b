/*
 * Mutable holder for one app file entry: package name, location, app name, an isSDcard marker kept
 * as a String, a data type and a description. The three constructors each fill a different subset
 * of fields, and any field they skip stays null until its setter runs. No setter checks its input,
 * and toString prints all six fields for logging.
 */
package com.quatalio.app.android.timelyInfo.domain;

public class AppFileItem {
    private String  isSDcard;
    private String  packageName;
    private String	location;
    private String	appName;
    private String  dataType;
    private String  description;

    public AppFileItem(){

    }

    public AppFileItem(String packageName,String location,String appName){
        this.packageName=packageName;
        this.location=location;
        this.appName=appName;
    }

    /**
     * isSDcard is passed and stored as text, not as a boolean, so nothing here limits which values
     * it can hold.
     */
    public AppFileItem(String isSDcard,String packageName,String location,String appName){
    	this.isSDcard=isSDcard;
    	this.packageName=packageName;
    	this.location=location;
    	this.appName=appName;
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

    public String getIsSDcard(){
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

    public void setIsSDcard(String isSDcard){
    	this.isSDcard=isSDcard;
    }

    public void setLocation(String location) {
        this.location = location;
    }


    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Null fields appear as the text null, because string concatenation converts them that way.
     */
    public String toString(){
        return "isSDcard: "+isSDcard+", packageName: "+packageName+", location: "+location+", appName: "+ appName+ ", dataType: "+dataType+", description: "+description;
    }
}
