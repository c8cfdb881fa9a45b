/*
 * Shows the picture categories as a list and keeps it in step with the device's pictures. Loading
 * is asynchronous: loadData shows the loading view and asks the file-operation service for data,
 * and the service's callback hands the result to updateView, which refills the list shared with
 * the adapter. Add, delete and failed-add events from the service callback are posted to
 * mRefreshHandler, as are reports from the listener on the images and files content URIs; the
 * handler reloads unless the adapter is in action mode, then refreshes the options menu. Tapping a
 * row opens the detail screen for a result, and a returned file list is handed to the service to
 * add as categories.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoListView;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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

import com.huawei.wingman.lwsv.data.PictureCategoryAdapter;
import com.huawei.wingman.lwsv.domain.CategoryItem;
import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.oppo.wingman.lwsv.ad.utils.ToastUtil;
import com.vivo.wingman.lwsv.model.IFileOperationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 描述： 图片分类界面，用于显示图片分类
 * <p>
 */
public class PictureCategoryFragment extends BaseFragment
{
    public static final String TAG = "FileManager_PictureCategoryFragment";

    /**
     * Request code whose OK result carries a "dataList" of files to add as categories; the detail
     * screen opened from a row uses request code 1 instead.
     */
    public static final int REQUEST_CODE_CATEGORY_ADD_PIC = 100;

    /**
     * Message codes for mRefreshHandler, sent by PictureCategoryDataloadCallback once an add, a
     * delete or a failed add has finished.
     */
    public static final int PICTURE_CATEGORY_ADD_END = 11;
    public static final int PICTURE_CATEGORY_DELETE_END = 12;

    public static final int PICTURE_CATEGORY_ADD_EXCEPTION = 13;

    private AmigoActivity activity;

    private AmigoListView mCategoryList;
    private PictureCategoryAdapter adapter;
    private IFileOperationService mFileOperationService;
    private View mContentView;
    /**
     * The same list instance is given to the adapter, so updateView must clear and refill it in
     * place and then notify, never replace it.
     */
    private List<CategoryItem> mCategoryItems = new LinkedList<>();
    private AutoRefreshDetailData mAutoRrefreshDetailData;
    private ViewStub mEmptyView;
    private LinearLayout mLoadingView;
    private ActionModeMenuCallbackImpl mActionModeMenuCallback;

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * created the fragment; the service callbacks post here instead of updating views themselves.
     */
    private Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "mRefreshHandler,msg.what: " + msg.what);
            switch (msg.what) {
                case PICTURE_CATEGORY_ADD_END:
                case PICTURE_CATEGORY_DELETE_END:
                    //Fall-through
                case 10000: {
                    // While the adapter is in action mode the reload is skipped and the list is
                    // left as it is; the fragment is registered with the adapter through
                    // addOberver instead.
                    if (adapter.ismIsInActionMode()) {
                        adapter.addOberver(PictureCategoryFragment.this);
                        break;
                    }
                    loadData();
                }
                break;
                case PICTURE_CATEGORY_ADD_EXCEPTION: {
                    // msg.obj is set only by addCategoryException. A toast is shown for a
                    // non-directory or duplicate result, any other result type shows nothing, and
                    // the list is reloaded in every case.
                    FileOperationServiceImpl.AddCategoryResult addCategoryResult = (FileOperationServiceImpl.AddCategoryResult) msg.obj;
                    if (FileOperationServiceImpl.AddCategoryResultType.IS_NOT_DIR == addCategoryResult.getType()) {
                        ToastUtil.showToast(activity, activity.getString(R.string.add_category_exception_is_not_dir));
                    } else if (FileOperationServiceImpl.AddCategoryResultType.CATEGORY_DUPLICATE == addCategoryResult
                            .getType()) {
                        ToastUtil.showToast(activity,
                                activity.getString(R.string.add_category_exception_category_exist));
                    }
                    loadData();
                }
                break;
                default:
                    break;
            }
            // Runs for every message, unknown codes included, so the bulk-delete item is
            // re-evaluated after each event.
            updateOptionsMenu();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Set first because initView reads resources through it and the service and adapter are
        // built with it.
        activity = (AmigoActivity) getActivity();

        setHasOptionsMenu(true);

        // Order matters: initView creates mCategoryList, which initAdapter binds, and
        // initDataService creates mFileOperationService, which initAdapter passes to the
        // action-mode callback.
        initView(inflater, container);
        initDataService();
        initAdapter(savedInstanceState);

        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Null until initAdapter has run; marks the host as in front for the action-mode callback,
        // and onStop clears the mark.
        if (mActionModeMenuCallback != null) {
            mActionModeMenuCallback.setActivityisFront(true);
        }

        // Reloads on every resume, so changes made on the detail screen show up on return.
        loadData();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mActionModeMenuCallback != null) {
            mActionModeMenuCallback.setActivityisFront(false);
        }
    }

    /**
     * Only starts the load; the loading view stays visible until the service calls
     * onPictureCategoryDataloadEnd and updateView hides it.
     */
    private void loadData() {
        mLoadingView.setVisibility(View.VISIBLE);
        mCategoryList.setVisibility(View.GONE);
        mFileOperationService.getDataOfPictureCategory();
    }

    private void initDataService() {
        mFileOperationService = new FileOperationServiceImpl(activity, new PictureCategoryDataloadCallback());
        // 监听
        Uri mediaUri = MediaStore.Images.Media.getContentUri("external");
        Uri fileUri = MediaStore.Files.getContentUri("external");
        // Reports go through mRefreshHandler; the listener is stopped in onDestroyView.
        mAutoRrefreshDetailData = new AutoRefreshDetailData(mRefreshHandler, mediaUri, fileUri);
        mAutoRrefreshDetailData.startListener();
    }

    private void initAdapter(Bundle savedInstanceState) {
        mActionModeMenuCallback = new ActionModeMenuCallbackImpl(activity, mFileOperationService);
        // savedInstanceState is passed through so the adapter can restore its own state, and the
        // item list is the fragment's shared list.
        adapter = new PictureCategoryAdapter(savedInstanceState, activity, mCategoryItems, mActionModeMenuCallback);
        adapter.setOnItemClickListener(picOnItemClickListener);
        adapter.setAdapterView(mCategoryList);
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        mContentView = inflater.inflate(R.layout.fragment_picture_category, container, false);

        mCategoryList = (AmigoListView) mContentView.findViewById(R.id.catetory_list);

        mCategoryList.setDividerPaddingStart((int) activity.getResources().getDimension(R.dimen.listview_category_margin_left));

        //加载中
        mLoadingView = (LinearLayout) mContentView.findViewById(R.id.loading_view);

    }

    /**
     * <p>
     * 列表点击事件
     * </p>
     */
    private AdapterView.OnItemClickListener picOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "onItemClick.position: " + position + ",mCategoryItems.size():" + mCategoryItems.size());
            // Ignores taps past the loaded items: with 3 items, positions 3 and higher return;
            // with no items, every position returns.
            if (position > mCategoryItems.size() - 1) {
                return;
            }

            CategoryItem categoryItem = mCategoryItems.get(position);

            String category = categoryItem.getCategory();

            // Built-in category names are matched against string resources to choose a statistics
            // event name; any other name counts as a custom category and is also logged with its
            // name.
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
                Map<String, Object> map = new HashMap<>();
                map.put("name", category);
                Statistics.onEvent(activity, "自定义分类", null, map);
            }

            Intent intent = new Intent(activity, CategoryDetailActitity.class);

            intent.putExtra("categoryPath", categoryItem.getPath());
            intent.putExtra("categoryName", category);
            intent.putExtra("categoryType", FileCategoryHelper.FileCategory.Picture);

            // This local shadows the field and is null when the fragment is detached; when
            // attached, the host intent's start-source extra is forwarded to the detail screen.
            Activity activity = getActivity();
            if (null != activity) {
                Intent actvityIntent = activity.getIntent();
                String fromSource = actvityIntent.getStringExtra("action_start_filemanager");
                intent.putExtra("action_start_filemanager", fromSource);
            }

            // Request code 1 is matched in onActivityResult, where an OK result finishes the host
            // activity with that result.
            startActivityForResult(intent, 1);
        }
    };

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        inflater.inflate(R.menu.menu_picture_category, menu);
        refreshmenu(menu);
    }

    @Override
    public void onPrepareOptionsMenu(android.view.Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu");
        super.onPrepareOptionsMenu(menu);
        refreshmenu(menu);
    }

    /**
     * Disables bulk delete unless at least one item can be deleted, so an empty list disables it.
     * It is called from both onCreateOptionsMenu and onPrepareOptionsMenu, the latter reached
     * through invalidateOptionsMenu.
     */
    private void refreshmenu(Menu menu) {
        MenuItem bulkItem = menu.findItem(R.id.menu_bulk_del);
        if (null == bulkItem) {
            Log.d(TAG, "null == bulkItem");
            return;
        }
        boolean isCanBulk = false;
        for (CategoryItem cgItem : mCategoryItems) {
            if (cgItem.isCanDelete()) {
                isCanBulk = true;
                break;
            }
        }

        Log.d(TAG, "onPrepareOptionsMenu isCanBulk " + isCanBulk);

        if (!isCanBulk) {
            bulkItem.setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected:" + item.getTitle());
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called directly from the service callback, without going through mRefreshHandler.
     */
    private void handlePicCategoryDataLoadEnd(List<CategoryItem> result) {
        Log.d(TAG, "handlePicCategoryDataLoadEnd.");
        updateView(result);
        updateOptionsMenu();
    }

    private void updateOptionsMenu() {
        activity.invalidateOptionsMenu();
    }

    private void updateView(List<CategoryItem> result) {
        mLoadingView.setVisibility(View.GONE);
        // An empty result clears the list and shows the empty view. The ViewStub is inflated the
        // first time, and later setVisibility calls on the stub are forwarded by ViewStub to the
        // inflated view.
        if (result.isEmpty()) {
            mCategoryList.setVisibility(View.GONE);
            mCategoryItems.clear();
            adapter.notifyDataSetChanged();
            if (mEmptyView == null) {
                mEmptyView = (ViewStub) mContentView.findViewById(R.id.vs_empty_view);
                mEmptyView.inflate();
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
            mCategoryList.setVisibility(View.VISIBLE);
            mCategoryItems.clear();
            mCategoryItems.addAll(result);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Links the service back to the fragment: load results go straight to the view update, while
     * add, delete and add-failure events become handler messages.
     */
    private class PictureCategoryDataloadCallback extends FileOperationServiceCallbackImpl {

        @Override
        public void onPictureCategoryDataloadEnd(List<CategoryItem> result) {
            Log.d(TAG, "onPictureCategoryDataloadEnd.");
            handlePicCategoryDataLoadEnd(result);
        }

        @Override
        public void addCategoryEnd(List<FileInfo> insertBatchSuccess) {
            uploadToYouju(insertBatchSuccess);

            Message message = Message.obtain();
            message.what = PICTURE_CATEGORY_ADD_END;
            mRefreshHandler.sendMessage(message);
        }

        @Override
        public void addCategoryException(FileOperationServiceImpl.AddCategoryResult addCategoryResult) {
            Message message = Message.obtain();
            message.what = PICTURE_CATEGORY_ADD_EXCEPTION;
            message.obj = addCategoryResult;
            mRefreshHandler.sendMessage(message);
        }

        /**
         * Joins file names and paths into bracketed strings with a comma after each entry, e.g.
         * files a.jpg and b.jpg give "[a.jpg,b.jpg,]"; an empty list gives "[]".
         */
        private void uploadToYouju(List<FileInfo> insertBatchSuccess) {
            Map<String, Object> map = new HashMap<>();
            StringBuilder names = new StringBuilder();
            StringBuilder directories = new StringBuilder();
            names.append("[");
            directories.append("[");
            for (FileInfo info : insertBatchSuccess) {
                names.append(info.fileName).append(",");
                directories.append(info.filePath).append(",");
            }
            names.append("]");
            directories.append("]");
            map.put("name", names.toString());
            map.put("directory", directories.toString());
            Statistics.onEvent(activity, "成功添加相册", null, map);
        }

        @Override
        public void deleteCategoryEnd() {
            Message message = Message.obtain();
            message.what = PICTURE_CATEGORY_DELETE_END;
            mRefreshHandler.sendMessage(message);
        }
    }

    private void addCategory(List<FileInfo> categories) {
        mFileOperationService.addCategory(categories);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        Log.d(TAG, "requestCode:" + requestCode + " resultCode: " + resultCode);
        // With RESULT_OK, request 100 with data adds the returned files as categories, and request
        // 1 passes the result to the host activity and finishes it; a cancel only logs.
        if (resultCode == android.app.Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CATEGORY_ADD_PIC) {
                if (result != null) {
                    ArrayList<FileInfo> dataList = (ArrayList<FileInfo>) result.getExtras().getSerializable("dataList");
                    addCategory(dataList);
                }
            } else if (1 == requestCode) {
                activity.setResult(android.app.Activity.RESULT_OK, result);
                activity.finish();
            }

        } else if (resultCode == android.app.Activity.RESULT_CANCELED) {
            Log.d(TAG, "operation canceled.");
        }
        super.onActivityResult(requestCode, resultCode, result);
    }

    @Override
    public void onDestroyView() {
        // Stops the content listener and drops queued messages so no reload runs against destroyed
        // views, then releases the service.
        mAutoRrefreshDetailData.stopListener();
        mRefreshHandler.removeCallbacksAndMessages(null);
        mFileOperationService.release();
        super.onDestroyView();
    }

    @Override
    public void refreshUI() {
        loadData();
    }

    /**
     * 用于外部强制退出ActionMode的接口
     */
    public void leaveActionMode() {
        // adapter is null before onCreateView, so this can be called at any time.
        if (adapter != null && adapter.ismIsInActionMode()) {
            adapter.leaveActionMode();
        }
    }
}
