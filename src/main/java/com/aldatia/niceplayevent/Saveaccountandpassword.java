/*
 * Stores and reads three strings in one private SharedPreferences file, with one key each for the
 * UID, the Adjust token and the tracker token. Each save goes through save, which commits before
 * returning, so a read right after a save sees the new value. Each getter falls back to "" when
 * its key was never written.
 */
package com.aldatia.niceplayevent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's UID and Adjust tokens, kept in SharedPreferences; "" when none was saved.
 */
public class Saveaccountandpassword {
    private static final String PREFS_NAME = "aldatia_account";
    private static final String KEY_UID = "uid";
    private static final String KEY_ADJUST_TOKEN = "adjust_token";
    private static final String KEY_ADJUST_TRACKER_TOKEN = "adjust_tracker_token";

    public static void saveUserUid(String uid, Context context) {
        save(context, KEY_UID, uid);
    }

    public static String getUserUid(Context context) {
        return prefs(context).getString(KEY_UID, "");
    }

    public static void saveUserAdjustToken(String token, Context context) {
        save(context, KEY_ADJUST_TOKEN, token);
    }

    public static String GetUserAdjustToken(Context context) {
        return prefs(context).getString(KEY_ADJUST_TOKEN, "");
    }

    public static void saveUserAdjustTrackerToken(String token, Context context) {
        save(context, KEY_ADJUST_TRACKER_TOKEN, token);
    }

    public static String GetUserAdjustTrackerToken(Context context) {
        return prefs(context).getString(KEY_ADJUST_TRACKER_TOKEN, "");
    }

    private static void save(Context context, String key, String value) {
        // commit writes on the calling thread, and its boolean result is not checked. Saving a
        // null value removes the key, so the matching getter then returns "".
        prefs(context).edit().putString(key, value).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
