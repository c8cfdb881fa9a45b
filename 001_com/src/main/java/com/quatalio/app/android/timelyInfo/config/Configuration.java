/*
 * A serializable three-level model: a Configuration holds a version string, a model list and
 * Config entries; each Config holds a name, a model list and Tab entries; each Tab holds an id, a
 * name, a show flag and a URL. ConfigManager walks this tree by config name and tab id. The
 * toString methods nest, so printing a Configuration prints every Config and, through it, every
 * Tab.
 */
package com.quatalio.app.android.timelyInfo.config;

import java.io.Serializable;
import java.util.List;

public class Configuration implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public static class Tab implements Serializable{
		private static final long serialVersionUID = 1L;
		private String id;
		private String name;
		private boolean show;
		private String url;
		
		/**
		 * Leaves id, name and url null and show false; the shorter constructors below likewise
		 * leave their omitted fields at these defaults.
		 */
		public Tab(){}
		public Tab(String id, String name){
			this.id = id;
			this.name = name;
		}
		public Tab(String id, String name, boolean show){
			this.id = id;
			this.name = name;
			this.show = show;
		}
		public Tab(String id, String name, boolean show,String url){
			this.id = id;
			this.name = name;
			this.show = show;
			this.url = url;
		}
		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getUrl() {
			return url;
		}
		public boolean isShow() {
			return show;
		}
		public void setId(String id) {
			this.id = id;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setShow(boolean show) {
			this.show = show;
		}
		public void setUrl(String url) {
			this.url = url;
		}

		/**
		 * Unset values print as the text null, for example {Tab:[id:online_pic, name:null,
		 * show:false, url:null]}.
		 */
		public String toString(){
			StringBuilder sb = new StringBuilder();
			sb.append("{Tab:[");
			sb.append("id:"+this.id+", ");
			sb.append("name:"+this.name+", ");
			sb.append("show:"+this.show+", ");
			sb.append("url:"+this.url+"");
			sb.append("]}");
			return sb.toString();
		}
	}
	
	public static class Config implements Serializable{
		private static final long serialVersionUID = 1L;
		private String name;
		private List<Tab> tabs;
		private List<String> models;
		
		public Config(){}
		public Config(String name, List<Tab> tabs){
			this.name = name;
			this.tabs = tabs;
		}
		public Config(String name, List<Tab> tabs,List<String> models){
			this.name = name;
			this.tabs = tabs;
			this.models = models;
		}
		
		public List<String> getModels() {
			return models;
		}
		public String getName() {
			return name;
		}
		
		public List<Tab> getTabs() {
			return tabs;
		}
		public void setModels(List<String> models) {
			this.models = models;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setTabs(List<Tab> tabs) {
			this.tabs = tabs;
		}
		
		/**
		 * Joins models with commas and strips the trailing one, so x and y become [x,y]; a null or
		 * empty list gives an empty string with no brackets.
		 */
		private String dumpModels(){
			StringBuilder sb = new StringBuilder();
			if(models != null && models.size()>0){
				sb.append("[");
				for(String model : models){
					sb.append(model+",");
				}
				sb.deleteCharAt(sb.lastIndexOf(","));
				sb.append("]");
			}
			return sb.toString();
		}
		/**
		 * The tabs list's own toString prints each Tab through Tab.toString.
		 */
		public String toString(){
			StringBuilder sb = new StringBuilder();
			sb.append("{Config:[");
			sb.append("name:"+this.name+", ");
			sb.append(this.tabs.toString());
			sb.append(", models:"+dumpModels()+" ");
			sb.append("]}");
			return sb.toString();
		}
	}
	
	private String fileManagerVersion;
	private List<String> models;
	private List<Config> configs;
	
	
	public List<Config> getConfigs() {
		return configs;
	}
	public String getFileManagerVersion() {
		return fileManagerVersion;
	}
	
	public List<String> getModels() {
		return models;
	}
	public void setConfigs(List<Config> configs) {
		this.configs = configs;
	}
	public void setFileManagerVersion(String fileManagerVersion) {
		this.fileManagerVersion = fileManagerVersion;
	}
	public void setModels(List<String> models) {
		this.models = models;
	}
	
	/**
	 * Leaves all three fields null; getConfigs then returns null, which ConfigManager treats the
	 * same as an empty config list.
	 */
	public Configuration(){
	}
	
	public Configuration(String fileManagerVersion, List<String> models, List<Config> configs){
		this.fileManagerVersion = fileManagerVersion;
		this.models = models;
		this.configs = configs;
	}
	
	private String dumpModels(){
		StringBuilder sb = new StringBuilder();
		if(models != null && models.size()>0){
			sb.append("[");
			for(String model : models){
				sb.append(model+",");
			}
			sb.deleteCharAt(sb.lastIndexOf(","));
			sb.append("]");
		}
		return sb.toString();
	}
	
	/**
	 * Same comma joining as dumpModels, but over each Config's toString output.
	 */
	private String dumpConfigs(){
		StringBuilder sb = new StringBuilder();
		if(configs != null && configs.size()>0){
			sb.append("[");
			for(int i = 0; i<configs.size(); i++){
				sb.append(configs.get(i).toString()+",");
			}
			sb.deleteCharAt(sb.lastIndexOf(","));
			sb.append("]");
		}
		return sb.toString();
	}
	
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("{Configuration:[");
		sb.append("fileManagerVersion:"+this.fileManagerVersion+", ");
		sb.append("models:"+dumpModels()+", ");
		sb.append("configs:"+dumpConfigs()+"");
		sb.append("]}");
		return sb.toString();
	}
}
