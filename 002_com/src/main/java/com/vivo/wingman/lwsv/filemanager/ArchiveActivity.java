/*
 * Sets up the archive category screen on top of BaseActivity. It sets the action bar title and
 * supplies three pages, for all archives, RAR files and ZIP files. It also forwards beam URI
 * requests to whichever of those pages the pager adapter reports as current.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.app.AmigoActionBar;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.huawei.wingman.lwsv.domain.FragmentInfo;

import java.util.ArrayList;
import java.util.List;

public class ArchiveActivity extends BaseActivity {
    @Override
    public void setActionBarTitle(AmigoActionBar actionBar) {
        Log.i("FileManager_BaseActivity", "setActionBarTitle");
        actionBar.setTitle(getString(R.string.category_zip));
    }

    @Override
    public List<FragmentInfo> setFragmentList() {
        Log.i("FileManager_BaseActivity", "setFragmentList");
        List<FragmentInfo> infolist = new ArrayList<FragmentInfo>();
        infolist.add(new FragmentInfo(getString(R.string.archive_all), new ArchiveAllFragment()));
        infolist.add(new FragmentInfo(getString(R.string.archive_rar), new ArchiveRarFragment()));
        infolist.add(new FragmentInfo(getString(R.string.archive_zip), new ArchiveZipFragment()));
        return infolist;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        Log.d("FileManager_BaseActivity", "onSaveInstanceState");
    }

    @Override
    protected Uri[] getCreateBeamUris() {
        // Delegates to the current page's own getCreateBeamUris; a page of any other type, or no
        // page at all, gives null.
        Fragment fragment = mFilepagerAdapter.getCurFragment();
        if (fragment instanceof ArchiveAllFragment) {
            return ((ArchiveAllFragment) fragment).getCreateBeamUris();
        } else if (fragment instanceof ArchiveRarFragment) {
            return ((ArchiveRarFragment) fragment).getCreateBeamUris();
        } else if (fragment instanceof ArchiveZipFragment) {
            return ((ArchiveZipFragment) fragment).getCreateBeamUris();
        } else {
            return null;
        }
    }

}
