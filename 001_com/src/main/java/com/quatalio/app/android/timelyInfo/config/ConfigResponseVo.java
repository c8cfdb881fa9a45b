/*
 * Serializable holder with public fields r, wid and cver plus a list of Configs entries, each
 * pairing a filename with a downloadurl; toString prints all of them for logging.
 */
package com.quatalio.app.android.timelyInfo.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConfigResponseVo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String r;
	public String wid;
	public String cver;
	/**
	 * Starts as an empty list, so toString prints [] rather than null when nothing is added.
	 */
	public List<Configs> configs = new ArrayList<Configs>();
	
	public static class Configs implements Serializable{
		private static final long serialVersionUID = 1L;
		public String filename;
		public String downloadurl;
		@Override
		public String toString() {
			return "Configs [filename=" + filename + ", downloadurl="
					+ downloadurl + "]";
		}
	}


	@Override
	public String toString() {
		return "ConfigResponseVo [r=" + r + ", wid=" + wid + ", cver=" + cver
				+ ", configs=" + configs + "]";
	}
}
