// Stand-in for the AppsFlyer SDK (an attribution service that can't be had here): only the
// members that AldaTiaEvent calls. It gives this install an id, hands the init listener its
// conversion data and logs what reaches it.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.d(TAG, "init devKey=" + devKey);
        conversionListener = listener;
        return this;
    }

    /**
     * Hands the init listener this install's conversion data; is_first_launch is true only the
     * first time.
     */
    public void startTracking(Application application, String devKey) {
        SharedPreferences prefs = prefs(application);
        boolean firstLaunch = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).commit();
        Log.d(TAG, "startTracking devKey=" + devKey + " is_first_launch=" + firstLaunch);
        if (conversionListener != null) {
            Map<String, Object> conversionData = new HashMap<String, Object>();
            conversionData.put("is_first_launch", firstLaunch);
            conversionData.put("af_status", "Organic");
            conversionData.put("appsflyer_id", getAppsFlyerUID(application));
            conversionListener.onConversionDataSuccess(conversionData);
        }
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", System.currentTimeMillis() + "-" + UUID.randomUUID().getLeastSignificantBits());
        prefs.edit().putString("uid", uid).commit();
        return uid;
    }

    public void setCurrencyCode(String currencyCode) {
        Log.d(TAG, "setCurrencyCode " + currencyCode);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "trackEvent " + eventName + " " + eventValues);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("appsflyer_stand_in", 0);
    }
}
