/*
 * Collects game analytics events and fans each one out to several destinations. logEvent builds a
 * JSON payload through NPParametersBuilder, adds device and attribution ids in send, posts it
 * through AsyncTaskEvent and mirrors it to a QA tool service, then maps selected events onto
 * AppsFlyer, Facebook and Firebase calls. logstackEvent instead queues payloads in default
 * SharedPreferences and posts them as one batch. Adjust starts in two steps: initAdjustSDK stores
 * tokens, then initcheckAdjustSDK asks a server which environment to use. Most state is static and
 * shared by all instances, including the last Activity given to a constructor, so an instance must
 * exist before the static helpers that read mAct.
 */
package com.aldatia.niceplayevent;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldatia.qatool.IEventAidlInterface;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AldaTiaEvent {
    private String fileName = "/image";
    /**
     * Last Activity passed to a constructor; being static, every instance and every static method
     * works against whichever Activity was set most recently.
     */
    private static Activity mAct;
    private NPParametersBuilder mBuilder;
    /**
     * Google advertising id, filled asynchronously by getAID; it stays empty when no Play Store
     * package is installed or the lookup fails, and it is copied into every payload.
     */
    private static String AID = "";
    private static String TAG = "AldaTiaEvent";
    /**
     * Latest Adjust adid read by this class; it can be null or empty until Adjust has issued one,
     * which is why send and the listeners fall back to the stored id.
     */
    private static String ADJid = "";
    /**
     * True only between onServiceConnected and onServiceDisconnected of the QA tool binding; while
     * false, sendToQAApp binds instead of calling the service.
     */
    private boolean isServiceConnected = false;
    private static IEventAidlInterface mService;
    private ServiceConnection qaServiceConnection;
    /**
     * Starts true so the constructor reads the adid, and initAdjustSDK sets it again;
     * setAdjustConfig clears it after its single Adjust.onCreate, so later configurations cannot
     * start Adjust a second time.
     */
    public static boolean isAdjustConfig = true;
    private static String AppID = "";
    private static String AppKey = "";
    /**
     * SharedPreferences key under which the queued stack events are kept as one JSON array string.
     */
    private static String StackKey = "eventstackkey";
    /**
     * Last payload built by logEvent or logstackEvent; each call overwrites it before using it.
     */
    JSONObject jsonobj_params;
    public static String environment = "";
    private static boolean isFacebook = true;
    private static boolean isAppsflyer = true;
    private static boolean isFirebase = true;
    /**
     * Set once an EventInit payload has been sent or substituted; static, so it holds for the rest
     * of the process and the substitution in logEvent happens at most once.
     */
    private static boolean isEventInit = false;
    private static final String mAppsFlyerDevKey = "YOUR_APPSFLYER_DEV_KEY";
    private static final String GooglePlayStorePackageNameOld = "com.google.market";
    private static final String GooglePlayStorePackageNameNew = "com.android.vending";

    private FirebaseAnalytics mFirebaseAnalytics;
    private OnOpenIdListener monOpenIdListener;

    /**
     * Adjust tokens stored by initAdjustSDK; while appToken is empty, send adds AppsFlyer ids to
     * each payload.
     */
    private static String appToken = "";
    private static String trackerToken = "";

    static OnAdJidustCheckListener onAdJidustCheckListener;
    private sendHttpClient npsendHttpClient = null;
    /**
     * Content provider of the Facebook app, queried by getAttributionId for its aid column.
     */
    public static final Uri ATTRIBUTION_ID_CONTENT_URI =
            Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
    public static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";
    private static boolean isadjust;
    /**
     * Copies of appToken and trackerToken taken by initcheckAdjustSDK and read when AdjustConfig
     * is built.
     */
    public static String AJtoken = "";
    public static String AJtracketoken = "";
    /**
     * Reads the adid only while Adjust has not yet been started by setAdjustConfig, saves the
     * activity statically, and starts the advertising id lookup only while AID is still empty, so
     * later instances reuse the id found by the first.
     */
    public AldaTiaEvent(Activity currentActivity) {
        if (isAdjustConfig) {
            ADJid = Adjust.getAdid();
            if (ADJid != null) {
                Log.i(TAG, "1 Adjust adid = " + ADJid);
            }
        }
        mAct = currentActivity;
        mBuilder = NPParametersBuilder.getInstance(mAct, isAppsflyer);
        if (AID.compareTo("") == 0) {
            getAID(mAct);
        }
    }


    /**
     * The listener is static, so it is shared by all instances and replaced by each call;
     * getAdjustid and the attribution listener report to it.
     */
    public void setAdJidListener(OnAdJidustCheckListener onAdJidustCheckListener) {
        AldaTiaEvent.onAdJidustCheckListener = onAdJidustCheckListener;
    }

    /**
     * While no listener is set this does nothing, not even saving the id; with a listener it
     * persists the adid through EventLocalData before reporting it.
     */
    private static void OnAdJidDone(String ADJid) {
        if (onAdJidustCheckListener != null) {
            EventLocalData.saveAdjID(mAct, ADJid);
            onAdJidustCheckListener.onProcessDoneAdjust(ADJid);
        }
    }

    /**
     * Reads the uid stored by SaveUserID; returns "0" when no instance has been constructed yet.
     */
    public String GetAldaTiaUID() {
        if (mAct != null) {
            return Saveaccountandpassword.getUserUid(mAct);
        } else {
            return "0";
        }
    }
    /**
     * Reads the token stored by SaveUserAdjustToken, or "0" before any instance exists.
     */
    public static String GetAdjustToken() {
        if (mAct != null) {
            return Saveaccountandpassword.GetUserAdjustToken(mAct);
        } else {
            return "0";
        }
    }
    /**
     * Reads the token stored by SaveUserAdjustTrackerToken, or "0" before any instance exists.
     */
    public static String GetAdjustTrackerToken() {
        if (mAct != null) {
            return Saveaccountandpassword.GetUserAdjustTrackerToken(mAct);
        } else {
            return "0";
        }
    }


    /**
     * Configures AppsFlyer with the dev key and a conversion listener, then starts tracking; the
     * listener only logs attribution data except on a first launch, when it saves the conversion
     * data encrypted.
     */
    public static void initAppsFlyerSDK(Application application) {
        isadjust = false;
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));

                    // The first-launch check sits inside the per-key loop, so the full map is
                    // encrypted and saved once for every key it holds, each time with the same
                    // content.
                    if (conversionData.containsKey("is_first_launch") && conversionData.get("is_first_launch").toString().equalsIgnoreCase("true")) {
                        try {
                            EventLocalData.saveAndEncryptNPAFInfo(application, new JSONObject(conversionData).toString());
                        } catch (Exception e) {
                            Log.d(TAG, "saveAndEncryptNPAFInfo Exception : " + e.toString());
                        }
                    }
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + attributionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };
        Log.d(TAG, "AppsFlyerLib init check start");
        // init must come before startTracking so the conversion listener is registered when
        // tracking begins.
        AppsFlyerLib.getInstance().init(mAppsFlyerDevKey, conversionListener, application.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(application, mAppsFlyerDevKey);
        Log.d(TAG, "AppsFlyerLib init check finish");
    }
    /**
     * Only records the tokens; Adjust is not started until initcheckAdjustSDK gets the server
     * reply and calls setAdjustConfig.
     */
    public static void initAdjustSDK(Application application, String adjustAppToken, String adjustTrackerToken) {
        isAdjustConfig = true;
        appToken = adjustAppToken;
        trackerToken = adjustTrackerToken;
        isadjust = true;
    }
    /**
     * Copies the tokens stored by initAdjustSDK, then asks the server which Adjust environment to
     * use. The sendHttpClient is built from mAct, so a AldaTiaEvent should already exist.
     */
    public static void initcheckAdjustSDK(Application application,String AppID,String APPKEY) {
        AJtoken = appToken;
        AJtracketoken = trackerToken;
        // Built from mAct, so this needs a constructed AldaTiaEvent; the reply arrives in the
        // listener below, after this method has returned.
        sendHttpClient httpClient = new sendHttpClient(mAct);
        httpClient.setEventAdjustListener(new sendHttpClient.OnEventAdjustListener() {
            @Override
            public void onProcessModeAdjust(int mode , String AppToken, int status) {
                // Only mode 1 with status 0 chooses sandbox; mode 1 with status 1 and every other
                // mode choose production, while mode 1 with any other status configures nothing
                // and leaves environment unchanged. Example: a reply of mode 1, status 0 starts
                // sandbox; mode -2 starts production.
                switch (mode) {
                    case 1:
                        if(status == 0){
                            setAdjustConfig(application, AJtoken, AdjustConfig.ENVIRONMENT_SANDBOX);
                            environment = AdjustConfig.ENVIRONMENT_SANDBOX;
                            Log.d(TAG, "AdjustConfig ENVIRONMENT_SANDBOX");
                        }if(status == 1){
                            setAdjustConfig(application, AJtoken, AdjustConfig.ENVIRONMENT_PRODUCTION);
                            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
                            Log.d(TAG, "AdjustConfig ENVIRONMENT_PRODUCTION");
                        }
                        break;
                    case -2:
                        setAdjustConfig(application, AJtoken, AdjustConfig.ENVIRONMENT_PRODUCTION);
                        environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
                        Log.d(TAG, "資料不存在");
                        break;
                    case -1:
                        setAdjustConfig(application, AJtoken, AdjustConfig.ENVIRONMENT_PRODUCTION);
                        environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
                        Log.d(TAG, "參數有空值");
                        break;
                    case -100:
                        setAdjustConfig(application, AJtoken, AdjustConfig.ENVIRONMENT_PRODUCTION);
                        environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
                        Log.d(TAG, "Sign憑證錯誤");
                       break;
                    case 2:
                        setAdjustConfig(application, AJtoken, AdjustConfig.ENVIRONMENT_PRODUCTION);
                        environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
                        Log.d(TAG,"not done ! AdjustConfig ENVIRONMENT_PRODUCTION");
                        break;
                    default:
                        setAdjustConfig(application, AJtoken, AdjustConfig.ENVIRONMENT_PRODUCTION);
                        environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
                        Log.d(TAG,"not done ! AdjustConfig ENVIRONMENT_PRODUCTION");
                        break;
                }
            }
        });
        // Sends the app id, key and application to the server; its answer drives the switch above.
        httpClient.AdjustStatus(AppID,APPKEY,application);
    }
    /**
     * Reports a stored adid in preference to the live one. While both are empty it calls itself
     * again a second later, until one appears.
     */
    public static void getAdjustid() {
        ADJid = Adjust.getAdid();
        try {
            // Polls once a second on the main looper while both the live and the stored adid are
            // empty; the catch does not reschedule, so any exception ends the polling after
            // logging it.
            if (ADJid.equals("") && EventLocalData.getAdjustid(mAct, true).equals("")) {
                ADJid = Adjust.getAdid();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getAdjustid();
                    }
                }, 1000);
            } else {
                // A stored id takes precedence over the live one, so the listener receives the
                // same id across launches once one has been saved.
                if (!EventLocalData.getAdjustid(mAct, true).equals("")) {
                    OnAdJidDone(EventLocalData.getAdjustid(mAct, true));
                } else {
                    OnAdJidDone(ADJid);
                }
            }
            Log.i("Adjustconfig", "ADJid = " + ADJid);
        } catch (Exception ex) {
            Log.e(TAG, "ADJid GET ERROR = " + ex);
        }
    }
    /**
     * Builds an AdjustConfig for the chosen environment with verbose logging and an attribution
     * listener, starts Adjust if it has not been started, and registers lifecycle callbacks for
     * session tracking.
     */
    private static void setAdjustConfig(Application application, String appToken, String environment) {

        ADJid = Adjust.getAdid();
        if (ADJid != null){
            Log.d(TAG,"setAdjust start");
            Log.d(TAG,environment);}
        AdjustConfig config = new AdjustConfig(application.getApplicationContext(), appToken, environment);
        // The default tracker is set only when a tracker token was supplied to initAdjustSDK.
        if(!AJtracketoken.equals("")){config.setDefaultTracker(AJtracketoken);}
        config.setLogLevel(LogLevel.VERBOSE);
        // On each attribution change the adid is reported the way getAdjustid does, stored id
        // first, but with no retry when neither id exists yet; the adid field of the attribution
        // is read into a local that is not otherwise used.
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                ADJid = Adjust.getAdid();
                String adid = attribution.adid;
                try {
                    if (ADJid.equals("") && EventLocalData.getAdjustid(mAct, true).equals("")) {
                        ADJid = Adjust.getAdid();
                    } else {
                        if (!EventLocalData.getAdjustid(mAct, true).equals("")) {
                            OnAdJidDone(EventLocalData.getAdjustid(mAct, true));
                        } else {
                            OnAdJidDone(ADJid);
                        }
                    }
                    Log.i("Adjustconfig", "ADJid = " + ADJid);
                } catch (Exception ex) {
                    Log.e(TAG, "ADJid GET ERROR = " + ex);
                }
             }
        });


        // Guarded by isAdjustConfig so Adjust.onCreate runs once per process even if a second
        // configuration reaches this point.
        if (isAdjustConfig) {
            Adjust.onCreate(config);
            Log.i("Adjustconfig", "HERE");
            isAdjustConfig = false;
        }
        // Registered on every call, unlike onCreate above, so each call adds another callback that
        // forwards resume and pause to Adjust.
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * Scans installed packages, including those flagged uninstalled with data kept, for either
     * Play Store package name; getAID skips the advertising id lookup when neither is found.
     */
    private static boolean CheckGooglePlayAppInstalled(Context context) {
        boolean returnVal = false;

        List<PackageInfo> packages = context.getApplicationContext().getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo packageInfo : packages) {
            if(packageInfo.packageName.equals(GooglePlayStorePackageNameOld) ||
                    packageInfo.packageName.equals(GooglePlayStorePackageNameNew)) {
                returnVal = true;
                break;
            }
        }
        return returnVal;
    }

    /**
     * Stacked events use a value of 0 and carry AID only; they skip ADJID, Email, the QA tool and
     * every third-party service.
     */
    public void logstackEvent(String eventName) {
        logstackEvent(eventName, null);
    }
    public void logstackEvent(String eventName, Bundle parameters) {
        try {
            // A null Bundle is swapped for an empty one because the parameter builder is always
            // given a Bundle.
            if (parameters == null) {
                Bundle emptyBundle = new Bundle();
                jsonobj_params = mBuilder.getEventParameters(mAct, eventName, 0, emptyBundle);
            } else {
                jsonobj_params = mBuilder.getEventParameters(mAct, eventName, 0, parameters);
            }
            setstackEvent(jsonobj_params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Adds the current AID and hands the payload to the queue; setstackEvent always passes false,
     * so the payload is queued rather than sent at once.
     */
    private static void setstackEvent(JSONObject jsonobj_params) throws Exception{

        Log.d("AldaTiaSDK", "versionCode: " + NPParametersBuilder.versionCode);
        jsonobj_params.put("AID", AID);
        Log.d("AldaTiaSDK", "AID: " + AID);
        Log.d("AldaTiaSDK", "Event Parameters: " + jsonobj_params);
        CheckIfNeedToSendEventOrSave(jsonobj_params,false);
    }

    /**
     * With bNow the saved queue plus this payload is posted immediately as one EventStackEvent and
     * the queue is cleared; otherwise the payload is queued and sent in batches of ten.
     */
    private static void CheckIfNeedToSendEventOrSave(JSONObject jsonobj_params, boolean bNow) throws Exception {
        if (bNow) {
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(mAct.getApplicationContext());
            String savedEvents = settings.getString(StackKey, "");
            SharedPreferences.Editor editor = settings.edit();
            JSONArray jarray;
            // An empty stored string means nothing is queued, so a fresh array is started instead
            // of parsing.
            if (savedEvents.compareTo("") == 0) {
                jarray = new JSONArray();
            } else {
                jarray = new JSONArray(savedEvents);
            }
            JSONObject jobject = new JSONObject();
            long timeStamp = System.currentTimeMillis();
            jobject.put("EventCommand", "EventStackEvent");
            jobject.put("UtcTimeStamp", timeStamp);
            // JSONArray.put returns the same array, so StackData holds every saved payload
            // followed by this one.
            jobject.put("StackData", jarray.put(jsonobj_params).toString());
            new AsyncTaskEvent(mAct).fireInTheHole(jobject.toString());
            editor.putString(StackKey, "");
            editor.commit();
        } else {
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(mAct.getApplicationContext());
            String savedEvents = settings.getString(StackKey, "");
            SharedPreferences.Editor editor = settings.edit();
            JSONArray jarray;
            if (savedEvents.compareTo("") == 0) {
                jarray = new JSONArray();
            } else {
                jarray = new JSONArray(savedEvents);
            }
            // When nine payloads are already queued, the incoming one becomes the tenth and the
            // whole array is posted in one EventStackEvent and cleared. Example: calls that find 0
            // to 8 queued only grow the queue; the call that finds 9 posts 10.
            if (jarray.length() == 9) {
                JSONObject jobject = new JSONObject();
                long timeStamp = System.currentTimeMillis();
                jobject.put("EventCommand", "EventStackEvent");
                jobject.put("UtcTimeStamp", timeStamp);
                jobject.put("StackData", jarray.put(jsonobj_params).toString());
                new AsyncTaskEvent(mAct).fireInTheHole(jobject.toString());
                editor.putString(StackKey, "");
                editor.commit();
            } else {
                // Saved first, so the payload is kept in the queue even if the flush below is not
                // reached.
                editor.putString(StackKey, jarray.put(jsonobj_params)
                        .toString());//save after add
                editor.commit();
                // Toollist open and close events flush the queue at once, whatever its size;
                // jarray already contains the payload saved just above.
                if (jsonobj_params.getString("EventCommand").compareTo(NPEventToollist.EVENT_NAME_TOOLLIST_OPEN) == 0 ||
                        jsonobj_params.getString("EventCommand").compareTo(NPEventToollist.EVENT_NAME_TOOLLIST_CLOSE) == 0) {
                    JSONObject jobject = new JSONObject();
                    long timeStamp = System.currentTimeMillis();
                    jobject.put("EventCommand", "EventStackEvent");
                    jobject.put("UtcTimeStamp", timeStamp);
                    jobject.put("StackData", jarray.toString());
                    new AsyncTaskEvent(mAct).fireInTheHole(jobject.toString());
                    editor.putString(StackKey, "");
                    editor.commit();
                }
            }
        }
    }

    /**
     * Shorthand with a value of 0 and no parameters.
     */
    public void logEvent(String eventName) {
        logEvent(eventName, 0, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        logEvent(eventName, 0, parameters);
    }

    /**
     * The listener is kept only for this synchronous call; send hands it to AsyncTaskEvent, and
     * the field is cleared afterwards so later events do not carry it.
     */
    public void logEvent(String eventName, Bundle parameters, OnOpenIdListener onOpenIdListener) {
        monOpenIdListener = onOpenIdListener;
        logEvent(eventName, 0, parameters);
        monOpenIdListener = null;
    }

    /**
     * Builds the payload, sends it to the backend and the QA tool, then forwards to each enabled
     * third-party service; all exceptions, including those from the forwarders, are printed, and
     * one failing forwarder skips those after it.
     */
    public void logEvent(String eventName, double valueToSum, Bundle parameters) {

        try {
            if (parameters == null) {
                Bundle emptyBundle = new Bundle();
                jsonobj_params = mBuilder.getEventParameters(mAct, eventName, valueToSum, emptyBundle);
            } else {
                jsonobj_params = mBuilder.getEventParameters(mAct, eventName, valueToSum, parameters);
            }
            // The first event of the process, unless it is EventInit itself, has its payload
            // replaced by an EventInit payload built with zero value and no parameters, while send
            // and the forwarders still receive the original eventName and parameters.
            if (eventName.compareTo("EventInit") == 0) {
                isEventInit = true;
            }
            if (!isEventInit) {
                Bundle emptyBundle = new Bundle();
                jsonobj_params = mBuilder.getEventParameters(mAct, "EventInit", 0.0, emptyBundle);
                isEventInit = true;
            }
            send(eventName, jsonobj_params);
            Log.e("aldatia","eventName " +eventName);
            // The forwarders get the caller's original parameters, which may be null, not the
            // empty Bundle used for the payload.
            if (isAppsflyer) {sendToAppsFlyer(eventName, valueToSum, parameters);}
            if (isFacebook ) {sendToFbEvent(eventName, valueToSum, parameters);}
            if (isFirebase ) {sendToFirebaseEvent(eventName, valueToSum, parameters);}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the uid through Saveaccountandpassword using mAct; GetAldaTiaUID reads it back.
     */
    public void SaveUserID(String uid) {
        if (uid.length() >= 0) {
            Saveaccountandpassword.saveUserUid(uid, mAct);
        }
    }
    /**
     * Stored against mAct, so an instance must exist before this static call; GetAdjustToken reads
     * it back.
     */
    public static void SaveUserAdjustToken(String adjustToken) {
        if (adjustToken.length() >= 0) {
            Saveaccountandpassword.saveUserAdjustToken(adjustToken, mAct);
        }
    }
    /**
     * Stored against mAct; GetAdjustTrackerToken reads it back.
     */
    public static void SaveUserAdjustTrackerToken(String adjustTrackerToken) {
        if (adjustTrackerToken.length() >= 0) {
            Saveaccountandpassword.saveUserAdjustTrackerToken(adjustTrackerToken, mAct);
        }
    }
    /**
     * Adds identifiers before posting: the Adjust app token on EventGameLogin, the package name
     * and AppsFlyer device id when no Adjust app token is set, Email, AID, and an ADJID taken from
     * the live adid or else the stored one.
     */
    public void send(String eventName, JSONObject jsonobj_params) {
        Log.d("AldaTiaSDK", "versionCode: " + NPParametersBuilder.versionCode);
        try {
            if(eventName.equals("EventGameLogin")){jsonobj_params.put("AdjustToken",appToken);}
            if(appToken.equals("")){
                jsonobj_params.put("AFAppID",mAct.getPackageName());
                jsonobj_params.put("AppsFlyerID",AppsFlyerLib.getInstance().getAppsFlyerUID(mAct));
            }

            jsonobj_params.put("Email", getEmail(mAct));
            jsonobj_params.put("AID", AID);

            // When neither the live nor the stored adid exists, the payload goes out with no ADJID
            // field at all.
            if (ADJid == null || ADJid.equals("")) {
                if (!EventLocalData.getAdjustid(mAct, true).equals("")) {
                    jsonobj_params.put("ADJID", EventLocalData.getAdjustid(mAct, true));
                } else {
                    Log.e(TAG, "ADJID no exist");
                }
            } else {
                jsonobj_params.put("ADJID", ADJid);
            }
            Log.d("AldaTiaSDK", "AID: " + AID);
            Log.d("AldaTiaSDK", "ADJID: " + ADJid);
            Log.d("AldaTiaSDK", "Event Parameters: " + jsonobj_params);
            // Posts through AsyncTaskEvent with the listener from the three-argument logEvent, if
            // any, then mirrors the payload to the QA tool.
            new AsyncTaskEvent(mAct, monOpenIdListener).fireInTheHole(jsonobj_params.toString());
            sendToQAApp(eventName, jsonobj_params.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception in the block above, the payload is posted from here with whichever
            // fields had been added before the failure.
            new AsyncTaskEvent(mAct, monOpenIdListener).fireInTheHole(jsonobj_params.toString());
        }
    }

    private void sendToQAApp(final String eventName, final String jsonobj_params) {

        // The first call with the QA app installed only binds the service, and that event is
        // delivered from onServiceConnected. Later calls go straight to the bound service while it
        // stays connected.
        if (isServiceConnected) {
            try {
                mService.logEvent(mAct.getPackageName(), eventName, jsonobj_params);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else if (isHavingQAApp(mAct.getApplicationContext(), "com.aldatia.qatool")) {

            // The explicit component targets the QA tool's ClientService, and BIND_AUTO_CREATE
            // starts that service if it is not running.
            Intent i = new Intent();
            i.setAction("com.aldatia.qatool.client.clientservice");

            i.setComponent(new ComponentName("com.aldatia.qatool",
                    "com.aldatia.qatool" + ".client.ClientService"));

            // A new connection is made per bind, so each call that arrives before the first
            // onServiceConnected binds again and each connection delivers its own event.
            qaServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mService = IEventAidlInterface.Stub.asInterface(service);
                    Log.d("MyServiceRunning : ", mService.getClass().getName());
                    Log.d(TAG, "qaServiceConnection");

                    try {
                        mService.logEvent(mAct.getPackageName(), eventName, jsonobj_params);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // Marked connected only after the first event has been handed over, so later
                    // calls go straight to mService.
                    isServiceConnected = true;
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Clearing the flag makes the next call bind again if the QA tool is still
                    // installed.
                    mService = null;
                    isServiceConnected = false;
                    Log.d(TAG, "qaServiceDisconnection");
                }
            };
            mAct.bindService(i, qaServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Linear search over installed package names; returns false when the package manager yields no
     * list.
     */
    private static boolean isHavingQAApp(Context context, String packageName) {
        List<PackageInfo> packages = context.getPackageManager()
                .getInstalledPackages(0);

        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                String n = packages.get(i).packageName;

                if (n.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Reads the aid column of the first row from the Facebook attribution provider; returns null
     * when the query gives no cursor or no row, and closes the cursor on each path that has one.
     */
    public static String getAttributionId() throws Exception {

        String [] projection = {ATTRIBUTION_ID_COLUMN_NAME};
        Cursor c = mAct.getContentResolver().query(ATTRIBUTION_ID_CONTENT_URI, projection, null, null, null);
        if (c == null || !c.moveToFirst()) {
            if (c != null) {
                c.close();
            }
            return null;
        }
        String attributionId = c.getString(c.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
        c.close();
        return attributionId;
    }
    /**
     * Each overload creates a fresh AppEventsLogger and logs any exception instead of throwing, so
     * a Facebook failure does not reach logEvent.
     */
    private void sendfbevent(Context context, String event) {
        try {
            Log.i("sendfbevent", "eventName1 " + event);
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent(event);
        } catch (Exception e) {
            Log.e("tag", e.toString());
        }
    }

    private void sendfbevent(Context context, String event, Bundle parameters) {
        try {
            Log.i("sendfbevent", "eventName2 " + event);
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent(event, parameters);
        } catch (Exception e) {
            Log.e("tag", e.toString());
        }
    }

    private void sendfbevent(Context context, String event, double valueToSum) {
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent(event, valueToSum);
        } catch (Exception e) {
            Log.e("tag", e.toString());
        }
    }

    private void sendfbevent(Context context, String event,
                             double valueToSum, Bundle parameters) {
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent(event, valueToSum, parameters);
        } catch (Exception e) {
            Log.e("tag", e.toString());
        }
    }
    /**
     * Uses reflection so Facebook forwarding is skipped when the Facebook SDK classes are not on
     * the classpath.
     */
    private boolean CheckfbClassExist() {
        boolean isExist = true;
        try {
            Class.forName("com.facebook.appevents.AppEventsConstants");
        } catch (ClassNotFoundException e) {
            isExist = false;
            Log.e(TAG, "facebook class not exist! not sending event to facebook");
        }
        return isExist;
    }

    /**
     * Maps a few game events onto standard Facebook events; unlisted event names send nothing.
     */
    private void sendToFbEvent(String eventName, double valueToSum, Bundle parameters) {

        if (CheckfbClassExist() == false) {
            return;
        }

        if (eventName.compareTo("fb_mobile_activate_app") == 0) {
            sendfbevent(mAct, AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
        } else if (eventName.compareTo("EventGetLevel") == 0) {
            // Only Type "0" level events are forwarded, with Amount passed as the level.
            if (parameters.getString("Type").compareTo("0") == 0) {
                Bundle mbundle = new Bundle();
                mbundle.putString(AppEventsConstants.EVENT_PARAM_LEVEL, parameters.getString("Amount"));
                sendfbevent(mAct,
                        AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL,
                        mbundle);
            }
        } else if (eventName.compareTo("EventRegistration") == 0) {
            Bundle mbundle = new Bundle();
            mbundle.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, parameters.getString("Registrationway"));
            sendfbevent(mAct, AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, mbundle);
        } else if (eventName.compareTo("EventMission") == 0) {

            String typ_string = parameters.getString("Type");
            String status_string = parameters.getString("Status");
            // Only a mission with Type "0" and Status "1" is reported, as a completed tutorial
            // with MID as the content id and success set to 1.
            if (typ_string.compareTo("0") == 0 && status_string.compareTo("1") == 0) {

                Bundle mbundle = new Bundle();
                mbundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, parameters.getString("MID"));
                mbundle.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, 1);
                sendfbevent(mAct, AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, mbundle);
            }
        } else if (eventName.compareTo("EventGetStoreCoin") == 0) {

            AppEventsLogger logger = AppEventsLogger.newLogger(mAct);

            // A purchase needs both a Currency and a nonzero value; Currency.getInstance expects
            // an ISO 4217 code and throws on others, which logEvent catches.
            if (parameters.getString("Currency") == null || valueToSum == 0) {
                Log.i("tag", "CURRENCY is null");
                return;
            } else {
                Log.i("tag", "CURRENCY is not Empty");
                String currencyString = parameters
                        .getString("Currency");
                logger.logPurchase(BigDecimal.valueOf(valueToSum), Currency.getInstance(currencyString));
            }
        }
    }

    /**
     * Maps game events onto Firebase events, some renamed to standard names such as login, sign_up
     * and level_up; the FirebaseAnalytics instance is fetched again on every call.
     */
    private void sendToFirebaseEvent(String eventName, double valueToSum, Bundle parameters) {

        Log.d(TAG,"INTO sendToFirebaseEvent");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mAct);

        if (eventName.compareTo("EventRoleCreate") == 0) {
            // Only Type "2" role events are forwarded.
            if (parameters.getString("Type").compareTo("2") == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("method", "Role");
                mFirebaseAnalytics.logEvent("EventRoleCreate", bundle);
            }
        } else if (eventName.compareTo("EventGameLogin") == 0){
            Bundle bundle = new Bundle();
            bundle.putString("method", "Login");
            mFirebaseAnalytics.logEvent("login", bundle);
        }else if (eventName.compareTo("EventRegistration") == 0){
            Bundle bundle = new Bundle();
            bundle.putString("sign_up_method", "Signup");
            mFirebaseAnalytics.logEvent("sign_up", bundle);
        }else if (eventName.compareTo("EventMission") == 0) {
            if (parameters.getString("Type").compareTo("0") == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("MissionStatus", parameters.getString("Status"));
                bundle.putString("MissionID", parameters.getString("MID"));
                mFirebaseAnalytics.logEvent("tutorial_complete", bundle);
            }
        }else if (eventName.compareTo("EventGetLevel") == 0){
            if (parameters.getString("Type").compareTo("0") == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("level", parameters.getString("Amount"));
                mFirebaseAnalytics.logEvent("level_up", bundle);
            }
        }else if (eventName.compareTo("EventGetStoreCoin") == 0){
            Bundle bundle = new Bundle();
            bundle.putString("virtual_currency_name", parameters.getString("Type"));
            bundle.putString("value", parameters.getString("Amount"));
            mFirebaseAnalytics.logEvent("earn_virtual_currency", bundle);
        }else if (eventName.compareTo("EventPurchaseOK") == 0){
            Bundle bundle = new Bundle();
            bundle.putString("method", "PurchaseOK");
            mFirebaseAnalytics.logEvent("begin_checkout", bundle);
        }else if (eventName.compareTo("EventItemPurchase") == 0){
            Bundle bundle = new Bundle();
            bundle.putString("item_name", parameters.getString("Type"));
            bundle.putString("virtual_currency_name", parameters.getString("Amount"));
            bundle.putString("value", parameters.getString("ItemID"));
            mFirebaseAnalytics.logEvent("spend_virtual_currency", bundle);
        }else if (eventName.compareTo("EventGameQuit") == 0){
            Bundle bundle = new Bundle();
            bundle.putString("method", "Quit");
            mFirebaseAnalytics.logEvent("EventGameQuit", bundle);
        }else if (eventName.compareTo("EventGameResume") == 0){
            Bundle bundle = new Bundle();
            bundle.putString("method", "Resume");
            mFirebaseAnalytics.logEvent("EventGameResume", bundle);
        }else if (eventName.compareTo("EventDailyCheck") == 0){
            Bundle bundle = new Bundle();
            bundle.putString("DailyCheckAmount", parameters.getString("Amount"));
            mFirebaseAnalytics.logEvent("EventDailyCheck", bundle);
        }else if (eventName.compareTo("EventFirstPay") == 0){
            // First-pay events need a Currency and a nonzero value; the value is sent as a double
            // under valueToSum.
            if (parameters.getString("Currency") == null || valueToSum == 0) {
                Log.i("tag", "CURRENCY is null");
                return;
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("Currency", parameters.getString("Currency"));
                bundle.putDouble("valueToSum", valueToSum);
                mFirebaseAnalytics.logEvent("EventFirstPay", bundle);
            }
        }else if (eventName.compareTo("EventPurchaseStart") == 0){
            Bundle bundle = new Bundle();
            bundle.putString("method", "PurchaseStart");
            mFirebaseAnalytics.logEvent("add_to_wishlist", bundle);
        }else if (eventName.compareTo("EventPurchaseCancel") == 0){
            Bundle bundle = new Bundle();
            bundle.putString("method", "PurchaseCancel");
            mFirebaseAnalytics.logEvent("EventPurchaseCancel", bundle);
        }else if (eventName.compareTo("EventChatOpenGuild") == 0){
            Bundle bundle = new Bundle();
            bundle.putString("method", "ChatOpenGuild");
            mFirebaseAnalytics.logEvent("EventChatOpenGuild", bundle);
        }else if (eventName.compareTo("EventCombatPower") == 0){
            Bundle bundle = new Bundle();
            bundle.putString("score", parameters.getString("Amount"));
            mFirebaseAnalytics.logEvent("post_score", bundle);
        }else if (eventName.compareTo("EventPathStart") == 0){
            Bundle bundle = new Bundle();
            bundle.putString("method", "PathStart");
            mFirebaseAnalytics.logEvent("EventPathStart", bundle);
        }else if (eventName.compareTo("EventPathEnd") == 0){
            Bundle bundle = new Bundle();
            bundle.putString("method", "PathEnd");
            mFirebaseAnalytics.logEvent("EventPathEnd", bundle);
        }else if (eventName.compareTo("EventStageQuickPass") == 0){
            Bundle bundle = new Bundle();
            bundle.putString("StageID", parameters.getString("StageID"));
            bundle.putString("PassNum", parameters.getString("PassNum"));
            mFirebaseAnalytics.logEvent("EventStageQuickPass", bundle);
        }
    }

    /**
     * Forwards only EventGetStoreCoin with a positive value, as an AppsFlyer purchase, setting the
     * currency code first. Example: a value of 4.99 with Currency "USD" sends revenue 4.99,
     * currency and content type "USD", and content id "4.99".
     */
    private void sendToAppsFlyer(String eventName, double valueToSum, Bundle parameters) {
        if ( valueToSum <= 0) return;
        if (eventName.equals("EventGetStoreCoin") && !eventName.equals("EventGetGameCoin")) {
            Context appContext = NPParametersBuilder.getAppContext();
            if (parameters.getString("Currency") == null || valueToSum == 0) {
                return;
            } else {
                String currencyString = parameters.getString("Currency");
                AppsFlyerLib.getInstance().setCurrencyCode(currencyString);
                Map<String, Object> eventValues = new HashMap<String, Object>();
                eventValues.put(AFInAppEventParameterName.REVENUE, valueToSum);
                eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, currencyString);
                eventValues.put(AFInAppEventParameterName.CONTENT_ID, Double.toString(valueToSum));
                eventValues.put(AFInAppEventParameterName.CURRENCY, currencyString);
                AppsFlyerLib.getInstance().trackEvent(appContext, AFInAppEventType.PURCHASE, eventValues);
            }
        }
    }



    /**
     * Runs the advertising id lookup off the main thread and stores the result in onPostExecute on
     * the main thread, so AID stays empty in events sent before the lookup finishes.
     */
    private static void getAID(final Context context) {
        if (CheckGooglePlayAppInstalled(context) == false) {
            AID = "";
            return;
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    AdvertisingIdClient.Info idInfo = null;
                    try {
                        idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // If the lookup threw, idInfo is still null and the resulting exception is
                    // caught here, leaving advertId null so AID stays empty.
                    String advertId = null;
                    try {
                        advertId = idInfo.getId();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    return advertId;
                } catch (Exception e) {
                    Log.i(TAG, e.toString());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String advertId) {
                if (advertId != null) {
                    AID = advertId;
                } else {
                    AID = "";
                    return;
                }
            }
        }.execute();
    }

    /**
     * Always returns an empty string, so every payload carries an empty Email.
     */
    private static String getEmail(Context context){
        return "";
    }

    /**
     * Forwards resume and pause to Adjust for session tracking; the other lifecycle events are
     * ignored.
     */
    private final static class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }


        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }
    }


    /**
     * Handed to AsyncTaskEvent by the three-argument logEvent for that one event.
     */
    public interface OnOpenIdListener {
        void onAldaTiaUIDBack(int status, String nicePlayuid);
    }

    /**
     * Receives the adid chosen by OnAdJidDone, the stored id when one exists, else the live one.
     */
    public interface OnAdJidustCheckListener {
        void onProcessDoneAdjust(String adjID);
    }
}
