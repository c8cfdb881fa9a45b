// Stand-in for the vendor UI framework's multi-choice adapter: a BaseAdapter that keeps the
// checked positions, starts the activity's action mode on a long click (this adapter is its
// callback), toggles a row on a click while the mode is on, and ends the mode when nothing is
// checked. Rows come from getViewImpl; a checked row shows as activated.
package amigoui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.HashSet;
import java.util.Set;

public abstract class AmigoMultiChoiceBaseAdapter extends BaseAdapter implements ActionMode.Callback,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String KEY_CHECKED = "amigo_multichoice_checked";

    private final Set<Long> mCheckedItems = new HashSet<Long>();
    private AdapterView<? super ListAdapter> mAdapterView;
    private AdapterView.OnItemClickListener mItemClickListener;
    private ActionMode mActionMode;

    protected AmigoMultiChoiceBaseAdapter(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            long[] checked = savedInstanceState.getLongArray(KEY_CHECKED);
            if (checked != null) {
                for (long position : checked) {
                    mCheckedItems.add(position);
                }
            }
        }
    }

    public void setAdapterView(AdapterView<? super ListAdapter> adapterView) {
        mAdapterView = adapterView;
        adapterView.setAdapter(this);
        adapterView.setOnItemClickListener(this);
        adapterView.setOnItemLongClickListener(this);
        if (!mCheckedItems.isEmpty()) {
            startActionMode();
        }
    }

    public AdapterView<? super ListAdapter> getAdapterView() {
        return mAdapterView;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void save(Bundle outState) {
        long[] checked = new long[mCheckedItems.size()];
        int i = 0;
        for (Long position : mCheckedItems) {
            checked[i++] = position;
        }
        outState.putLongArray(KEY_CHECKED, checked);
    }

    /** Checked positions, as Long. */
    public Set<Long> getCheckedItems() {
        return new HashSet<Long>(mCheckedItems);
    }

    public int getCheckedItemCount() {
        return mCheckedItems.size();
    }

    public boolean isChecked(long position) {
        return mCheckedItems.contains(position);
    }

    public void setItemChecked(long position, boolean checked) {
        if (checked && !isItemCheckable((int) position)) {
            return;
        }
        if (checked) {
            mCheckedItems.add(position);
        } else {
            mCheckedItems.remove(position);
        }
        if (mCheckedItems.isEmpty()) {
            finishActionMode();
        } else {
            startActionMode();
            if (mActionMode != null) {
                mActionMode.invalidate();
            }
        }
        notifyDataSetChanged();
    }

    public boolean isItemCheckable(int position) {
        return true;
    }

    /** Starts the action mode with nothing checked yet. */
    public void enterMultiChoiceMode() {
        startActionMode();
    }

    protected void startActionMode() {
        if (mActionMode == null && mAdapterView != null
                && mAdapterView.getContext() instanceof Activity) {
            mActionMode = ((Activity) mAdapterView.getContext()).startActionMode(this);
        }
    }

    public ActionMode getActionMode() {
        return mActionMode;
    }

    public boolean isActionModeStarted() {
        return mActionMode != null;
    }

    public void finishActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mCheckedItems.clear();
        mActionMode = null;
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mActionMode != null) {
            setItemChecked(position, !isChecked(position));
        } else if (mItemClickListener != null) {
            mItemClickListener.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isItemCheckable(position)) {
            return false;
        }
        setItemChecked(position, !isChecked(position));
        return true;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getViewImpl(position, convertView, parent);
        if (view != null) {
            view.setActivated(isChecked(position));
        }
        return view;
    }

    protected abstract View getViewImpl(int position, View convertView, ViewGroup parent);
}
