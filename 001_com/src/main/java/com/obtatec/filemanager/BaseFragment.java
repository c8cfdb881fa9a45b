/*
 * Fragment base class whose refreshUI hook does nothing until a subclass overrides it.
 */
package com.obtatec.filemanager;

import android.app.Fragment;

public class BaseFragment extends Fragment {

    public void refreshUI() {}
}
