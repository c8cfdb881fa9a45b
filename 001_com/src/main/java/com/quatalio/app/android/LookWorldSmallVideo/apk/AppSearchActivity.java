/*
 * Lets the user filter a list of apps from DataModelManager and open one in AppDetailsActivity.
 * mData holds the full app list. mSearchData holds the filtered subset and is the list given to
 * the adapter, so every change to it is followed by notifyDataSetChanged. Each query change or
 * submit refilters mData by prefix match. A package-removed receiver, registered in onCreate and
 * unregistered in onDestroy, reloads the list when a listed app is uninstalled.
 */
package com.quatalio.app.android.LookWorldSmallVideo.apk;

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

import com.quatalio.app.android.LookWorldSmallVideo.apk.data.DataModelManager;
import com.quatalio.app.android.LookWorldSmallVideo.apk.vo.AppInfo;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileManagerActivity;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R;

import java.util.ArrayList;
import java.util.List;

 /**
 * 应用搜索Activity
 */
public class AppSearchActivity extends FileManagerActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "FileManager_AppSearchActivity";

    private PackageReceiver mReceiver;

    private AmigoListView mListView;
    private SearchAdapter mAdapter;
    /**
     * Full app list loaded at creation and after uninstalls. It is never filtered in place.
     */
    private List<AppInfo> mData = new ArrayList<AppInfo>();
    /**
     * Filtered results shown by the list. Positions in the list index into this list.
     */
    private List<AppInfo> mSearchData =  new ArrayList<AppInfo>();

    private AmigoSearchView mSearchView;
    private String mSearchText;

    private AmigoTextView mEmpty;

    AmigoSearchView.OnQueryTextListener mQueryTextListener = new AmigoSearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
            Log.d(TAG, "onQueryTextChange: " + newText);
            mSearchText = newText;
            startSearch();
            return true;
        }

        @Override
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
        mSearchView = (AmigoSearchView) findViewById(R.id.search_view);
        mSearchView.setOnQueryTextListener(mQueryTextListener);
        mSearchView.setIconified(false);
        mSearchView.setQueryHint(getString(R.string.app_search_hint));
        mListView.setOnItemClickListener(this);
        mListView.setDividerPaddingStart((int) getResources().getDimension(R.dimen.listview_diretory_margin_left));

        // When no list is available, finish() only schedules closing. The rest of onCreate still
        // runs with an empty mData.
        List<AppInfo> appInfos = DataModelManager.getInstance(this).getExtApps();

        if (appInfos != null) {
            mData.addAll(appInfos);
        } else {
            finish();
        }

        Log.d(TAG, "onCreate-mData.size():" + mData.size());

        mSearchData.addAll(mData);
        mAdapter = new SearchAdapter(this, mSearchData);
        mListView.setAdapter(mAdapter);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        // The "package" scheme is needed for package broadcasts to match, since their data is a
        // package: URI.
        intentFilter.addDataScheme("package");

        mReceiver = new PackageReceiver();
        registerReceiver(mReceiver, intentFilter);
    }

    private void initActionBar() {
        AmigoActionBar amigoActionBar = getAmigoActionBar();
        amigoActionBar.setDisplayHomeAsUpEnabled(true);
        amigoActionBar.setDisplayShowCustomEnabled(true);
        amigoActionBar.setCustomView(R.layout.gn_searchview_on_actionbar);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Linear scan by package name. It is used so the list is only reloaded for removals that
     * affect it.
     */
    private boolean containsApp(String pkgName) {
        for (AppInfo app : mData) {
            if (pkgName.equals(app.getPkgName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds mSearchData from mData for the current text. A match on any of the two pinyin forms
     * or the label is enough. The match is a case-sensitive prefix test, so an empty query matches
     * every app and restores the full list.
     */
    private void startSearch() {
        mSearchData.clear();
        // The adapter is told about the emptied list before it is refilled.
        mAdapter.notifyDataSetChanged();
        for (AppInfo app : mData) {
            String pinYin = app.getPinYin();
            String pinYinPre = app.getPinYinPre();
            String label = app.getLabel();

            if (pinYin.startsWith(mSearchText) || pinYinPre.startsWith(mSearchText) || label.startsWith(mSearchText)) {
                mSearchData.add(app);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards the get below when no results are shown.
        if(mSearchData.isEmpty()) {
            Log.e(TAG, "mSearchData is empty.");
            return;
        }
        AppInfo appInfo = mSearchData.get(position);
        Intent intent = new Intent(this, AppDetailsActivity.class);
        intent.putExtra("pkg", appInfo.getPkgName());
        intent.putExtra("isSysApp", appInfo.isSystem());
        startActivity(intent);
        // The search screen closes once the details screen is launched.
        finish();
    }

    private class PackageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentString = intent.getDataString();
            if(TextUtils.isEmpty(intentString)) {
                return;
            }
            String action = intent.getAction();
            Log.d(TAG, "onReceive:" + action);
            // Strips the URI prefix. For example, "package:com.example.app" becomes
            // "com.example.app" for the containsApp lookup.
            String pkgName = intentString.replace("package:", "");

            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                    && containsApp(pkgName)) {
                // Reloads from the data manager rather than removing the one entry. A null result
                // leaves the list empty.
                List<AppInfo> appInfos = DataModelManager.getInstance(AppSearchActivity.this).getExtApps();
                mData.clear();
                if (appInfos != null) {
                    mData.addAll(appInfos);
                }
                mSearchData.clear();
                // Shows the full reloaded list. Any filter from the current query is dropped until
                // the text changes again.
                mSearchData.addAll(mData);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
