/*
 * Screen that holds the server control fragment inside the Amigo content area and offers a help
 * dialog from the action bar. onCreate sets a blank content view, then replaces the container
 * found by the name "amigo_content" with a new ServerControlActivity fragment. It also puts a help
 * icon into the action bar as a custom view. The help dialog can also come from menu item 1, and
 * the up button returns to FileExplorerActivity.
 */
package com.vivo.wingman.lwsv.filemanager;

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
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oppo.wingman.lwsv.ad.utils.LogUtil;

/**
 * Hosts the ServerControlActivity fragment and adds a help button
 * to the action bar.
 */
public class ServerControlRealActivity extends FileManagerActivity {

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

        // The container id is looked up by resource name at run time rather than by a constant,
        // and logged.
        int contentId = AmigoWidgetResource.getIdentifierById(this, "amigo_content");
        Log.d(TAG, "contentId: " + contentId);
        getFragmentManager().beginTransaction().replace(contentId,
                new ServerControlActivity()).commit();

        ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.info_menu, null);
        // The themed help icon is set only when the theme asks for color changes; otherwise the
        // image from the inflated layout stays.
        if (ChameleonColorManager.isNeedChangeColor()) {
            imageView.setImageResource(R.drawable.ic_menu_remote_help);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "click info menu.");
                // This dialog is not kept in the dialog field, so onDestroy does not dismiss it;
                // only the one from the menu item is tracked.
                AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(ServerControlRealActivity.this);
                builder.setTitle(R.string.str_wifi_help);
                builder.setMessage(R.string.str_wifi_help_content);
                builder.setPositiveButton(R.string.cancel, null);
                builder.show();
            }
        });
        // The icon is as wide as the action bar height, fills its height and sits at the end,
        // vertically centered.
        getAmigoActionBar().setCustomView(imageView, new AmigoActionBar.LayoutParams(getResources().
                getDimensionPixelSize(R.dimen.action_bar_height), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END |
                Gravity.CENTER_VERTICAL));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtil.d(TAG, "onOptionsItemSelected, item: " + item.getTitle());
        if (item.getItemId() == 1) {
            AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(ServerControlRealActivity.this);
            builder.setTitle(R.string.str_wifi_help);
            builder.setMessage(R.string.str_wifi_help_content);
            builder.setPositiveButton(R.string.cancel, null);
            dialog = builder.show();
        } else if (item.getItemId() == android.R.id.home) {
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing FileExplorerActivity in this task to the
            // front and finishes the activities above it, this one included.
            Intent intent = new Intent(this, FileExplorerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // The superclass still sees every item, including the ones handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing before the activity goes avoids a leaked
        // window on destroy.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }
}
