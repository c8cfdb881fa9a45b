/*
 * Displays the video category screen: a list mixing category entries and single video files, with
 * a loading view, an empty view and progress dialogs for delete, paste and encrypt jobs. loadData
 * asks the IFileOperationService for the list, sorted by the stored preference, and each service
 * callback in VideoCategoryDataloadCallback turns into a Message on mRefreshHandler, so all UI
 * changes happen in one switch on the handler's thread. Long jobs follow a begin, progress,
 * end-or-cancel sequence that creates, updates and dismisses the shared mDialog. Encryption first
 * caches the selection in mFileSelectedCache, launches a password activity, and only starts in
 * onActivityResult.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoListView;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.quatalio.app.android.timelyInfo.data.VideoLocalAdapter;
import com.quatalio.app.android.timelyInfo.domain.CategoryItem;
import com.quatalio.app.android.timelyInfo.domain.VideoCategoryItem;
import com.quatalio.app.android.timelyInfo.model.IFileOperationService;
import com.quatalio.app.android.timelyInfo.model.PasteAsyncTask;
import com.quatalio.app.android.timelyInfo.model.Result;
import com.quatalio.app.android.timelyInfo.privatespace.PrivateOnlyOkDialog;
import com.quatalio.app.android.timelyInfo.privatespace.PrivateUtil;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.CryptUtil;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.ResultInfo;
import com.quatalio.app.android.timelyInfo.utils.Statistics;
import com.quatalio.app.android.timelyInfo.utils.UriParseUtil;
import com.quatalio.app.android.timelyInfo.view.FileProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频分类界面.
 */
public class VideoLocalFragment extends BaseFragment {
    private static final String TAG = "FileManager_VideoLocalFragment";
    /**
     * Message codes 10 to 24 shared by the callback class and mRefreshHandler; each code needs a
     * matching case in handleMessage, or it only triggers a menu refresh.
     */
    protected static final int VIDEO_CATEGORY_DATALOAD_END = 10;
    public static final int VIDEO_CATEGORY_DELETE_BEGIN = 11;
    public static final int VIDEO_CATEGORY_DELETING = 12;
    public static final int VIDEO_CATEGORY_DELETE_END = 13;
    public static final int VIDEO_CATEGORY_PASTE_BEGIN = 14;
    public static final int VIDEO_CATEGORY_PASTING = 15;
    public static final int VIDEO_CATEGORY_PASTE_END = 16;
    public static final int VIDEO_CATEGORY_PASTE_CANCELED = 17;
    public static final int VIDEO_CATEGORY_CRYPT_BEGIN = 18;
    public static final int VIDEO_CATEGORY_CRYPTING = 19;
    public static final int VIDEO_CATEGORY_CRYPT_END = 20;
    public static final int VIDEO_CATEGORY_CRYPT_CANCELED = 21;
    public static final int VIDEO_CATEGORY_FAVORITE_END = 22;
    public static final int VIDEO_CATEGORY_RENAME_END = 23;
    public static final int VIDEO_CATEGORY_DELETE_CANCELED = 24;
    
    /**
     * Cleared and refilled in place, never reassigned, so it stays the same list instance that
     * initAdapter hands to VideoLocalAdapter.
     */
    private List<VideoCategoryItem> mDatas = new ArrayList<VideoCategoryItem>();
    /**
     * Selection held between confirmEncryptPassword and the password activity's result;
     * encryptFiles reads it later.
     */
    private List<FileInfo> mFileSelectedCache;
    private AmigoListView mCategoryList;
    private VideoLocalAdapter mAdapter;
    private IFileOperationService mFileOperationService;
    private View mContentView;
    private ViewStub mEmptyView;
    private AmigoActivity mActivity;
    /**
     * Only one progress dialog at a time; each BEGIN case overwrites it and dismissDialog nulls
     * it.
     */
    private FileProgressDialog mDialog;
    private ActionModeMenuCallbackImpl mActionModeMenuCallback;
    private LinearLayout mLoadingView;
    private Handler mRefreshHandler = new Handler() {
        // Progress ticks are skipped so the menu is not rebuilt for every percentage update; every
        // other code, including unknown ones, calls invalidateOptionsMenu, which leads to
        // onPrepareOptionsMenu and refreshMenu.
        private void invalidateOptionsMenuIfNeed(Message msg) {
    	    switch(msg.what) {
    	    case VIDEO_CATEGORY_DELETING:
    	    case VIDEO_CATEGORY_PASTING:
    	    case VIDEO_CATEGORY_CRYPTING:
    	    	break;
    	    default:
            	mActivity.invalidateOptionsMenu();
    	    }
        }
        
        public void handleMessage(Message msg) {
            Log.d(TAG, "msg.what: " + msg.what);
            switch (msg.what) {
                case VIDEO_CATEGORY_DATALOAD_END:
                	Log.d(TAG, "handleMessage");
                    // The loading view is hidden before either branch, so it is cleared whether
                    // the result is empty or not; a null list would throw on isEmpty.
                    List<VideoCategoryItem> cItem = (List<VideoCategoryItem>)msg.obj;                    
                    mLoadingView.setVisibility(View.GONE);
                    if (cItem.isEmpty()) {
                    	mCategoryList.setVisibility(View.GONE);
                        mDatas.clear();
                        mAdapter.notifyDataSetChanged();
	                    // The ViewStub is inflated only on the first empty result; later,
	                    // setVisibility on the stub reference acts on the view it inflated.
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
                        mDatas.clear();
                        mDatas.addAll(cItem);
                        mAdapter.notifyDataSetChanged();
                        // Restores the first visible row saved by the scroll listener when
                        // scrolling last stopped, so a reload keeps the user's place.
                        mCategoryList.setSelection(mPosition);
                    }
                    break;
                case VIDEO_CATEGORY_DELETE_BEGIN:
                	mDialog = new FileProgressDialog(mActivity);
                    mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mDialog.setTitle(getString(R.string.operation_deleting));
                    mDialog.setProgress(0);
                    mDialog.setMax(100);
                    mDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                            getString(R.string.operation_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Cancel only asks the service to stop; the dialog stays until
                                    // the service reports DELETE_CANCELED, and
                                    // setCancelable(false) blocks dismissal by the back key.
                                    mFileOperationService.cancelDeleteFiles();
                                }
                            });
                    mDialog.setCancelable(false);
                    mDialog.show();
                    break;
            	case VIDEO_CATEGORY_DELETING:
            		if (mDialog != null) {
            			ResultInfo re = (ResultInfo) msg.obj;
            			mDialog.setProgress(re.getPercentage());
            			// The count string is split as done over total, e.g. "3/10" gives
            			// setProgressNumber(3, 10); a string without "/" or with non-numeric parts
            			// throws here.
            			String[] str = re.getCount().split("/");
            			mDialog.setProgressNumber(Integer.valueOf(str[0]), Integer.valueOf(str[1]));
            		}
            		break;
            	case VIDEO_CATEGORY_DELETE_END:
            	case VIDEO_CATEGORY_DELETE_CANCELED:
                    // Both finished and cancelled deletes carry the list of affected files, which
                    // is passed to FavoriteDatabaseHelper.onDatabaseChanged before the helper is
                    // closed and the list is reloaded.
                    List<FileInfo> fInfos = (List<FileInfo>)msg.obj;
                    dismissDialog();
                    FavoriteDatabaseHelper helper = new FavoriteDatabaseHelper(mActivity, null);
                    helper.onDatabaseChanged(fInfos);
                    helper.close();
            		loadData();
            		break;
            	case VIDEO_CATEGORY_PASTE_BEGIN:
            		mDialog = new FileProgressDialog(mActivity);
                    mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mDialog.setTitle(getString(R.string.gn_encryption));
                    mDialog.setProgress(0);
                    mDialog.setMax(100);
                    mDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                            getString(R.string.operation_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    mFileOperationService.cancelPasteFiles();
                                }
                            });
                    mDialog.setCancelable(false);
                    mDialog.show();
                    break;
            	case VIDEO_CATEGORY_PASTING:
            		if (mDialog != null) {
            			ResultInfo re = (ResultInfo) msg.obj;
            			mDialog.setProgress(re.getPercentage());
            			String[] str = re.getCount().split("/");
            			mDialog.setProgressNumber(Integer.valueOf(str[0]), Integer.valueOf(str[1]));
            		}
            		break;
            	// Completed and cancelled pastes are handled the same way: close the dialog and
            	// reload.
            	case VIDEO_CATEGORY_PASTE_END:
            	case VIDEO_CATEGORY_PASTE_CANCELED:
            		dismissDialog();
            		loadData();
            		PasteAsyncTask.PasteAsyncTaskType type = (PasteAsyncTask.PasteAsyncTaskType)msg.obj;
            		break;
            	case VIDEO_CATEGORY_CRYPT_BEGIN: {
            		mDialog = new FileProgressDialog(mActivity);
            		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            		mDialog.setTitle(getString(R.string.gn_encryption));
            		mDialog.setProgress(0);
            		mDialog.setMax(100);
            		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
            				getString(R.string.operation_cancel),
            				new DialogInterface.OnClickListener() {
            					@Override
            					public void onClick(DialogInterface dialog, int which) {
            						Log.i(TAG, "click dialog cancel button to cancel crypt.");
            						mFileOperationService.cancelEncryptFiles();
            					}
            				});
            		mDialog.setCancelable(false);
            		mDialog.show();
            		break;
            	}
            	case VIDEO_CATEGORY_CRYPTING:
            		if (mDialog != null) {
            			ResultInfo re = (ResultInfo) msg.obj;
            			mDialog.setProgress(re.getPercentage());
            			String[] str = re.getCount().split("/");
            			mDialog.setProgressNumber(Integer.valueOf(str[0]), Integer.valueOf(str[1]));
            		}
            		break;
            	case VIDEO_CATEGORY_CRYPT_END: {
            		dismissDialog();
            		// The list here is the failure path list from onCryptEnd, shown with both
            		// counts; the SecretManager flags are then reset before the reload.
            		List<String> paths = (List<String>) msg.obj;
            		int successSize = msg.arg1;
            		int failSize = msg.arg2;
            		PrivateUtil.showToast(mActivity, paths, successSize, failSize);
            		SecretManager.getInstance().setEncryptOrDecryptState(false);
            		SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
            		loadData();
            		
            		break;
            	}
            	case VIDEO_CATEGORY_CRYPT_CANCELED: {
            		dismissDialog();
            		// The same SecretManager reset as on a normal end runs here, so a cancel does
            		// not leave the encrypt state set.
            		SecretManager.getInstance().setEncryptOrDecryptState(false);
            		SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
            		String title = getString(R.string.private_encrypt_interrupt_title);
            		List<String> paths = (List<String>) msg.obj;
            		
					int successCount = msg.arg1;
            		// The message reports how many files were processed (arg1) against the number
            		// of paths; the list is reloaded only after the user taps OK.
            		String message = getString(R.string.private_encrypt_interrupt_message2, successCount, paths.size());
            		new PrivateOnlyOkDialog(mActivity, title, message, new PrivateOnlyOkDialog.IPrivateOnlyOkDialog() {
						@Override
						public void onOnlyOkDialogClick() {
			            	loadData();			
						}
            		}).getDialog().show();
            		
            		break;
            	}
            	case VIDEO_CATEGORY_FAVORITE_END:
            	case VIDEO_CATEGORY_RENAME_END:
            		loadData();
            	    break;
            	case 10000:
            		// While the adapter is in action mode the reload is deferred by registering
            		// this fragment as a watcher, so the user's selection is not replaced;
            		// otherwise the list reloads at once.
            		if (mAdapter.ismInActionMode()) {
            			mAdapter.addWatcher(VideoLocalFragment.this);
            		} else {
            			loadData();
            		}
            		break;
                default:
                    break;
            }
            
            invalidateOptionsMenuIfNeed(msg);
        }
    };

	/**
	 * Created in initDataService with mRefreshHandler and started there; stopped in onDestroyView.
	 */
	private AutoRefreshDetailData mAutoRrefreshDetailData;

    /**
     * Turns each service callback into a Message so all UI work runs in
     * mRefreshHandler.handleMessage instead of on the calling thread.
     */
    private class VideoCategoryDataloadCallback extends FileOperationServiceCallbackImpl {

        @Override
        public void onVideoCategoryDataloadEnd(List<VideoCategoryItem> data) {
            if (data != null && data.size() > 0) {
                Log.d(TAG,
                        "onVideoCategoryDataloadEnd." + data.size() + "--" + data.get(0).getType());
            }            
            Message msg = Message.obtain();
            msg.what = VIDEO_CATEGORY_DATALOAD_END;
            msg.obj = data;
            mRefreshHandler.sendMessage(msg);
        }

		@Override
		public void onDeleteFileBegin() {
			Message msg = Message.obtain();
			msg.what = VIDEO_CATEGORY_DELETE_BEGIN;
			mRefreshHandler.sendMessage(msg);
		}

		@Override
		public void onDeleteFileEnd(List<FileInfo> fInfos) {
			Message msg = Message.obtain();
			msg.what = VIDEO_CATEGORY_DELETE_END;
			msg.obj = fInfos;
			mRefreshHandler.sendMessage(msg);
		}
		
		@Override
		public void onDeleteFileCanceled(List<FileInfo> fInfos) {
			Log.d(TAG, "onDeleteFileCanceled.");
			Message msg = Message.obtain();
			msg.obj = fInfos;
			msg.what = VIDEO_CATEGORY_DELETE_CANCELED;
			mRefreshHandler.sendMessage(msg);
		}
		
		@Override
		public void onDeletingFile(ResultInfo result) {
			Message msg = Message.obtain();
			msg.what = VIDEO_CATEGORY_DELETING;
			msg.obj = result;
			mRefreshHandler.sendMessage(msg);
		}
		
		@Override
		public void onPasteBegin(PasteAsyncTask.PasteAsyncTaskType purpose) {
			Message msg = Message.obtain();
			msg.what = VIDEO_CATEGORY_PASTE_BEGIN;
			mRefreshHandler.sendMessage(msg);
		}

		@Override
		public void onPasting(ResultInfo result, PasteAsyncTask.PasteAsyncTaskType purpose) {
			Message msg = Message.obtain();
			msg.what = VIDEO_CATEGORY_PASTING;
			msg.obj = result;
			mRefreshHandler.sendMessage(msg);
		}

		@Override
		public void onPasteCanceled(PasteAsyncTask.PasteAsyncTaskType purpose) {
			Message msg = Message.obtain();
			msg.what = VIDEO_CATEGORY_PASTE_CANCELED;
			msg.obj = purpose;
			mRefreshHandler.sendMessage(msg);
		}
		
		@Override
		public void onPasteEnd(Result result, PasteAsyncTask.PasteAsyncTaskType purpose) {
			Message msg = Message.obtain();
			msg.what = VIDEO_CATEGORY_PASTE_END;
			msg.obj = purpose;
			mRefreshHandler.sendMessage(msg);
		}
		
		@Override
		public void onCryptBegin(boolean encrypt) {
			Message msg = Message.obtain();
			msg.what = VIDEO_CATEGORY_CRYPT_BEGIN;
			mRefreshHandler.sendMessage(msg);
		}
		
		@Override
		public void onCrypting(ResultInfo resultInfo) {
			Message msg = Message.obtain();
			msg.what = VIDEO_CATEGORY_CRYPTING;
			msg.obj = resultInfo;
			mRefreshHandler.sendMessage(msg);
		}
		
		@Override
		public void onCryptEnd(boolean encrypt, List<String> successPaths, List<String> failPaths, int successCount, int failCount) {
			Message msg = Message.obtain();
			msg.what = VIDEO_CATEGORY_CRYPT_END;
			msg.obj = failPaths;
			msg.arg1 = successCount;
			msg.arg2 = failCount;
			mRefreshHandler.sendMessage(msg);
		}
		
		@Override
		public void onCryptException(boolean encrypt, Exception e, int exceptionType) {
			Log.d(TAG, "onCryptException, type: " + encrypt + ", exceptionType: " + exceptionType);
			// Unlike the other callbacks, this one works on the dialog and shows the tip directly
			// rather than through the handler.
			dismissDialog();
			PrivateUtil.showTip(mActivity, encrypt, exceptionType);
		}
		
		@Override
		public void onCryptCancelled(boolean encrypt, List<String> paths, int doneCount) {
			// The handler case calls getString, which needs an attached fragment, so the message
			// is only posted while the fragment is added and not detached; otherwise only an error
			// is logged.
			boolean can = isAdded();
			can = can && !isDetached();
			if (can) {
				Message msg = Message.obtain();
				msg.what = VIDEO_CATEGORY_CRYPT_CANCELED;
				msg.obj = paths;
				msg.arg1 = doneCount;
				mRefreshHandler.sendMessage(msg);
			} else {
				Log.e(TAG, "onCryptCancelled");
			}
		}

		@Override
		public void confirmEncryptPassword(int purpose,
				List<FileInfo> fileSelectedForEncrypt) {
			// The selection is cached before launching so encryptFiles can use it when
			// onActivityResult arrives with request code 1001. purpose 1 picks the first password
			// action and any other value the second; a launch failure, such as no activity
			// handling the action, is only logged.
			mFileSelectedCache = fileSelectedForEncrypt;
			if (purpose == 1) {
				try {
					Intent intent = new Intent("com.obtatec.encryptspace.encryption");
					startActivityForResult(intent, 1001);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			} else {
				try {
					Intent intent = new Intent("gionee.intent.action.CONFIRM_PASSWORD");
					startActivityForResult(intent, 1001);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}

		@Override
		public void favoriteEnd() {
			Message msg = Message.obtain();
			msg.what = VIDEO_CATEGORY_FAVORITE_END;
			mRefreshHandler.sendMessage(msg);
		}

		@Override
		public void renameEnd() {
			Message msg = Message.obtain();
			msg.what = VIDEO_CATEGORY_RENAME_END;
			mRefreshHandler.sendMessage(msg);
		}
    }

    /**
     * Runs only when the dialog is showing, so calling it twice, or with no dialog, does nothing.
     */
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
    
    private void encryptFiles() {
    	// Guards against a missing or empty cache, for example when a result arrives without a
    	// prior confirmEncryptPassword.
    	if (mFileSelectedCache != null && mFileSelectedCache.size() > 0) {
    		mFileOperationService.encryptFiles(mFileSelectedCache);
    	} else {
    		Log.d(TAG, "encryptFiles, mFileSelectedCache == null && mFileSelectedCache.size() <= 0.");
    	}
	}
    
    private void initAdapter(Bundle savedInstanceState) {
        // Needs mFileOperationService and mCategoryList, so initDataService and initView have to
        // run first.
        mActionModeMenuCallback = new ActionModeMenuCallbackImpl(mActivity, mFileOperationService);
        mAdapter = new VideoLocalAdapter(savedInstanceState, mActivity,
                mDatas, mActionModeMenuCallback);
        mAdapter.setOnItemClickListener(videoOnItemClickListener);
        mAdapter.setAdapterView(mCategoryList);
    }

    private void initDataService() {
    	// onCreateView can run again for the same fragment instance, so any previous service is
    	// released before a new one is created with a fresh callback.
    	if (mFileOperationService != null) {
    		mFileOperationService.release();
    	}
    	mFileOperationService = new FileOperationServiceImpl(mActivity, new VideoCategoryDataloadCallback());
    	// Watches both the video and the general files external content URIs and reports through
    	// mRefreshHandler.
    	mAutoRrefreshDetailData = new AutoRefreshDetailData(mRefreshHandler, 
    	        MediaStore.Video.Media.getContentUri("external"),
    	        MediaStore.Files.getContentUri("external"));
    	mAutoRrefreshDetailData.startListener();
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        mContentView = inflater.inflate(R.layout.fragment_picture_category, container, false);
        mCategoryList = (AmigoListView) mContentView.findViewById(R.id.catetory_list);
		// The divider start padding is taken from a dimension resource, which needs mActivity to
		// be set already.
		mCategoryList.setDividerPaddingStart((int)mActivity.getResources().getDimension(R.dimen.listview_category_margin_left));
        mLoadingView = (LinearLayout) mContentView.findViewById(R.id.loading_view);
    }   

    private AdapterView.OnItemClickListener videoOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "onItemClick.position: " + position);
			VideoCategoryItem cItem = mDatas.get(position);
			BaseActivity activity = (BaseActivity) getActivity();
			// In pick mode a tap returns the file's URI with read permission to the caller and
			// finishes instead of opening anything; any parse error is logged and the tap does
			// nothing more.
			if (activity != null && activity.isModePick) {
				try {
					Intent intentRet = Intent.parseUri(
							UriParseUtil.getUri(cItem.getfInfo().filePath).toString(), 0);
					intentRet.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					activity.setResult(activity.RESULT_OK, intentRet);
					activity.finish();
				} catch (Exception e) {
					Log.e(TAG, "onPick return exception.", e);
				}
				return;
			}
            // Type 1 rows are category entries and open CategoryDetailActitity with the category
            // path, name and the Video category type; other rows are single files opened through
            // the service.
            if (cItem.getType() == 1) {
            	CategoryItem c = cItem.getcItem();
            	String category = c.getCategory();
            	if (mActivity.getString(R.string.category_name_camera).equals(category)) {
                	Statistics.onEvent(mActivity, "视频相册分类");
            	} else if (mActivity.getString(R.string.category_name_micromsg).equals(category)) {
                	Statistics.onEvent(mActivity, "视频微信分类");
            	}
                Intent intent = new Intent(mActivity,
                        CategoryDetailActitity.class);
                intent.putExtra("categoryPath", c.getPath());
                intent.putExtra("categoryName", category);
                intent.putExtra("categoryType", FileCategoryHelper.FileCategory.Video);
                startActivity(intent); 
            } else {
                mFileOperationService.viewFile(cItem.getfInfo().filePath);
            }
        }
    };

    public void leaveActionMode() {
    	if (mAdapter != null && mAdapter.ismInActionMode()) {
    		mAdapter.leaveActionMode();
    	}
    }
       
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode
    			 + ", data: " + (data == null ? "null" : data.toString()));
    	// A RESULT_OK with data starts encryption only when the request code is 1001 and the extra
    	// matches: 501 in "encrypt_result" when private space is supported, otherwise 0 in
    	// "confirm_result". A missing extra reads as -1 and does nothing.
    	if (resultCode == AmigoActivity.RESULT_OK) {
    		Log.d(TAG , "RESULT_OK.");
    		if (data != null) {
    			if (CryptUtil.isPrivateSpaceSupport()) {
        			int resultType = data.getIntExtra("encrypt_result", -1);
        			Log.d(TAG, "resultType: " + resultType);
        			switch (resultType) {
        			case 501:
        				if (requestCode == 1001) {
        					encryptFiles();
        				}
        				break;
        			default:
        				break;
        			}
    			} else {
    				int type = data.getIntExtra("confirm_result", -1);
    				Log.d(TAG, "type: " + type);
    				switch (type) {
    				case 0:
    					if (requestCode == 1001) {
    						encryptFiles();
    					}
    					break;
    				default:
    					break;
    				}
    			}
    		}
    	} else if (resultCode == AmigoActivity.RESULT_CANCELED) {
    		Log.d(TAG , "RESULT_CANCELED.");
    	}
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.d(TAG, "onCreateOptionsMenu");
		inflater.inflate(R.menu.gn_category_menu_light, menu);
		refreshMenu(menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // mActivity is set first because initView, initDataService and initAdapter all use it.
        mActivity = (AmigoActivity) getActivity();
        setHasOptionsMenu(true);
        initView(inflater, container);
        initDataService();
        initAdapter(savedInstanceState);
		mCategoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
					// The position is recorded only when scrolling stops, and the DATALOAD_END
					// case restores it.
					mPosition = mCategoryList.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
        return mContentView;
    }

    @Override
    public void onDestroy() {
    	Log.d(TAG, "onDestroy");
        // The service is released and the dialog dismissed before queued messages are removed, so
        // no pending handler message touches a destroyed fragment.
        mFileOperationService.release();
        dismissDialog();
        mRefreshHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
    	Log.d(TAG, "onDestroyView");
    	// The listener stops with the view, but the service lives until onDestroy; a new view
    	// calls initDataService again.
    	mAutoRrefreshDetailData.stopListener();
    	if (mAdapter != null) {
    		mAdapter.closeDatabase();
    	}
    	super.onDestroyView();
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected.Title: " + item.getTitle());
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		refreshMenu(menu);
	}
	
	
    
    private void refreshMenu(Menu menu) {
        // Bulk action is disabled when no row carries file info, i.e. every row is a category
        // entry or the list is empty.
        MenuItem item = menu.findItem(R.id.action_bulk);
        boolean isCanBulk = false;
        for (VideoCategoryItem data : mDatas) {
        	if (data.getfInfo() != null) {
        		isCanBulk = true;
        		break;
        	}
        }
        Log.d(TAG, "onPrepareOptionsMenu isCanBulk " + isCanBulk);
        if (!isCanBulk) {
        	if (item != null) {
        	    item.setEnabled(false);
        	}
        }
	}

    @Override
    public void onResume() {
    	Log.d(TAG, "onResume");
        super.onResume();
        if (mActionModeMenuCallback != null) {
            mActionModeMenuCallback.setActivityisFront(true);
        }
        // The list reloads on every resume so changes made in other screens show up.
        loadData();
    }

	@Override
	public void onStop() {
		if (mFileOperationService != null) {
			// Leaving the screen cancels any running encryption, which ends in the CRYPT_CANCELED
			// path if the fragment is still attached.
			mFileOperationService.cancelEncryptFiles();
		}
		if (mActionModeMenuCallback != null) {
			mActionModeMenuCallback.setActivityisFront(false);
		}
		super.onStop();
	}
    
    private void loadData() {
    	mLoadingView.setVisibility(View.VISIBLE);
		// The sort key defaults to 3 when never stored; Util.getSortType maps it to the sort
		// method passed to the service.
		SharedPreferences preferences = mActivity.getSharedPreferences("com.obtatec.filemanager_preferences", mActivity.MODE_PRIVATE);
		int sort = preferences.getInt("sort_value", 3);
	    FileSortHelper mSortHelper = new FileSortHelper();
        mSortHelper.setSortMethog(Util.getSortType(sort));
    	mFileOperationService.getDataOfVideoCategory(mSortHelper.getSortMethod());
    }

	private int mPosition = 0;

    public Uri[] getCreateBeamUris() {
    	// The array is sized to all rows, but only rows with file info are written, packed from
    	// index 0 in list order.
    	Uri[] uris = new Uri[mDatas.size()];
		int i = 0;
		for (VideoCategoryItem data : mDatas) {
			if (data.getfInfo() != null) {
			    uris[i++] = Uri.fromFile(new File(data.getfInfo().filePath));
			}
		}
		return uris;
    }

	@Override
	public void refreshUI() {
		loadData();
	}
}
