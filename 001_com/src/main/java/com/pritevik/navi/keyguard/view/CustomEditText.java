/*
 * An EditText whose text context menu never runs the system share action.
 */
package com.pritevik.navi.keyguard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.smart.system.keyguard.R;

/**
 * 拦截文本菜单中的分享操作，改为弹出不支持的提示。
 */
public class CustomEditText extends EditText {
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Returning true marks the share item as handled; every other menu item goes to EditText.
        if (id == android.R.id.shareText) {
            KeyguardToast.show(getContext(), R.string.share_page_not_support);
            return true;
        } else {
            return super.onTextContextMenuItem(id);
        }
    }
}
