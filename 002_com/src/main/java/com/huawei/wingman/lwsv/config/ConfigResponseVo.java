/*
 * Serializable response value with public string fields and a list of Configs entries, each naming
 * a file and its download URL.
 */
package com.huawei.wingman.lwsv.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConfigResponseVo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String r;
    public String wid;
    public String cver;
    public List<Configs> configs;

    /**
     * configs starts as an empty list, so a newly constructed response can be iterated or added to
     * without a null check.
     */
    public ConfigResponseVo() {
        configs = new ArrayList<Configs>();
    }

    public static class Configs implements Serializable {
        private static final long serialVersionUID = 1L;

        public String filename;
        public String downloadurl;

        @Override
        public String toString() {
            return "Configs [filename=" + filename + ", downloadurl=" + downloadurl + "]";
        }
    }

    @Override
    public String toString() {
        return "ConfigResponseVo [r=" + r + ", wid=" + wid + ", cver=" + cver + ", configs="
                + configs + "]";
    }

}
