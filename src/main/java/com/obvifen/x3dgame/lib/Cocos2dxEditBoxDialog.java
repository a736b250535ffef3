/*
 * Opens a SoftInputDialog whose input type, action key and length limit come from cocos2d-x edit
 * box numbers. Input mode 0 adds multi-line, input flag 3 adds sentence capitalisation, and return
 * type 1 gives a Done key, while any other return type gives an unspecified action. The message
 * becomes the initial text, a maxLength of 0 sets no limit, and the title is set after the base
 * constructor returns.
 */
package com.obvifen.x3dgame.lib;

import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

/**
 * The edit box dialog with cocos2d-x's input mode, flag and return type numbers; it honours the
 * values that qdKeyBoardHelper passes.
 */
public class Cocos2dxEditBoxDialog extends SoftInputDialog {
    private static final int INPUT_MODE_ANY = 0;
    private static final int INPUT_FLAG_INITIAL_CAPS_SENTENCE = 3;
    private static final int RETURN_TYPE_DONE = 1;

    public Cocos2dxEditBoxDialog(Context context, String title, String message, int inputMode,
                                 int inputFlag, int returnType, int maxLength) {
        super(context, message, null, InputType.TYPE_CLASS_TEXT
                        | (inputMode == INPUT_MODE_ANY ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0)
                        | (inputFlag == INPUT_FLAG_INITIAL_CAPS_SENTENCE ? InputType.TYPE_TEXT_FLAG_CAP_SENTENCES : 0),
                returnType == RETURN_TYPE_DONE ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_UNSPECIFIED,
                maxLength);
        setTitle(title);
    }
}
