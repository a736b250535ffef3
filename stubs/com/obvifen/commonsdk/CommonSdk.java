// Stand-in for the channel SDK's call interface (a sign-in, billing and push service, not
// rebuilt). It logs every call with its number and data and answers as the service would:
// init, login, logout and quit call back; pay pays nothing; other numbers are only logged.
package com.obvifen.commonsdk;

import android.os.Bundle;
import android.util.Log;

import java.util.Map;

public class CommonSdk {
    private static final String TAG = "CommonSdk";
    private final ICommonCallback callback;

    CommonSdk(ICommonCallback callback) {
        this.callback = callback;
    }

    public void doCallFunc(int which, Object param, Map<String, Object> data, Runnable runnable) {
        Log.d(TAG, "doCallFunc " + which + " " + data);
        switch (which) {
            case 1:
                boolean given = data != null && !isEmpty(data.get("appid")) && !isEmpty(data.get("appkey"));
                callback.commonCallFunc(given ? 100 : 101, 0, given ? "init success" : "init fail", null);
                break;
            case 2:
            case 18:
                Bundle user = new Bundle();
                Object name = data == null ? null : data.get("username");
                user.putString("uid", isEmpty(name) ? "guest" : String.valueOf(name));
                user.putString("channel_id", QdPlatInfo.getInstance().getDitchId().trim());
                user.putString("login_time", String.valueOf(System.currentTimeMillis() / 1000));
                callback.commonCallFunc(110, 10, "login success", user);
                break;
            case 10:
                callback.commonCallFunc(120, 0, "logout success", null);
                break;
            case 17:
                callback.commonCallFunc(144, 0, "exit confirm", null);
                break;
            case 7:
                Log.d(TAG, "pay " + data.get("chargeId") + ": unpaid");
                break;
        }
    }

    public String doReturnFunc(int which, Object param, String arg) {
        Log.d(TAG, "doReturnFunc " + which + " " + arg);
        return "false";
    }

    private static boolean isEmpty(Object value) {
        return value == null || String.valueOf(value).isEmpty();
    }
}
