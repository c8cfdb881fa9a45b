package com.baidu.searchbox.novelinterface;

import com.baidu.searchbox.novelinterface.info.NovelInfo;

/**
 * Stand-in for the novel SDK's reading trace callbacks, told when a reader opens and closes a
 * book and how long a feed was shown.
 */
public interface NovelTraceDelegate {
    void enterReader(NovelInfo novelInfo);

    void feedDuration(float seconds);

    void feedQuit(long time);

    void feedShow(long time);

    void quitReader(NovelInfo novelInfo);
}
