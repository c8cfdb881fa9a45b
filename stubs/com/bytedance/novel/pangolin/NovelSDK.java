/* Stand-in for the novel SDK, which no registry serves: it shows no novels. */
package com.bytedance.novel.pangolin;

import android.content.Context;

import androidx.fragment.app.Fragment;

public final class NovelSDK {

    public static final NovelSDK INSTANCE = new NovelSDK();

    private NovelSDK() {
    }

    public void attach(PangolinDocker docker, Context context) {
    }

    public Fragment getNovelFragment() {
        return new Fragment();
    }
}
