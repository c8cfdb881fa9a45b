// Stand-in for the vendor UI framework's activity base: a plain Activity whose action bar is an
// AmigoActionBar over the framework action bar. The vendor window's action bar container
// (amigo_action_bar_container, holding the tabs) is the framework action bar's container.
package amigoui.app;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

public class AmigoActivity extends Activity {

    private AmigoActionBar mAmigoActionBar;
    private boolean mOptionsMenuHidden;

    public AmigoActionBar getAmigoActionBar() {
        if (mAmigoActionBar == null) {
            mAmigoActionBar = new AmigoActionBar(this);
        }
        return mAmigoActionBar;
    }

    @Override
    public <T extends View> T findViewById(int id) {
        T view = super.findViewById(id);
        if (view == null && id != View.NO_ID
                && id == getResources().getIdentifier("amigo_action_bar_container", "id", getPackageName())) {
            view = getWindow().getDecorView().findViewById(
                    Resources.getSystem().getIdentifier("action_bar_container", "id", "android"));
        }
        return view;
    }

    /** Hides (true) or shows the options menu. */
    public void setOptionsMenuHideMode(boolean hide) {
        mOptionsMenuHidden = hide;
        invalidateOptionsMenu();
    }

    public void setOptionsMenuHideMode(boolean hide, boolean animate) {
        setOptionsMenuHideMode(hide);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        boolean show = super.onPreparePanel(featureId, view, menu);
        return featureId == Window.FEATURE_OPTIONS_PANEL ? show && !mOptionsMenuHidden : show;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (item.getItemId() == android.R.id.home && mAmigoActionBar != null
                && mAmigoActionBar.getOnBackClickListener() != null) {
            mAmigoActionBar.getOnBackClickListener().onClick(null);
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }
}
