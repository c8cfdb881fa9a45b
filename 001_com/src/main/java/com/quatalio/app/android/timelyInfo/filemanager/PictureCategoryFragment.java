/*
 * Shows the list of picture categories and keeps it in step with media changes and with category
 * add and delete operations. Loading goes through the file operation service, whose callback hands
 * items to updateView, which refills mCategoryItems (the same list the adapter holds) and switches
 * between the loading, list and empty views. Add, delete, add-failure and media-change events
 * arrive as messages on mRefreshHandler, which reloads unless the adapter is in action mode, then
 * refreshes the options menu. onCreateView must build views, then the service, then the adapter,
 * because the adapter needs both; onDestroyView stops the media listener and releases the service.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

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

import com.quatalio.app.android.timelyInfo.data.PictureCategoryAdapter;
import com.quatalio.app.android.timelyInfo.domain.CategoryItem;
import com.quatalio.app.android.timelyInfo.model.IFileOperationService;
import com.quatalio.app.android.timelyInfo.utils.Statistics;
import com.quatalio.app.android.timelyInfo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PictureCategoryFragment extends BaseFragment {
    /**
     * Request code for picking folders to add as a category; onActivityResult reads the picked
     * items from the "dataList" extra and passes them to the service.
     */
    public static final int REQUEST_CODE_CATEGORY_ADD_PIC = 100;
	public static final String TAG = "FileManager_PictureCategoryFragment";
	/**
	 * Message codes that the service callback posts to mRefreshHandler once an add, a delete or a
	 * failed add finishes.
	 */
	public static final int PICTURE_CATEGORY_ADD_END = 11;
	public static final int PICTURE_CATEGORY_DELETE_END = 12;
	public static final int PICTURE_CATEGORY_ADD_EXCEPTION = 13;
	/**
	 * The adapter is built on this exact list, so updateView clears and refills it in place and
	 * never reassigns it, or the adapter would keep showing the old items.
	 */
	private List<CategoryItem> mCategoryItems = new LinkedList<CategoryItem>();
	private AutoRefreshDetailData mAutoRrefreshDetailData;
	private View mContentView;
	private ViewStub mEmptyView;
	private AmigoListView mCategoryList;
	private PictureCategoryAdapter adapter;
	private LinearLayout mLoadingView;
	private ActionModeMenuCallbackImpl mActionModeMenuCallback;
	private IFileOperationService mFileOperationService;
	private Handler mRefreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "mRefreshHandler,msg.what: " + msg.what);
			switch (msg.what) {
			// data change notification from AutoRefreshDetailData
			case 10000:
			case PICTURE_CATEGORY_ADD_END:
			case PICTURE_CATEGORY_DELETE_END:
                // In action mode the list is not reloaded here; the fragment is handed to the
                // adapter through addOberver instead.
                if(adapter.ismIsInActionMode()){
                    adapter.addOberver(PictureCategoryFragment.this);
                } else {
                    loadData();
                }
				updateOptionsMenu();
				break;
			case PICTURE_CATEGORY_ADD_EXCEPTION:
				// Only the not-a-directory and duplicate-category results show a toast; every
				// result type still triggers a reload.
				FileOperationServiceImpl.AddCategoryResult result = (FileOperationServiceImpl.AddCategoryResult) msg.obj;
				if(FileOperationServiceImpl.AddCategoryResultType.IS_NOT_DIR ==  result.getType()){
					ToastUtil.showToast(activity, activity.getString(R.string.add_category_exception_is_not_dir));
				} else if(FileOperationServiceImpl.AddCategoryResultType.CATEGORY_DUPLICATE == result.getType()){
					ToastUtil.showToast(activity, activity.getString(R.string.add_category_exception_category_exist));
				}
                loadData();
				updateOptionsMenu();
				break;
			default:
				updateOptionsMenu();
				break;
			}
		}
	};
	private AdapterView.OnItemClickListener picOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		    Log.d(TAG, "onItemClick.position: " + position + ",mCategoryItems.size():" + mCategoryItems.size());
			// Guards against positions past the data list, e.g. with 3 items position 3 is greater
			// than 2 and the click is ignored.
			if(position > mCategoryItems.size() - 1){
				return;
			}
			CategoryItem categoryItem = mCategoryItems.get(position);
			String category = categoryItem.getCategory();
			// The category name is compared with the localized built-in names; any name that
			// matches none is reported as a custom category and also sent with its name.
			if(activity.getString(R.string.category_name_camera).equals(category)){
				Statistics.onEvent(activity, "相册分类");
			} else if(activity.getString(R.string.category_name_screenshot).equals(category)){
				Statistics.onEvent(activity, "截屏分类");
			} else if(activity.getString(R.string.category_name_micromsg).equals(category)){
				Statistics.onEvent(activity, "微信分类");
			} else if(activity.getString(R.string.category_name_qq).equals(category)){
				Statistics.onEvent(activity, "QQ分类");
			} else if(activity.getString(R.string.category_name_amihuanji).equals(category)){
				Statistics.onEvent(activity, "ami换机分类");
			}else if(activity.getString(R.string.category_name_screenlock).equals(category)){
				Statistics.onEvent(activity, "锁屏分类");
			}else{
				Statistics.onEvent(activity, "自定义分类");
				Map<String, Object> mapValue = new HashMap<String, Object>();
				mapValue.put("name", category);
				Statistics.onEvent(activity, "自定义分类", null, mapValue);
			}
			// Request code 1 is what onActivityResult uses to recognise the return from this
			// detail screen.
			Intent intent = new Intent(activity,CategoryDetailActitity.class);
			intent.putExtra("categoryPath", categoryItem.getPath());
			intent.putExtra("categoryName",category);
			intent.putExtra("categoryType", FileCategoryHelper.FileCategory.Picture);

            // getActivity can be null once detached, so the launch extra from the host's intent is
            // only copied while attached.
            Activity activity1 = getActivity();
            if (activity1 != null) {
                intent.putExtra("action_start_filemanager", activity1.getIntent().getStringExtra("action_start_filemanager"));
            }
			startActivityForResult(intent,1);
		}
	};
	private AmigoActivity activity;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "requestCode:" + requestCode + " resultCode: " + resultCode);
		// Only RESULT_OK is acted on; a cancel is just logged, and any other result code falls
		// through to the superclass.
		if (resultCode== activity.RESULT_OK) {
			if(requestCode == REQUEST_CODE_CATEGORY_ADD_PIC){
				if(data != null){
					@SuppressWarnings("unchecked")
					List<FileInfo> list = (ArrayList<FileInfo>) data.getExtras().getSerializable("dataList");
					addCategory(list);
				}
			} else if(1 == requestCode){
				// An OK result from the detail screen is passed up as the host activity's own
				// result and the host is closed.
				activity.setResult(activity.RESULT_OK, data);
				activity.finish();
			}
		} else if(resultCode == activity.RESULT_CANCELED){
			Log.d(TAG, "operation canceled.");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	private void addCategory(List<FileInfo> list) {
		mFileOperationService.addCategory(list);
	}


	private void updateOptionsMenu(){
		activity.invalidateOptionsMenu();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.d(TAG, "onCreateOptionsMenu");
		inflater.inflate(R.menu.menu_picture_category, menu);
		refreshmenu(menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Log.d(TAG, "onPrepareOptionsMenu");
		super.onPrepareOptionsMenu(menu);
		refreshmenu(menu);
	}

	private void refreshmenu(Menu menu){
		//refresh bulk delete menu
		MenuItem bulkItem = menu.findItem(R.id.menu_bulk_del);
		if(null == bulkItem){
			Log.d(TAG, "null == bulkItem");
			return;
		}
		boolean isCanBulk = false;
		// Stops at the first deletable item; if none is deletable, e.g. only built-in categories,
		// the bulk-delete item is disabled.
		Iterator<CategoryItem> iterator = mCategoryItems.iterator();
		while(iterator.hasNext()){
			CategoryItem item = iterator.next();
			if(item.isCanDelete()){
				isCanBulk = true;
				break;
			}
		}
		Log.d(TAG, "onPrepareOptionsMenu isCanBulk " + isCanBulk);
		if(!isCanBulk){
            bulkItem.setEnabled(false);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// The activity is captured here and used by the handler, listeners and callbacks, so none
		// of them may run before onCreateView.
		activity = (AmigoActivity) getActivity();
		setHasOptionsMenu(true);
		initView(inflater, container);
		initDataService();
		initAdapter(savedInstanceState);
		return mContentView;
	}

	private void initAdapter(Bundle savedInstanceState) {
		mActionModeMenuCallback = new ActionModeMenuCallbackImpl(activity,mFileOperationService);
		adapter = new PictureCategoryAdapter(savedInstanceState, activity, mCategoryItems, mActionModeMenuCallback);
		adapter.setOnItemClickListener(picOnItemClickListener);
		adapter.setAdapterView(mCategoryList);
	}

	private void initDataService() {
		// The refresh listener watches the external images and files content URIs and reports
		// changes to mRefreshHandler.
		mFileOperationService = new FileOperationServiceImpl(activity, new PictureCategoryDataloadCallback());
		mAutoRrefreshDetailData = new AutoRefreshDetailData(mRefreshHandler,
				MediaStore.Images.Media.getContentUri("external"),
				MediaStore.Files.getContentUri("external"));
		mAutoRrefreshDetailData.startListener();
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		mContentView = inflater.inflate(R.layout.fragment_picture_category, container, false);
        mCategoryList = (AmigoListView) mContentView.findViewById(R.id.catetory_list);
		mCategoryList.setDividerPaddingStart((int) activity.getResources().getDimension(R.dimen.listview_category_margin_left));
		mLoadingView = (LinearLayout) mContentView.findViewById(R.id.loading_view);
	}

	/**
	 * Add, delete and add-failure results are turned into messages for mRefreshHandler, while load
	 * results update the views directly.
	 */
	private class PictureCategoryDataloadCallback extends FileOperationServiceCallbackImpl{

		@Override
		public void onPictureCategoryDataloadEnd(List<CategoryItem> items) {
			Log.d(TAG, "onPictureCategoryDataloadEnd.");
			handlePicCategoryDataLoadEnd(items);
		}

		@Override
		public void addCategoryException(FileOperationServiceImpl.AddCategoryResult result) {
			Message msg = Message.obtain();
			msg.what = PICTURE_CATEGORY_ADD_EXCEPTION;
			msg.obj = result;
			mRefreshHandler.sendMessage(msg);
		}

		@Override
		public void addCategoryEnd(List<FileInfo> addFileList) {
			uploadToYouju(addFileList);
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
         * Builds bracketed lists with a comma after every entry, e.g. files a and b give "[a,b,]";
         * an empty list gives "[]".
         */
        private void uploadToYouju(List<FileInfo> addFileList) {
            Map<String, Object> mapValue = new HashMap<String, Object>();
            StringBuilder nameSB = new StringBuilder();
            StringBuilder directorySB = new StringBuilder();
            nameSB.append("[");
            directorySB.append("[");
            for (FileInfo fileInfo : addFileList) {
                nameSB.append(fileInfo.fileName);
                nameSB.append(",");

                directorySB.append(fileInfo.filePath);
                directorySB.append(",");
            }
            nameSB.append("]");
            directorySB.append("]");
            mapValue.put("name", nameSB.toString());
            mapValue.put("directory", directorySB.toString());
            Statistics.onEvent(activity, "成功添加相册", null, mapValue);
        }
	}


	private void handlePicCategoryDataLoadEnd(List<CategoryItem> items) {
		Log.d(TAG, "handlePicCategoryDataLoadEnd.");
		updateView(items);
		updateOptionsMenu();
	}

	/**
	 * The empty-view stub is inflated only on the first empty result; afterwards it is shown or
	 * hidden through setVisibility.
	 */
	private void updateView(List<CategoryItem> items) {
		mLoadingView.setVisibility(View.GONE);
		if(items.isEmpty()){
			mCategoryList.setVisibility(View.GONE);
			mCategoryItems.clear();
			adapter.notifyDataSetChanged();
			if(mEmptyView == null){
				mEmptyView = (ViewStub)mContentView.findViewById(R.id.vs_empty_view);
				mEmptyView.inflate();
			} else {
				mEmptyView.setVisibility(View.VISIBLE);
			}
		} else{
			if(mEmptyView != null){
				mEmptyView.setVisibility(View.GONE);
			}
			mCategoryList.setVisibility(View.VISIBLE);
			mCategoryItems.clear();
			mCategoryItems.addAll(items);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected:" + item.getTitle());
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The list stays hidden behind the loading view until the service delivers data to
	 * handlePicCategoryDataLoadEnd.
	 */
	private void loadData() {
		mLoadingView.setVisibility(View.VISIBLE);
		mCategoryList.setVisibility(View.GONE);
		mFileOperationService.getDataOfPictureCategory();
	}

	@Override
	public void onDestroyView() {
		// Stopping the listener and dropping queued messages keeps the handler from touching views
		// after they are gone.
		mAutoRrefreshDetailData.stopListener();
		mRefreshHandler.removeCallbacksAndMessages(null);
		mFileOperationService.release();
		super.onDestroyView();
	}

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
        if(null != mActionModeMenuCallback){
            mActionModeMenuCallback.setActivityisFront(false);
        }
    }

    /**
     * Does nothing if the adapter is not yet built or is not in action mode.
     */
    public void leaveActionMode() {
		if(null != adapter && adapter.ismIsInActionMode()){
			adapter.leaveActionMode();
		}
	}

    @Override
    public void refreshUI() {
        loadData();
    }
}
