/*
 * Builds a one-field text input dialog for entering a name or password, with OK and Cancel buttons
 * that hand the trimmed text or the cancellation to caller listeners. Callers construct it and
 * call getDialog to inflate the layout and create the dialog. Only after that may they call
 * setTextChangedCallbackForInputDlg, because that method uses the EditText and the dialog that
 * getDialog stores in fields. Once it is attached, two input filters cap the length at 60
 * characters and strip the listed symbol ranges. A watcher then rechecks each edit against a
 * forbidden-character pattern and enables OK only for a non-blank, valid name.
 */
package com.quatalio.app.android.timelyInfo.utils;

import amigoui.app.AmigoAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.quatalio.app.android.timelyInfo.filemanager.EditUtility;
import com.quatalio.app.android.timelyInfo.filemanager.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextInputDialogCreater {
    private static final String TAG = "FileManager_TextInputDialogCreater";
    public static final int FILENAME_MAX_LENGTH = 60;
    /**
     * Matches any string containing at least one of / \ : * ? " < > | ' or a line feed; the
     * leading and trailing .* let find succeed wherever that character sits.
     */
    private static final String FILE_NAME_REGULAR_EXPRESSION = ".*[/\\\\:*?\"<>|'\\n].*";
    private String mTitle;
    private String mInputText;
    /**
     * Stays 0 unless the six-argument constructor sets it, so the short constructor gives neither
     * the password nor the compress behaviour.
     */
    private int mDialogType;
    private Context mContext;
    private View mView;
    private OnFinishListener mFinishListener;
    private OnCancelListener mCancelListener;
    private LayoutInflater inflater;
    /**
     * Set by getDialog; the watcher casts it to AmigoAlertDialog to toggle the OK button, so the
     * dialog must exist before any text change is watched.
     */
    private Dialog dialog = null;
    public static final int DIALOG_PASSWORD = 1;
    public static final int DIALOG_COMPRESS = 2;
    /**
     * The dialog's input field, also assigned in getDialog and null until then.
     */
    private EditText mFolderName = null;

    /**
     * Caps the field at mMax chars by trimming an insertion to what still fits, and shows a toast
     * whenever input is cut.
     */
    private class LengthFilter implements InputFilter {
        // Length to limit input data.
        private int mMax;

        public LengthFilter(int max) {
            mMax = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Room left after the edit is the limit minus the text that survives outside the
            // replaced span. With mMax 60, 58 chars in the field, no selection and a 5-char paste,
            // keep is 2, so only the first 2 pasted chars are returned.
            int keep = mMax - (dest.length() - (dend - dstart));

            if (keep <= 0) {
                // If keep <= 0, keep nothing, return empty string.
                ToastUtil.showToast(mContext, mContext.getString(R.string.filename_maximum_prompt));
                return "";
            } else if (keep >= end - start) {
                // If keep >= end - start, keep all characters from source, return null.
                return null;
            } else {
                // If 0 < keep < end - start, keep some of source, without
                // splitting a surrogate pair.
                keep += start;
                // keep - 1 is the last char to be kept; if it is the first half of a surrogate
                // pair, dropping it avoids leaving a lone high surrogate in the field.
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        ToastUtil.showToast(mContext, mContext.getString(R.string.filename_maximum_prompt));
                        return "";
                    }
                }
                ToastUtil.showToast(mContext, mContext.getString(R.string.filename_maximum_prompt));
                return source.subSequence(start, keep);
            }
        }
    }

    /**
     * Removes every character in the three listed ranges from typed or pasted text. Returning null
     * tells the framework to accept the source unchanged, so the stripped string is returned only
     * when something was removed; a null source becomes an empty insertion.
     */
    private class EmojiFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            if (null == source) {
                return "";
            }

            String charSequence = source.toString().replaceAll("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                    "");

            return (source.length() == charSequence.length()) ? null
                    : charSequence;
        }
    }

    /**
     * Revalidates the whole field on each edit and copies it into mInputText. OK is disabled with
     * a toast when a forbidden character is present, disabled when the text is empty or only
     * whitespace, and enabled otherwise.
     */
    private final class OrdinaryDialogWatcher implements TextWatcher {
        public OrdinaryDialogWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            LogUtil.d(TAG, "onTextChanged, charSequence: " + s.toString());
            mInputText = s.toString();
            if (!TextUtils.isEmpty(mInputText) && isMatchRegex(mInputText)) {
                LogUtil.e(TAG, "mInputText: ", mInputText,
                        ", has invalid character.");
                ((AmigoAlertDialog) dialog).getButton(
                        DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                ToastUtil.showToast(mContext, mContext.getString(R.string.invalid_char_prompt));
                return;
            }
            // Reached only for text without forbidden characters: "   " keeps OK disabled because
            // its trimmed length is 0, while " a " enables it.
            if ((s.toString().length()) > 0 && !isMatchRegex(s.toString())) {
                if (s.toString().trim().length() == 0) {
                    ((AmigoAlertDialog) dialog)
                            .getButton(DialogInterface.BUTTON_POSITIVE)
                            .setEnabled(false);
                } else {
                    ((AmigoAlertDialog) dialog).getButton(
                            DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            } else {
                if (isMatchRegex(s.toString())) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.invalid_char_prompt));
                }
                ((AmigoAlertDialog) dialog).getButton(
                        DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Flag 32 is Pattern.DOTALL, so the .* parts also run across line terminators and a forbidden
     * character after a newline is still found; the pattern is compiled anew on every call.
     */
    private boolean isMatchRegex(CharSequence charSequence) {
        Pattern pattern = Pattern.compile(FILE_NAME_REGULAR_EXPRESSION, 32);
        Matcher matcher = pattern.matcher(charSequence.toString());
        return matcher.find();
    }

    /**
     * Short form: the dialog type stays 0, so the text is prefilled rather than shown as a hint,
     * and no cancel listener is set.
     */
    public TextInputDialogCreater(Context context, String title,
                                  String text, OnFinishListener finishListener) {
        mContext = context;
        mTitle = title;
        mInputText = text;
        mFinishListener = finishListener;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Filters run in array order, each seeing the previous one's output, so the length trim
     * happens before symbols are stripped.
     */
    private void setEditTextFilter(EditText editText) {
        InputFilter[] filters = new InputFilter[]{new LengthFilter(FILENAME_MAX_LENGTH), new EmojiFilter()};
        editText.setFilters(filters);
    }

    /**
     * Preselects the prefilled text so that typing replaces it. When an extension is found and
     * this is not a compress dialog, the selection ends at length minus extension length minus 1.
     * For "report.pdf" (10 chars) with a 3-char extension it ends at 6, covering "report" and
     * leaving the dot and extension untouched; otherwise the whole text is selected.
     */
    private void setSelectionType() {
        Editable editText = mFolderName.getText();
        String extension = EditUtility.getFileExtension(mInputText);
        if (extension != null && DIALOG_COMPRESS != mDialogType) {
            Selection.setSelection(editText, 0, editText.length() - extension.length() - 1);
        } else {
            Selection.setSelection(editText, 0, editText.length());
        }
    }

    /**
     * Inflates a fresh view on each call, fills the field, creates the AmigoAlertDialog and keeps
     * the field and the dialog in fields for later use; the caller still has to show the returned
     * dialog.
     */
    public Dialog getDialog() {
        mView = inflater.inflate(R.layout.textinput_dialog, null);

        mFolderName = (EditText) mView.findViewById(R.id.text);
        Log.d(TAG, "mDialogType : " + mDialogType);
        // A password dialog shows mInputText only as a hint, which leaves the field itself empty.
        if (DIALOG_PASSWORD == mDialogType) {
            mFolderName.setHint(mInputText);
        } else {
            mFolderName.setText(mInputText);
        }

        setSelectionType();
        AmigoAlertDialog.Builder dialogBuilder = new AmigoAlertDialog.Builder(mContext);
        dialogBuilder.setTitle(mTitle);
        dialogBuilder.setView(mView);

        dialogBuilder.setPositiveButton(mContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.d(TAG, "PositiveButton onClick, dialog: ", (dialog.toString()),
                        ", id: ", String.valueOf(which));
                dialog.dismiss();
                // The trimmed text is written back to mInputText before the finish listener
                // receives it; the listener's boolean result is ignored.
                mInputText = mFolderName.getText().toString().trim();
                mFinishListener.onFinish(mInputText.trim());
            }
        });

        dialogBuilder.setNegativeButton(mContext.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.d(TAG, "NegativeButton onClick, dialog: ", (dialog.toString()),
                                ", which: ", String.valueOf(which));
                        dialog.dismiss();

                        // Both listeners are optional here and run in this order, cancel first,
                        // and each return value is discarded.
                        if (mCancelListener != null) {
                            mCancelListener.onCancel();
                        }

                        if (mFinishListener != null) {
                            mFinishListener.onNegativeButtonClick();
                        }
                    }
                });

        dialog = dialogBuilder.create();
        return dialog;
    }

    /**
     * Must follow getDialog, which sets mFolderName, and the watcher added here also reads the
     * dialog field. Text watchers fire only on later edits, so the prefilled text is not checked
     * until the user changes it.
     */
    public void setTextChangedCallbackForInputDlg() {
        setEditTextFilter(mFolderName);
        mFolderName.addTextChangedListener(new OrdinaryDialogWatcher());
    }

    /**
     * Full form that lets the caller choose the dialog type, such as DIALOG_PASSWORD or
     * DIALOG_COMPRESS, and pass a cancel listener.
     */
    public TextInputDialogCreater(Context context, String title, String text,
                                  int dialogType, OnFinishListener finishListener,
                                  OnCancelListener cancelListener) {
        mContext = context;
        mTitle = title;
        mInputText = text;
        mDialogType = dialogType;
        mFinishListener = finishListener;
        mCancelListener = cancelListener;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * onFinish receives the trimmed input after OK; onNegativeButtonClick runs after Cancel,
     * following OnCancelListener.onCancel when one is set.
     */
    public interface OnFinishListener {
        boolean onFinish(String inputText);

        boolean onNegativeButtonClick();
    }

    public interface OnCancelListener {
        boolean onCancel();
    }
}
