/*
 * Archive category screen whose BaseActivity hosts three fragments: all archives, rar and zip. It
 * sets the action bar title to the archive category string. Beam requests are handed to whichever
 * fragment the pager adapter reports as current.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoActionBar;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.obtatec.filemanager.domain.FragmentInfo;

import java.util.ArrayList;
import java.util.List;

public class ArchiveActivity extends BaseActivity {

    /**
     * The superclass is not called, so nothing is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d("FileManager_BaseActivity", "onSaveInstanceState");
    }
    
    @Override
    public void setActionBarTitle(AmigoActionBar getActionBar) {
        Log.i("FileManager_BaseActivity", "setActionBarTitle");
        getActionBar.setTitle(getString(R.string.category_zip));
    }

    @Override
    public List<FragmentInfo> setFragmentList() {
        Log.i("FileManager_BaseActivity", "setFragmentList");
        List<FragmentInfo> list = new ArrayList<FragmentInfo>();
        
        list.add(new FragmentInfo(getString(R.string.archive_all), new ArchiveAllFragment()));
        list.add(new FragmentInfo(getString(R.string.archive_rar), new ArchiveRarFragment()));
        list.add(new FragmentInfo(getString(R.string.archive_zip), new ArchiveZipFragment()));
        
        return list;
    }
    
    @Override
    protected Uri[] getCreateBeamUris() {
        Fragment currentFragment = mFilepagerAdapter.getCurFragment();
        if (currentFragment instanceof ArchiveAllFragment) {
          return ((ArchiveAllFragment) currentFragment).getCreateBeamUris();
        } else if (currentFragment instanceof ArchiveRarFragment) {
          return ((ArchiveRarFragment) currentFragment).getCreateBeamUris();
        } else if (currentFragment instanceof ArchiveZipFragment) {
          return ((ArchiveZipFragment) currentFragment).getCreateBeamUris();
        }

        return null;
      }
}
