/*
 * Sets up the music screen as a tabbed pager: a local-music tab always, plus an online library tab
 * when the config flag for "music"/"online_music" is set. The same flag picks the action bar mode,
 * and in onCreate it hides the title and home icon so the tabs have the bar to themselves. Page
 * selections feed back into the options menu, and beam URIs come only from the local tab.
 */
package com.quatalio.app.android.LookWorldSmallVideo.filemanager;

import amigoui.app.AmigoActionBar;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;

import com.quatalio.app.android.LookWorldSmallVideo.config.ConfigManager;
import com.quatalio.app.android.LookWorldSmallVideo.domain.FragmentInfo;
import com.quatalio.app.android.LookWorldSmallVideo.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MusicActivity extends BaseActivity {
	/**
	 * Position 1 exists only in TAB mode and holds the library tab, so the menu is hidden there
	 * and shown on the local tab at 0.
	 */
	private void setOptionsMenu(int position) {
		LogUtil.d("FileManager_BaseActivity", "setOptionsMenu: ", String.valueOf(position));
		setOptionsMenuHideMode(position == 1);
	}
	
	@Override
	public ActionbarMode getActionbarMode() {
		// The config is read on every call, so setFragmentList and onCreate agree only as long as
		// the config answer does not change between them.
		boolean isShowOnlineMusic = ConfigManager.getInstance().isShow("music", "online_music");
		android.util.Log.d("FileManager_BaseActivity", "isShowOnlineMusic: " + isShowOnlineMusic);
		return isShowOnlineMusic ? ActionbarMode.TAB : ActionbarMode.NO_TAB;
	}
	
	@Override
	protected Uri[] getCreateBeamUris() {
		Fragment fragment = mFilepagerAdapter.getCurFragment();

		// Only the local tab supplies files to share; on the library tab, or when there is no
		// current fragment, null is returned.
		if (fragment instanceof MusicLocalFragment)
			return ((MusicLocalFragment) fragment).getCreateBeamUris();

		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		android.util.Log.d("FileManager_BaseActivity", "onCreate.");
		super.onCreate(savedInstanceState);
		
		boolean isShowOnlineMusic = ConfigManager.getInstance().isShow("music", "online_music");
		if (isShowOnlineMusic) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		android.util.Log.d("FileManager_BaseActivity", "onSaveInstanceState");
	}

	@Override
	protected void onSubPageSelected(int position) {
		setOptionsMenu(position);
	}

	@Override
	public void setActionBarTitle(AmigoActionBar actionBar) {
		android.util.Log.d("FileManager_BaseActivity", "setActionBarTitle");
		actionBar.setTitle(getString(R.string.category_music));
	}

	@Override
	public List<FragmentInfo> setFragmentList() {
		android.util.Log.d("FileManager_BaseActivity", "setFragmentList");
		List<FragmentInfo> fragmentList = new ArrayList<FragmentInfo>();
		fragmentList.add(new FragmentInfo(getString(R.string.music_local), new MusicLocalFragment()));
        // This order is what setOptionsMenu relies on: local at index 0, library at index 1.
        if (ActionbarMode.TAB == getActionbarMode()) {
        	fragmentList.add(new FragmentInfo(getString(R.string.music_library), new MusicLibraryFragment()));
        }
		return fragmentList;
	}
}
