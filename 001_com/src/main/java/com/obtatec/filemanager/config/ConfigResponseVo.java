/*
 * Serializable response holder with public fields: a status code, a server id, the latest
 * configuration version and a list of Configs, each naming a configuration file and its download
 * address. configs starts as an empty ArrayList, so toString prints [] instead of null when the
 * response lists no files.
 */
package com.obtatec.filemanager.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConfigResponseVo implements Serializable{

	public String r;		//状态码
	public String wid; 		//服务器ID
	public String cver; 	//最新配置文件的版本号
	public List<Configs> configs=new ArrayList<Configs>(); 
	
	public static class Configs implements Serializable {
		private static final long serialVersionUID = 1L;
		public String downloadurl; //下载地址
		public String filename; //配置文件名
		
		@Override
		public String toString() {
			return "Configs [filename=" + filename + ", downloadurl=" + downloadurl + "]";
		}
	}

	@Override
	public String toString() {
		return "ConfigResponseVo [r=" + r + ", wid=" + wid + ", cver=" + cver + ", configs=" + configs + "]";
	}

	private static final long serialVersionUID = 1L;
}
