/*
 * Collects the running app's package name, label, version and the device model with its Android
 * release into a map with the keys "pkgName", "appName", "appVersion" and "deviceInfo", all read
 * through the Context given to the constructor.
 */
package com.melrenor.process;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fwind.util.Fwind;

import java.util.HashMap;

public class ReadAppInfo {
	Context mContext;
	public ReadAppInfo(Context ctx){
		mContext = ctx;
	}
	public HashMap<String, String> getAppInfo(){
		
		HashMap<String, String> info_map = new HashMap<String, String>();

		PackageManager pm;
		String pkgName = "";
		String appName = "";
		String appVersion = "";
		String deviceInfo = "";

		try {
			pm = mContext.getPackageManager();
			pkgName = mContext.getPackageName();
			PackageInfo pi = pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// The version is built as name plus code, for example "1.2.0(12)", and a missing
				// versionName shows as the text "null".
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				appVersion = versionName + "(" + versionCode + ")";
			}
			appName = pi.applicationInfo.loadLabel(pm).toString();

			deviceInfo = Build.MODEL	+ " " + Build.VERSION.RELEASE;
		} catch (PackageManager.NameNotFoundException e) {
			Fwind.fwindlog("an error occured when collect package info:" + e);
		}

		// All four keys are always put, and any value not reached before a NameNotFoundException
		// keeps its empty-string default.
		info_map.put("pkgName", pkgName);
		info_map.put("appName", appName);
		info_map.put("appVersion", appVersion);
		info_map.put("deviceInfo", deviceInfo);
		return info_map;
	}
}
