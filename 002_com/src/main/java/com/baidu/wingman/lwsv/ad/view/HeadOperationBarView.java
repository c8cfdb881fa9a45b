/*
 * Wires the activity's top operation bar: a text showing how many items are selected, plus OK,
 * Cancel and Select-all buttons. The views are looked up once, from the activity's layout, in the
 * constructor. updateViews reads the selection and item counts from the activity each time it is
 * called and updates the label and the Select-all button. The color setters restyle either the
 * texts or the bar background.
 */
package com.baidu.wingman.lwsv.ad.view;

import amigoui.widget.AmigoTextView;

import android.content.res.ColorStateList;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.vivo.wingman.lwsv.filemanager.FileSelectedActivity;
import com.vivo.wingman.lwsv.filemanager.R;

public class HeadOperationBarView {
    private static final String TAG = "FileManager_HeadOperationBarView";
    public interface OnHeadOperationClickListener {
        void onButtonOkClick();
        void onButtonCancelClick();
        void onButtonSelectAllClick();
    }

    private FileSelectedActivity mActivity;
    private OnHeadOperationClickListener mListener;
    private LinearLayout mHeadOperationBar;
    private AmigoTextView mTextViewSelectInfo;
    private AmigoTextView mBtnOk;
    private AmigoTextView mBtnCancel;
    private AmigoTextView mBtnSelectAll;

    private class ButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

        }
    }

    public HeadOperationBarView(FileSelectedActivity activity, OnHeadOperationClickListener listener) {
        init(activity, listener);
        initView();
    }

    private void init(FileSelectedActivity activity, OnHeadOperationClickListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /**
     * The activity must already have set a content view that contains all five ids, or the
     * setOnClickListener calls below throw.
     */
    private void initView() {
        mHeadOperationBar = (LinearLayout)mActivity.findViewById(R.id.head_operation_bar);
        mTextViewSelectInfo = (AmigoTextView)mActivity.findViewById(R.id.tv_selected_info);
        mBtnCancel = (AmigoTextView)mActivity.findViewById(R.id.btn_cancel);
        mBtnOk = (AmigoTextView)mActivity.findViewById(R.id.btn_ok);
        mBtnSelectAll =(AmigoTextView)mActivity.findViewById(R.id.btn_select_all);
        mBtnCancel.setOnClickListener(new ButtonOnClickListener());
        mBtnOk.setOnClickListener(new ButtonOnClickListener());
        mBtnSelectAll.setOnClickListener(new ButtonOnClickListener());
    }

    public void updateViews() {
        int selectedCount = mActivity.getSelectedItemsCount();
        mTextViewSelectInfo.setText(mActivity.getString(R.string.multi_select_title, selectedCount));
        // At the root path Select-all is disabled.
        if (mActivity.isRootPath()) {
            mBtnSelectAll.setEnabled(false);
        } else {
            mBtnSelectAll.setEnabled(true);
        }

        Log.d(TAG, "selectedCount: " + selectedCount + ", totalCount: " + mActivity.getItemsCount());

        // The size check matters for an empty list: with 0 items and 0 selected, the counts would
        // be equal and show the cancel label. When 5 of 5 are selected, the button offers
        // cancel_multiple_select_all; when 4 of 5 are selected, it offers multiple_select_all.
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

    /**
     * The same ColorStateList is applied to the info text and all three buttons, so their state
     * colors stay matched.
     */
    public void setTopViewColor(ColorStateList color) {
        mTextViewSelectInfo.setTextColor(color);
        mBtnCancel.setTextColor(color);
        mBtnOk.setTextColor(color);
        mBtnSelectAll.setTextColor(color);
    }

    /**
     * Only the bar background changes; text colors are set separately through setTopViewColor.
     */
    public void setBackgroundColor(int color) {
        mHeadOperationBar.setBackgroundColor(color);
    }
}
