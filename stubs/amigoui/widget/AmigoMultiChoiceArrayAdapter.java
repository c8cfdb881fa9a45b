// Stand-in for the vendor UI framework's multi-choice array adapter: the multi-choice adapter over
// a list of items (item ids are positions).
package amigoui.widget;

import android.content.Context;
import android.os.Bundle;

import java.util.Collection;
import java.util.List;

public abstract class AmigoMultiChoiceArrayAdapter<T> extends AmigoMultiChoiceBaseAdapter {

    private final Context mContext;
    private final List<T> mObjects;

    public AmigoMultiChoiceArrayAdapter(Bundle savedInstanceState, Context context, int resource,
            List<T> objects) {
        super(savedInstanceState);
        mContext = context;
        mObjects = objects;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getPosition(T item) {
        return mObjects.indexOf(item);
    }

    public void add(T object) {
        mObjects.add(object);
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> collection) {
        mObjects.addAll(collection);
        notifyDataSetChanged();
    }

    public void remove(T object) {
        mObjects.remove(object);
        notifyDataSetChanged();
    }

    public void clear() {
        mObjects.clear();
        notifyDataSetChanged();
    }
}
