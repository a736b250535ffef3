package com.aldatia.niceplayevent;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The event SDK's local data: the Adjust adid and the AppsFlyer conversion data, the latter kept
 * encrypted.
 */
public class EventLocalData {
    private static final String TAG = "EventLocalData";
    private static final String PREFS_NAME = "aldatia_event_data";
    private static final String KEY_ADJUST_ID = "adjust_id";
    private static final String KEY_AF_INFO = "af_info";
    private static final String KEY_AF_INFO_KEY = "af_info_key";

    public static void saveAdjID(Context context, String adid) {
        prefs(context).edit().putString(KEY_ADJUST_ID, adid).commit();
    }

    /**
     * The saved adid, or "" when none was saved. The flag does not change the answer.
     */
    public static String getAdjustid(Context context, boolean isAdjust) {
        return prefs(context).getString(KEY_ADJUST_ID, "");
    }

    /**
     * Keeps the conversion data encrypted with AES under a key made for this install: the
     * preferences hold the IV and the cipher text, both in Base64.
     */
    public static void saveAndEncryptNPAFInfo(Context context, String json) throws GeneralSecurityException {
        SharedPreferences prefs = prefs(context);
        String encodedKey = prefs.getString(KEY_AF_INFO_KEY, null);
        if (encodedKey == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            encodedKey = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
        }
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(encodedKey, Base64.NO_WRAP), "AES"),
                new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
        prefs.edit().putString(KEY_AF_INFO_KEY, encodedKey)
                .putString(KEY_AF_INFO, Base64.encodeToString(iv, Base64.NO_WRAP) + ":"
                        + Base64.encodeToString(encrypted, Base64.NO_WRAP))
                .commit();
        Log.d(TAG, "AppsFlyer conversion data saved");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
