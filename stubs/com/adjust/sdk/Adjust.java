// Stand-in for the Adjust SDK (an attribution service that can't be had here): only the members
// that AldaTiaEvent calls. It gives this install an adid and logs what reaches it.
package com.adjust.sdk;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class Adjust {
    private static final String TAG = "Adjust";
    private static String adid;

    /**
     * Null until onCreate has started the SDK.
     */
    public static String getAdid() {
        return adid;
    }

    /**
     * Gives this install its adid (kept across starts) and tells the config's attribution
     * listener.
     */
    public static void onCreate(AdjustConfig config) {
        SharedPreferences prefs = config.context.getSharedPreferences("adjust_stand_in", 0);
        adid = prefs.getString("adid", UUID.randomUUID().toString().replace("-", ""));
        prefs.edit().putString("adid", adid).commit();
        Log.d(TAG, "onCreate appToken=" + config.appToken + " environment=" + config.environment
                + " defaultTracker=" + config.defaultTracker + " logLevel=" + config.logLevel + " adid=" + adid);
        if (config.attributionChangedListener != null) {
            AdjustAttribution attribution = new AdjustAttribution();
            attribution.adid = adid;
            config.attributionChangedListener.onAttributionChanged(attribution);
        }
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }
}
