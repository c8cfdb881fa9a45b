/*
 * Filters the app list returned by DataModelManager.getExtApps as the user types, and opens the
 * details screen for the result the user picks. onCreate copies that list into mData, mirrors it
 * into mSearchData and binds mSearchData to a SearchAdapter. Each query callback rebuilds
 * mSearchData from mData by prefix match. A package-removal receiver is registered in onCreate and
 * unregistered in onDestroy; it reloads both lists when a listed app is uninstalled. mSearchData
 * is changed in place, so every change to it is followed by notifyDataSetChanged.
 */
package com.tt.wingman.lwsv.apk;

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

import com.tt.wingman.lwsv.apk.data.DataModelManager;
import com.tt.wingman.lwsv.apk.vo.AppInfo;
import com.vivo.wingman.lwsv.filemanager.FileManagerActivity;
import com.vivo.wingman.lwsv.filemanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity displays the list for searching apps.
 * 
 */
@SuppressWarnings("deprecation")
public class AppSearchActivity extends FileManagerActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "FileManager_AppSearchActivity";

    /**
     * Full unfiltered list. Every search starts from it.
     */
    private List<AppInfo> mData = new ArrayList<AppInfo>();
    /**
     * Backing list for mAdapter. It is cleared and refilled, never reassigned.
     */
    private List<AppInfo> mSearchData = new ArrayList<AppInfo>();

    private SearchAdapter mAdapter;

    private AmigoSearchView mSearchView;

    private AmigoListView mListView;
    private AmigoTextView mEmpty;

    private PackageReceiver mReceiver;

    /**
     * Latest query text. It is null until the first query callback arrives.
     */
    private String mSearchText;

    private class PackageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentPkgName = intent.getDataString();

            // The data string carries the package as a URI such as "package:com.example.app";
            // without it there is nothing to match.
            if (TextUtils.isEmpty(intentPkgName)) {
                return;
            }

            String action = intent.getAction();
            Log.d(TAG, "onReceive:" + action);

            // Turns "package:com.example.app" into "com.example.app" so it can be compared with
            // AppInfo.getPkgName.
            intentPkgName = intentPkgName.replace("package:", "");
            // Skips other actions and packages not in mData, so unrelated uninstalls cause no
            // reload.
            if (!Intent.ACTION_PACKAGE_REMOVED.equals(action)
                    || !containsApp(intentPkgName)) {
                return;
            }

            // Reloads the whole list instead of removing one entry. The current query is not
            // reapplied, so the results reset to every app.
            List<AppInfo> appCacheInfo = DataModelManager.getInstance(AppSearchActivity.this).getExtApps();
            mData.clear();
            mData.addAll(appCacheInfo);

            mSearchData.clear();
            mSearchData.addAll(mData);

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear scan by package name. It returns false when mData is empty.
     */
    private boolean containsApp(String pkgName) {

        for (AppInfo appInfo : mData) {
            if (pkgName.equals(appInfo.getPkgName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate.");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gn_fm_search_light);
        
        initActionBar();
        mListView = (AmigoListView) findViewById(R.id.search_result_list);
        mEmpty = (AmigoTextView) findViewById(R.id.search_empty_view);
        mSearchView = (AmigoSearchView)  findViewById(R.id.search_view);
        mSearchView.setOnQueryTextListener(mQueryTextListener);
        mSearchView.setIconified(false);
        mSearchView.setQueryHint(getString(R.string.app_search_hint));
        mListView.setOnItemClickListener(this);

        mListView.setDividerPaddingStart((int) getResources().getDimension(R.dimen.listview_diretory_margin_left));

        // With no list available the activity finishes, but the rest of onCreate still runs with
        // an empty mData.
        List<AppInfo> appCacheInfo = DataModelManager.getInstance(this).getExtApps();
        if (appCacheInfo != null) {
            mData.addAll(appCacheInfo);
        } else {
            finish();
        }

        Log.d(TAG, "onCreate-mData.size():" + mData.size());
        // Before any query, the results show every app.
        mSearchData.addAll(mData);
        mAdapter = new SearchAdapter(this, mSearchData);     
        mListView.setAdapter(mAdapter);
        
        // The "package" scheme is needed because package broadcasts carry a package: URI, and a
        // filter without the scheme does not match them.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        
        mReceiver = new PackageReceiver();
        registerReceiver(mReceiver, filter);
    }

    private void initActionBar() {
        AmigoActionBar actionBar = getAmigoActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.gn_searchview_on_actionbar);
    }

    /**
     * Both submit and every text change rerun the search, so the results update on each keystroke.
     */
    AmigoSearchView.OnQueryTextListener mQueryTextListener = new AmigoSearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            Log.d(TAG, "onQueryTextSubmit: " + query);
            mSearchText = query;
            startSearch();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            Log.d(TAG, "onQueryTextChange: " + newText);
            mSearchText = newText;

            startSearch();
            return true;
        }

    };

    /**
     * Matching is a case-sensitive prefix test on label, pinyin or pinyin prefix. A label "Notes"
     * matches "No" but not "no" or "tes". An empty query matches every app, because startsWith("")
     * is true.
     */
    private void startSearch() {
        mSearchData.clear();
        mAdapter.notifyDataSetChanged();
        
        for (AppInfo appInfo : mData) {
            String pinyin = appInfo.getPinYin();
            String pinyinPrefix = appInfo.getPinYinPre();
            String label = appInfo.getLabel();
            // the search result includes the apk that label/pinyin/pinyinprefix
            // starts with the query text
            if (pinyin.startsWith(mSearchText) || pinyinPrefix.startsWith(mSearchText)
                    || label.startsWith(mSearchText)) {
                mSearchData.add(appInfo);
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (mSearchData.isEmpty()) {
            Log.e(TAG, "mSearchData is empty.");
            return;
        }
        // position indexes mSearchData, the list the adapter shows. finish() then removes the
        // search screen, so Back from the details screen does not return to it.
        final AppInfo appInfo = mSearchData.get(position);
        Intent intent = new Intent(this, AppDetailsActivity.class);
        intent.putExtra("pkg", appInfo.getPkgName());
        intent.putExtra("isSysApp", appInfo.isSystem());
        startActivity(intent);
        finish();

    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Clearing the field after unregistering prevents a second unregister on the same
        // receiver.
        if( mReceiver != null ) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
    }
}
