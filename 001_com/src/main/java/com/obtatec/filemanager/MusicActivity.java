/*
 * Music category screen built on BaseActivity. The config switch "music"/"online_music" drives it:
 * when on, the action bar uses tabs, hides its title and home icon, and a library page follows the
 * local page; when off, only the local page is shown. Selecting a page toggles the options menu,
 * and Beam URIs come from the local page alone.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoActionBar;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.obtatec.filemanager.config.ConfigManager;
import com.obtatec.filemanager.domain.FragmentInfo;
import com.obtatec.filemanager.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MusicActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("FileManager_BaseActivity", "onCreate.");
		super.onCreate(savedInstanceState);

		// Same config check as getActionbarMode, so the title and home icon are hidden only in tab
		// mode.
		if (ConfigManager.getInstance().isShow("music",
				"online_music")) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d("FileManager_BaseActivity", "onSaveInstanceState");
	}

	@Override
	public void setActionBarTitle(final AmigoActionBar amigoactionbar) {
		Log.d("FileManager_BaseActivity", "setActionBarTitle");
		amigoactionbar.setTitle(getString(R.string.category_music));
	}

	@Override
	protected void onSubPageSelected(int index) {
		setOptionsMenu(index);
	}

	private void setOptionsMenu(int position) {
		LogUtil.d("FileManager_BaseActivity", "setOptionsMenu: ", String.valueOf(position));
		// hide the options menu on the music library page
		boolean hideMode = position == 1 ? true
				: false;
		// Index 1 is the library page, which exists only in TAB mode; the local page at index 0
		// keeps the menu.
		setOptionsMenuHideMode(hideMode);
	}

	@Override
	protected Uri[] getCreateBeamUris() {

		// Only the local music page supplies URIs; any other current page yields null.
		Fragment curFragment = mFilepagerAdapter.getCurFragment();

		if (curFragment instanceof MusicLocalFragment) {
			return ((MusicLocalFragment) curFragment).getCreateBeamUris();
		}

		return null;
	}

	@Override
	public List<FragmentInfo> setFragmentList() {
		Log.d("FileManager_BaseActivity", "setFragmentList");
		List<FragmentInfo> list = new ArrayList<FragmentInfo>();
		list.add(new FragmentInfo(getString(R.string.music_local),
				new MusicLocalFragment()));

		// List order sets page indices: local is 0 and the optional library page is 1, which
		// setOptionsMenu relies on.
		if (ActionbarMode.TAB == getActionbarMode()) {
			list.add(new FragmentInfo(getString(R.string.music_library),
					new MusicLibraryFragment()));
		}
		return list;
	}

	@Override
	public ActionbarMode getActionbarMode() {

		boolean isShowOnlineMusic = ConfigManager.getInstance().isShow(
				"music", "online_music");
		Log.d("FileManager_BaseActivity", "isShowOnlineMusic: " + isShowOnlineMusic);

		return isShowOnlineMusic ? ActionbarMode.TAB : ActionbarMode.NO_TAB;
	}
}
