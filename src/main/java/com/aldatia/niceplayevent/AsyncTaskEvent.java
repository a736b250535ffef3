/*
 * Sends one event's JSON to the server named in the manifest and hands the answer to an optional
 * listener. fireInTheHole builds the URL from getServerUrl plus "/event", runs post on an
 * AsyncTask's background thread, and parses the answer on the main thread in onPostExecute. post
 * and getServerUrl are static and package-level, and sendHttpClient reuses both for its own path.
 * The activity and listener are fixed at construction.
 */
package com.aldatia.niceplayevent;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts an event to the event server in the background. The server's address is the manifest's
 * AldaTiaEventServer meta-data.
 */
public class AsyncTaskEvent {
    private static final String TAG = "AsyncTaskEvent";
    private final Activity mActivity;
    /**
     * May be null, in which case the server's answers are dropped.
     */
    private final AldaTiaEvent.OnOpenIdListener mOnOpenIdListener;

    public AsyncTaskEvent(Activity activity) {
        this(activity, null);
    }

    /**
     * The listener, when given, gets the status and UID that the server answers.
     */
    public AsyncTaskEvent(Activity activity, AldaTiaEvent.OnOpenIdListener onOpenIdListener) {
        mActivity = activity;
        mOnOpenIdListener = onOpenIdListener;
    }

    public void fireInTheHole(final String json) {
        // The URL is computed on the caller's thread when the call is made, and the JSON body is
        // posted unchanged.
        final String url = getServerUrl(mActivity) + "/event";
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return post(url, json);
            }

            @Override
            protected void onPostExecute(String answer) {
                // A null answer means post failed. With no listener there is nobody to tell, so
                // the answer is not parsed.
                if (answer == null || mOnOpenIdListener == null) {
                    return;
                }
                try {
                    JSONObject result = new JSONObject(answer);
                    // "status" is required: if it is missing, a JSONException is thrown and the
                    // answer is logged. "UID" is optional and becomes "" when absent. For example,
                    // {"status":0,"UID":"u1"} gives onAldaTiaUIDBack(0, "u1").
                    mOnOpenIdListener.onAldaTiaUIDBack(result.getInt("status"), result.optString("UID"));
                } catch (JSONException e) {
                    Log.e(TAG, "Event answer is no json: " + answer);
                }
            }
        }.execute();
    }

    static String getServerUrl(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("AldaTiaEventServer");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Can't read the event server from manifest");
            // With "" the URL becomes a bare path such as "/event". new URL rejects it with an
            // IOException, so post logs the failure and returns null.
            return "";
        }
    }

    /**
     * Posts the JSON body and returns the server's answer, or null when the request failed.
     */
    static String post(String url, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // Ten seconds each for connecting and for every read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Lets the request carry a body; getOutputStream below then opens the connection and
            // sends the JSON.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.close();
            // For HTTP error statuses, getInputStream throws an IOException, so 4xx and 5xx
            // answers end in the catch and return null.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the answer in 4096-byte chunks until read returns -1 at the end of the
            // stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            Log.d(TAG, "post " + url + " -> " + answer);
            return answer.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "post " + url + " failed: " + e);
            return null;
        } finally {
            // Runs on success and on failure. The connection is null only when building the URL or
            // opening it threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
