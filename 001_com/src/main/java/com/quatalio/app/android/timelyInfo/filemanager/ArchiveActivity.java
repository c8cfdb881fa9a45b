/*
 * Archive screen that hands three pages (all, RAR, ZIP) to the base activity and sets the action
 * bar title. Beam URIs come from whichever of these pages is current.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigoui.app.AmigoActionBar;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.domain.FragmentInfo;

import java.util.ArrayList;
import java.util.List;

public class ArchiveActivity extends BaseActivity {

    @Override
    protected Uri[] getCreateBeamUris() {
        // Any other fragment type, or no current fragment, yields null.
        Fragment f = super.mFilepagerAdapter.getCurFragment();
        if (f instanceof ArchiveAllFragment) {
            return ((ArchiveAllFragment) f).getCreateBeamUris();
        } else if (f instanceof ArchiveRarFragment) {
            return ((ArchiveRarFragment) f).getCreateBeamUris();
        } else if (f instanceof ArchiveZipFragment) {
            return ((ArchiveZipFragment) f).getCreateBeamUris();
        } else {
            return null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The superclass method is not invoked, so nothing is written to outState here.
        Log.d("FileManager_BaseActivity", "onSaveInstanceState");
    }

    @Override
    public void setActionBarTitle(AmigoActionBar actionBar) {
        Log.i("FileManager_BaseActivity", "setActionBarTitle");
        // The title is a fixed string resource, whatever page is showing.
        actionBar.setTitle(getString(R.string.category_zip));
    }

    @Override
    public List<FragmentInfo> setFragmentList() {
        Log.i("FileManager_BaseActivity", "setFragmentList");
        // The pages are created fresh on each call, and the base activity receives them in this
        // list order.
        List<FragmentInfo> fragmentList = new ArrayList<FragmentInfo>();
        fragmentList.add(new FragmentInfo(getString(
                R.string.archive_all), new ArchiveAllFragment()));
        fragmentList.add(new FragmentInfo(getString(
                R.string.archive_rar), new ArchiveRarFragment()));
        fragmentList.add(new FragmentInfo(getString(
                R.string.archive_zip), new ArchiveZipFragment()));

        return fragmentList;
    }
}
