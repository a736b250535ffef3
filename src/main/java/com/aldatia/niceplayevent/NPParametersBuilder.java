/*
 * Turns an event name, a value and a bundle into the JSON object sent for each event. The single
 * instance is made on the first getInstance call, which also stores the application context and
 * reads the app's version name and code. Later calls return that instance and ignore their
 * arguments, including isAppsflyer. getEventParameters then merges the bundle with per-event
 * fields read from the activity and from Saveaccountandpassword.
 */
package com.aldatia.niceplayevent;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the parameters of an event for the event server; one per process.
 */
public class NPParametersBuilder {
    private static final String TAG = "NPParametersBuilder";
    private static NPParametersBuilder instance = null;
    private static Context appContext;
    /**
     * Stays 0 until the instance is built, and also if the package lookup fails.
     */
    public static int versionCode = 0;
    private static String versionName = "";
    private final boolean isAppsflyer;

    private NPParametersBuilder(Activity activity, boolean isAppsflyer) {
        this.isAppsflyer = isAppsflyer;
        // Only the application context is stored, so the static field does not hold on to the
        // activity itself.
        appContext = activity.getApplicationContext();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Can't read the app's version " + e);
        }
    }

    /**
     * Synchronized so that two threads making the first call cannot each construct an instance.
     */
    public static synchronized NPParametersBuilder getInstance(Activity activity, boolean isAppsflyer) {
        if (instance == null) {
            instance = new NPParametersBuilder(activity, isAppsflyer);
        }
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Every entry of the bundle, then the event's own fields: its name as "EventCommand", its
     * value, the saved UID, the device and the app.
     */
    public JSONObject getEventParameters(Activity activity, String eventName, double valueToSum, Bundle parameters)
            throws JSONException {
        JSONObject params = new JSONObject();
        // Bundle entries go in first, so a bundle key that matches a fixed field below is
        // overwritten. For example, a bundle "UID" of "x" is replaced by the saved UID.
        for (String key : parameters.keySet()) {
            params.put(key, JSONObject.wrap(parameters.get(key)));
        }
        params.put("EventCommand", eventName);
        params.put("ValueToSum", valueToSum);
        // "" when no UID has been saved yet.
        params.put("UID", Saveaccountandpassword.getUserUid(activity));
        params.put("DeviceID", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("PackageName", activity.getPackageName());
        params.put("AppVersion", versionName);
        params.put("VersionCode", versionCode);
        params.put("IsAppsflyer", isAppsflyer);
        return params;
    }
}
