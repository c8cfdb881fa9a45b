/* Stand-in for the Baidu video SDK, which no registry serves: it shows no videos. */
package com.xiaodutv.libnetmodule.model;

public class ChannelLabelListData {

    public static class ChannelLabel {
        public int id;
    }
}
