/*
 * Binds the selection header bar of a FileSelectedActivity. The constructor looks up the bar,
 * title and three buttons by id, so the activity's content view must already hold them. The color
 * setters and updateViews then work on those views. updateViews refreshes the selected-count title
 * and the select-all button from the activity's counts.
 */
package com.quatalio.app.android.timelyInfo.view;

import amigoui.widget.AmigoTextView;

import android.content.res.ColorStateList;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.quatalio.app.android.timelyInfo.filemanager.FileSelectedActivity;
import com.quatalio.app.android.timelyInfo.filemanager.R;

public class HeadOperationBarView {

    private static final String TAG = "FileManager_HeadOperationBarView";

    private FileSelectedActivity mActivity;

    private LinearLayout mHeadOperationBar;
    private AmigoTextView mTextViewSelectInfo;
    private AmigoTextView mBtnCancel;
    private AmigoTextView mBtnOk;
    private AmigoTextView mBtnSelectAll;

    private OnHeadOperationClickListener mListener;

    public static interface OnHeadOperationClickListener {
        public void onButtonCancelClick();

        public void onButtonOkClick();

        public void onButtonSelectAllClick();
    }

    public HeadOperationBarView(FileSelectedActivity activity, OnHeadOperationClickListener listener) {
        init(activity, listener);
        initView();

    }

    private void init(FileSelectedActivity activity, OnHeadOperationClickListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    private void initView() {
        mHeadOperationBar = (LinearLayout) mActivity.findViewById(R.id.head_operation_bar);
        mTextViewSelectInfo = (AmigoTextView) mActivity.findViewById(R.id.tv_selected_info);
        mBtnCancel = (AmigoTextView) mActivity.findViewById(R.id.btn_cancel);
        mBtnOk = (AmigoTextView) mActivity.findViewById(R.id.btn_ok);
        mBtnSelectAll = (AmigoTextView) mActivity.findViewById(R.id.btn_select_all);
        mBtnCancel.setOnClickListener(new ButtonOnClickListener());
        mBtnOk.setOnClickListener(new ButtonOnClickListener());
        mBtnSelectAll.setOnClickListener(new ButtonOnClickListener());

    }


    private class ButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        }

    }
    
    public void setBackgroundColor(int color) {
    	mHeadOperationBar.setBackgroundColor(color);
    }
    
    /**
     * The same ColorStateList goes to the title and all three buttons, so they change color
     * together.
     */
    public void setTopViewColor(ColorStateList color) {
    	mTextViewSelectInfo.setTextColor(color);
    	mBtnCancel.setTextColor(color);
    	mBtnOk.setTextColor(color);
    	mBtnSelectAll.setTextColor(color);
    }

    /**
     * Call this after each selection change, since counts are read fresh from the activity on
     * every call. Select-all is disabled at the root path.
     */
    public void updateViews() {
        int selectedCount = mActivity.getSelectedItemsCount();

        // The selected count is passed as the format argument of the title string.
        mTextViewSelectInfo.setText(mActivity.getString(R.string.multi_select_title, selectedCount));

        if (mActivity.isRootPath()) {
            mBtnSelectAll.setEnabled(false);
        } else {
            mBtnSelectAll.setEnabled(true);
        }
        
        Log.d(TAG, "selectedCount: " + selectedCount + ", totalCount: " + mActivity.getItemsCount());
        // When every item is selected, for example 4 of 4, the button offers to cancel select-all,
        // otherwise to select all. An empty list skips the comparison, because 0 == 0 would
        // otherwise show the cancel label.
        if (mActivity.getItemsCount() > 0) {
        	mBtnSelectAll.setText(selectedCount == mActivity.getItemsCount() ? mActivity
                    .getString(R.string.cancel_multiple_select_all) : mActivity
                    .getString(R.string.multiple_select_all));
		} else {
			mBtnSelectAll.setText(mActivity.getString(R.string.multiple_select_all));
		}
    }
}
