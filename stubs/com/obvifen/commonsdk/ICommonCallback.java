// Stand-in for the channel SDK's callback (see CommonSdk.java).
package com.obvifen.commonsdk;

import android.os.Bundle;

public interface ICommonCallback {
    void commonCallFunc(int which, int code, String msg, Bundle data);
}
