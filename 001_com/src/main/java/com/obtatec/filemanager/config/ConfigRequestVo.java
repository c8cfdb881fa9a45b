/*
 * Serializable holder for a configuration request carrying the local configuration version, the
 * phone model and an sdid string, all plain fields reached only through getters and setters.
 */
package com.obtatec.filemanager.config;

import java.io.Serializable;

public class ConfigRequestVo implements Serializable{
	private String cver;		//当前本地配置文件的版本号
	private String mod;			//手机机型
	private String sdid;
	 public String getCver() {
		return cver;
	}
	public String getMod() {
		return mod;
	}
	public String getSdid() {
		return sdid;
	}
	public void setCver(String cver) {
		this.cver = cver;
	}
	public void setMod(String mod) {
		this.mod = mod;
	}
	public void setSdid(String sdid) {
		this.sdid = sdid;
	}
	private static final long serialVersionUID = 1L;
}
