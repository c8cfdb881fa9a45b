/*
 * Fills the rows of a fixed category list, where each entry is a map of strings under the TYPE,
 * COUNT and LEGEND keys. getView inflates category_enum02_item_layout only when no recycled view
 * is given, keeps its child views in a ViewHolder tag, and then switches on the parsed TYPE to an
 * update method. Each update method sets visibility, icon and name, and for some types also count
 * and legend. The item id is the TYPE number, not the position.
 */
package com.obtatec.filemanager.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtatec.filemanager.R;

import java.util.List;
import java.util.Map;

public class CategoryEnum02Adapter extends BaseAdapter {
    /**
     * Map keys; every value is a string, and TYPE and COUNT are parsed as integers.
     */
    public final static String TYPE = "type";
    public final static String COUNT = "count";
    public final static String LEGEND = "legend";
    /**
     * Category codes matched against the parsed TYPE value in getView; the data must use the same
     * numbers as strings.
     */
    public static final int TYPE_APP = 5;
    public final static int TYPE_APK = 1;
    public static final int TYPE_Favorite = 3;
    public static final int TYPE_ZIP = 4;
    private static final String TAG = "FileManager_CategoryEnum02Adapter";
    public final static int TYPE_CloudDisk = 2;
    
    private List<Map<String, String>> mData;
    private LayoutInflater mInflater;

    public CategoryEnum02Adapter(Context context, List<Map<String, String>> data) {
        mData = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Parses the TYPE string, so a missing or non-numeric value throws instead of giving an
        // id.
        return Long.valueOf(mData.get(position).get(TYPE));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout params of the XML root are not applied
            // against the list.
            convertView = mInflater.inflate(R.layout.category_enum02_item_layout, null);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            holder.legend = (TextView) convertView.findViewById(R.id.legend);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Cloud disk hides every view. Any unlisted type binds nothing, so a recycled row keeps
        // whatever the earlier type put on it.
        switch (Integer.parseInt(mData.get(position).get(TYPE))) {
            case TYPE_APK:
                updateApk(position, holder);
                break;
            case TYPE_CloudDisk:
                holder.image.setVisibility(View.GONE);
                holder.name.setVisibility(View.GONE);
                holder.count.setVisibility(View.GONE);
                holder.legend.setVisibility(View.GONE);
                break;            
            case TYPE_Favorite:
                updateFavorite(position, holder);
                break;            
            case TYPE_ZIP:
                updateZip(position, holder);
                break;        
            case TYPE_APP:
                updateApp(position, holder);
                break;            
        }

        return convertView;
    }

    private void updateApk(int position, ViewHolder holder) {
        holder.image.setVisibility(View.VISIBLE);
        holder.name.setVisibility(View.VISIBLE);
        holder.count.setVisibility(View.VISIBLE);
        holder.legend.setVisibility(View.VISIBLE);
        holder.image.setImageResource(R.drawable.category_icon_apk_light);
        holder.name.setText(R.string.category_apk);
        holder.legend.setText(mData.get(position).get(LEGEND));
        String count = mData.get(position).get(COUNT);
        // A negative count shows as "(?)" and any other value in brackets, e.g. "-1" gives "(?)"
        // and "12" gives "(12)"; a non-numeric count throws.
        if (Integer.parseInt(count) < 0) {
            count = "(?)";
            holder.count.setText(count);
        } else {
            holder.count.setText("(" + count + ")");
        }
    }

    private void updateApp(int position, ViewHolder holder) {
        holder.image.setVisibility(View.VISIBLE);
        holder.name.setVisibility(View.VISIBLE);
        // App rows hide count and legend and never read COUNT, so app entries need no count value.
        holder.count.setVisibility(View.GONE);
        holder.legend.setVisibility(View.GONE);
        holder.image.setImageResource(R.drawable.category_icon_app_light);
        holder.name.setText(R.string.installed_app_actionbar_title);
    }

    private void updateFavorite(int position, ViewHolder holder) {
        holder.image.setVisibility(View.VISIBLE);
        holder.name.setVisibility(View.VISIBLE);
        holder.count.setVisibility(View.VISIBLE);
        // Favorite rows show a count but hide the legend, so their LEGEND value is not read.
        holder.legend.setVisibility(View.GONE);
        holder.image.setImageResource(R.drawable.category_icon_favorite_light);
        holder.name.setText(R.string.category_favorite);
        String count = mData.get(position).get(COUNT);
        if (Integer.parseInt(count) < 0) {
            count = "(?)";
            holder.count.setText(count);
        } else {
            holder.count.setText("(" + count + ")");
        }
    }

    private void updateZip(int position, ViewHolder holder) {
        holder.image.setVisibility(View.VISIBLE);
        holder.name.setVisibility(View.VISIBLE);
        holder.count.setVisibility(View.VISIBLE);
        holder.legend.setVisibility(View.VISIBLE);
        
        holder.image.setImageResource(R.drawable.category_icon_zip_light);
        holder.name.setText(R.string.category_zip);
        holder.legend.setText(mData.get(position).get(LEGEND));
        String count = mData.get(position).get(COUNT);
        if (Integer.parseInt(count) < 0) {
            count = "(?)";
            holder.count.setText(count);
        } else {
            holder.count.setText("(" + count + ")");
        }
    }

    /**
     * Keeps the four child views of a row so a recycled view is not searched again.
     */
    private static class ViewHolder {
        public ImageView image;
        public TextView name;
        public TextView count;
        public TextView legend;
    }
}
