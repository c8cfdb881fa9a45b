/*
 * A two-button confirmation dialog built on dialog_clearn_history. The setters only store text and
 * listeners in fields. onCreate inflates the layout, finds the views, copies the stored values
 * into them and binds the click handlers. Dialog.onCreate runs when the dialog is first shown or
 * created, so setMessage and setYesButton must be called before that, because later calls do not
 * reach the views. Taps only call the listeners and never dismiss the dialog, and touching outside
 * the dialog cancels it.
 */
package com.smart.app.jijia.novel.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.smart.app.jijia.QieziFreeNovel.R;

public class HistoryDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private Button yesButton;
    private Button noButton;
    private View dividerView;

    private String titleText;
    private String messageText;
    private String yesText;
    private String noText;
    private YesClickListener yesListener;
    private NoClickListener noListener;

    public HistoryDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    /**
     * Text fields that are still null leave whatever text the layout defines.
     */
    private void updateViews() {
        if (titleText != null) {
            titleView.setText(titleText);
        }

        if (messageText != null) {
            messageView.setText(messageText);
        }

        if (yesText != null) {
            yesButton.setText(yesText);
        }

        // noText controls both the "no" button and the divider, so the divider is never shown
        // without the second button.
        if (noText != null) {
            noButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            noButton.setText(noText);
        } else {
            noButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the button do nothing; the dialog stays open.
                if (yesListener != null) {
                    yesListener.onYesClick();
                }
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noListener != null) {
                    noListener.onNoClick();
                }
            }
        });
    }

    private void findViews() {
        yesButton = findViewById(R.id.yes);
        noButton = findViewById(R.id.no);

        titleView = findViewById(com.smart.app.jijia.QieziFreeNovel.R.id.title);
        messageView = findViewById(com.smart.app.jijia.QieziFreeNovel.R.id.message);
        dividerView = findViewById(R.id.view_dialog);
    }

    public void setMessage(String message) {
        this.messageText = message;
    }

    public interface YesClickListener {
        void onYesClick();
    }

    public interface NoClickListener {
        void onNoClick();
    }

    /**
     * A null btnText keeps the previously stored text, but the listener is always replaced, even
     * by null.
     */
    public void setYesButton(String btnText, YesClickListener listener) {
        if (btnText != null) {
            yesText = btnText;
        }

        this.yesListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: the layout must be set before findViews, and findViews must run
        // before updateViews and bindListeners, which would otherwise work on null views.
        setContentView(R.layout.dialog_clearn_history);

        // This lets a tap outside the dialog cancel it.
        this.setCanceledOnTouchOutside(true);

        findViews();

        updateViews();

        bindListeners();
    }

}
