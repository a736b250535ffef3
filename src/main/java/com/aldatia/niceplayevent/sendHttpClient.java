package com.aldatia.niceplayevent;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the event server how this app's Adjust runs.
 */
public class sendHttpClient {
    private static final String TAG = "sendHttpClient";
    /**
     * The mode that a failed request or an unreadable answer reports.
     */
    private static final int MODE_FAILED = 0;
    private final Activity mActivity;
    private OnEventAdjustListener mOnEventAdjustListener;

    public sendHttpClient(Activity activity) {
        mActivity = activity;
    }

    public void setEventAdjustListener(OnEventAdjustListener onEventAdjustListener) {
        mOnEventAdjustListener = onEventAdjustListener;
    }

    /**
     * Sends the AppID with a sign made from it and the key (the key itself is not sent); the
     * server's mode, app token and status reach the listener on the main thread.
     */
    public void AdjustStatus(String AppID, String APPKEY, Application application) {
        final JSONObject request = new JSONObject();
        try {
            request.put("AppID", AppID);
            request.put("Sign", sign(AppID, APPKEY));
            request.put("PackageName", application.getPackageName());
        } catch (JSONException e) {
            Log.e(TAG, "AdjustStatus " + e);
        }
        final String url = AsyncTaskEvent.getServerUrl(mActivity) + "/adjust/status";
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return AsyncTaskEvent.post(url, request.toString());
            }

            @Override
            protected void onPostExecute(String answer) {
                int mode = MODE_FAILED;
                String appToken = "";
                int status = -1;
                try {
                    if (answer != null) {
                        JSONObject result = new JSONObject(answer);
                        mode = result.getInt("mode");
                        appToken = result.optString("AppToken");
                        status = result.optInt("status", -1);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Adjust status answer is no json: " + answer);
                }
                if (mOnEventAdjustListener != null) {
                    mOnEventAdjustListener.onProcessModeAdjust(mode, appToken, status);
                }
            }
        }.execute();
    }

    /**
     * MD5 of the AppID followed by the key, as lowercase hex; "" when either is missing.
     */
    static String sign(String appId, String appKey) {
        if (appId == null || appKey == null || appId.isEmpty() || appKey.isEmpty()) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((appId + appKey).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public interface OnEventAdjustListener {
        void onProcessModeAdjust(int mode, String AppToken, int status);
    }
}
