/*
 * Serializable request value carrying three strings, mod, sdid and cver, through plain getters and
 * setters.
 */
package com.huawei.wingman.lwsv.config;

import java.io.Serializable;

public class ConfigRequestVo  implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances compatible while the fields stay
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String mod;
	private String sdid;
	private String cver;
	
	public String getMod() {
		return mod;
	}
	public void setMod(String mod) {
		this.mod = mod;
	}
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
	
}
