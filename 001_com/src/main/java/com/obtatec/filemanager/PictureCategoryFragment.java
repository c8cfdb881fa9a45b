/*
 * Shows the list of picture categories, loads them through a file-operation service and reloads
 * them when media content or the categories change. loadData shows the spinner and asks the
 * service for data. The service's callback passes the list to updateView, which refills
 * mCategoryItems, the list object the adapter was also given. Add, delete and media-change notices
 * all go through mRefreshHandler, which reloads unless the adapter is in action mode. onCreateView
 * must run initView, initDataService and initAdapter in that order, because each one uses fields
 * the step before it sets.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoListView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.obtatec.filemanager.data.PictureCategoryAdapter;
import com.obtatec.filemanager.domain.CategoryItem;
import com.obtatec.filemanager.model.IFileOperationService;
import com.obtatec.filemanager.utils.Statistics;
import com.obtatec.filemanager.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PictureCategoryFragment extends BaseFragment {
    public static final String TAG = "FileManager_PictureCategoryFragment";
    public static final int REQUEST_CODE_CATEGORY_ADD_PIC = 100;
    public static final int PICTURE_CATEGORY_ADD_END = 11;
    public static final int PICTURE_CATEGORY_DELETE_END = 12;
    public static final int PICTURE_CATEGORY_ADD_EXCEPTION = 13;
    private AmigoActivity activity;
    private LinearLayout mLoadingView;
    private IFileOperationService mFileOperationService;
    /**
     * The same list object is handed to the adapter in initAdapter. updateView refills it in
     * place, and onItemClick and refreshmenu read from it by position.
     */
    private List<CategoryItem> mCategoryItems = new LinkedList<CategoryItem>();
    private ViewStub mEmptyView;
    private AutoRefreshDetailData mAutoRrefreshDetailData;
    /**
     * Built with no looper argument, so it runs on the thread that constructs the fragment. Every
     * branch ends by invalidating the options menu, which makes onPrepareOptionsMenu run
     * refreshmenu again.
     */
    private Handler mRefreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(TAG, "mRefreshHandler,msg.what: " + msg.what);
            switch (msg.what) {
                case PICTURE_CATEGORY_ADD_EXCEPTION:
                    // The result arrives in msg.obj from addCategoryException. Only the
                    // not-a-directory and duplicate types show a toast; any other type simply
                    // reloads.
                    FileOperationServiceImpl.AddCategoryResult addCategoryResult = (FileOperationServiceImpl.AddCategoryResult) msg.obj;
                    if (FileOperationServiceImpl.AddCategoryResultType.IS_NOT_DIR == addCategoryResult
                            .getType()) {
                        String message = activity.getString(R.string.add_category_exception_is_not_dir);
                        ToastUtil.showToast(activity, message);
                    } else if (FileOperationServiceImpl.AddCategoryResultType.CATEGORY_DUPLICATE == addCategoryResult
                            .getType()) {
                        String message = activity.getString(R.string.add_category_exception_category_exist);
                        ToastUtil.showToast(activity, message);
                    }
                    loadData();
                    updateOptionsMenu();
                    break;
                // 10000: refresh notification sent by AutoRefreshDetailData
                case AutoRefreshDetailData.MEDIA_DATA_CHANGED:
                case PICTURE_CATEGORY_ADD_END:
                case PICTURE_CATEGORY_DELETE_END:
                    // While the adapter is in action mode, this fragment is registered with the
                    // adapter through addOberver instead of reloading the list right away.
                    if (adapter.ismIsInActionMode())
                        adapter.addOberver(PictureCategoryFragment.this);
                    else
                        loadData();
                    updateOptionsMenu();
                    break;
                default:
                    updateOptionsMenu();
                    break;
            }
        };
    };
    private AmigoListView mCategoryList;
    private View mContentView;
    private PictureCategoryAdapter adapter;
    private ActionModeMenuCallbackImpl mActionModeMenuCallback;

    private AdapterView.OnItemClickListener picOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "onItemClick.position: " + position
                    + ",mCategoryItems.size():" + mCategoryItems.size());
            // Positions past the end of the list are ignored. With an empty list, size() - 1 is
            // -1, so every click returns here.
            if (position > mCategoryItems.size() - 1) {
                return;
            }

            CategoryItem item = mCategoryItems.get(position);
            String category = item.getCategory();
            // Compares the category with the localized built-in category names to choose a
            // statistics event. Any name that matches none of them counts as custom and is
            // reported a second time with the name as a parameter.
            if (activity.getString(R.string.category_name_camera).equals(category)) {
                Statistics.onEvent(activity, "相册分类");
            } else if (activity.getString(R.string.category_name_screenshot).equals(category)) {
                Statistics.onEvent(activity, "截屏分类");
            } else if (activity.getString(R.string.category_name_micromsg).equals(category)) {
                Statistics.onEvent(activity, "微信分类");
            } else if (activity.getString(R.string.category_name_qq).equals(category)) {
                Statistics.onEvent(activity, "QQ分类");
            } else if (activity.getString(R.string.category_name_amihuanji).equals(category)) {
                Statistics.onEvent(activity, "ami换机分类");
            } else if (activity.getString(R.string.category_name_screenlock).equals(category)) {
                Statistics.onEvent(activity, "锁屏分类");
            } else {
                Statistics.onEvent(activity, "自定义分类");
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("name", category);
                Statistics.onEvent(activity, "自定义分类", null, param);
            }

            // The detail screen receives the category path, the name and the picture category
            // type. It also gets the host's action_start_filemanager extra, but only while
            // getActivity() is not null.
            Intent intent = new Intent(activity, CategoryDetailActitity.class);
            intent.putExtra("categoryPath", item.getPath());
            intent.putExtra("categoryName", category);
            intent.putExtra("categoryType",
                    FileCategoryHelper.FileCategory.Picture);
            Activity hostActivity = getActivity();
            if (null != hostActivity) {
                intent.putExtra("action_start_filemanager",
                        hostActivity.getIntent().getStringExtra(
                                "action_start_filemanager"));
            }
            // Request code 1 is the one that onActivityResult treats as the detail screen
            // returning. A RESULT_OK there finishes the host activity with the same data.
            startActivityForResult(intent, 1);
        }
    };

    /**
     * Creates the action-mode callback and the adapter over mCategoryItems, then connects the row
     * click listener and the list view to the adapter. It needs mFileOperationService and
     * mCategoryList to be set already.
     */
    private void initAdapter(Bundle state) {
        mActionModeMenuCallback = new ActionModeMenuCallbackImpl(activity, mFileOperationService);
        adapter = new PictureCategoryAdapter(state, activity, mCategoryItems,
                mActionModeMenuCallback);
        adapter.setOnItemClickListener(picOnItemClickListener);
        adapter.setAdapterView(mCategoryList);
    }

    /**
     * Creates the service with a callback that routes results back into this fragment. It then
     * starts watching the external images and files content URIs so that change notices reach
     * mRefreshHandler; onDestroyView stops this watcher.
     */
    private void initDataService() {
        mFileOperationService = new FileOperationServiceImpl(activity,
                new PictureCategoryDataloadCallback());
        mAutoRrefreshDetailData = new AutoRefreshDetailData(mRefreshHandler,
                MediaStore.Images.Media.getContentUri("external"),
                MediaStore.Files.getContentUri("external"));
        mAutoRrefreshDetailData.startListener();
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        mContentView = inflater.inflate(R.layout.fragment_picture_category, container, false);
        mCategoryList = (AmigoListView) mContentView.findViewById(R.id.catetory_list);
        // getDimension returns pixels as a float, which is cast down to int for the divider inset.
        mCategoryList.setDividerPaddingStart((int) activity.getResources()
            .getDimension(R.dimen.listview_category_margin_left));
        mLoadingView = (LinearLayout) mContentView.findViewById(R.id.loading_view);
    }

    /**
     * The outcome comes back later through addCategoryEnd or addCategoryException.
     */
    private void addCategory(List<FileInfo> fileInfoList) {
        mFileOperationService.addCategory(fileInfoList);
    }

    /**
     * Disables the bulk-delete item when no category can be deleted, which includes an empty list.
     * This method only ever disables the item. Menus that lack the item are left unchanged.
     */
    private void refreshmenu(Menu menu) {
        MenuItem bulkItem = menu.findItem(R.id.menu_bulk_del);
        if (null == bulkItem) {
            Log.d(TAG, "null == bulkItem");
            return;
        }
        boolean isCanBulk = false;

        for (CategoryItem bi : mCategoryItems) {
            if (bi.isCanDelete()) {
                isCanBulk = true;
                break;
            }
        }

        Log.d(TAG, "onPrepareOptionsMenu isCanBulk " + isCanBulk);
        if (!isCanBulk) {
            bulkItem.setEnabled(false);
        }
    }

    private void handlePicCategoryDataLoadEnd(List<CategoryItem> list) {
        Log.d(TAG, "handlePicCategoryDataLoadEnd.");
        updateView(list);
        updateOptionsMenu();
    }

    /**
     * Shows the spinner and hides the list before requesting data. updateView hides the spinner
     * again when onPictureCategoryDataloadEnd delivers the result.
     */
    private void loadData() {
        mLoadingView.setVisibility(View.VISIBLE);
        mCategoryList.setVisibility(View.GONE);
        mFileOperationService.getDataOfPictureCategory();
    }

    private void updateOptionsMenu(){
        activity.invalidateOptionsMenu();
    }

    /**
     * An empty result hides the list and shows the empty stub, which is inflated on first use and
     * only toggled by visibility after that. In that case mCategoryItems and the adapter are left
     * untouched. A non-empty result replaces the items and notifies the adapter.
     */
    private void updateView(List<CategoryItem> list) {
        mLoadingView.setVisibility(View.GONE);
        if (list.isEmpty()) {
            mCategoryList.setVisibility(View.GONE);
            if (null == mEmptyView) {
                mEmptyView = (ViewStub) mContentView.findViewById(R.id.vs_empty_view);
                mEmptyView.inflate();
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != mEmptyView) {
                mEmptyView.setVisibility(View.GONE);
            }
            mCategoryList.setVisibility(View.VISIBLE);
            mCategoryItems.clear();
            mCategoryItems.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing before initAdapter has run or when the adapter is not in action mode.
     */
    public void leaveActionMode() {
        if (adapter != null && adapter.ismIsInActionMode()) {
            adapter.leaveActionMode();
        }
    }

    /**
     * Load results update the view directly from this callback. Add, delete and add-failure
     * results are posted to mRefreshHandler as messages.
     */
    private class PictureCategoryDataloadCallback extends FileOperationServiceCallbackImpl {

        @Override
        public void onPictureCategoryDataloadEnd(List<CategoryItem> list) {
            Log.d(TAG, "onPictureCategoryDataloadEnd.");
            handlePicCategoryDataLoadEnd(list);
        }

        @Override
        public void addCategoryEnd(List<FileInfo> list) {
            uploadToYouju(list);
            Message msg = Message.obtain();
            msg.what = PICTURE_CATEGORY_ADD_END;
            mRefreshHandler.sendMessage(msg);
        }

        @Override
        public void deleteCategoryEnd() {
            Message msg = Message.obtain();
            msg.what = PICTURE_CATEGORY_DELETE_END;
            mRefreshHandler.sendMessage(msg);
        }

        /**
         * Joins the added files' names and paths into two bracketed lists for one statistics
         * event. Every entry is followed by a comma, so files A and B give "[A,B,]" and an empty
         * list gives "[]".
         */
        private void uploadToYouju(List<FileInfo> list){
            Map<String, Object> param = new HashMap<String, Object>();
            StringBuilder stringBuilderName = new StringBuilder();
            StringBuilder stringBuilderDir = new StringBuilder();

            stringBuilderName.append("[");
            stringBuilderDir.append("[");

            for(FileInfo info : list){
                stringBuilderName.append(info.fileName);
                stringBuilderName.append(",");
                stringBuilderDir.append(info.filePath);
                stringBuilderDir.append(",");
            }

            stringBuilderName.append("]");
            stringBuilderDir.append("]");

            param.put("name", stringBuilderName.toString());
            param.put("directory", stringBuilderDir.toString());

            Statistics.onEvent(activity, "成功添加相册", null, param);
        }

        @Override
        public void addCategoryException(FileOperationServiceImpl.AddCategoryResult result) {
            Message msg = Message.obtain();
            msg.what = PICTURE_CATEGORY_ADD_EXCEPTION;
            msg.obj = result;
            mRefreshHandler.sendMessage(msg);
        }

    }

    /**
     * Reloads the categories through the same spinner-and-request path used by onResume.
     */
    @Override
    public void refreshUI() {
        loadData();

    }

    /**
     * A REQUEST_CODE_CATEGORY_ADD_PIC result carries the chosen files in a serializable dataList
     * extra, which is handed to the service to create categories. An OK result for request 1 is
     * passed on to the host activity, which then finishes. Cancelled results are only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode:" + requestCode + " resultCode: " + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode  == REQUEST_CODE_CATEGORY_ADD_PIC) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    ArrayList<FileInfo> fileInfoList = (ArrayList<FileInfo>) extras.getSerializable("dataList");
                    addCategory(fileInfoList);
                }
            } else if(1 == requestCode){

                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        } else if (resultCode == AmigoActivity.RESULT_CANCELED) {
            Log.d(TAG, "operation canceled.");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        inflater.inflate(R.menu.menu_picture_category, menu);
        refreshmenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Every init step that follows reads this field.
        activity = (AmigoActivity) getActivity();
        setHasOptionsMenu(true);
        initView(inflater, container);
        initDataService();
        initAdapter(savedInstanceState);
        return mContentView;
    }

    /**
     * Stops the media watcher and drops queued handler messages before releasing the service. This
     * way a refresh that is still queued cannot call loadData while the views are being torn down.
     */
    @Override
    public void onDestroyView() {
        mAutoRrefreshDetailData.stopListener();
        mRefreshHandler.removeCallbacksAndMessages(null);
        mFileOperationService.release();
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected:" + item.getTitle());
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs again after each updateOptionsMenu, so the bulk-delete state follows the latest
     * mCategoryItems.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu");
        super.onPrepareOptionsMenu(menu);
        refreshmenu(menu);
    }

    /**
     * Marks the action-mode callback as in front and reloads every time the fragment resumes.
     * onStop clears the flag; the null check covers a callback not yet created by onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != mActionModeMenuCallback) {
            mActionModeMenuCallback.setActivityisFront(true);
        }

        loadData();

    }

    @Override
    public void onStop() {
        super.onStop();

        if (null != mActionModeMenuCallback) {
            mActionModeMenuCallback.setActivityisFront(false);
        }
    }

}
