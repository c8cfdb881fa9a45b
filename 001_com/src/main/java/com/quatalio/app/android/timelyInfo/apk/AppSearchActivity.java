/*
 * Shows a searchable list of installed apps and opens the details screen for the tapped one. The
 * app list is loaded once from DataModelManager's ext apps into mData, the full list. The search
 * view's listener reruns startSearch on every text change and on submit. startSearch rebuilds
 * mSearchData, the filtered subset, which is the same list object the SearchAdapter displays. A
 * receiver for package removals reloads mData when a listed app is uninstalled, and resets the
 * results to the full list.
 */
package com.quatalio.app.android.timelyInfo.apk;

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

import com.quatalio.app.android.timelyInfo.apk.data.DataModelManager;
import com.quatalio.app.android.timelyInfo.apk.vo.AppInfo;
import com.quatalio.app.android.timelyInfo.filemanager.FileManagerActivity;
import com.quatalio.app.android.timelyInfo.filemanager.R;

import java.util.ArrayList;
import java.util.List;

public class AppSearchActivity extends FileManagerActivity implements AdapterView.OnItemClickListener {

    private final static String TAG = "FileManager_AppSearchActivity";

    /**
     * Full set of apps loaded in onCreate; every search filters this list, and containsApp checks
     * it.
     */
    private List<AppInfo> mData = new ArrayList<>();
    /**
     * Handed to SearchAdapter as its list, so it is cleared and refilled in place and then
     * notified, never replaced.
     */
    private List<AppInfo> mSearchData = new ArrayList<>();
    private SearchAdapter mAdapter;
    private AmigoListView mListView;
    private AmigoTextView mEmpty;
    private String mSearchText;
    private PackageReceiver mReceiver;

    private AmigoSearchView mSearchView;
    /**
     * Both callbacks store the text and rerun the filter, so results follow each keystroke as well
     * as a submit; returning true marks the event as handled.
     */
    AmigoSearchView.OnQueryTextListener mQueryTextListener = new AmigoSearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
            Log.d(TAG, "onQueryTextChange: " + newText);
            mSearchText = newText;
            startSearch();// 实时搜索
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

    /**
     * Linear scan by package name; the receiver uses it to ignore removals of apps this screen
     * does not list.
     */
    private boolean containsApp(String pkgName) {
        for (AppInfo info : mData) {
            if (pkgName.equals(info.getPkgName())) {
                return true;
            }
        }
        return false;
    }

    private void initActionBar() {
        AmigoActionBar bar = getAmigoActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowCustomEnabled(true);
        bar.setCustomView(R.layout.gn_searchview_on_actionbar);
    }

    /**
     * The match is a case-sensitive prefix test on each field. For example, an app with pinyin
     * "weixin" and abbreviation "wx" matches "w", "wei" or "wx", but not "xin".
     */
    private void startSearch() {
        mSearchData.clear();
        mAdapter.notifyDataSetChanged();
        for (AppInfo info : mData) {
            String pinyin = info.getPinYin();
            String abbrpinyin = info.getPinYinPre();
            String lable = info.getLabel();

            // 按拼音、简拼、名称 三种方式匹配，有一种匹配就显示在搜索结果中。
            if (pinyin.startsWith(mSearchText) || abbrpinyin.startsWith(mSearchText) || (lable.startsWith(mSearchText))) {
                mSearchData.add(info);
            }

        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gn_fm_search_light);
        initActionBar();

        mListView = (AmigoListView) findViewById(R.id.search_result_list);
        mEmpty =  (AmigoTextView) findViewById(R.id.search_empty_view);
        mSearchView = (AmigoSearchView) findViewById(R.id.search_view);
        mSearchView.setOnQueryTextListener(mQueryTextListener);
        // Opens the search field already expanded rather than as an icon.
        mSearchView.setIconified(false);
        mSearchView.setQueryHint(getString(R.string.app_search_hint));
        mListView.setOnItemClickListener(this);

        mListView.setDividerPaddingStart((int) getResources().getDimension(R.dimen.listview_diretory_margin_left));

        // With no list available the activity finishes; otherwise the results start as the full
        // list, so every app shows before anything is typed.
        List<AppInfo> apps = DataModelManager.getInstance(this).getExtApps();
        if (apps != null) {
            mData.addAll(apps);
        } else {
            finish();
        }
        Log.d(TAG, "onCreate-mData.size():" + mData.size());
        mSearchData.addAll(mData);
        mAdapter = new SearchAdapter(this, mSearchData);
        mListView.setAdapter(mAdapter);

        // Only removals with "package:" data are received; the receiver is unregistered in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        mReceiver = new PackageReceiver();
        registerReceiver(mReceiver, intentFilter);

    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (mReceiver != null){
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mSearchData.isEmpty()){
            Log.e(TAG, "mSearchData is empty.");
            return;
        }
        // The position indexes mSearchData because that is the list the adapter shows; finish
        // closes the search screen once the details screen starts.
        AppInfo info = mSearchData.get(position);
        Intent intent = new Intent(this, AppDetailsActivity.class);
        intent.putExtra("pkg", info.getPkgName());
        intent.putExtra("isSysApp", info.isSystem());
        startActivity(intent);
        finish();
    }

    private class PackageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The data string has the form "package:<name>"; the prefix is stripped so it compares
            // with the stored package names.
            String pkgName = intent.getDataString();
            if (TextUtils.isEmpty(pkgName)) {
                return;
            }
            String action = intent.getAction();
            Log.d(TAG, "onReceive:" + action);
            pkgName = pkgName.replace("package:", "");

            // Reloads from DataModelManager and resets the results to the full list, so any
            // current filter stops applying until the text changes again.
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && containsApp(pkgName)) {
                List<AppInfo> temp = DataModelManager.getInstance(AppSearchActivity.this).getExtApps();
                mData.clear();
                if (temp != null) {
                    mData.addAll(temp);
                }
                mSearchData.clear();
                mSearchData.addAll(mData);
                mAdapter.notifyDataSetChanged();
            }
        }

    }
}
