/*
 * Wraps a caller-supplied view in a Dialog with the R.style.Dialog theme. The Builder stores the
 * view and the cancelable flag, and build() applies them and sets the window size. The window
 * height always wraps the content. When wrapWidth is true, the default, the width wraps the
 * content as well; otherwise the dialog fills the screen width at the bottom.
 */
package com.smart.app.jijia.novel.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.smart.app.jijia.QieziFreeNovel.R;

public class CustomViewDialog extends Dialog {


    public CustomViewDialog(@NonNull Context context) {
        super(context);
    }

    public CustomViewDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private View contentView;
        private boolean cancelable;
        private OnKeyListener keyListener;

        /**
         * When true, the window width follows the content and the theme keeps its gravity; when
         * false, the window is pinned to the bottom at full width.
         */
        private boolean wrapWidth = true;

        public Builder(Context context) {
            this.context = context;
        }


        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }


        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CustomViewDialog build() {
            final CustomViewDialog dialog = new CustomViewDialog(context, R.style.Dialog);
            // The builder's view becomes the whole content of the dialog, with no layout of its
            // own around it.
            dialog.setContentView(this.contentView);

            dialog.setCancelable(cancelable);
            dialog.setOnKeyListener(keyListener);

            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            if (!wrapWidth) {
                window.setGravity(Gravity.BOTTOM);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);

            return dialog;
        }
    }
}
