/*
 * Acts as a process-wide facade over a single ExtAppModel, holding the list of installed
 * non-system apps. It is a lazily created singleton that forwards every call unchanged, so all
 * callers share one list and one sort order.
 */
package com.tt.wingman.lwsv.apk.data;

import android.content.Context;
import android.content.pm.PackageStats;

import com.tt.wingman.lwsv.apk.vo.AppInfo;

import java.util.List;

public final class DataModelManager{
	private Context mContext;
	private ExtAppModel extAppModel;
	private static DataModelManager modelManager;
	
	/**
	 * Double-checked locking creates the instance only once; any context passed on a later call is
	 * ignored.
	 */
	public static DataModelManager getInstance(Context context){
		if(modelManager == null){
			synchronized (DataModelManager.class) {
				if(modelManager == null){
					modelManager = new DataModelManager(context);
				}
			}
		}
		return modelManager;
	}
	
	private DataModelManager(Context context){
		// Only the application context is kept, so the singleton never holds on to an Activity
		// passed in by the first caller.
		this.mContext = context.getApplicationContext();
		extAppModel = new ExtAppModel(mContext);
	}
	
	public List<AppInfo> getExtApps(){
		return extAppModel.getExtApps();
	}
	
	public List<AppInfo> updateExtApps(){
		return extAppModel.updateExtApps();
	}
	
	public void removeExtApp(String pkgName){
		extAppModel.removeExtApp(pkgName);
	}
	
	/**
	 * Returns the list index of the updated entry, or -1 when no entry has that package name.
	 */
	public int setExtAppPackageSize(PackageStats stats){
		return extAppModel.setExtAppPackageSize(stats);
	}
	
	public List<AppInfo> setExtAppsSort(int sortType){
		return extAppModel.setExtAppsSort(sortType);
	}
	
	public void clearExtApps(){
		extAppModel.clearExtApps();
	}
}
