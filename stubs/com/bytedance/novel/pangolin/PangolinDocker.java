/* Stand-in for the novel SDK, which no registry serves: it shows no novels. */
package com.bytedance.novel.pangolin;

public class PangolinDocker {

    public PangolinDocker(NovelConfig config) {
    }
}
