/*
 * Wraps the selection header bar of a FileSelectedActivity, which holds a selected-count text and
 * cancel, OK and select-all buttons. The constructor looks the views up in the activity, so the
 * activity's layout must already contain these ids. All three buttons send their clicks through
 * one listener class to OnHeadOperationClickListener. updateViews reads the selected and total
 * counts from the activity and should be called after a selection change to refresh the text and
 * the select-all label.
 */
package com.obtatec.filemanager.view;

import amigoui.widget.AmigoTextView;

import android.content.res.ColorStateList;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.obtatec.filemanager.FileSelectedActivity;
import com.obtatec.filemanager.R;

public class HeadOperationBarView {
	private static final String TAG = "FileManager_HeadOperationBarView";
	private FileSelectedActivity mActivity;
	private LinearLayout mHeadOperationBar;
	private AmigoTextView mTextViewSelectInfo;	
	private AmigoTextView mBtnCancel;
	private AmigoTextView mBtnOk;
	private AmigoTextView mBtnSelectAll;
	private OnHeadOperationClickListener mListener;
	
	public HeadOperationBarView(FileSelectedActivity activity, OnHeadOperationClickListener listener) {
		// init must run first because initView reads mActivity.
		init(activity, listener);
		initView();
	}
	
	private void init(final FileSelectedActivity activity, final OnHeadOperationClickListener listener) {
		this.mActivity = activity;
		this.mListener = listener;
	}
	
	private void initView() {
		mHeadOperationBar = (LinearLayout) mActivity.findViewById(R.id.head_operation_bar);
		mTextViewSelectInfo = (AmigoTextView) mActivity.findViewById(R.id.tv_selected_info);
		mBtnCancel = (AmigoTextView) mActivity.findViewById(R.id.btn_cancel);
		mBtnOk = (AmigoTextView) mActivity.findViewById(R.id.btn_ok);
		mBtnSelectAll = (AmigoTextView) mActivity.findViewById(R.id.btn_select_all);
		// Each button gets its own instance of the same listener class, which tells the buttons
		// apart by view identity.
		mBtnCancel.setOnClickListener(new ButtonOnClickListener());
		mBtnOk.setOnClickListener(new ButtonOnClickListener());
		mBtnSelectAll.setOnClickListener(new ButtonOnClickListener());
	}
	
	public void setBackgroundColor(int color) {
		mHeadOperationBar.setBackgroundColor(color);
	}
	
	public void setTopViewColor(ColorStateList color) {
		 mTextViewSelectInfo.setTextColor(color);
		 mBtnCancel.setTextColor(color);
		 mBtnOk.setTextColor(color);
		 mBtnSelectAll.setTextColor(color);
	} 
	
	public void updateViews() {
		int selectedCount = mActivity.getSelectedItemsCount();
		
        mTextViewSelectInfo.setText(mActivity.getString(R.string.multi_select_title, selectedCount));
        // Select-all is disabled while the activity reports the root path and enabled everywhere
        // else.
        if (mActivity.isRootPath()) {
            mBtnSelectAll.setEnabled(false);
        } else {
            mBtnSelectAll.setEnabled(true);
        }
        Log.d(TAG, "selectedCount: " + selectedCount + ", totalCount: " + mActivity.getItemsCount());
        // The label offers "cancel select all" only when every item is selected, for example with
        // 3 of 3 selected, while 2 of 3 shows "select all". The zero-items case is handled
        // separately so that 0 of 0 does not count as all selected.
        if (mActivity.getItemsCount() > 0) {
            if (selectedCount == mActivity.getItemsCount()) {
            	mBtnSelectAll.setText(mActivity.getString(R.string.cancel_multiple_select_all));
            } else {
            	mBtnSelectAll.setText(mActivity.getString(R.string.multiple_select_all));
            }
        } else {
        	mBtnSelectAll.setText(mActivity.getString(R.string.multiple_select_all));
        }
        
	}
	
	public static interface OnHeadOperationClickListener {
		public void onButtonSelectAllClick();
		public void onButtonOkClick();
		public void onButtonCancelClick();
	}
	
	private class ButtonOnClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View view) {
			// Identity comparison against the stored fields routes each click to the matching
			// callback; any other view is ignored.
			if (view == mBtnOk) {
				mListener.onButtonOkClick();
			} else if (view == mBtnCancel) {
				mListener.onButtonCancelClick();
			} else if (view == mBtnSelectAll) {
				mListener.onButtonSelectAllClick();
			}
		}
		
	}

}
