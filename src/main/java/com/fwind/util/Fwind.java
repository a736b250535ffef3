/*
 * Writes the given text to the Android debug log under the tag "fwindlog".
 */
package com.fwind.util;

import android.util.Log;

public class Fwind {

    /**
     * 专门用于收集日志记录
     */
    public static void fwindlog(String text) {
        Log.d("fwindlog", text);
    }
}
