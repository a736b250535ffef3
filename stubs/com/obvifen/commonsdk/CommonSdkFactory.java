// Stand-in for the channel SDK (a sign-in, billing and push service, not rebuilt): only the
// members that PlatformSdk calls. See CommonSdk.java for what it answers.
package com.obvifen.commonsdk;

import android.app.Activity;

public class CommonSdkFactory {

    public static CommonSdk getSdk(Activity activity, ICommonCallback callback) {
        QdPlatInfo.getInstance().context = activity.getApplicationContext();
        return new CommonSdk(callback);
    }

    public static CommonSdk getSdkReturn(Activity activity, ICommonCallback callback) {
        return getSdk(activity, callback);
    }
}
