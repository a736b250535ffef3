/*
 * Shows a dialog holding a single EditText and mirrors its text into the qdKeyBoardHelper
 * singleton as the text changes. Both constructors end in the package-level one, which sets the
 * input type, the IME action and an optional length limit, then wires three listeners: each text
 * change calls SetText, any editor action dismisses the dialog, and dismissal calls
 * SetActive(false). The window asks for the soft keyboard to be always visible and the field takes
 * focus.
 */
package com.obvifen.x3dgame.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * One text field for the game's text input: every change goes to qdKeyBoardHelper, and finishing
 * (the keyboard's action key, or the dialog dismissed) marks the helper inactive.
 */
public class SoftInputDialog extends Dialog {
    protected final EditText mEditText;

    public SoftInputDialog(Context context, String initialText, int keyboardType, boolean correction,
                           boolean multiline, boolean secure, boolean active, String placeHolder) {
        // correction picks AUTO_CORRECT or NO_SUGGESTIONS, and multiline and secure each add their
        // flag. For example, correction=true with the other two false gives
        // TYPE_CLASS_TEXT|TYPE_TEXT_FLAG_AUTO_CORRECT, a Done key and no length limit.
        this(context, initialText, placeHolder, InputType.TYPE_CLASS_TEXT
                        | (correction ? InputType.TYPE_TEXT_FLAG_AUTO_CORRECT : InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                        | (multiline ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0)
                        | (secure ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0),
                EditorInfo.IME_ACTION_DONE, 0);
    }

    /**
     * A maxLength of 0 sets no limit.
     */
    SoftInputDialog(Context context, String text, String hint, int inputType, int imeOptions, int maxLength) {
        super(context);
        mEditText = new EditText(context);
        mEditText.setInputType(inputType);
        mEditText.setImeOptions(imeOptions);
        if (maxLength > 0) {
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        mEditText.setHint(hint);
        // The text is set before the watcher is added, so the initial text does not reach SetText;
        // the helper only learns the text after the first edit.
        mEditText.setText(text);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change replaces the helper's whole text with the field's full contents.
                qdKeyBoardHelper.getInstance().SetText(s.toString());
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any action id closes the dialog, and returning true consumes the action.
                dismiss();
                return true;
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every path that closes the dialog, whether the action key, a cancel or a direct
                // dismiss, ends here, so the helper is always marked inactive.
                qdKeyBoardHelper.getInstance().SetActive(false);
            }
        });
        setContentView(mEditText);
        // Asks for the soft keyboard to stay visible while this window has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mEditText.requestFocus();
    }
}
