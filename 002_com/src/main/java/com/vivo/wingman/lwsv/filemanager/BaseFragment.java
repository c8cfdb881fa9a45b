package com.vivo.wingman.lwsv.filemanager;

import android.app.Fragment;

/**
 * Base fragment with an empty refreshUI hook for subclasses to override.
 */
public class BaseFragment extends Fragment {
    public void refreshUI() {
        //override it
    }
}
