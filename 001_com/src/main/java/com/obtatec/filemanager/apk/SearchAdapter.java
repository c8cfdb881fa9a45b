/*
 * Binds a list of AppInfo to rows of the apk_hot_base_fragment_item layout. Each row shows the
 * app's label, icon, a localized version prefix followed by the version name, and a formatted
 * total size. Rows are reused through a ViewHolder stored in the view's tag, so findViewById runs
 * only when a row is first inflated. setDatas refills the same list object the constructor
 * received.
 */
package com.obtatec.filemanager.apk;

import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoTextView;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obtatec.filemanager.AmigoFileManagerApp;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.apk.vo.AppInfo;

import java.util.List;

public class SearchAdapter extends BaseAdapter {
	private List<AppInfo> mItems;
	private AmigoActivity mActivity;

	public SearchAdapter(AmigoActivity activity, List<AppInfo> items) {
		this.mActivity = activity;
		this.mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when none is recycled, and its holder goes into the tag so
		// later binds skip the view lookups.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			holder = new ViewHolder();

			convertView = inflater.inflate(
					R.layout.apk_hot_base_fragment_item, parent, false);
			holder.mLabel = (AmigoTextView) convertView
					.findViewById(R.id.label);
			holder.mVersion = (AmigoTextView) convertView
					.findViewById(R.id.version);
			holder.mSize = (AmigoTextView) convertView.findViewById(R.id.size);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AppInfo appInfo = mItems.get(position);
		holder.mLabel.setText(appInfo.getLabel());
		holder.mIcon.setImageDrawable(appInfo.getIcon());

		holder.mVersion.setText(AmigoFileManagerApp.getInstance()
				.getApplicationContext()
				.getString(R.string.app_details_item_version)
				+ appInfo.getVersionName());
		// The shown size is cache plus code plus data. Example: 1 MB + 10 MB + 5 MB gives 16 MB,
		// which Formatter turns into a readable string.
		long size = appInfo.getCacheSize() + appInfo.getCodeSize()
				+ appInfo.getDataSize();
		holder.mSize.setText(Formatter.formatFileSize(AmigoFileManagerApp
				.getInstance().getApplicationContext(), size));

		return convertView;
	}

	static class ViewHolder {
		AmigoTextView mLabel;
		AmigoTextView mVersion;
		AmigoTextView mSize;
		ImageView mIcon;
	}

	/**
	 * 重新设置数据
	 */
	public void setDatas(List<AppInfo> list) {
		// Changes the list passed to the constructor in place. notifyDataSetChanged is not called
		// here, so the list view refreshes only when it is called elsewhere.
		mItems.clear();
		mItems.addAll(list);	
	}

}
