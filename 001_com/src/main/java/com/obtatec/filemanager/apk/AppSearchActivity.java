/*
 * Searches the list of apps supplied by the data manager and opens the details screen for the
 * chosen result. onCreate copies the manager's apps into mData and shows all of them through
 * mSearchData, the list that backs the adapter. Each query change or submit filters mData into
 * mSearchData by prefix. A package-removal receiver is registered in onCreate and unregistered in
 * onDestroy, and it reloads both lists when a listed app is uninstalled.
 */
package com.obtatec.filemanager.apk;

import amigoui.app.AmigoActionBar;
import amigoui.widget.AmigoListView;
import amigoui.widget.AmigoSearchView;
import amigoui.widget.AmigoTextView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.obtatec.filemanager.FileManagerActivity;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.apk.data.DataModelManager;
import com.obtatec.filemanager.apk.vo.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppSearchActivity extends FileManagerActivity implements AdapterView.OnItemClickListener {
	
	private static final String TAG = "FileManager_AppSearchActivity";
	private PackageReceiver mReceiver = null;
	private AmigoSearchView mSearchView;
	private AmigoTextView mEmpty;
    private AmigoListView mListView;
    private SearchAdapter mAdapter;
    private String mSearchText;
    /**
     * Full app list, which is the source every search filters.
     */
    private List<AppInfo> mData = new ArrayList<AppInfo>();
    /**
     * Filtered results shown by the adapter; clicked list positions index this list.
     */
    private List<AppInfo> mSearchData = new ArrayList<AppInfo>();
    
    /**
     * Typing and submitting both rerun the same search, and returning true marks the event as
     * handled.
     */
    AmigoSearchView.OnQueryTextListener mQueryTextListener = new AmigoSearchView.OnQueryTextListener() {
        
        public boolean onQueryTextChange(String newText) {
            Log.d(TAG, "onQueryTextChange: " + newText);
            mSearchText = newText;
            startSearch();
            return true;
        }

        public boolean onQueryTextSubmit(String query) {
            Log.d(TAG, "onQueryTextSubmit: " + query);
            mSearchText = query;
            startSearch();
            return true;
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Log.d(TAG, "onCreate.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gn_fm_search_light);
        initActionBar();
        
        mListView = (AmigoListView) findViewById(R.id.search_result_list);
        mEmpty = (AmigoTextView) findViewById(R.id.search_empty_view);
        
        mSearchView = (AmigoSearchView)findViewById(R.id.search_view);
        mSearchView.setOnQueryTextListener(mQueryTextListener);
        // Opens the search field already expanded rather than as an icon.
        mSearchView.setIconified(false);
        mSearchView.setQueryHint(getString(R.string.app_search_hint));
        
        mListView.setOnItemClickListener(this);
        mListView.setDividerPaddingStart((int) getResources().getDimension(R.dimen.listview_diretory_margin_left));
        
        DataModelManager manager = DataModelManager.getInstance(AppSearchActivity.this);
    	List<AppInfo> data = manager.getExtApps();
    	if (data!=null) {
    	    mData.addAll(data);
    	} else {
    	    finish();
    	}
    	
        Log.d(TAG, "onCreate-mData.size():" + mData.size());
        // Before any query is entered, the results hold every app.
        mSearchData.addAll(mData);
        mAdapter = new SearchAdapter(this, mSearchData);
        mListView.setAdapter(mAdapter);
        
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a "package:" data URI, so the filter needs this scheme in order
		// to match them.
		iFilter.addDataScheme("package");
		mReceiver = new PackageReceiver();
		registerReceiver(mReceiver, iFilter);
    }
    
    

    @Override
    protected void onDestroy() {
    	Log.d(TAG, "onDestroy");
    	if (null != mReceiver) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
        super.onDestroy();
    }

    private void initActionBar() {
         AmigoActionBar ab = getAmigoActionBar();
         ab.setDisplayHomeAsUpEnabled(true);
         ab.setDisplayShowCustomEnabled(true);
         ab.setCustomView(R.layout.gn_searchview_on_actionbar);
    }
    
    private void startSearch(){
        // Clearing and notifying before refilling keeps the adapter in step with the emptied list.
        mSearchData.clear();
        mAdapter.notifyDataSetChanged();
        for (AppInfo info : mData) {
            String pinYin = info.getPinYin();
            String pinYinPre = info.getPinYinPre();
            String label = info.getLabel();
            
            // Case-sensitive prefix match against the pinyin, the getPinYinPre value or the label.
            // With pinyin "weixin", the query "wei" matches; an empty query matches every app
            // because startsWith("") is true.
            if (pinYin.startsWith(mSearchText) || pinYinPre.startsWith(mSearchText) ||
                    label.startsWith(mSearchText)) {
                mSearchData.add(info);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores clicks while there are no results.
		if (mSearchData.isEmpty()) {
		    Log.e(TAG, "mSearchData is empty.");
		    return;
		}
		AppInfo info = mSearchData.get(position);
		Intent intent = new Intent(this, AppDetailsActivity.class);
        intent.putExtra("pkg", info.getPkgName());
        intent.putExtra("isSysApp", info.isSystem());
        startActivity(intent);
        // Closes the search, so going back from the details screen skips it.
        finish();
	}
	
	private class PackageReceiver extends BroadcastReceiver {
		
        @Override
        public void onReceive(Context context, Intent intent) {
        	String data = intent.getDataString(); 
            if (TextUtils.isEmpty(data)) {
            	return;
            }
            
            String action = intent.getAction();
            Log.d(TAG, "onReceive:" + action);

            // For example, "package:com.example.app" becomes "com.example.app".
            String pkgName = data.replace("package:", "");
            if(Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // The manager's list is reloaded only when the removed package was one of the
                // listed apps.
                boolean status = containsApp(pkgName);
                if (status) {
                    DataModelManager manager = DataModelManager.getInstance(AppSearchActivity.this);
                    List<AppInfo> extApps = manager.getExtApps();
                    mData.clear();
                    mData.addAll(extApps);
                    // The results reset to the full list, dropping the current filter.
                    mSearchData.clear();
                    mSearchData.addAll(mData);
                    mAdapter.notifyDataSetChanged();
                }
            }
		}
	}
	/**
	 * Linear scan that compares package names exactly.
	 */
	private boolean containsApp(String pkg) {
		for (AppInfo app : mData) {
			if (pkg.equals(app.getPkgName())) {
				return true;
			}
		}
		return false;
	}
}
