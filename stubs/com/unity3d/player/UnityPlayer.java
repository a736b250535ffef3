// Stand-in for Unity's UnityPlayer (the game engine that hosts this code, not rebuilt): it logs
// the message that the game's object would receive.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    private static final String TAG = "UnityPlayer";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d(TAG, gameObject + "." + method + "(" + message + ")");
    }
}
