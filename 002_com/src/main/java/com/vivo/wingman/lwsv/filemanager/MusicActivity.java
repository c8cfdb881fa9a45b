/*
 * Music category screen on BaseActivity, whose layout depends on the "music"/"online_music" flag
 * read from ConfigManager. With the flag on, getActionbarMode returns TAB and setFragmentList
 * builds a local page and a library page; with it off, only the local page exists. The selected
 * page position then decides whether the options menu is hidden, and beam URIs come from the local
 * page alone.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.app.AmigoActionBar;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.huawei.wingman.lwsv.config.ConfigManager;
import com.huawei.wingman.lwsv.domain.FragmentInfo;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MusicActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("FileManager_BaseActivity", "onCreate.");

        super.onCreate(savedInstanceState);
        // With the flag on, the title and home icon are hidden; getActionbarMode reads the same
        // flag, so the bar and the tab layout follow one config value.
        final boolean isShowOnlineMusic = ConfigManager.getInstance().isShow("music", "online_music");
        if (isShowOnlineMusic) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public void setActionBarTitle(AmigoActionBar actionBar) {
        Log.d("FileManager_BaseActivity", "setActionBarTitle");

        actionBar.setTitle(getString(R.string.category_music));
    }

    @Override
    public List<FragmentInfo> setFragmentList() {
        Log.d("FileManager_BaseActivity", "setFragmentList");

        List<FragmentInfo> fragmentInfos = new ArrayList<FragmentInfo>();
        Fragment fragment = new MusicLocalFragment();
        FragmentInfo fragmentInfo = new FragmentInfo(getString(R.string.music_local), fragment);
        fragmentInfos.add(fragmentInfo);

        // The library page is added only in TAB mode, so the list holds one entry without the flag
        // and two with it.
        if (ActionbarMode.TAB == getActionbarMode()) {
            fragment = new MusicLibraryFragment();
            fragmentInfo = new FragmentInfo(getString(R.string.music_library), fragment);
            fragmentInfos.add(fragmentInfo);
        }

        return fragmentInfos;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Because super is not called, the framework records no view or fragment state for this
        // activity.
        Log.d("FileManager_BaseActivity", "onSaveInstanceState");

        // Intentionally does not save the instance state.
    }

    @Override
    protected void onSubPageSelected(int position) {
        setOptionsMenu(position);
    }

    private void setOptionsMenu(int position) {
        LogUtil.d("FileManager_BaseActivity", "setOptionsMenu: ", String.valueOf(position));
        // Position 1 is the library page, which exists only in TAB mode; the options menu is
        // hidden there and shown on the local page.
        if (position == 1) {
            setOptionsMenuHideMode(true);
        }
        else {
            setOptionsMenuHideMode(false);
        }
    }

    @Override
    protected Uri[] getCreateBeamUris() {
        Uri[] uris = null;
        // Only the local page supplies URIs; on any other page, or when the pager has no current
        // fragment, null is returned.
        Fragment fragment = mFilepagerAdapter.getCurFragment();
        if (fragment instanceof MusicLocalFragment) {
            MusicLocalFragment musicLocalFragment = (MusicLocalFragment) fragment;
            uris = musicLocalFragment.getCreateBeamUris();
        }
        return uris;
    }

    @Override
    public BaseActivity.ActionbarMode getActionbarMode() {
        // Read on every call rather than cached, so the mode follows the current config value.
        final boolean isShowOnlineMusic = ConfigManager.getInstance().isShow("music", "online_music");
        Log.d("FileManager_BaseActivity", "isShowOnlineMusic: " + isShowOnlineMusic);

        if (isShowOnlineMusic) {
            return BaseActivity.ActionbarMode.TAB;
        }

        return BaseActivity.ActionbarMode.NO_TAB;
    }
}
