/*
 * Binds a fixed list of category rows, each a map of strings under TYPE, COUNT and LEGEND, to list
 * items. getView reuses each row's child views through a ViewHolder kept in the view tag. It
 * parses TYPE and dispatches to an update method that sets the icon, the name, which children are
 * visible and the count text. The numeric type code also serves as the item id.
 */
package com.quatalio.app.android.LookWorldSmallVideo.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R;

import java.util.List;
import java.util.Map;

public class CategoryEnum02Adapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Each map needs a numeric TYPE. Apk, favorite and zip rows also need an integer COUNT, and
     * apk and zip rows a LEGEND.
     */
    private List<Map<String, String>> mData;

    public static final String TYPE = "type";
    public static final String COUNT = "count";
    public static final String LEGEND = "legend";

    /**
     * Type codes, stored in the maps as decimal strings under TYPE.
     */
    public static final int TYPE_APK = 1;
    public static final int TYPE_CloudDisk = 2;
    public static final int TYPE_Favorite = 3;
    public static final int TYPE_ZIP = 4;
    public static final int TYPE_APP = 5;

    private static final String TAG = "FileManager_CategoryEnum02Adapter";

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
        // The id is the type code, e.g. "3" gives 3. A missing or non-numeric value makes
        // Long.valueOf throw NumberFormatException.
        return Long.valueOf(mData.get(position).get(TYPE));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type;
        ViewHolder holder;
        // Child views are looked up once when a row is inflated and kept in the tag, so a recycled
        // row skips findViewById.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.category_enum02_item_layout, null);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            holder.legend = (TextView) convertView.findViewById(R.id.legend);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Parsed again on each bind, because a recycled view may have shown a different type
        // before.
        type = Integer.parseInt(mData.get(position).get(TYPE));
        switch(type) {
            case TYPE_APK:
                updateApk(position, holder);
                break;
            // Cloud disk hides every view. Unknown types set nothing, so a recycled row keeps
            // whatever the previous binding left in it.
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
            default:
                break;
        }
        return convertView;
    }

    /**
     * Shows all four children. A negative count is shown as "(?)", e.g. "-1" gives "(?)" and "12"
     * gives "(12)". A non-integer COUNT throws NumberFormatException.
     */
    private void updateApk(int position, ViewHolder holder) {
        holder.image.setVisibility(View.VISIBLE);
        holder.name.setVisibility(View.VISIBLE);
        holder.count.setVisibility(View.VISIBLE);
        holder.legend.setVisibility(View.VISIBLE);

        holder.image.setImageResource(R.drawable.category_icon_apk_light);
        holder.name.setText(R.string.category_apk);
        holder.legend.setText(mData.get(position).get(LEGEND));
        String count = mData.get(position).get(COUNT);
        if(Integer.parseInt(count) < 0) {
            holder.count.setText("(?)");
        } else {
            holder.count.setText("(" + count + ")");
        }
    }

    /**
     * App rows show only icon and name; count and legend are hidden, so COUNT and LEGEND are not
     * read.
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
     * Like apk, but the legend is hidden and LEGEND is not read.
     */
    private void updateFavorite(int position, ViewHolder holder) {
        holder.image.setVisibility(View.VISIBLE);
        holder.name.setVisibility(View.VISIBLE);
        holder.count.setVisibility(View.VISIBLE);
        holder.legend.setVisibility(View.GONE);

        holder.image.setImageResource(R.drawable.category_icon_favorite_light);
        holder.name.setText(R.string.category_favorite);
        String count = mData.get(position).get(COUNT);
        if(Integer.parseInt(count) < 0) {
            holder.count.setText("(?)");
        } else {
            holder.count.setText("(" + count + ")");
        }
    }

    /**
     * Same layout and count rule as apk, with the zip icon and name.
     */
    private void updateZip(int position, ViewHolder holder) {
        holder.image.setVisibility(View.VISIBLE);
        holder.name.setVisibility(View.VISIBLE);
        holder.count.setVisibility(View.VISIBLE);
        holder.legend.setVisibility(View.VISIBLE);

        holder.image.setImageResource(R.drawable.category_icon_zip_light);
        holder.name.setText(R.string.category_zip);
        holder.legend.setText(mData.get(position).get(LEGEND));
        String count = mData.get(position).get(COUNT);
        if(Integer.parseInt(count) < 0) {
            holder.count.setText("(?)");
        } else {
            holder.count.setText("(" + count + ")");
        }
    }

    /**
     * Holds the four child views of one row so rebinding skips findViewById.
     */
    private static class ViewHolder {
        public TextView name;
        public ImageView image;
        public TextView count;
        public TextView legend;
    }
}
