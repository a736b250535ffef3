/*
 * Robolectric tests for qdKeyBoardHelper's text input: opening it with a type, reading back its
 * text and the keyboard height, and closing. Each test starts from a fresh singleton with both
 * static dialog fields cleared, so a dialog from an earlier test cannot leak in. The keyboard is
 * simulated by shrinking the default display below the decor view's height and firing a global
 * layout pass, after which the helper's height and open state are checked.
 */
package com.obvifen.x3dgame.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class qdKeyBoardHelperTest {
    private Activity activity;
    private qdKeyBoardHelper helper;

    @Before
    public void setUp() throws Exception {
        // Clears the private singleton by reflection so that getInstance builds a new helper for
        // this activity.
        Host.setStatic(qdKeyBoardHelper.class, "instance", null);
        qdKeyBoardHelper.mSoftInputDialog = null;
        qdKeyBoardHelper.cocosDialog = null;
        activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        // Sets com.example.ime as the default keyboard, which the second test then puts in
        // inputmethod_list.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.example.ime/.KeyboardService");
        helper = qdKeyBoardHelper.getInstance();
        helper.init(activity);
    }

    private void open(int type) {
        // Opens with text "hello" and hint "name", as the first test asserts; only the type
        // differs between calls.
        helper.qdKeyBoardOpen("hello", 0, true, false, false, true, "name", type);
    }

    /**
     * Lays the window out with the keyboard covering that many pixels of its bottom.
     */
    private void keyboard(int height) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The gap between the decor and the display is read as the keyboard. For example, a decor
        // 800 pixels tall with keyboard(200) gives a 600-pixel display, while keyboard(0) makes
        // them equal.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(decor.getHeight() - height);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void openShowsTheInputDialogAndReportsTextStateAndHeight() throws Exception {
        open(0);
        SoftInputDialog dialog = (SoftInputDialog) ShadowDialog.getLatestDialog();
        assertEquals(SoftInputDialog.class, dialog.getClass());
        assertTrue(dialog.isShowing() && helper.IsActive());
        assertEquals("hello", dialog.mEditText.getText().toString());
        assertEquals("name", dialog.mEditText.getHint().toString());
        // Type 0 gives the soft input dialog auto-correct.
        assertTrue((dialog.mEditText.getInputType() & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT) != 0);

        dialog.mEditText.setText("typed");
        assertEquals("typed", helper.GetText());
        keyboard(200);
        assertEquals(200, helper.GetHeight());
        dialog.mEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Runs work that the DONE action posts before the closed state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing() || helper.IsActive());
    }

    @Test
    public void otherTypesAndListedInputMethodsOpenTheEditBoxWhichClosesWithTheKeyboard() throws Exception {
        open(1);
        Dialog first = ShadowDialog.getLatestDialog();
        // The list includes the default keyboard set in setUp, so even type 0 now opens the edit
        // box.
        helper.inputmethod_list = "com.other.ime,com.example.ime";
        open(0);
        Cocos2dxEditBoxDialog dialog = (Cocos2dxEditBoxDialog) ShadowDialog.getLatestDialog();
        assertEquals(Cocos2dxEditBoxDialog.class, first.getClass());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
                dialog.mEditText.getInputType());
        assertEquals(EditorInfo.IME_ACTION_DONE, dialog.mEditText.getImeOptions());
        // Typing 2000 'a' characters reads back only 1024.
        dialog.mEditText.setText(new String(new char[2000]).replace('\0', 'a'));
        assertEquals(1024, helper.GetText().length());

        keyboard(200);
        // A 200-pixel keyboard and then none closes the edit box and clears cocosDialog.
        keyboard(0);
        assertFalse(dialog.isShowing() || helper.IsActive());
        assertNull(qdKeyBoardHelper.cocosDialog);
    }

    @Test
    public void smallHeightsAreNoKeyboardAndAClosedKeyboardDismissesTheDialog() throws Exception {
        open(0);
        SoftInputDialog dialog = qdKeyBoardHelper.mSoftInputDialog;
        // A 90-pixel gap does not count as a keyboard, so the height stays 0.
        keyboard(90);
        assertEquals(0, helper.GetHeight());
        keyboard(200);
        // Dropping to 50 keeps the last real height of 200 and leaves the dialog open.
        keyboard(50);
        assertEquals(200, helper.GetHeight());
        assertTrue(dialog.isShowing() && helper.IsActive());
        keyboard(0);
        assertEquals(0, helper.GetHeight());
        assertFalse(dialog.isShowing() || helper.IsActive());
        assertNull(qdKeyBoardHelper.mSoftInputDialog);

        // Reopening must not add another global layout listener.
        int listeners = layoutListeners();
        open(0);
        assertEquals(listeners, layoutListeners());
    }

    private int layoutListeners() throws Exception {
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        Field field = ViewTreeObserver.class.getDeclaredField("mOnGlobalLayoutListeners");
        field.setAccessible(true);
        Object listeners = field.get(observer);
        // The listener list's class is not public, so its size method is also reached by
        // reflection.
        Method size = listeners.getClass().getDeclaredMethod("size");
        size.setAccessible(true);
        return (Integer) size.invoke(listeners);
    }
}
