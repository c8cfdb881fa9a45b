/* Stand-in for the content (DP) SDK, which no registry serves: it loads no content. */
package com.bytedance.sdk.dp;

import androidx.fragment.app.Fragment;

/**
 * A content page of the SDK: here an empty fragment.
 */
public class IDPWidget {

    private final Fragment mFragment = new Fragment();

    public Fragment getFragment() {
        return mFragment;
    }

    public android.app.Fragment getFragment2() {
        return new android.app.Fragment();
    }

    public boolean canBackPress() {
        return false;
    }

    public void destroy() {
    }
}
