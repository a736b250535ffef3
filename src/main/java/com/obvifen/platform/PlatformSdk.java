/*
 * Connects the game's platform interface to a common SDK. Each game call becomes a numbered
 * doCallFunc request on the SDK object that CommonSdkFactory returns for the activity and the
 * shared callback, and many of these requests are posted to the UI thread. The SDK answers through
 * commonCallFunc, whose "which" code drives login results, logout, exit handling and script calls
 * back into the game through PlatformInterfaceManager. Player and role details from _QdsetUserInfo
 * and from level-change statistics build up in userInfoMap, and doStatistic copies that map to
 * report enter-server, create-role and level-change events. The flags canenterserver, haveMessage
 * and invokeCreateRoleFail set the order of those reports.
 */
package com.obvifen.platform;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.obvifen.commonsdk.CommonSdkFactory;
import com.obvifen.commonsdk.ICommonCallback;
import com.obvifen.commonsdk.QdPlatInfo;
import com.obvifen.commonsdk.QdPluginsManager;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;
import com.obvifen.commonsdk.util.ResUtil;
import com.obvifen.x3dgame.lib.IQdSDKAbstract;
import com.obvifen.x3dgame.lib.PlatformHelper;
import com.obvifen.x3dgame.lib.PlatformInterfaceDelegation;
import com.obvifen.x3dgame.lib.PlatformInterfaceManager;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Platform implementation of IQdSDKAbstract. Each overridden _Qd method turns into a numbered SDK
 * request, and commonCallFunc carries the answers back into the game.
 */
public class PlatformSdk extends IQdSDKAbstract {

    public static boolean isSdkExit = false;
    private static final String TAG = PlatformSdk.class.getName();
    /**
     * The activity handed to _Qdinit. Every SDK lookup, resource lookup and runOnUiThread post
     * goes through it, so it must be set before any other method runs.
     */
    private Activity mContext = null;

    private static boolean isChangeAccount = false;
    private static String logPath;

    /**
     * Set to 1 on an SDK login success (codes 110/115) and to 0 on either logout path, then passed
     * to PlatformHelper.loginResult.
     */
    private int mLoginState = 0;
    /**
     * Null until user info, a roleCTime statistic or a level change creates it. It is set back to
     * null on an SDK logout, and while it is null doStatistic sends nothing.
     */
    private Map<String, Object> userInfoMap = null;

    private boolean mEnterServerSendStatic = false;
    private boolean mCreateRoleSendStatic = false;
    private boolean mLevelChangeSendStatic = false;

    private boolean hasCTimeDirty = false;
    private String userCTime = "";

    /**
     * Taken from the manifest meta-data in _Qdinit with its first eight characters removed. It
     * stays null if the package lookup fails.
     */
    private String CommonSDK_AppID = null;
    private String CommonSDK_AppKey = null;

    /**
     * True while the enter-server report is still owed. _QdsetUserInfo clears it after sending,
     * and both logout paths set it again.
     */
    private boolean canenterserver = true;
    /**
     * Becomes true once _QdsetUserInfo has filled userInfoMap. A createRole report is sent at once
     * only when this is true.
     */
    private boolean haveMessage = false;
    /**
     * Marks a createRole report that was asked for before any user info arrived, so that
     * _QdsetUserInfo sends it later.
     */
    private boolean invokeCreateRoleFail=false;

    /**
     * Runs _Qdinit at construction, so the SDK init requests are queued on the UI thread before
     * any other call is made.
     */
    public PlatformSdk(Activity context) {
        super();

        _Qdinit(context);
        Log.e("x3dgame", "onCreate==============12");

    }

    /**
     * The single listener given to every getSdk call in this class. The SDK reports results by
     * passing an event code in "which", a result code, a message and an optional Bundle.
     */
    final ICommonCallback callback = new ICommonCallback() {
        @Override
        public void commonCallFunc(int which, int code, String msg, Bundle data) {
            // Codes that are not listed below fall through the switch and have no effect.
            print("common Call Func");
            switch (which) {
                case 100:
                    print("sdk do init success");

                    break;
                case 101:
                    print("sdk do init fail");

                    break;
                case 110:
                case 115:
                    // Codes 110 and 115 are both treated as a successful login. The Bundle's
                    // values are turned into a flat key/value array for the game.
                    mLoginState = 1;
                    StringBuilder values = new StringBuilder();
                    ArrayList<String> keys = new ArrayList<>();
                    ArrayList<String> result = new ArrayList<>();
                    for (String key : data.keySet()) {
                        keys.add(key);
                    }
                    // Keys are sorted so that the concatenated string and the key/value array come
                    // out in a fixed order. Bundle key order is not defined. For example,
                    // {uid:"7", token:"ab"} becomes the order token, uid, and values becomes "ab7".
                    Collections.sort(keys);
                    // Each Bundle value is cast to String, so the login payload must hold only
                    // string values.
                    for (int i = 0; i < keys.size(); i++) {

                        String key = keys.get(i);
                        String value = (String) data.get(key);
                        print(key + " : " + value);
                        values.append(value);
                        // result stores keys and values in alternating order. For example,
                        // {uid:"7", token:"ab"} gives [token, ab, uid, 7].
                        result.add(key);
                        result.add(value);

                    }
                    print(values.toString());
                    // values concatenated in sorted key order are signed with MD5
                    if (code == 10) {
                        // Only when the result code is 10 is a "sign" pair added, holding Md5 of
                        // the joined values; with the example that is Md5("ab7"). With any other
                        // code the array carries no sign.
                        result.add("sign");
                        result.add(Md5(values.toString()));
                    }

                    String[] pArr = result.toArray(new String[result.size()]);
                    for (int i = 0; i < pArr.length; i++) {

                        // Even positions hold keys and i + 1 holds the matching value. The pairing
                        // holds because result always grows by two entries at a time.
                        if (i % 2 == 0) {
                            print(pArr[i] + " :  " + pArr[i + 1]);
                        }
                    }

                    // The three string arguments are passed empty, and all login data travels in
                    // the key/value array.
                    PlatformHelper.loginResult(mLoginState, "", "", "", pArr);
                    break;
                case 111:
                    print("sdk do login fail");
                    break;
                case 113:
                    print("sdk do login cancel");
                    break;
                case 120:
                    print("sdk do logout success");
                    // An SDK-side logout resets the login state, drops the cached user info, and
                    // re-arms both the enter-server report and the createRole gate, and then tells
                    // the game.
                    mLoginState = 0;
                    userInfoMap = null;
                    canenterserver = true;
                    haveMessage=false;
                    Logout();
                    break;
                case 121:
                    print("sdk do logout fail");
                    break;
                case 144:
                    print("sdk do game exit confirm");
                    // The dialog texts are looked up by resource name through ResUtil on the
                    // calling thread. Only building and showing the dialog is moved to the UI
                    // thread.
                    final String tip = mContext
                            .getString(ResUtil.getStringId(mContext, "tip_str"));
                    final String exit = mContext
                            .getString(ResUtil.getStringId(mContext, "ready_exit_game"));
                    final String submit = mContext
                            .getString(ResUtil
                                    .getStringId(mContext, "submit_str"));
                    final String cancel = mContext
                            .getString(ResUtil
                                    .getStringId(mContext, "cancel_str"));
                    mContext.runOnUiThread(new Runnable() {
                        public void run() {
                            // When exit_flag is set, no dialog is shown and the game script's
                            // exit_game handles the exit.
                            if (PlatformInterfaceDelegation.exit_flag) {
                                PlatformInterfaceManager.Instance().CallScriptFunc(
                                        "exit_game", "");
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        mContext);

                                builder.setMessage(exit);
                                builder.setTitle(tip);
                                builder.setPositiveButton(submit,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                                Log.e("x3dgame", "GameMain -- > QuitGame");
                                                // The confirm button first tells the Unity GameMain
                                                // object to quit, then sends SDK request 11 through
                                                // _Qdexit, and only then ends the process.
                                                UnityPlayer.UnitySendMessage("GameMain", "QuitGame", "quit");
                                                _Qdexit();
                                                System.exit(0);
                                            }
                                        });
                                builder.setNegativeButton(cancel,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.create().show();
                            }
                        }
                    });
                    break;
                case 142:
                    print("sdk do game exit");
                    // The SDK has already confirmed the exit, so the exit request is sent and then
                    // exit() finishes the activity and ends the process without asking the player.
                    _Qdexit();
                    exit();
                    break;
                case 143:
                    print("sdk do game exit cancel");
                    break;
                case 4000:
                    if (data == null) break;
                    // Payment messages are forwarded only when pay_msg is present. A type of "1"
                    // goes to Eject_PayMsg, "2" goes to PayLimit_ToReal, and any other type is
                    // dropped.
                    if (data.containsKey("pay_msg")) {
                        String type = data.getString("type");
                        String pay_msg = data.getString("pay_msg");

                        if (type != null && type.equals("1")) {
                            PlatformInterfaceManager.Instance().CallScriptFunc("Eject_PayMsg", pay_msg);
                        } else if (type != null && type.equals("2")) {
                            PlatformInterfaceManager.Instance().CallScriptFunc("PayLimit_ToReal", pay_msg);
                        }
                    }

                    break;
                case 1200:
                    print("Do_Send_Webus_Data");
                    // String.valueOf turns a missing key into the text "null". If webus_callback
                    // is absent, the script function named "null" is called.
                    String webusNum = String.valueOf(data.get("webus_num"));
                    String webusCallback = String.valueOf(data.get("webus_callback"));
                    Log.d(TAG, "CallScriptFunc " + webusCallback + " data " + webusNum);
                    PlatformInterfaceManager.Instance().CallScriptFunc(webusCallback, webusNum);
                    break;
                case 5001:
                    if (data == null) break;
                    Log.e("SELECTS", "game call Do_Retuen_Anti_Sign:" + data.toString());
                    // The two keys are checked on their own, so one Bundle can trigger both the
                    // Anti and the Anti_gift script calls.
                    if (data.containsKey("user_type")) {
                        String antistr = data.getString("user_type");
                        PlatformInterfaceManager.Instance().CallScriptFunc("Anti", antistr);
                    }
                    if (data.containsKey("gift_qualification")) {
                        String antistr = data.getString("gift_qualification");
                        PlatformInterfaceManager.Instance().CallScriptFunc("Anti_gift", antistr);
                    }

                    break;
                case 2001:
                    // Returning here has the same effect as break, because nothing follows the
                    // switch.
                    if (data == null) {
                        Log.e("SELECTS", "game call Do_Can_Select_Server is null");
                        return;
                    }
                    Log.e("SELECTS", "game call Do_Can_Select_Server:" + data.toString());
                    String canSelect = data.getString("canselect");
                    PlatformInterfaceManager.Instance().CallScriptFunc("selectS_call", canSelect);
                    break;
                case 6000:
                    String sdkLog = "";
                    try {
                        if (data != null) {
                            sdkLog = "(ip:" + (String) data.get("ip") + ")(tag:" + (String) data.get("tag") + ")(step:" + (String) data.get("step") + ")(log:" + (String) data.get("log") + ")";

                        }
                        PlatformInterfaceManager.Instance().CallScriptFunc("LogBySDK", sdkLog);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    break;
            }

        }
    };

    /**
     * Tells the game through PlatformHelper that the SDK session ended. It is called after the
     * local state has already been reset.
     */
    private void Logout() {
        PlatformHelper.logoutCallback();
    }

    /**
     * Finishes the activity and then ends the process, so no later lifecycle code runs.
     */
    private void exit() {
        mContext.finish();
        System.exit(0);
    }


    /**
     * Sends SDK request 170 with no data.
     */
    @Override
    public void _QdQQVPlus() {
        Log.d(TAG, "_QdQQVPlus");
        CommonSdkFactory.getSdk(mContext, this.callback).doCallFunc(170, null, null, null);
    }

    /**
     * Stores the activity first, because the posted runnable and every later request depend on
     * mContext.
     */
    @Override
    public void _Qdinit(Activity mainactivity) {
        this.mContext = mainactivity;
        Log.i(TAG, "qd init call.");

        mContext.runOnUiThread(new Runnable() {
            public void run() {

                try {
                    // The meta-data is read on the UI thread inside the runnable, so the app id
                    // and key fields are still unset when the constructor returns.
                    ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                    CommonSDK_AppID = appInfo.metaData.getString("CommonSDK_AppID");
                    // Keeps the text from index 8 onward. For example, a twelve-character value
                    // leaves its last four characters.
                    CommonSDK_AppID=CommonSDK_AppID.substring(8);
                    CommonSDK_AppKey = appInfo.metaData.getString("CommonSDK_AppKey");
                    CommonSDK_AppKey=CommonSDK_AppKey.substring(8);
                    Log.e("x3dgame", "CommonSDK_AppID : " + CommonSDK_AppID);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "Can't Read the appid and token from mainfest");
                    e.printStackTrace();
                }

                Map<String, Object> data = new HashMap<String, Object>();
                data.put("appid", CommonSDK_AppID);
                data.put("appkey", CommonSDK_AppKey);
                // Init (request 1) is sent before request 4004. Its outcome comes back on the
                // callback as code 100 or 101.
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                        1, null, data, null);
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                        4004, null, null, null);
            }
        });
    }

    /**
     * Sends SDK exit request 11. Both exit paths in the callback call this before ending the
     * process.
     */
    @Override
    public void _Qdexit() {
        print("game call sdk exit");
        CommonSdkFactory.getSdk(mContext, callback)
                .doCallFunc(11, null, null, null);
    }

    /**
     * MD5 of the given string as lowercase hex.
     */
    private static String Md5(String msg) {
        // Hashes the bytes in the platform default charset. If MD5 is unavailable, it prints the
        // error and returns an empty string.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(msg.getBytes());
            byte[] digest = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF maps a negative byte into the range 0 to 255, and single hex
                // digits get a leading zero. For example, byte -1 gives "ff" and byte 10 gives
                // "0a", so the result is always 32 characters.
                if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
                    sb.append("0").append(
                            Integer.toHexString(0xFF & digest[i]));
                } else {
                    sb.append(Integer.toHexString(0xFF & digest[i]));
                }
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Runs the base class handler first and then forwards start to the SDK as request 1005. The
     * other lifecycle methods follow the same order with their own codes.
     */
    @Override
    public void _QdonStart() {
        print("game call sdk onStart");
        super._QdonStart();
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                1005, null, null, null);

    }

    /**
     * Forwards stop as request 1006 after the base class handler.
     */
    @Override
    public void _QdonStop() {
        print("game call sdk onStop");
        super._QdonStop();
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                1006, null, null, null);
    }

    /**
     * Forwards restart as request 1007 after the base class handler.
     */
    @Override
    public void _QdonRestart() {
        print("game call sdk onRestart");
        super._QdonRestart();
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                1007, null, null, null);
    }

    /**
     * Passes the game's text unchanged under the key "json" with request 166, without parsing it.
     */
    @Override
    public void _QdFirstRecharge(String pText) {
        Log.d(TAG, "_QdFirstRecharge");
        Map<String, Object> jsonData = new HashMap<String, Object>();
        jsonData.put("json", pText);
        CommonSdkFactory.getSdk(mContext, this.callback).doCallFunc(166, null, jsonData, null);
    }

    /**
     * Wraps the new intent under "intent" and sends it as request 1008.
     */
    @Override
    public void _QdonNewIntent(Intent intent) {
        print("game call sdk onNewIntent");
        super._QdonRestart();
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("intent", intent);
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                1008, null, data, null);
    }

    /**
     * Forwards resume as request 1000 after the base class handler.
     */
    @Override
    public void _QdonResume() {
        print("game call sdk onResume");
        super._QdonResume();
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                1000, null, null, null);
        Log.i(TAG, "_QdonResume end");
    }

    /**
     * Forwards pause as request 1001 after the base class handler.
     */
    @Override
    public void _QdonPause() {
        print("game call sdk onPause");
        super._QdonPause();
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                1001, null, null, null);
    }

    /**
     * The game's runnable is handed to the SDK as the last argument of request 17, so the SDK
     * decides when it runs.
     */
    @Override
    public void _QddoSdkQuit(final Runnable run) {
        print("game call sdk quit");
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                        17, null, null, run);
            }
        });

    }

    /**
     * Destroy is posted to the UI thread as request 1002 and does not call the base class handler.
     */
    @Override
    public void _QdonDestory() {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                        1002, null, null, null);
            }
        });

    }

    /**
     * Returns true, so the game always takes the SDK quit path.
     */
    @Override
    public boolean _QdisSdkQuit() {
        return true;
    }

    /**
     * Request codes and result codes are boxed into the map next to the result intent and sent as
     * request 1003.
     */
    @Override
    public void _QdonActivityResult(int requestCode, int resultCode, Intent data) {
        super._QdonActivityResult(requestCode, resultCode, data);
        print("game call sdk on activity result");
        Map<String, Object> adata = new HashMap<String, Object>();
        adata.put("requestCode", requestCode);
        adata.put("resultCode", resultCode);
        adata.put("data", data);
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                1003, null, adata, null);
    }

    /**
     * Before starting login with request 18, tells the script through customer_is_open whether the
     * webus plugin is present, as "1" or "0".
     */
    @Override
    public void _QdopenLogin() {
        print("game call sdk openlogin");
        mContext.runOnUiThread(new Runnable() {
            public void run() {

                if (QdPluginsManager.getInstance().hasWebusPlugin()) {
                    PlatformInterfaceManager.Instance().CallScriptFunc("customer_is_open", "1");
                } else {
                    PlatformInterfaceManager.Instance().CallScriptFunc("customer_is_open", "0");
                }
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                        18, null, null, null);
            }
        });


    }

    /**
     * Resets the login state and the enter-server flag at once on the calling thread. Unlike the
     * SDK logout callback, it keeps userInfoMap and haveMessage, and it posts request 10.
     */
    @Override
    public void _Qdlogout(final String username) {
        mLoginState = 0;
        canenterserver = true;
        print("game call sdk logout");
        final Map<String, Object> data = new HashMap<String, Object>();
        data.put("username", username);
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                        10, null, data, null);
            }
        });
    }

    /**
     * All four arguments, including the untyped objParam, go into request 2 unchanged. The result
     * arrives later on the callback as code 110/115, 111 or 113.
     */
    @Override
    public void _Qdlogin(final String username, final String passwd, final String strParam, final Object objParam) {
        print("game call sdk login");
        final Map<String, Object> data = new HashMap<String, Object>();
        data.put("username", username);
        data.put("passwd", passwd);
        data.put("strparam", strParam);
        data.put("objparam", objParam);
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                        2, null, data, null);
            }
        });
    }

    /**
     * Posts request 12 and returns 0 right away. The return value never reflects mLoginState.
     */
    @Override
    public int _QdgetLoginState(String username) {
        print("game call sdk login state");
        final Map<String, Object> data = new HashMap<String, Object>();
        data.put("username", username);
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                        12, null, data, null);
            }
        });
        return 0;
    }

    /**
     * Returns the platform ditch id with surrounding whitespace trimmed.
     */
    @Override
    public String _QdgetChannelId() {
        return QdPlatInfo.getInstance().getDitchId().trim();
    }

    /**
     * Reads the manifest again on each call and drops the same eight leading characters as
     * _Qdinit. If the package cannot be found, it returns "error".
     */
    @Override
    public String _QdgetPlatformAppId() {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);

            return appInfo.metaData.getString("CommonSDK_AppID").substring(8);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "error";
    }

    @Override
    public void _QdopenYYBLogin(int loginType) {
    }

    /**
     * Sends SDK request 51 with no data.
     */
    @Override
    public void _QdAssociateAccount() {
        Log.d(TAG, "_QdAssociateAccount");
        CommonSdkFactory.getSdk(mContext, this.callback).doCallFunc(51, null, null, null);
    }

    /**
     * Sends request 167 and ignores the pchat argument.
     */
    @Override
    public void _QdShowVipDialog(String pchat) {
        CommonSdkFactory.getSdk(mContext, this.callback).doCallFunc(167, null, null, null);
    }

    /**
     * Sends SDK request 53 with no data.
     */
    @Override
    public void _QdLogoutOrBind() {
        Log.d(TAG, "_QdLogoutOrBind");
        CommonSdkFactory.getSdk(mContext, this.callback).doCallFunc(53, null, null, null);
    }

    /**
     * Sends SDK request 55 with no data.
     */
    @Override
    public void _QdFirstLaunch() {
        Log.d(TAG, "_QdFirstLaunch");
        CommonSdkFactory.getSdk(mContext, this.callback).doCallFunc(55, null, null, null);
    }

    /**
     * Sends SDK request 52 with no data.
     */
    @Override
    public void _QdOfficialAccount() {
        Log.d(TAG, "_QdOfficialAccount");
        CommonSdkFactory.getSdk(mContext, this.callback).doCallFunc(52, null, null, null);
    }

    /**
     * Works in two stages. Named event types copy fields from the JSON message into a map, send
     * one SDK request each, and return. Types that match no case, or whose JSON fails, go on to a
     * lookup in PlatformSdkAction.sHashMap.
     */
    @Override
    public void _QdSendStatistic(String type, String msg) {
        print("_QdSendStatistic, type:" + type + ", msg:" + msg);
        ObvifenLoggerHelper.info(TAG, "_QdSendStatistic type = " + type + ",msg = " + msg);
        JSONObject json = null;
        try {
            // json stays null when msg is null, empty or "[]". Event types that need no fields
            // still work in that case.
            if (msg != null && !msg.equals("") && !msg.equals("[]")) {
                json = new JSONObject(msg);
            }
            /*****************
             ***SDK打点**********
             *****************/
            Map<String, Object> dataCommon = new HashMap<String, Object>();
            // JSONObject.get throws JSONException when a field is missing. That exception is
            // caught below, so no request is sent for the event and the type then goes through the
            // sHashMap lookup.
            switch (type) {
                case "EVENT_NAME_CHAT":
                    dataCommon.put("EVENT_PARAM_SERVER_ID", json.get("EVENT_PARAM_SERVER_ID"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(93, null, dataCommon, null);
                    return;
                case "EVENT_NAME_CHAT_OPEN":
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(102, null, null, null);
                    return;
                case "EVENT_NAME_GAME_START":
                    dataCommon.put("EVENT_PARAM_SERVER_ID", json.get("EVENT_PARAM_SERVER_ID"));
                    dataCommon.put("EVENT_PARAM_ROLE_ID", json.get("EVENT_PARAM_ROLE_ID"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(114, null, dataCommon, null);
                    return;
                case "EVENT_NAME_FACEBOOK_SHARE":
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(118, null, dataCommon, null);
                    return;
                case "EVENT_FIVE_START":
                    dataCommon.put("serverId", json.get("serverId"));
                    dataCommon.put("roleId", json.get("roleId"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(119, null, dataCommon, null);
                    return;
                case "EVENT_NAME_ROLE_CREATE":
                    Log.e("wutest", "_QdSendStatistic EVENT_NAME_ROLE_CREATE");
                    dataCommon.put("EVENT_PARAM_ROLE_CREATE_TYPE", json.get("EVENT_PARAM_ROLE_CREATE_TYPE"));
                    dataCommon.put("EVENT_PARAM_SERVER_ID", json.get("EVENT_PARAM_SERVER_ID"));
                    dataCommon.put("EVENT_PARAM_ROLE_ID", json.get("EVENT_PARAM_ROLE_ID"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(115, null, dataCommon, null);
                    return;
                case "EVENT_NAME_MISSION":
                    dataCommon.put("EVENT_PARAM_MISSION_TYPE", json.get("EVENT_PARAM_MISSION_TYPE"));
                    dataCommon.put("EVENT_PARAM_MISSION_STATUS", json.get("EVENT_PARAM_MISSION_STATUS"));
                    dataCommon.put("EVENT_PARAM_MISSION_ID", json.get("EVENT_PARAM_MISSION_ID"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(116, null, dataCommon, null);
                    return;
                case "EVENT_NAME_GET_LEVEL":
                    dataCommon.put("EVENT_PARAM_LEVEL_TYPE", json.get("EVENT_PARAM_LEVEL_TYPE"));
                    dataCommon.put("EVENT_PARAM_LEVEL_AMOUNT", json.get("EVENT_PARAM_LEVEL_AMOUNT"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(117, null, dataCommon, null);
                    return;
                case "EVENT_NAME_GET_GAME_COIN":
                    dataCommon.put("EVENT_PARAM_CHANNEL_TYPE", json.get("EVENT_PARAM_CHANNEL_TYPE"));
                    dataCommon.put("EVENT_PARAM_CHANNEL_AMOUNT", json.get("EVENT_PARAM_CHANNEL_AMOUNT"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(81, null, dataCommon, null);
                    return;
                case "EVENT_NAME_REGISTRATION":
                    dataCommon.put("EVENT_PARAM_UID", json.get("EVENT_PARAM_UID"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(86, null, dataCommon, null);
                    return;
                case "EVENT_NAME_PURCHASE_ITEM":
                    Log.e("wutest", "json: " + json.toString());
                    // The purchase fields are read from keys spelled EVENT_PARAMS_ and sent under
                    // keys spelled EVENT_PARAM_. Renaming either side changes what the SDK
                    // receives.
                    dataCommon.put("EVENT_PARAM_PURCHASE_COIN_TYPE", json.get("EVENT_PARAMS_PURCHASE_COIN_TYPE"));
                    dataCommon.put("EVENT_PARAM_PURCHASE_AMOUNT", json.get("EVENT_PARAMS_PURCHASE_AMOUNT"));
                    dataCommon.put("EVENT_PARAM_PURCHASE_ITEM_ID", json.get("EVENT_PARAMS_PURCHASE_ITEM_ID"));
                    dataCommon.put("EVENT_PARAM_ITEM_AMOUNT", json.get("EVENT_PARAM_ITEM_AMOUNT"));
                    dataCommon.put("EVENT_PARAM_SOURCE", json.get("EVENT_PARAM_SOURCE"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(82, null, dataCommon, null);
                    return;
                case "EVENT_NAME_USE_ITEM":
                    dataCommon.put("EVENT_PARAM_USE_ITEM_ID", json.get("EVENT_PARAM_USE_ITEM_ID"));
                    dataCommon.put("EVENT_PARAM_USE_ITEM_AMOUNT", json.get("EVENT_PARAM_USE_ITEM_AMOUNT"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(83, null, dataCommon, null);
                    return;
                case "EVENT_NAME_GAME_QUIT":
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(84, null, dataCommon, null);
                    return;
                case "EVENT_NAME_GAME_RESUME":
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(85, null, dataCommon, null);
                    return;
                case "EVENT_NAME_DAILY_CHECK":
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(87, null, dataCommon, null);
                    return;
                case "EVENT_NAME_GAMEMAIL":
                    dataCommon.put("EVENT_PARAM_SERVER_ID", json.get("EVENT_PARAM_SERVER_ID"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(94, null, dataCommon, null);
                    return;
                case "EVENT_NAME_GAMEMAIL_RECEIVE":
                    dataCommon.put("EVENT_PARAM_SERVER_ID", json.get("EVENT_PARAM_SERVER_ID"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(95, null, dataCommon, null);
                    return;
                case "EVENT_NAME_SKILL_UP":
                    dataCommon.put("EVENT_PARAM_SERVER_ID", json.get("EVENT_PARAM_SERVER_ID"));
                    dataCommon.put("EVENT_PARAM_EVENT_PARAMS_SKILL_ID", json.get("EVENT_PARAM_EVENT_PARAMS_SKILL_ID"));
                    dataCommon.put("EVENT_PARAM_SKIILL_LEVEL", json.get("EVENT_PARAM_SKIILL_LEVEL"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(96, null, dataCommon, null);
                    return;
                case "EVENT_NAME_TEAM_CREATE":
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(97, null, dataCommon, null);
                    return;
                case "EVENT_NAME_TEAM_JOIN":
                    dataCommon.put("EVENT_PARAM_TEAM_ID", json.get("EVENT_PARAM_TEAM_ID"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(98, null, dataCommon, null);
                    return;
                case "EVENT_NAME_TEAM_QUIT":
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(99, null, dataCommon, null);
                    return;
                case "EVENT_NAME_OPEN_BACKPACK":
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(100, null, dataCommon, null);
                    return;
                case "EVENT_NAME_CHAT_OPEN_GUILD":
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(103, null, dataCommon, null);
                    return;
                case "EVENT_NAME_ENTER_ACTIVITY":
                    dataCommon.put("EVENT_PARAM_SERVER_ID", json.get("EVENT_PARAM_SERVER_ID"));
                    dataCommon.put("EVENT_PARAMS_ACTIVITY_ID", json.get("EVENT_PARAMS_ACTIVITY_ID"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(101, null, dataCommon, null);
                    return;
                case "EVENT_NAME_COMBAT_POWER":
                    dataCommon.put("EVENT_PARAM_POWER_AMOUNT", json.get("EVENT_PARAM_POWER_AMOUNT"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(104, null, dataCommon, null);
                    return;
                case "EVENT_NAME_GAME_USER_INFO":
                    dataCommon.put("EVENT_PARAM_ROLE_ID", json.get("EVENT_PARAM_ROLE_ID"));
                    dataCommon.put("EVENT_PARAM_USER_LEVEL", json.get("EVENT_PARAM_USER_LEVEL"));
                    dataCommon.put("EVENT_PARAM_USER_CP", json.get("EVENT_PARAM_USER_CP"));
                    dataCommon.put("EVENT_PARAM_USER_VIPLEVEL", json.get("EVENT_PARAM_USER_VIPLEVEL"));
                    dataCommon.put("EVENT_PARAM_USER_CASH_POINT", json.get("EVENT_PARAM_USER_CASH_POINT"));
                    dataCommon.put("EVENT_PARAM_USER_GAME_POINT", json.get("EVENT_PARAM_USER_GAME_POINT"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(105, null, dataCommon, null);
                    return;
                case "EVENT_NAME_STORE_OPEN":
                    dataCommon.put("EVENT_PARAM_SERVER_ID", json.get("EVENT_PARAM_SERVER_ID"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(92, null, dataCommon, null);
                    return;
                case "EVENT_NAME_STORE_CLOSE":
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(106, null, dataCommon, null);
                    return;
                case "EVENT_NAME_GIFT_CODE":
                    dataCommon.put("EVENT_PARAM_GIFT_ITEM_ID", json.get("EVENT_PARAM_GIFT_ITEM_ID"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(107, null, dataCommon, null);
                    return;
                case "EVENT_NAME_STAGE_START":
                    dataCommon.put("EVENT_PARAM_STAGE_ID", json.get("EVENT_PARAM_STAGE_ID"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(110, null, dataCommon, null);
                    return;
                case "EVENT_NAME_STAGE_END":
                    dataCommon.put("EVENT_PARAM_STAGE_ID", json.get("EVENT_PARAM_STAGE_ID"));
                    dataCommon.put("EVENT_PARAM_STAGE_STATUS", json.get("EVENT_PARAM_STAGE_STATUS"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(111, null, dataCommon, null);
                    return;
                case "EVENT_NAME_ITEM_GET":
                    dataCommon.put("EVENT_PARAM_USE_ITEM_ID", json.get("EVENT_PARAM_USE_ITEM_ID"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(112, null, dataCommon, null);
                    return;
                case "EVENT_NAME_STAGE_QUICK_PASS":
                    dataCommon.put("EVENT_PARAM_STAGE_ID", json.get("EVENT_PARAM_STAGE_ID"));
                    dataCommon.put("EVENT_PARAM_PASS_NUM", json.get("EVENT_PARAM_PASS_NUM"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(113, null, dataCommon, null);
                    return;
                case "EVENT_NAME_FIRST_PAY":
                    dataCommon.put("EVENT_PARAM_CHANNEL_AMOUNT", json.get("EVENT_PARAM_CHANNEL_AMOUNT"));
                    dataCommon.put("EVENT_PARAM_VALUE_TO_SUM", json.get("EVENT_PARAM_VALUE_TO_SUM"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(88, null, dataCommon, null);
                    return;
            }
        } catch (JSONException e2) {
            Log.e("wutest", e2.getMessage());
            e2.printStackTrace();
        }

        // Maps an event type to an action number. Only 4, 9, 10, 11, 12 and 13 do anything. Other
        // numbers are ignored, and unknown types are only logged.
        HashMap<String, Integer> sHashMap = PlatformSdkAction.sHashMap;
        if (sHashMap.containsKey(type)) {
            switch (sHashMap.get(type)) {
                case 4:
                    if (userInfoMap != null) {
                        // Stores the raw message text as roleCTime and creates the map on first
                        // use.
                        userInfoMap.put("roleCTime", msg);
                    } else {
                        userInfoMap = new HashMap<String, Object>();
                        userInfoMap.put("roleCTime", msg);
                    }
                    break;
                case 9:
                    Log.e("dosendstatic anti", "dosendstatic anti");
                    // Actions 9, 10 and 11 send SDK requests 4002, 4003 and 4001 with no data.
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(4002, null, null, null);
                    break;
                case 10:
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(4003, null, null, null);
                    break;
                case 11:
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(4001, null, null, null);
                    break;
                case 12:
                    Log.e(TAG, "Level_Change_Action"+msg);
                    try {
                        if (userInfoMap == null) {
                            userInfoMap = new ConcurrentHashMap<String, Object>();
                        }
                        if (msg != null) {
                            // All eight fields are required. If one is missing, for example
                            // role_id, the fields put before it stay in userInfoMap, the
                            // JSONException is caught, and no statistic is sent.
                            json = new JSONObject(msg);
                            Log.d("wutest", "level test -----: "+json.toString());
                            userInfoMap.put("serverName", json.getString("server_name"));
                            userInfoMap.put("roleName", json.getString("role_name"));
                            userInfoMap.put("platformUserId", json.getString("platform_id"));
                            userInfoMap.put("sid", json.getString("server_id"));
                            userInfoMap.put("roleCTime", json.getString("role_create_time"));
                            userInfoMap.put("rid", json.getString("role_id"));
                            userInfoMap.put("platformUserName", json.getString("plat_user_name"));
                            userInfoMap.put("roleLevel", json.getString("role_level"));
                            Log.e(TAG,"Level_Change_Action_map"+userInfoMap.toString());
                        }

                        // level 1 means the role was just created
                        if (msg != null && json.getString("role_level").equals("1")) {
                            // The level is compared as text, so "01" counts as a level change and
                            // not as a new role.
                            print("game call createrole");
                            doStatistic("createRole");
                        } else if (msg != null && !json.getString("role_level").equals("1")) {
                            print("game call levelup");
                            doStatistic("levelChange");
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;
                case 13:
                    // forward every field of the JSON message to the SDK
                    mContext.runOnUiThread(new Runnable() {
                        // msg is parsed on the UI thread, and each top-level JSON value is copied
                        // as-is into request 1100. Text that is not JSON is only logged.
                        @Override
                        public void run() {
                            try {
                                JSONObject info = new JSONObject(msg);
                                Map<String, Object> infoMap = new HashMap<String, Object>();
                                Iterator<String> keys = info.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    infoMap.put(key, info.get(key));
                                }
                                Log.d(TAG, "info is " + infoMap.toString());
                                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1100, null, infoMap, null);
                            } catch (JSONException e) {
                                Log.e(TAG, "sendSDKStatistic fatal error: msg of case 20 is no json string");
                            }
                        }
                    });
                    break;
            }
        } else {
            Log.e(TAG, "_QdSendStatistic have no this key");
        }
    }

    /**
     * Posts request 9 to the UI thread.
     */
    @Override
    public void _QdopenUserPanel() {
        print("game call openUserPanel");
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(9, null, null, null);
            }
        });
    }

    /**
     * The map is built on the caller's thread and request 7 is then posted to the UI thread.
     */
    @Override
    public void _QdopenPay(int chargeId, int amount, int price, int pid, int sid, int rid,
                           String platformUserId, String platformUserName, String serverName,
                           String moneyName, float exchange, String roleName, String extra,
                           String ext1, String ext2, String ext3) {
        print("game call sdk open pay");
        // Numeric arguments are stored as strings. For example, exchange 10.0f becomes "10.0".
        final Map<String, Object> data = new HashMap<String, Object>();
        data.put("pid", String.valueOf(pid));
        Log.i("testPay==", " pid is: " + pid);
        data.put("chargeId", String.valueOf(chargeId));
        Log.i("testPay==", " chargeId is: " + chargeId);
        data.put("price", String.valueOf(price));
        Log.i("testPay==", " price is: " + price);
        data.put("amount", String.valueOf(amount));
        Log.i("testPay==", " amount is: " + amount);
        data.put("rid", String.valueOf(rid));
        Log.i("testPay==", " rid is: " + rid);
        data.put("platformUserId", platformUserId);
        Log.i("testPay==", " platformUserId is: " + platformUserId);
        data.put("platformUserName", platformUserName);
        Log.i("testPay==", " platformUserName is: " + platformUserName);
        data.put("sid", String.valueOf(sid));
        Log.i("testPay==", " sid is: " + sid);
        data.put("serverName", serverName);
        Log.i("testPay==", " serverName is: " + serverName);
        data.put("moneyName", moneyName);
        Log.i("testPay==", " moneyName is: " + moneyName);
        data.put("exchange", String.valueOf(exchange));
        Log.i("testPay==", " exchange is: " + exchange);
        data.put("roleName", roleName);
        Log.i("testPay==", " roleName is: " + roleName);
        // The description joins the amount and the currency name with no separator. For example,
        // 60 and "gold" give "60gold".
        data.put("description", amount + moneyName);
        data.put("extra", extra);
        Log.i("testPay==", " extra is: " + extra);
        data.put("ext1", ext1);
        Log.i("testPay==", " ext1 is: " + ext1);
        data.put("ext2", ext2);
        Log.i("testPay==", " ext2 is: " + ext2);
        data.put("ext3", ext3);
        Log.i("testPay==", " ext3 is: " + ext3);
        if (!("\u7d2b\u9752\u53cc\u5251").equals("")) {
            data.put("gameName", "\u7d2b\u9752\u53cc\u5251");
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                        7, null, data, null);
            }
        });
    }

    /**
     * Fills userInfoMap with the current role. Every value is stored as a string, and the values
     * are then used for the enter-server report and any pending createRole report.
     */
    @Override
    public void _QdsetUserInfo(int pid, int sid, int rid, String platformUserId,
                               String platformUserName, String serverName, String roleName,
                               int roleLevel, String extra) {
        print("game call sdk set User Info");

        if (userInfoMap == null) {
            userInfoMap = new ConcurrentHashMap<String, Object>();
        }

        // When no server name is given, the server id followed by a fixed suffix is used instead.
        if (serverName == null || serverName.length() == 0) {
            serverName = sid + "服";
        }
        userInfoMap.put("pid", String.valueOf(pid));
        userInfoMap.put("rid", String.valueOf(rid));
        // String.valueOf stores a null name as the text "null", so no map value is ever null here.
        userInfoMap.put("platformUserId", String.valueOf(platformUserId));
        userInfoMap.put("platformUserName", String.valueOf(platformUserName));
        userInfoMap.put("sid", String.valueOf(sid));
        userInfoMap.put("serverName", String.valueOf(serverName));
        userInfoMap.put("roleName", String.valueOf(roleName));
        userInfoMap.put("roleLevel", String.valueOf(roleLevel));
        haveMessage=true;
        // Enter-server is reported only the first time after construction or a logout, because the
        // flag is cleared here and set again only by the logout paths.
        if (canenterserver) {
            doStatistic("enterServer");
            canenterserver = false;
        }

        // a createRole report that arrived before the user info is sent now
        if(invokeCreateRoleFail){
            invokeCreateRoleFail=false;
            // The live userInfoMap is sent directly on the calling thread, not a copy posted to
            // the UI thread as in doStatistic.
            CommonSdkFactory.getSdk(mContext, callback).doCallFunc(2001, null, userInfoMap, null);
        }
    }

    /**
     * Writes every trace message at error level under one shared tag.
     */
    private void print(String msg) {

        Log.e("GamePlatform","" + msg);
    }

    /**
     * Copies userInfoMap before posting, so later changes to the map do not alter a report that is
     * still queued. It does nothing while the map is null.
     */
    private synchronized void doStatistic(final String action) {
        if (userInfoMap == null) return;

        final Map userInfoMapToCommonSdk = new ConcurrentHashMap<String, Object>();
        Set set = userInfoMap.entrySet();
        for (Iterator it = set.iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = entry.getKey().toString();
            Object value = entry.getValue();
            userInfoMapToCommonSdk.put(key,value);
        }

        // Without user info, createRole only sets invokeCreateRoleFail and discards the copy.
        // _QdsetUserInfo sends the report later with its own map.
        if (action != null && action.equals("createRole")) {
            if(!haveMessage){
                invokeCreateRoleFail=true;
            }else{
                print("createRole-doStatistic");
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(2001, null, userInfoMapToCommonSdk, null);
                    }
                });

            }


        } else if (action != null && action.equals("levelChange")) {
            // Level changes are always sent as request 2002, whether or not user info has arrived.
            print("levelChange-doStatistic");
            Log.e("wutest", "level test userInfoMapToCommonSdk: "+userInfoMapToCommonSdk.toString());
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(2002, null, userInfoMapToCommonSdk, null);
                }
            });

        } else if (action != null && action.equals("enterServer")) {
            // Enter-server is sent as request 2101. Its only caller is _QdsetUserInfo, after the
            // map is filled.
            print("enterServer-doStatistic");
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(2101, null, userInfoMapToCommonSdk, null);
                }
            });
        }
    }

    /**
     * Returns null for every code.
     */
    @Override
    public String _QdgetError(String code) {
        return null;
    }

    @Override
    public void _QdplayAnimation() {

    }

    @Override
    public void _QdshowDialog(String title, String content) {

    }
    /**
     * Returns "true" or "false" as text. Below KitKat it always answers "true", because the
     * app-ops check cannot be used there.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public String _QdCheckNotification() {
        Log.e(TAG, "lua call CheckNotification");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appinfo = mContext.getApplicationInfo();
            String pkg = mContext.getApplicationContext().getPackageName();
            int uid = appinfo.uid;
            Class<?> appOpsClass = null;
            try {
                // Above Android N, asks the notification service through reflection. Below that,
                // reads the post-notification app op.
                if( Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
                    try {
                        // ask the notification service through its hidden binder interface
                        NotificationManager service =(NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Any reflective failure on this path is logged and answered "true".
                        Method method = service.getClass().getDeclaredMethod("getService");
                        method.setAccessible(true);
                        Object object = method.invoke(service);
                        Method method1 = object.getClass().getDeclaredMethod("areNotificationsEnabledForPackage" ,String.class,int.class);
                        method1.setAccessible(true);
                        ObvifenLoggerHelper.debug(TAG, "(Boolean) method.invoke(sService, pkg, uid)" + method1.invoke(object, pkg, uid));
                        // The method is invoked a second time here, and this call's Boolean is the
                        // one returned.
                        return ((Boolean)method1.invoke(object, pkg, uid)).equals(true)? "true" : "false";
                    }catch (Exception e){
                        ObvifenLoggerHelper.debug(TAG, "Build.VERSION.SDK_INT >= 24 Exception e " + e.toString());
                        return "true";
                    }
                }else {
                    // Reads the static OP_POST_NOTIFICATION field by reflection. Its argument is
                    // ignored because the field is static.
                    appOpsClass = Class.forName(AppOpsManager.class.getName());
                    Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                    Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                    int value = (int) opPostNotificationValue.get(Integer.class);
                    ObvifenLoggerHelper.debug(TAG, "value = " + value);
                    ObvifenLoggerHelper.debug(TAG, "checkOpNoThrowMethod.invoke(mAppOps, value,uid,pkg) = " + checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) + ", AppOpsManager.MODE_ALLOWED = " + AppOpsManager.MODE_ALLOWED);
                    // Any mode other than MODE_ALLOWED, for example MODE_IGNORED, is reported as
                    // "false".
                    if (((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg)) != AppOpsManager.MODE_ALLOWED) {
                        return "false";
                    }else {
                        return "true";
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // An exception on the app-ops path falls through to here and answers "false", unlike
            // the newer path, which answers "true".
            return "false";
        }
        return "true";

    }

    /**
     * Sends SDK request 4101 with no data.
     */
    @Override
    public void _QdOpenNotification() {
        Log.e(TAG, "lua call OpenNotification");
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(4101, null, null, null);
    }

    /**
     * Passes the game's message unchanged as the "url" value of request 4100.
     */
    @Override
    public void _QdOpenGuideWebview(String msg) {
        Log.e(TAG, "lua call OpenGuideWebview url="+msg);
        Map<String, Object> openUrl = new HashMap<String, Object>();
        openUrl.put("url", msg);
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(4100, null, openUrl, null);

    }

    /**
     * Unlike the other calls, this uses the SDK's synchronous return interface and returns its
     * string unchanged.
     */
    @Override
    public String _QdIsCheckPushNew() {
        Log.e(TAG, "lua call IsCheckPushNew");
        String ret = CommonSdkFactory.getSdkReturn(mContext, callback).doReturnFunc(1, null, "");
        Log.e(TAG, "lua call IsCheckPushNew result="+ ret);

        return ret;
    }

}
