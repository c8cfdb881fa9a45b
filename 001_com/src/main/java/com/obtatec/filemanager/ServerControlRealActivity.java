/*
 * Activity that hosts ServerControlActivity as its content and adds a help button to the action
 * bar. onCreate sets an empty placeholder view, swaps the fragment into the container the action
 * bar library names "amigo_content", and installs the help icon as a custom action-bar view. Help
 * is also reachable through menu item 1, and the Up button returns to FileExplorerActivity.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoAlertDialog;
import amigoui.changecolors.ChameleonColorManager;
import amigoui.widget.AmigoWidgetResource;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.obtatec.filemanager.utils.LogUtil;

public class ServerControlRealActivity extends FileManagerActivity{
    private static final String TAG = "FileManager_ServerControlRealActivity";
    private AmigoAlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreate.");
        super.onCreate(savedInstanceState);
        setContentView(new View(this));
        AmigoActionBar actionBar = getAmigoActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);

        // The fragment goes into the container looked up by name at runtime, not into the
        // placeholder view set above.
        int contentId = AmigoWidgetResource.getIdentifierById(this, "amigo_content");
        Log.d(TAG, "contentId: " + contentId);
        getFragmentManager().beginTransaction().replace(contentId, new ServerControlActivity()).commit();

        ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.info_menu, null);
        // The alternative help icon is used only when the color manager recolors the UI; otherwise
        // the inflated layout's image stays.
        if (ChameleonColorManager.isNeedChangeColor()) {
            imageView.setImageResource(R.drawable.ic_menu_remote_help);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG,"click info menu.");
                AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(ServerControlRealActivity.this);
                builder.setTitle(R.string.str_wifi_help);
                builder.setMessage(R.string.str_wifi_help_content);
                builder.setPositiveButton(R.string.cancel, null);
                builder.show();
            }
        });
        // The icon is as wide as the action-bar height dimension; -1 is MATCH_PARENT for the
        // height, and it is aligned to the end and centered vertically.
        getAmigoActionBar().setCustomView(imageView, new AmigoActionBar.LayoutParams(getResources().getDimensionPixelSize(R.dimen.action_bar_height), -1, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    @Override
    protected void onDestroy() {
        // Dismisses the help dialog opened from the menu if it is still showing, so it is not left
        // attached to a destroyed window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtil.d(TAG, "onOptionsItemSelected, item: " + item.getTitle());
        // Only the menu path stores its dialog, which lets onDestroy dismiss it. For Up, CLEAR_TOP
        // brings back an existing FileExplorerActivity and finishes the activities above it
        // instead of stacking a new one.
        if (item.getItemId() == 1) {
            AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(ServerControlRealActivity.this);
            builder.setTitle(R.string.str_wifi_help);
            builder.setMessage(R.string.str_wifi_help_content);
            builder.setPositiveButton(R.string.cancel, null);
            dialog = builder.show();
        } else if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, FileExplorerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }
}
