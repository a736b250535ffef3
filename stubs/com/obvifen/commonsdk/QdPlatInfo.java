// Stand-in for the channel SDK's platform info (see CommonSdk.java): the channel id is the
// manifest's CommonSDK_ChannelId.
package com.obvifen.commonsdk;

import android.content.Context;
import android.content.pm.PackageManager;

public class QdPlatInfo {
    private static final QdPlatInfo instance = new QdPlatInfo();
    Context context;

    public static QdPlatInfo getInstance() {
        return instance;
    }

    public String getDitchId() {
        try {
            return String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get("CommonSDK_ChannelId"));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
