/*
 * Base Fragment that gives subclasses default hooks for the Amigo options menu, the menu key and
 * the refresh after action mode ends. The defaults log or do nothing, and onMenuKeyDown returns
 * false.
 */
package com.quatalio.wingman.lwsv.filemanager;

import android.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.quatalio.wingman.lwsv.utils.LogUtil;

public class AmigoFragment extends Fragment {

	private final static String TAG = "FileManager_AmigoFragment";

	public void onCreateAmigoOptionsMenu(Menu menu) {
		LogUtil.i(TAG, "onCreateAmigoOptionsMenu.");
	}
	
	public boolean onMenuKeyDown () {
		LogUtil.i(TAG, "onMenuKeyDown.");
		return false;
	}

	public void onAmigoOptionsItemSelected(MenuItem menuItem) {
		LogUtil.i(TAG, "onAmigoOptionsItemSelected.");
	}

	public void onPrepareAmigoOptionsMenu(Menu menu) {
		LogUtil.i(TAG, "onPrepareAmigoOptionsMenu.");
	}

	public void refreshUIAfterExitActionMode() {
	}
}
