/*
 * Shows an in-app text-input dialog over the Activity held in mContext and tracks the soft
 * keyboard's height and visibility. The shared instance from getInstance() must get init() with an
 * Activity before qdKeyBoardOpen(), which picks one of two dialog kinds, creates it on the UI
 * thread and installs a global-layout listener on the decor view. That listener takes the keyboard
 * height as the part of the window not covered by the visible display frame and records heights
 * above a fifth of the window. When the keyboard disappears, it clears the active flag and
 * dismisses whichever dialog is showing.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

public class qdKeyBoardHelper
{
    private static  qdKeyBoardHelper instance = null;
    public static SoftInputDialog mSoftInputDialog;
    public static Cocos2dxEditBoxDialog cocosDialog;
    /**
     * Static, so every instance shares it; it is set on open, cleared when the listener sees the
     * keyboard close, and also writable through SetActive().
     */
    public static boolean mactive;
    private String  mtext = "";
    private Context mContext = null;
    private int mkeyboardType = 0;
    /**
     * The last keyboard height in pixels that exceeded a fifth of the window, or 0 before any such
     * height and after a close.
     */
    public int mkeyboardHeight = 0;
    /**
     * Matched as a substring against the default input method's package, and a match forces the
     * second dialog type.
     */
    public String inputmethod_list = "";
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    public qdKeyBoardHelper(){
        mtext = "";
        mactive = false;
    }
    public static qdKeyBoardHelper getInstance()
    {
        if (instance == null)
        {
            instance = new qdKeyBoardHelper();
        }
        return instance;
    }

    public void init(final Context ctx){
        this.mContext = ctx;
    }

    /**
     * The mkeyboardType argument picks the dialog, 0 for SoftInputDialog and anything else for
     * Cocos2dxEditBoxDialog, unless the current default input method appears in inputmethod_list,
     * which forces type 1.
     */
    public void qdKeyBoardOpen(final String initialText, final int keyboardType,
                                final boolean correction, final boolean multiline, final boolean secure, final boolean active,
                                final String placeHolder, final int mkeyboardType){
        this.mtext = initialText;
        this.mkeyboardType = mkeyboardType;
        mactive = true;
        // mContext must be an Activity, since init() stores any Context and this cast throws a
        // ClassCastException otherwise.
        Activity activity = (Activity) (mContext);
        String str_keyboard_inputmethod = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        // DEFAULT_INPUT_METHOD holds a flattened component name of the form package/class, and the
        // part before the first '/' is the package checked below.
        String str_keyboardid =str_keyboard_inputmethod.substring(0, str_keyboard_inputmethod.indexOf("/"));
        Log.e("qdKeyBoardOpen", inputmethod_list+"  "+str_keyboardid);
        // contains() is a substring test, so a list entry of com.example.ime.pro also matches
        // com.example.ime.
        if (inputmethod_list != null && inputmethod_list.contains(str_keyboardid)){
            this.mkeyboardType = 1;
        }else{
            this.mkeyboardType = mkeyboardType;
        }
        // Dialogs are created and shown on the UI thread, so this method may return before the
        // dialog exists.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(qdKeyBoardHelper.this.mkeyboardType == 0) {
                    mSoftInputDialog = new SoftInputDialog(mContext, initialText, 0,
                            correction, multiline, secure, active, placeHolder);
                    mSoftInputDialog.show();
                }else{
                    cocosDialog = new Cocos2dxEditBoxDialog(mContext, "", initialText, 0, 3, 1, 1024);
                    cocosDialog.show();
                }
            }
        });
        getkeyboardheight();
    }

    public void getkeyboardheight(){
        final View decorView = ((Activity)mContext).getWindow().getDecorView();
        // Removes the previous listener first, so repeated opens leave only one listener attached.
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {


                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.bottom - r.top;
                final int height = decorView.getHeight();
                // For example, a window height of 1920 with a visible frame 1200 tall gives 720 px
                // and a ratio of 0.375, which is stored; a 100 px gap gives about 0.05 and is
                // ignored.
                int keyboardHeight = height - visibleHeight;
                // A close is detected only after a height has been recorded, so a layout pass with
                // no keyboard before the keyboard first appears does nothing.
                if(mkeyboardHeight != 0 && keyboardHeight == 0 ){//键盘 收起
                    mkeyboardHeight = 0;
                    mactive = false;
                    if (mkeyboardType == 0){
                        if (mSoftInputDialog != null){
                            mSoftInputDialog.dismiss();
                            mSoftInputDialog = null;
                        }
                    }else {
                        if (cocosDialog != null) {
                            cocosDialog.dismiss();
                            cocosDialog = null;
                        }
                    }
                }
                double ratio = keyboardHeight / (double)height;
                if (ratio <= 0.2) {
                    return;
                }

                mkeyboardHeight = keyboardHeight;
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    public int GetHeight(){
        return mkeyboardHeight;
    }

    public void SetActive(boolean active){
        mactive = active;
    }

    public boolean IsActive(){
        return mactive;
    }

    public void SetText(String text){
        mtext = text;
    }

    public String GetText(){
        return mtext;
    }

}
