package com.obvifen.x3dgame.lib;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the game script the results of the platform's login and logout.
 */
public class PlatformHelper {
    private static final String TAG = "PlatformHelper";

    /**
     * The script gets one JSON object: the state, then every key/value pair (key at even indexes,
     * its value at the next index), which carry the account; this platform leaves the three
     * strings empty.
     */
    public static void loginResult(int state, String uid, String userName, String token, String[] pairs) {
        JSONObject result = new JSONObject();
        try {
            result.put("state", state);
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                result.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            Log.e(TAG, "loginResult " + e);
        }
        PlatformInterfaceManager.Instance().CallScriptFunc("loginResult", result.toString());
    }

    public static void logoutCallback() {
        PlatformInterfaceManager.Instance().CallScriptFunc("logoutCallback", "");
    }
}
