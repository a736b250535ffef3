// Stand-in for the event SDK's own server (a game's server that can't be had here): a small HTTP
// server on loopback (the JDK's com.sun.net.httpserver). It keeps every event posted to /event and
// answers with a status and the UID it keeps for the device; /adjust/status answers the Adjust mode
// of the apps in apps.properties beside it.
package com.aldatia.eventserver;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventServer {
    private static final String TAG = "EventServer";
    private final HttpServer server;
    private final List<JSONObject> received = new ArrayList<JSONObject>();
    private final Map<String, String> uids = new HashMap<String, String>();
    private int lastUid = 100000;
    private final Properties apps = new Properties();

    /**
     * Starts on the port of the app's AldaTiaEventServer setting.
     */
    public static EventServer start(Context context) throws IOException, PackageManager.NameNotFoundException {
        String url = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("AldaTiaEventServer");
        return new EventServer(new URL(url).getPort());
    }

    public EventServer(int port) throws IOException {
        InputStream in = EventServer.class.getResourceAsStream("apps.properties");
        apps.load(in);
        in.close();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = read(exchange);
                try {
                    answer(exchange, exchange.getHttpContext().getPath().equals("/event") ? event(body) : adjustStatus(body));
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        };
        server.createContext("/event", handler);
        server.createContext("/adjust/status", handler);
        server.start();
        Log.d(TAG, "listening on 127.0.0.1:" + port);
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Every event posted so far, in order, as it was posted.
     */
    public synchronized List<JSONObject> received() {
        return new ArrayList<JSONObject>(received);
    }

    /**
     * Keeps a single event or an EventStackEvent batch and answers with the UID of the device of
     * its (first) event; a body that is no JSON event gets status 0.
     */
    private synchronized JSONObject event(String body) throws JSONException {
        JSONObject event;
        JSONObject first;
        try {
            event = new JSONObject(body);
            first = event.getString("EventCommand").equals("EventStackEvent")
                    ? new JSONArray(event.getString("StackData")).getJSONObject(0) : event;
        } catch (JSONException e) {
            Log.d(TAG, "no event: " + body);
            return new JSONObject().put("status", 0).put("message", "no json event");
        }
        String device = first.optString("DeviceID");
        if (!uids.containsKey(device)) {
            uids.put(device, String.valueOf(++lastUid));
        }
        received.add(event);
        Log.d(TAG, "received " + body);
        return new JSONObject().put("status", 1).put("UID", uids.get(device));
    }

    /**
     * Mode -1: AppID or sign empty; -2: unknown AppID; -100: the sign doesn't match the app's key;
     * 1: the app's status and Adjust app token.
     */
    private JSONObject adjustStatus(String body) throws JSONException {
        JSONObject request;
        try {
            request = new JSONObject(body);
        } catch (JSONException e) {
            request = new JSONObject();
        }
        String appId = request.optString("AppID");
        String sign = request.optString("Sign");
        JSONObject answer = new JSONObject();
        if (appId.isEmpty() || sign.isEmpty()) {
            return answer.put("mode", -1);
        }
        String app = apps.getProperty(appId);
        if (app == null) {
            return answer.put("mode", -2);
        }
        String[] fields = app.split(",");
        if (!md5(appId + fields[0]).equals(sign)) {
            return answer.put("mode", -100);
        }
        return answer.put("mode", 1).put("status", Integer.parseInt(fields[1])).put("AppToken", fields[2]);
    }

    private static String read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }

    private static void answer(HttpExchange exchange, JSONObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
