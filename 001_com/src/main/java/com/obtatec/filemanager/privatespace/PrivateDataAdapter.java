/*
 * Base adapter for private-space lists that drives the multi-choice action mode. Entering it
 * inflates the decrypt and delete menu, folds the action-bar tabs into one line and posts
 * ActionModeEvent(true) on the default EventBus. Leaving it reverses each step and rebuilds the
 * activity menu. isInActionMode tracks which state is current, subclasses supply data and views
 * through the abstract methods, and handOn routes a chosen item.
 */
package com.obtatec.filemanager.privatespace;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoMultiChoiceBaseAdapter;

import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.obtatec.filemanager.Clipboard;
import com.obtatec.filemanager.FileInfo;
import com.obtatec.filemanager.domain.ActionModeEvent;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.SecretManager;
import com.obtatec.filemanager.utils.Statistics;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class PrivateDataAdapter extends AmigoMultiChoiceBaseAdapter {

    private static final String TAG = "FileManager_PrivateDataAdapter";

    private AmigoActivity mActivity;
    /**
     * True between onCreateActionMode and onDestroyActionMode; leaveActionMode relies on it so
     * that finishActionMode is not called when no action mode is open.
     */
    protected boolean isInActionMode = false;

    public PrivateDataAdapter(final Bundle savedInstanceState, final AmigoActivity activity) {
        super(savedInstanceState);
        mActivity = activity;
    }

    public void leaveActionMode() {
        if (isInActionMode) {
            finishActionMode();
        }
    }

    public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        Log.d(TAG, "onCreateActionMode.");
        Statistics.onEvent(mActivity, "\u6279\u91cf\u754c\u9762");
        isInActionMode = true;
        MenuInflater inflater = mActivity.getMenuInflater();
        inflater.inflate(R.menu.menu_decrypt, menu);
        // 调整进入编辑模式的actionbar的高度
        setupActionbarOneline(true);
        EventBus.getDefault().post(new ActionModeEvent(true));
        return true;
    }

    /**
     * Ends the action mode for every item, without checking which one was clicked.
     */
    public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
        Log.d(TAG, "onActionItemClicked.");
        finishActionMode();
        return true;
    }

    /**
     * Hands the checked files on through the clipboard: delete asks the page to confirm; decrypt
     * closes the private space so that the user chooses the target folder in the file manager.
     */
    protected void handOn(final MenuItem item, final List<FileInfo> files, final PrivateFragment fragment) {
        Clipboard.getInstance().setContentsFileInfo(files);
        if (item.getItemId() == R.id.action_delete) {
            // A copy is passed, so the fragment gets its own list, separate from the one given to
            // the clipboard.
            fragment.deleteEncryptedFiles(new ArrayList<FileInfo>(files));
        } else if (item.getItemId() == R.id.action_decrypt) {
            // Marks a pending decrypt in SecretManager before the activity is finished.
            SecretManager.getInstance().setPrivateEncryptOrDecryptState(true);
            mActivity.finish();
        }
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode) {
        Log.d(TAG, "onDestroyActionMode.");
        super.onDestroyActionMode(mode);
        isInActionMode = false;
        // 调整退出编辑模式的actionbar的高度
        setupActionbarOneline(false);
        // Makes the activity rebuild its options menu now that the action-mode menu is gone.
        mActivity.invalidateOptionsMenu();
        EventBus.getDefault().post(new ActionModeEvent(false));
    }

    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        Log.d(TAG, "onPrepareActionMode.");
        // Both actions need a selection: with 0 checked items both are disabled, with 1 or more
        // both are enabled, and updateActionMode then refreshes the bar.
        if (getCheckedItemCount() == 0) {
            menu.findItem(R.id.action_delete).setEnabled(false);
            menu.findItem(R.id.action_decrypt).setEnabled(false);
        } else {
            menu.findItem(R.id.action_delete).setEnabled(true);
            menu.findItem(R.id.action_decrypt).setEnabled(true);
        }
        mActivity.getAmigoActionBar().updateActionMode();
        return true;
    }

    private void setupActionbarOneline(final boolean needOneLine) {
        AmigoActionBar ab = mActivity.getAmigoActionBar();
        try {
            // setHasEmbeddedTabs is looked up by reflection and made accessible instead of being
            // called directly; if the lookup or the call fails, the error is logged and the bar
            // keeps its current layout.
            Method m = ab.getClass().getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
            m.setAccessible(true);
            m.invoke(ab, needOneLine);
        } catch (Exception e) {
            Log.e(TAG, "Exception.", e);
        }
    }

    public abstract int getCount();

    public abstract Object getItem(final int position);

    public abstract long getItemId(final int position);

    protected abstract View getViewImpl(final int position, final View convertView,
            final ViewGroup parent);
}
