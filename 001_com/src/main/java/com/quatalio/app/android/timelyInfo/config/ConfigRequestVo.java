/*
 * Serializable holder of three strings, sdid, cver and mod, exposed through plain getters and
 * setters; each field stays null until set.
 */
package com.quatalio.app.android.timelyInfo.config;

import java.io.Serializable;

public class ConfigRequestVo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String sdid;
	private String cver;
	private String mod;
	public String getSdid() {
		return sdid;
	}
	public void setSdid(String sdid) {
		this.sdid = sdid;
	}
	public String getCver() {
		return cver;
	}
	public void setCver(String cver) {
		this.cver = cver;
	}
	public String getMod() {
		return mod;
	}
	public void setMod(String mod) {
		this.mod = mod;
	}
	
	
}
