/*
 * Hosts the server control fragment in an Amigo action bar activity: the fragment replaces the
 * view whose id is looked up by the name amigo_content, and a custom info icon in the action bar
 * opens a help dialog. onOptionsItemSelected handles menu item 1 with the same dialog, keeping it
 * in a field so onDestroy can dismiss it, and the home item returns to FileExplorerActivity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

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

import com.quatalio.app.android.timelyInfo.utils.LogUtil;

public class ServerControlRealActivity extends FileManagerActivity
{
	private static final String 			        TAG = "FileManager_ServerControlRealActivity";
	private AmigoAlertDialog						dialog;

	@Override
	public void onCreate(Bundle savedInstanceState){
        LogUtil.d(TAG, "onCreate.");
		super.onCreate(savedInstanceState);

        // An empty View is set as content; what the user sees comes from the fragment placed into
        // amigo_content.
        setContentView(new View(this));
		
		AmigoActionBar actionBar = getAmigoActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);

		// The container id is resolved by name at runtime, so the fragment needs the Amigo layout
		// to provide that resource; the value is logged.
		int contentId = AmigoWidgetResource.getIdentifierById(this, "amigo_content");
        Log.d(TAG, "contentId: " + contentId);
		getFragmentManager().beginTransaction()
				.replace(contentId, new ServerControlActivity())
				.commit();

        //add menu
        ImageView action_menu_info = (ImageView)getLayoutInflater().inflate(R.layout.info_menu, null);
        // Uses another help icon when color changing is active.
        if(ChameleonColorManager.isNeedChangeColor()){
            action_menu_info.setImageResource(R.drawable.ic_menu_remote_help);
        }
        action_menu_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "click info menu.");
                // This dialog is not stored in the dialog field, so onDestroy dismisses only one
                // opened from menu item 1.
                AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(ServerControlRealActivity.this);
                builder.setTitle(R.string.str_wifi_help);
                builder.setMessage(R.string.str_wifi_help_content);
                builder.setPositiveButton(R.string.cancel, null);
                builder.show();

            }
        });

        // The custom view is as wide as the action bar height, fills its height and sits at the
        // end edge, centered.
        getAmigoActionBar().setCustomView(action_menu_info, new AmigoActionBar.LayoutParams(getResources().getDimensionPixelSize(R.dimen.action_bar_height), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END|Gravity.CENTER));
	}

	@Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
    }

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LogUtil.d(TAG, "onOptionsItemSelected, item: "+item.getTitle());
		if (item.getItemId() == 1) {
			AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(this);
			builder.setTitle(R.string.str_wifi_help);
			builder.setMessage(R.string.str_wifi_help_content);
			builder.setPositiveButton(R.string.cancel, null);
			// Only the latest dialog is kept in the field, replacing any earlier one.
			final AmigoAlertDialog dialog = builder.show();
			this.dialog = dialog;
		} else if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent(this, FileExplorerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);
        }
		// The superclass call runs for every item, including the two handled above.
		return super.onOptionsItemSelected(item);
	}

}
