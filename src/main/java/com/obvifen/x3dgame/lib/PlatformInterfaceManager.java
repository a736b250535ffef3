package com.obvifen.x3dgame.lib;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Delivers the platform's calls to the game script through Unity.
 */
public class PlatformInterfaceManager {
    private static final String TAG = "PlatformInterfaceManager";
    /**
     * The game's object that receives the script calls.
     */
    private static final String GAME_OBJECT = "GameMain";
    private static PlatformInterfaceManager instance = null;

    public static PlatformInterfaceManager Instance() {
        if (instance == null) {
            instance = new PlatformInterfaceManager();
        }
        return instance;
    }

    public void CallScriptFunc(String function, String arg) {
        Log.d(TAG, "CallScriptFunc " + function + " " + arg);
        UnityPlayer.UnitySendMessage(GAME_OBJECT, function, arg);
    }
}
