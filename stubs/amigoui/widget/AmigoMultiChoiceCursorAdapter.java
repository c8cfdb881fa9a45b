// Stand-in for the vendor UI framework's multi-choice cursor adapter: the multi-choice adapter over
// a cursor; rows are made by newViewImpl and filled by bindViewImpl.
package amigoui.widget;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public abstract class AmigoMultiChoiceCursorAdapter extends AmigoMultiChoiceBaseAdapter {

    private final Context mContext;
    private Cursor mCursor;

    public AmigoMultiChoiceCursorAdapter(Bundle savedInstanceState, Context context, Cursor c,
            boolean autoRequery) {
        super(savedInstanceState);
        mContext = context;
        mCursor = c;
    }

    public Context getContext() {
        return mContext;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    public Cursor swapCursor(Cursor cursor) {
        if (cursor == mCursor) {
            return null;
        }
        Cursor old = mCursor;
        mCursor = cursor;
        if (cursor != null) {
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }
        return old;
    }

    @Override
    public int getCount() {
        return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        if (mCursor != null && mCursor.moveToPosition(position)) {
            return mCursor;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
        if (mCursor == null || !mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        View view = convertView != null ? convertView : newViewImpl(mContext, mCursor, parent);
        bindViewImpl(view, mContext, mCursor);
        return view;
    }

    public abstract View newViewImpl(Context context, Cursor cursor, ViewGroup parent);

    public abstract void bindViewImpl(View view, Context context, Cursor cursor);
}
