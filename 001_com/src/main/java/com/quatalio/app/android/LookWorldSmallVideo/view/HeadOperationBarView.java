/*
 * Drives the header bar of a multi-select screen, made of a selection summary and Cancel, OK and
 * Select-all buttons found in the owning FileSelectedActivity's layout. The constructor stores the
 * activity and listener, then looks the views up, so the activity must already have its content
 * view set or the lookups return nothing to attach listeners to. updateViews reads the selected
 * count, the total count and the root-path state back from the activity to refresh the summary
 * text and the Select-all button.
 */
package com.quatalio.app.android.LookWorldSmallVideo.view;

import amigoui.widget.AmigoTextView;

import android.content.res.ColorStateList;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileSelectedActivity;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$id;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$string;

public class HeadOperationBarView {
    private static final String TAG = "FileManager_HeadOperationBarView";

    private AmigoTextView mTextViewSelectInfo;
    private AmigoTextView mBtnCancel;
    private AmigoTextView mBtnOk;
    private AmigoTextView mBtnSelectAll;
    private LinearLayout mHeadOperationBar;

    private FileSelectedActivity mActivity;
    private OnHeadOperationClickListener mListener;

    public interface OnHeadOperationClickListener {
        void onButtonCancelClick();
        void onButtonOkClick();
        void onButtonSelectAllClick();
    }

    /**
     * init must run before initView, because initView reads mActivity.
     */
    public HeadOperationBarView(FileSelectedActivity activity, OnHeadOperationClickListener listener) {
        init(activity, listener);
        initView();
    }

    private void init(FileSelectedActivity activity, OnHeadOperationClickListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    private void initView() {
        mHeadOperationBar = (LinearLayout) mActivity.findViewById(R$id.head_operation_bar);
        mTextViewSelectInfo = (AmigoTextView) mActivity.findViewById(R$id.tv_selected_info);
        mBtnCancel = (AmigoTextView) mActivity.findViewById(R$id.btn_cancel);
        mBtnOk = (AmigoTextView) mActivity.findViewById(R$id.btn_ok);
        mBtnSelectAll = (AmigoTextView) mActivity.findViewById(R$id.btn_select_all);

        // Each button gets its own ButtonOnClickListener instance.
        mBtnCancel.setOnClickListener(new ButtonOnClickListener());
        mBtnOk.setOnClickListener(new ButtonOnClickListener());
        mBtnSelectAll.setOnClickListener(new ButtonOnClickListener());
    }

    public void setBackgroundColor(int color) {
        mHeadOperationBar.setBackgroundColor(color);
    }

    /**
     * The same color state list goes to the summary and all three buttons, so they change color
     * together across pressed or disabled states.
     */
    public void setTopViewColor(ColorStateList csList) {
        mTextViewSelectInfo.setTextColor(csList);
        mBtnCancel.setTextColor(csList);
        mBtnOk.setTextColor(csList);
        mBtnSelectAll.setTextColor(csList);
    }

    public void updateViews() {
        int selectedCount = mActivity.getSelectedItemsCount();
        // The selected count is passed as the format argument of the localized title string.
        mTextViewSelectInfo.setText(mActivity.getString(R$string.multi_select_title, selectedCount));

        // Select-all is disabled whenever the activity reports the root path.
        if (mActivity.isRootPath()) {
            mBtnSelectAll.setEnabled(false);
        } else {
            mBtnSelectAll.setEnabled(true);
        }

        Log.d(TAG, "selectedCount: " + selectedCount + ", totalCount: " + mActivity.getItemsCount());
        // The label switches to the cancel text only when every item is selected: 3 of 3 gives the
        // cancel label and 2 of 3 gives select-all. With no items the equality 0 == 0 would hold,
        // so this outer check keeps the select-all label.
        if (mActivity.getItemsCount() > 0) {
            if (selectedCount == mActivity.getItemsCount()) {
                mBtnSelectAll.setText(mActivity.getString(R$string.cancel_multiple_select_all));
            } else {
                mBtnSelectAll.setText(mActivity.getString(R$string.multiple_select_all));
            }
        } else {
            mBtnSelectAll.setText(mActivity.getString(R$string.multiple_select_all));
        }

    }

    private class ButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        }
    }

}
