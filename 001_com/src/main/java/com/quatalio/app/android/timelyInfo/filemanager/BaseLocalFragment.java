/*
 * Shows one file category as a list and runs file operations on it. onCreateView inflates the
 * layout, then builds the operation service with its callback, starts a listener on getUri() that
 * posts to mHandler, creates the adapter, and finally calls loadData. loadData reads the stored
 * sort choice and asks the service for the category. The answer comes back through
 * MusicLocalDataloadCallback.onCategoryDataQueryComplete, which swaps the cursor in. Delete, paste
 * and encrypt jobs report progress through that same callback, which shares one progress dialog
 * and reloads the list when a job finishes. Encryption first asks for a password with request code
 * 1001, and onActivityResult then encrypts the cached selection.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoListView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.quatalio.app.android.timelyInfo.data.BaseLocalAdapter;
import com.quatalio.app.android.timelyInfo.data.CategoryCursorAdapter;
import com.quatalio.app.android.timelyInfo.model.IFileOperationService;
import com.quatalio.app.android.timelyInfo.model.PasteAsyncTask;
import com.quatalio.app.android.timelyInfo.model.Result;
import com.quatalio.app.android.timelyInfo.privatespace.PrivateOnlyOkDialog;
import com.quatalio.app.android.timelyInfo.privatespace.PrivateUtil;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.CryptUtil;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.ResultInfo;
import com.quatalio.app.android.timelyInfo.utils.ToastUtil;
import com.quatalio.app.android.timelyInfo.utils.UriParseUtil;
import com.quatalio.app.android.timelyInfo.view.FileProgressDialog;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * Subclasses decide which category is listed and which Uri is watched. Everything else, such as
 * the view, the dialogs and the reloads, is shared here.
 */
public abstract class BaseLocalFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "FileManager_BaseLocalFragment";
    /**
     * Message code that mHandler turns into loadData. renameEnd posts it rather than reloading
     * directly, so the reload runs on the handler's looper.
     */
    public static final int FLAG_RENAME_END = 100;
    private IFileOperationService mFileOperationService;

    private AmigoActivity mActivity;
    private View mContentView;
    private LinearLayout mLoadingView;
    private ViewStub mEmptyViewStub;
    private AmigoListView mListMusic;
    private BaseLocalAdapter mAdapter;
    private ActionModeMenuCallbackImpl mActionModeMenuCallback;
    /**
     * Written by confirmEncryptPassword before the password screen opens, and read by encryptFiles
     * when the result comes back. It carries the selection across that activity round trip.
     */
    private List<FileInfo> mFileSelectedCache = null;
    private AutoRefreshDetailData mAutoRrefreshDetailData;
    private MusicLocalDataloadCallback musicLocalDataloadCallback;

    /**
     * Releases the service, closes any open progress dialog and drops queued handler messages, so
     * that no reload is attempted after destruction.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        mFileOperationService.release();
        musicLocalDataloadCallback.dismissDialog();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // An encryption job is cancelled whenever the fragment stops. The action mode callback is
        // told the activity is not in front, and onResume sets that back to true.
        if(mFileOperationService != null){
            mFileOperationService.cancelEncryptFiles();
        }
        if(mActionModeMenuCallback != null){
        	mActionModeMenuCallback.setActivityisFront(false);
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        // Stops the auto refresh listener and detaches the cursor from the adapter before the view
        // goes away.
        mAutoRrefreshDetailData.stopListener();
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }

        super.onDestroyView();
    }

    /**
     * Category passed to the service by loadData.
     */
    protected abstract FileCategoryHelper.FileCategory getFileCategory();
    /**
     * Uri watched by AutoRefreshDetailData, whose change messages reach mHandler.
     */
    protected abstract Uri getUri();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView. ");

        mActivity = (AmigoActivity) getActivity();
        setHasOptionsMenu(true);

        // The order matters. initView must come first because loadData shows mLoadingView.
        // initDataService must come before initAdapter because the action mode callback is built
        // with mFileOperationService.
        initView(inflater, container);
        initDataService();
        initAdapter(savedInstanceState);
        loadData();
        return mContentView;
    }

    private void initAdapter(Bundle savedInstanceState) {
        mActionModeMenuCallback = new ActionModeMenuCallbackImpl(mActivity, mFileOperationService);
        mAdapter = new BaseLocalAdapter(savedInstanceState, mActivity, mActionModeMenuCallback, null);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setAdapterView(mListMusic);
    }

    private void initDataService() {
        musicLocalDataloadCallback = new MusicLocalDataloadCallback();
        mFileOperationService = new FileOperationServiceImpl(mActivity,
                musicLocalDataloadCallback);
        mAutoRrefreshDetailData = new AutoRefreshDetailData(mHandler, getUri());
        mAutoRrefreshDetailData.startListener();
    }

    /**
     * Created with the no-argument constructor, so it runs messages on the looper of the thread
     * that constructs the fragment.
     */
    private Handler mHandler= new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "msg.what:"+msg.what);
            switch (msg.what) {
                case FLAG_RENAME_END:
                    loadData();
                    break;
                // data change notification from the auto refresh listener
                case 10000:
                    // No reload happens while the adapter is in action mode. Instead the fragment
                    // is handed to the adapter through addWatcher.
                    if(((CategoryCursorAdapter) mAdapter).ismIsInActionMode()){
                        ((CategoryCursorAdapter) mAdapter).addWatcher(BaseLocalFragment.this);
                    }else{
                        loadData();
                    }
                    break;
            }
        }
    };

    private void initView(LayoutInflater inflater, ViewGroup container) {
        mContentView =  inflater.inflate(R.layout.fragment_music_local, container, false);
        mLoadingView  = (LinearLayout) mContentView.findViewById(R.id.loading_view);
        mListMusic = (AmigoListView)mContentView.findViewById(R.id.list_music);
        // A null value here means the empty view has never been inflated, and
        // onCategoryDataQueryComplete relies on that.
        mEmptyViewStub = null;
        // getDimension returns pixels as a float, and the cast truncates it to whole pixels.
        mListMusic.setDividerPaddingStart((int)mActivity.getResources().getDimension(R.dimen.listview_diretory_margin_left));
    }
    
	@Override
	public void setUserVisibleHint(boolean setVisibleHint) {
		// When the fragment is reported not visible, any running action mode is left. The soft
		// keyboard is hidden in both cases.
		if(!setVisibleHint){
			if(mAdapter != null && ((CategoryCursorAdapter)mAdapter).ismIsInActionMode())
				((CategoryCursorAdapter)mAdapter).leaveActionMode();
		}
		hideInputMethod();
		super.setUserVisibleHint(setVisibleHint);
	}

	private void hideInputMethod(){
        // The catch also covers calls that arrive before onCreateView, when mListMusic is still
        // null.
        try{
		    InputMethodManager imm = (InputMethodManager) AmigoFileManagerApp.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(mListMusic.getWindowToken(), 0);
		}catch(Exception e){
            Log.e(TAG,"hideInputMethod exception.",e);
        }
	}


    private void loadData() {
        Log.d(TAG, "loadData. ");
        // The loading view stays up until onCategoryDataQueryComplete hides it.
        mLoadingView.setVisibility(View.VISIBLE);
        // When no sort value is stored, the default 3 is used, so Util.getSortType(3) chooses the
        // order.
        int sortWay = mActivity.getSharedPreferences("com.obtatec.filemanager_preferences",
                Context.MODE_PRIVATE).getInt("sort_value", 3);
        FileSortHelper sort = new FileSortHelper();
        sort.setSortMethog(Util.getSortType(sortWay));
        // The cursor is not returned here. It is delivered to
        // musicLocalDataloadCallback.onCategoryDataQueryComplete.
        mFileOperationService.getDataByCategory(getFileCategory(), sort.getSortMethod());
    }

    /**
     * Receives every service result. It keeps a single mDialog: each begin callback creates a new
     * one, and end, cancel or exception callbacks dismiss it.
     */
    private class MusicLocalDataloadCallback extends
            FileOperationServiceCallbackImpl {

        private FileProgressDialog mDialog;

        /**
         * Nulling the field makes later progress callbacks skip their updates instead of touching
         * a closed dialog.
         */
        private void dismissDialog() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }

        @Override
        public void onDeleteFileBegin() {
            Log.d(TAG, "onDeleteFileBegin.");
            // The dialog cannot be dismissed by back or outside taps. Its negative button is the
            // only way to ask the service to cancel the delete.
            mDialog = new FileProgressDialog(mActivity);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.setTitle(getString(R.string.operation_deleting));
            mDialog.setProgress(0);
            mDialog.setMax(100);
            mDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                    getString(R.string.operation_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mFileOperationService.cancelDeleteFiles();
                        }
                    });
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        public void onDeleteFileCanceled(List<FileInfo> deleteFileList) {
            Log.d(TAG, "onDeleteFileCanceled.");
            dismissDialog();
            // Both delete outcomes pass the removed files to
            // FavoriteDatabaseHelper.onDatabaseChanged and close the helper before the list is
            // reloaded.
            FavoriteDatabaseHelper dbHelper = new FavoriteDatabaseHelper(mActivity, null);
            dbHelper.onDatabaseChanged(deleteFileList);
            dbHelper.close();
            loadData();
        }

        @Override
        public void onDeleteFileEnd(List<FileInfo> deleteFileList) {
            Log.d(TAG, "onDeleteFileEnd.");
            dismissDialog();
            FavoriteDatabaseHelper dbHelper = new FavoriteDatabaseHelper(mActivity, null);
            dbHelper.onDatabaseChanged(deleteFileList);
            dbHelper.close();
            loadData();
        }

        @Override
        public void onDeletingFile(ResultInfo resultInfo) {
            if (mDialog != null) {
                mDialog.setProgress(resultInfo.getPercentage());
                // getCount() is expected to look like done/total. For example, "3/10" splits into
                // 3 and 10 for setProgressNumber, while the bar itself uses getPercentage().
                String[] count = resultInfo.getCount().split("/");
                mDialog.setProgressNumber(Integer.valueOf(count[0]), Integer.valueOf(count[1]));
            }
        }

        @Override
        public void onPasteBegin(PasteAsyncTask.PasteAsyncTaskType pasteType) {
            Log.d(TAG, "onPasteBegin.");
            mDialog = new FileProgressDialog(mActivity);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.setTitle(mActivity.getString(R.string.gn_encryption));
            mDialog.setProgress(0);
            mDialog.setMax(100);
            mDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                    mActivity.getString(R.string.operation_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Cancelling here asks the service to stop the paste. onPasteCanceled
                            // then dismisses the dialog and reloads.
                            mFileOperationService.cancelPasteFiles();
                        }
                    });
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        public void onPasting(ResultInfo resultInfo, PasteAsyncTask.PasteAsyncTaskType pasteType) {
            Log.d(TAG, "onPasting.");

            if (mDialog != null) {
                mDialog.setProgress(resultInfo.getPercentage());
                String[] count = resultInfo.getCount().split("/");
                mDialog.setProgressNumber(Integer.valueOf(count[0]), Integer.valueOf(count[1]));
            }
        }

        @Override
        public void onPasteCanceled(PasteAsyncTask.PasteAsyncTaskType pasteType) {
            dismissDialog();
            loadData();
        }

        @Override
        public void onPasteEnd(Result result, PasteAsyncTask.PasteAsyncTaskType pasteType) {
            Log.d(TAG, "onPasteEnd.");

            dismissDialog();

            loadData();
        }

        @Override
        public void renameEnd() {
            Log.d(TAG, "renameEnd.");
            // Message.obtain reuses a pooled message, and only its what field is set.
            Message msg = Message.obtain();
            msg.what = FLAG_RENAME_END;
            mHandler.sendMessage(msg);
        }

        @Override
        public void favoriteEnd() {
            Log.d(TAG, "favoriteEnd.");
            loadData();
        }

        @Override
        public void onCryptCancelled(boolean isEncrypt,
                List<String> cryptSucessList, int totalFiles) {
            Log.d(TAG, "onCryptCancelled.");

            // If the fragment is no longer attached, the callback returns early, so no dialog or
            // resource string is touched.
            if (!isAdded()){
            	Log.e(TAG, "exception happened.");
            	return;
            }
            dismissDialog();

            // Clears the SecretManager encrypt or decrypt state and secret mode flag, as
            // onCryptEnd also does.
            SecretManager.getInstance().setEncryptOrDecryptState(false);
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);

            String title = mActivity.getString(R.string.private_encrypt_interrupt_title);
            // The text is formatted with the total and the number that succeeded. For example,
            // with 10 files and 4 done, the arguments are 10 and 4.
            String message = mActivity.getString(R.string.private_encrypt_interrupt_message2,
                    totalFiles,cryptSucessList.size());
            PrivateOnlyOkDialog onlyOkDialog = new PrivateOnlyOkDialog(mActivity, title, message,
                    new PrivateOnlyOkDialog.IPrivateOnlyOkDialog() {
                        @Override
                        public void onOnlyOkDialogClick() {
                            // The list is reloaded only after the user confirms the dialog.
                            loadData();
                        }
                    });
            onlyOkDialog.getDialog().show();
        }

        @Override
        public void onCryptEnd(boolean isEncrypt,
                List<String> cryptSucessList,List<String> cryptFiledList, int totalFiles, int tmpcount) {
            Log.d(TAG, "onCryptEnd. ");

            dismissDialog();

            SecretManager.getInstance().setEncryptOrDecryptState(false);
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
            // The toast and the reload are posted through runOnUiThread, so they run on the UI
            // thread whichever thread reports the end. onCrypting does the same for progress
            // updates.
            mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    PrivateUtil.showToast(mActivity, cryptFiledList, totalFiles, tmpcount);
                    loadData();
                }
            });
        }

        @Override
        public void onCryptException(boolean isEncrypt, Exception e, int count) {
            Log.d(TAG, "onCryptException, type: "+isEncrypt+", exceptionType: "+count);

            if (!isAdded()){
            	Log.e(TAG, "exception happened.");
            	return;
            }
            dismissDialog();
            // The dialog is dismissed, but the list is not reloaded here. PrivateUtil.showTip
            // reports the failure using isEncrypt and count.
            PrivateUtil.showTip(mActivity, isEncrypt, count);
        }

        @Override
        public void onCrypting(final ResultInfo resultInfo) {
            Log.d(TAG, "onCrypting.");
            mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    if (mDialog != null){
                        mDialog.setProgress(resultInfo.getPercentage());
                        String[] count = resultInfo.getCount().split("/");
                        mDialog.setProgressNumber(Integer.valueOf(count[0]), Integer.valueOf(count[1]));
                    }
                }
            });

        }

        @Override
        public void onCryptBegin(boolean isEncrypt) {
            Log.d(TAG, "onCryptBegin.");
            // This is the dialog whose progress onCrypting updates. Its cancel button calls
            // cancelEncryptFiles, the same call onStop makes.
            mDialog = new FileProgressDialog(mActivity);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.setTitle(getString(R.string.gn_encryption));
            mDialog.setProgress(0);
            mDialog.setMax(100);
            mDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                    getString(R.string.operation_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mFileOperationService.cancelEncryptFiles();
                        }
                    });
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        public void confirmEncryptPassword(int type, List<FileInfo> list) {
            Log.d(TAG, "confirmEncryptPassword, type: "+type);
            mFileSelectedCache = list;
            // Type 1 opens one password action and any other type opens another. Both use request
            // code 1001, which onActivityResult checks. If starting the activity throws, the error
            // is only logged, and the cached list remains until the next call.
            if (type == 1){
                try{
                    Intent intent = new Intent("com.obtatec.encryptspace.encryption");
                    startActivityForResult(intent,1001);
                }catch (Exception e){
                    Log.e(TAG,e.getMessage(),e);
                }
            }else {
                try{
                    Intent intent = new Intent("gionee.intent.action.CONFIRM_PASSWORD");
                    startActivityForResult(intent,1001);
                }catch (Exception e){
                    Log.e(TAG,e.getMessage(),e);
                }
            }
        }

        @Override
        public void onCategoryDataQueryComplete(Cursor cursor) {
            Log.d(TAG, "onCategoryDataQueryComplete. "+(cursor != null ? cursor.getCount():"cursor == null"));
            mLoadingView.setVisibility(View.GONE);
            // A null cursor falls into the else branch and shows the list. Only a non-null cursor
            // with zero rows shows the empty view.
            if ((cursor != null) && cursor.getCount() <= 0) {
                mListMusic.setVisibility(View.GONE);
                // The first empty result inflates the stub. After that, setVisibility on a
                // ViewStub that has already been inflated is applied to the inflated view.
                if (mEmptyViewStub == null) {
                    mEmptyViewStub = (ViewStub) mContentView.findViewById(R.id.vs_empty_view);
                    mEmptyViewStub.inflate();
                } else {
                    mEmptyViewStub.setVisibility(View.VISIBLE);
                }
            } else {
                mListMusic.setVisibility(View.VISIBLE);
                if (mEmptyViewStub != null) {
                    mEmptyViewStub.setVisibility(View.GONE);
                }
            }
            mAdapter.changeCursor(cursor);
            // This triggers onPrepareOptionsMenu, so refreshMenu re-checks the bulk item against
            // the new row count.
            mActivity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG,"onActivityResult, requestCode: "+requestCode+", resultCode: "+resultCode+", data: "+ (data == null? "null" : data.toString()));
        // Which extra is read depends on CryptUtil.isPrivateSpaceSupport. When it is supported,
        // "encrypt_result" must equal 501; otherwise "confirm_result" must equal 0. In both cases
        // the request code must be 1001. A missing extra reads as -1, so nothing starts, and
        // results other than RESULT_OK are only logged.
        if (resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "RESULT_OK.");
            int resultType = -1;
            if(data != null) {
                if (CryptUtil.isPrivateSpaceSupport()) {
                    resultType = data.getIntExtra("encrypt_result", -1);
                    Log.d(TAG, "resultType: " + resultType);
                    if (resultType == 501 && requestCode == 1001) {
                        encryptFiles();
                    }
                }else {
                    resultType = data.getIntExtra("confirm_result", -1);
                    Log.d(TAG, "type: " + resultType);
                    if (resultType == 0 && requestCode == 1001){
                        encryptFiles();
                    }
                }
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.d(TAG, "RESULT_CANCELED.");
        }
    }

    private void encryptFiles() {
        // A null or empty cache does nothing, so a password result with no earlier selection
        // starts no encryption.
        if (mFileSelectedCache != null && mFileSelectedCache.size() >0 ){
            mFileOperationService.encryptFiles(mFileSelectedCache);
        }else{
            Log.d(TAG, "encryptFiles, mFileSelectedCache == null && mFileSelectedCache.size() <= 0.");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        menuInflater.inflate(R.menu.gn_category_menu_light, menu);
        // refreshMenu runs both when the menu is built and each time it is prepared, so the bulk
        // item follows the current adapter count.
        refreshMenu(menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected.Title: "+item.getTitle());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu");
        refreshMenu(menu);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick.position: "+position);
        BaseActivity bActivity = (BaseActivity)getActivity();
        // In pick mode, the tapped file's path is turned into a Uri and returned as the activity
        // result with read permission, and the activity finishes. Any exception on the way shows
        // the file-not-exists toast instead. Outside pick mode, the service opens the file.
        if(bActivity != null && bActivity.isModePick){
            try{
                Uri mSelect  = UriParseUtil.getUri(((CategoryCursorAdapter) mAdapter).getFileInfo(position).filePath);
                Intent intent = Intent.parseUri(mSelect.toString(), 0);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                bActivity.setResult(Activity.RESULT_OK, intent);
                bActivity.finish();
            }catch(Exception e){
                ToastUtil.showToast(bActivity, bActivity.getString(R.string.msg_file_not_exists));
                Log.e(TAG, "onPick return exception.", e);
            }
        }else{
            mFileOperationService.viewFile(((CategoryCursorAdapter) mAdapter).getFileInfo(position));
        }
    }
    
    private void refreshMenu(Menu menu){
    	//if no file, disable bulk
    	MenuItem bulkItem = menu.findItem(R.id.action_bulk);
    	// The item is left unchanged if the menu lacks it or the adapter has not been built yet.
    	// Otherwise it is enabled only when the adapter has at least one row.
    	if(bulkItem != null && mAdapter != null){
    		Log.d(TAG, "mAdapter.getCount() != 0: "+(mAdapter.getCount() != 0));
    		if(mAdapter.getCount() != 0){
    			bulkItem.setEnabled(true);
    		}else{
    			bulkItem.setEnabled(false);
    		}
    	}
    }

    public Uri[] getCreateBeamUris() {
        // Builds a file Uri for every entry from getAllFiles, in the collection's iteration order.
        // An empty collection gives an empty array.
        Collection<FileInfo> files = ((CategoryCursorAdapter)mAdapter).getAllFiles();
        Uri[] uris = new Uri[files.size()];
        int i=0;
        for (FileInfo fileInfo:files) {
            File file = new File(fileInfo.filePath);
            Uri uri = Uri.fromFile(file);
            uris[i]=uri;
            i++;
        }
        return uris;
    }

    @Override
    public void refreshUI() {
        // External refresh requests reuse the same query path, including the loading view and the
        // current sort order.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null-checked because onResume can run before the callback is created in onCreateView.
        if(mActionModeMenuCallback != null){
        	mActionModeMenuCallback.setActivityisFront(true);
        }
    }
}
