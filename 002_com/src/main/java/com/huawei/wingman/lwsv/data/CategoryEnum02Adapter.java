/*
 * Fills a short list of category rows, each a map of strings under the keys TYPE, COUNT and
 * LEGEND. The TYPE string is parsed as an integer, both as the item id and to choose which updater
 * fills the row. Each updater sets the visibility of all four views, then the icon, the name and,
 * where they are shown, the count and the legend. Counts are shown in parentheses, and a negative
 * count is shown as a question mark.
 */
package com.huawei.wingman.lwsv.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.wingman.lwsv.filemanager.R;

import java.util.List;
import java.util.Map;

public class CategoryEnum02Adapter extends BaseAdapter {

    /**
     * Keys read from each row map; every value is a string, including the numeric type and count.
     */
    public static final String TYPE = "type";
    public static final String COUNT = "count";
    public static final String LEGEND = "legend";
    
    /**
     * Values the TYPE string must parse to. getView handles each of them, and getItemId returns
     * the parsed value.
     */
    public static final int TYPE_APK = 1;
    public static final int TYPE_CloudDisk = 2;
    public static final int TYPE_Favorite = 3;
    public static final int TYPE_ZIP = 4;
    public static final int TYPE_APP = 5;
    
    private static final String TAG = "FileManager_CategoryEnum02Adapter";

    private List<Map<String, String>> mData;
    private LayoutInflater mInflater;
    
    public CategoryEnum02Adapter(Context context, List<Map<String, String>> data) {
        this.mData = data;
        this.mInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    /**
     * Parses the TYPE string, so "3" gives id 3. A null or non-numeric type throws
     * NumberFormatException.
     */
    @Override
    public long getItemId(int position) {
        String type = mData.get(position).get(TYPE);
        return  Long.valueOf(type);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        
        // A new row is inflated without a parent and its four views are kept in a ViewHolder in
        // the tag; a recycled row reuses the holder from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.category_enum02_item_layout, null);
            
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            holder.legend = (TextView) convertView.findViewById(R.id.legend);
            
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        
        String type = mData.get(position).get(TYPE);
        // Cloud disk hides every view. Unknown types leave the holder's views as they were,
        // including content from a recycled row.
        switch (Integer.parseInt(type)) {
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

    /**
     * Favorite rows show icon, name and count but hide the legend.
     */
    private void updateFavorite(int position, ViewHolder holder) {
        holder.image.setVisibility(View.VISIBLE);
        holder.name.setVisibility(View.VISIBLE);
        holder.count.setVisibility(View.VISIBLE); 
        holder.legend.setVisibility(View.GONE);
        
        holder.image.setImageResource(R.drawable.category_icon_favorite_light);
        holder.name.setText(R.string.category_favorite);

        String countStr = mData.get(position).get(COUNT);
        // The count string must parse as an integer or this throws NumberFormatException. "-1"
        // shows "(?)" and "12" shows "(12)".
        int count = Integer.parseInt(countStr);
        if(count < 0) {
            holder.count.setText("(?)");
        }
        else {
            holder.count.setText("(" + countStr + ")");
        }
    }

    /**
     * APK rows show all four views, with the legend text taken from the row map.
     */
    private void updateApk(int position, ViewHolder holder) {
        holder.image.setVisibility(View.VISIBLE);
        holder.name.setVisibility(View.VISIBLE);
        holder.count.setVisibility(View.VISIBLE); 
        holder.legend.setVisibility(View.VISIBLE);
        
        holder.image.setImageResource(R.drawable.category_icon_apk_light);
        holder.name.setText(R.string.category_apk);
        holder.legend.setText(mData.get(position).get(LEGEND));
        
        String countStr = mData.get(position).get(COUNT);
        int count = Integer.parseInt(countStr);
        if(count < 0) {
            holder.count.setText("(?)");
        }
        else {
            holder.count.setText("(" + countStr + ")");
        }
    }

    /**
     * ZIP rows show all four views, just as APK rows do, with their own icon and name.
     */
    private void updateZip(int position, ViewHolder holder) {
        holder.image.setVisibility(View.VISIBLE);
        holder.name.setVisibility(View.VISIBLE);
        holder.count.setVisibility(View.VISIBLE); 
        holder.legend.setVisibility(View.VISIBLE);
        
        holder.image.setImageResource(R.drawable.category_icon_zip_light);
        holder.name.setText(R.string.category_zip);
        holder.legend.setText(mData.get(position).get(LEGEND));
        
        String countStr = mData.get(position).get(COUNT);
        int count = Integer.parseInt(countStr);
        if(count < 0) {
            holder.count.setText("(?)");
        }
        else {
            holder.count.setText("(" + countStr + ")");
        }
    }

    /**
     * App rows show only icon and name. COUNT and LEGEND are never read, so these rows may leave
     * them out of the map.
     */
    private void updateApp(int position, ViewHolder holder) {
        holder.image.setVisibility(View.VISIBLE);
        holder.name.setVisibility(View.VISIBLE);
        holder.count.setVisibility(View.GONE); 
        holder.legend.setVisibility(View.GONE);
        
        holder.image.setImageResource(R.drawable.category_icon_app_light);
        holder.name.setText(R.string.installed_app_actionbar_title);
    }

    /**
     * Keeps the four child views of a row so that getView looks them up only when a row is first
     * inflated.
     */
    private static class ViewHolder{
        public ImageView image;
        public TextView name;
        public TextView count;
        public TextView legend;
    }

}
