/*
 * Fills a short category list where each row is a map of strings: TYPE holds one of the integer
 * codes below, COUNT an integer, LEGEND a label. getView inflates a row or reuses a recycled one
 * through its ViewHolder tag, then dispatches on the type code to a per-type updater that sets
 * icon, name, count and legend. Each updater sets the visibility of all four views, because a
 * recycled row may have been hidden or altered by a different type.
 */
package com.quatalio.app.android.timelyInfo.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatalio.app.android.timelyInfo.filemanager.R;

import java.util.List;
import java.util.Map;

public class CategoryEnum02Adapter extends BaseAdapter {

    public static final String TYPE = "type";
    public static final String LEGEND = "legend";
    public static final String COUNT = "count";
    private static final String TAG = "FileManager_CategoryEnum02Adapter";
    
	/**
	 * These type codes are stored as strings under TYPE. TYPE_CloudDisk hides the row's views; a
	 * type with no case leaves the view as inflated or recycled.
	 */
	public static final int TYPE_APK = 1;
	public static final int TYPE_CloudDisk = 2;
	public static final int TYPE_Favorite= 3;
	public static final int TYPE_ZIP = 4;
	public static final int TYPE_APP = 5;

    private LayoutInflater mInflater;
    /**
     * Every map needs TYPE as an integer string; getItemId and getView parse it and throw
     * NumberFormatException if it is missing or non-numeric.
     */
    private List<Map<String, String>> mData;

    public CategoryEnum02Adapter(Context context, List<Map<String, String>> data) {
        mData = data;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int index) {
        return mData.get(index);
    }

    /**
     * The id is the type code itself, so rows of the same type share one id.
     */
    public long getItemId(int index) {
        return Long.valueOf(mData.get(index).get(TYPE));
    }

    public View getView(int index, View contentView, ViewGroup viewGroup) {
        View view =null;
        ViewHolder vh = null;
        if(contentView == null){
            vh = new ViewHolder();
            view = mInflater.inflate(R.layout.category_enum02_item_layout, null);
            vh.image = (ImageView) view.findViewById(R.id.image);
            vh.name = (TextView) view.findViewById(R.id.name);
            vh.count = (TextView) view.findViewById(R.id.count);
            vh.legend = (TextView) view.findViewById(R.id.legend);
            view.setTag(vh);
        }else{
            view = contentView;
            vh = (ViewHolder) view.getTag();
        }

        // Parsed again on every bind, so changing a map's TYPE changes the row's rendering on the
        // next getView.
        int type = Integer.parseInt(mData.get(index).get(TYPE));
        switch (type) {
		case TYPE_APK:
			updateApk(index,vh);
			break;
		case TYPE_CloudDisk:
			vh.image.setVisibility(View.GONE);
			vh.name.setVisibility(View.GONE);
			vh.count.setVisibility(View.GONE);
			vh.legend.setVisibility(View.GONE);
			break;
		case TYPE_APP:
			updateApp(index,vh);
			break;
		case TYPE_Favorite:
			updateFavorite(index,vh);
			break;
		case TYPE_ZIP:
			updateZip(index,vh);
			break;
		default:
			break;
		}
        return view;
    }

	/**
	 * APK rows show all four views; COUNT must parse as an integer or NumberFormatException is
	 * thrown.
	 */
	private void updateApk(int index, ViewHolder vh) {
		vh.image.setVisibility(View.VISIBLE);
		vh.name.setVisibility(View.VISIBLE);
		vh.count.setVisibility(View.VISIBLE);
		vh.legend.setVisibility(View.VISIBLE);
		vh.image.setImageResource(R.drawable.category_icon_apk_light);
		vh.name.setText(R.string.category_apk);

		String count_string = mData.get(index).get(COUNT);
		vh.legend.setText(mData.get(index).get(LEGEND));
		
		int count = Integer.parseInt(count_string);
		// A negative count shows as "(?)": "-1" renders "(?)", while "12" renders "(12)" using the
		// original string.
		if(count<0){
			vh.count.setText("(?)");
		}else{
			vh.count.setText("(" + count_string + ")");
		}
	}
	
	private void updateZip(int index, ViewHolder vh) {
		vh.image.setVisibility(View.VISIBLE);
		vh.name.setVisibility(View.VISIBLE);
		vh.count.setVisibility(View.VISIBLE);
		vh.legend.setVisibility(View.VISIBLE);
		vh.image.setImageResource(R.drawable.category_icon_zip_light);
		vh.name.setText(R.string.category_zip);
		vh.legend.setText(mData.get(index).get(LEGEND));
		String count_string = mData.get(index).get(COUNT);
		int count = Integer.parseInt(count_string);
		if(count<0){
			vh.count.setText("(?)");
		}else{
			vh.count.setText("(" + count_string + ")");
		}
	}

	/**
	 * Favorite rows hide the legend and never read LEGEND.
	 */
	private void updateFavorite(int index, ViewHolder vh) {
		vh.image.setVisibility(View.VISIBLE);
		vh.name.setVisibility(View.VISIBLE);
		vh.count.setVisibility(View.VISIBLE);
		vh.legend.setVisibility(View.GONE);
		vh.image.setImageResource(R.drawable.category_icon_favorite_light);
		vh.name.setText(R.string.category_favorite);

		String count_string = mData.get(index).get(COUNT);
		int count = Integer.parseInt(count_string);
		if(count<0){
			vh.count.setText("(?)");
		}else{
			vh.count.setText("(" + count_string + ")");
		}
	}

	/**
	 * App rows show only icon and name and never read COUNT or LEGEND, so those keys may be
	 * absent.
	 */
	private void updateApp(int index, ViewHolder vh) {
		vh.image.setVisibility(View.VISIBLE);
		vh.name.setVisibility(View.VISIBLE);
		vh.count.setVisibility(View.GONE);
		vh.legend.setVisibility(View.GONE);
		vh.image.setImageResource(R.drawable.category_icon_app_light);
		vh.name.setText(R.string.installed_app_actionbar_title);
	}

	/**
	 * Cached in the row's tag so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		public ImageView image;
		public TextView name;
		public TextView count;
		public TextView legend;

    }

}
