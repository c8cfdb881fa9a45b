package com.smart.app.jijia.novel.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Entry of a four-digit code; the listener gets the code as soon as the fourth digit is typed.
 */
public class VerifyCodeView extends EditText {
    public static final int CODE_LENGTH = 4;

    public interface OnCodeCompleteListener {
        void onCodeComplete(String code);
    }

    private OnCodeCompleteListener listener;

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == CODE_LENGTH && listener != null) {
                    listener.onCodeComplete(s.toString());
                }
            }
        });
    }

    public void setListener(OnCodeCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the entry for a new code.
     */
    public void reset() {
        setText("");
    }
}
