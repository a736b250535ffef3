/*
 * Declares the calls a platform implementation must provide so game code can drive login, payment,
 * user info, statistics, quit and the platform's panels through one type. Every method except the
 * lifecycle hooks from _QdonStart to _QdonActivityResult is abstract, so a concrete implementation
 * must define all of them. Those hooks do nothing here, so an implementation overrides only the
 * ones it needs. The class holds no state and fixes no order of calls.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.content.Intent;

/**
 * The game's platform plug-in: each platform implements the calls that the game script makes.
 * The activity lifecycle calls have empty bodies so that an implementation may call through
 * super.
 */
public abstract class IQdSDKAbstract {

    /**
     * Only receives the main activity; nothing here stores it, so an implementation keeps its own
     * reference if it needs one.
     */
    public abstract void _Qdinit(Activity mainactivity);

    public abstract void _Qdexit();

    public abstract void _QdopenLogin();

    public abstract void _Qdlogin(String username, String passwd, String strParam, Object objParam);

    public abstract void _Qdlogout(String username);

    public abstract int _QdgetLoginState(String username);

    public abstract String _QdgetChannelId();

    public abstract String _QdgetPlatformAppId();

    public abstract void _QdopenYYBLogin(int loginType);

    public abstract void _QdopenUserPanel();

    public abstract void _QdopenPay(int chargeId, int amount, int price, int pid, int sid, int rid,
                                    String platformUserId, String platformUserName, String serverName,
                                    String moneyName, float exchange, String roleName, String extra,
                                    String ext1, String ext2, String ext3);

    public abstract void _QdsetUserInfo(int pid, int sid, int rid, String platformUserId,
                                        String platformUserName, String serverName, String roleName,
                                        int roleLevel, String extra);

    public abstract void _QdSendStatistic(String type, String msg);

    /**
     * Callers may pass null, as the example game does, so implementations must accept a null
     * runnable.
     */
    public abstract void _QddoSdkQuit(Runnable run);

    public abstract boolean _QdisSdkQuit();

    public abstract String _QdgetError(String code);

    public abstract void _QdplayAnimation();

    public abstract void _QdshowDialog(String title, String content);

    public abstract void _QdQQVPlus();

    public abstract void _QdFirstRecharge(String pText);

    public abstract void _QdAssociateAccount();

    public abstract void _QdShowVipDialog(String pchat);

    public abstract void _QdLogoutOrBind();

    public abstract void _QdFirstLaunch();

    public abstract void _QdOfficialAccount();

    public abstract String _QdCheckNotification();

    public abstract void _QdOpenNotification();

    public abstract void _QdOpenGuideWebview(String msg);

    public abstract String _QdIsCheckPushNew();

    public abstract void _QdonNewIntent(Intent intent);

    /**
     * Unlike the lifecycle hooks below it, this one is abstract, so every concrete implementation
     * must supply it.
     */
    public abstract void _QdonDestory();

    public void _QdonStart() {
    }

    public void _QdonStop() {
    }

    public void _QdonRestart() {
    }

    public void _QdonResume() {
    }

    public void _QdonPause() {
    }

    public void _QdonActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
