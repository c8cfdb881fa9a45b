/*
 * Fragment base adding a refreshUI hook that does nothing unless overridden.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import android.app.Fragment;

public class BaseFragment extends Fragment {

    public BaseFragment() {
    }

    public void refreshUI(){

    };
}
