/*
 * Robolectric tests for PlatformSdk, which sits between the game script and a channel SDK. Each
 * test builds a new activity and PlatformSdk, then clears the log so that init calls do not show
 * up. Calls into the SDK are read from CommonSdk log lines as "number data", and calls into the
 * script from UnityPlayer lines as "function(arg)". Answers from the SDK are fed in through
 * sdk.callback.commonCallFunc.
 */
package com.obvifen.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.obvifen.x3dgame.lib.PlatformInterfaceDelegation;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class PlatformSdkTest {
    /**
     * Deliberately left as an open JSON object; each test appends role_level and the closing
     * brace.
     */
    private static final String USER_INFO = "{\"server_name\":\"S1\",\"role_name\":\"Hero\",\"platform_id\":\"p1\","
            + "\"server_id\":\"1\",\"role_create_time\":\"1700000000\",\"role_id\":\"77\",\"plat_user_name\":\"u1\",";
    private Activity activity;
    private PlatformSdk sdk;

    @Before
    public void setUp() {
        // exit_flag is static, so it is reset here. This makes quitting show the dialog unless a
        // test sets the flag.
        PlatformInterfaceDelegation.exit_flag = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new PlatformSdk(activity);
        // Clearing after the constructor hides the init calls; initSends builds a second
        // PlatformSdk to see them.
        ShadowLog.clear();
    }

    /**
     * The calls that reached the channel SDK's stand-in, as "number data".
     */
    private static List<String> sdkCalls() {
        return Host.logs("CommonSdk").stream().filter(m -> m.startsWith("doCallFunc "))
                .map(m -> m.substring("doCallFunc ".length())).collect(Collectors.toList());
    }

    private static List<String> sdkNumbers() {
        // The first word of each call is its number.
        return sdkCalls().stream().map(c -> c.split(" ")[0]).collect(Collectors.toList());
    }

    /**
     * What reached the game script, as "function(arg)".
     */
    private static List<String> script() {
        return Host.logs("UnityPlayer").stream().map(m -> m.substring("GameMain.".length())).collect(Collectors.toList());
    }

    private static String md5(String text) throws Exception {
        // signum 1 keeps the digest positive, and %032x pads to 32 hex digits, so leading zero
        // bytes are kept.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }

    private void setUserInfo() {
        // Sends 2101 the first time after construction or a logout; enterServerIsSentOncePerLogin
        // checks this.
        sdk._QdsetUserInfo(1, 1, 77, "p1", "u1", "", "Hero", 5, "");
    }

    @Test
    public void initSendsTheManifestAppIdAndKeyThen4004() {
        new PlatformSdk(activity);
        List<String> calls = sdkCalls();
        // Init sends 1 with appid and appkey, then 4004 with null data.
        assertEquals(2, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("1 ") && calls.get(0).contains("appid=10001")
                && calls.get(0).contains("appkey=7f3a9c2e41"));
        assertEquals("4004 null", calls.get(1));
        assertTrue(Host.logs("GamePlatform").contains("sdk do init success"));
        assertEquals("10001", sdk._QdgetPlatformAppId());
        assertEquals("gp2001", sdk._QdgetChannelId());
    }

    @Test
    public void loginHandsTheSortedSignedPairsToTheScript() throws Exception {
        sdk._QdopenLogin();
        sdk._Qdlogin("player1", "secret", "", null);
        // openLogin sends 18 and login sends 2. The script gets customer_is_open(0) first and
        // loginResult at index 2.
        assertEquals(Arrays.asList("18", "2"), sdkNumbers());
        List<String> script = script();
        assertEquals("customer_is_open(0)", script.get(0));
        JSONObject login = new JSONObject(script.get(2).replaceAll("^loginResult\\((.*)\\)$", "$1"));
        assertEquals(1, login.getInt("state"));
        assertEquals("player1", login.getString("uid"));
        assertEquals("gp2001", login.getString("channel_id"));
        // The sign is the MD5 of the values in key order, channel_id, login_time, uid; state is
        // not included.
        assertEquals(md5("gp2001" + login.getString("login_time") + "player1"), login.getString("sign"));
    }

    @Test
    public void onlyCode10IsSignedAndPairsComeSorted() throws Exception {
        // Pairs come out sorted by key. Only the call whose second argument is 10 gets a sign: a=1
        // and b=2 give md5("12").
        sdk.callback.commonCallFunc(115, 0, "", Host.bundle("b", "2", "a", "1"));
        sdk.callback.commonCallFunc(110, 10, "", Host.bundle("b", "2", "a", "1"));
        assertEquals(Arrays.asList("loginResult({\"state\":1,\"a\":\"1\",\"b\":\"2\"})",
                "loginResult({\"state\":1,\"a\":\"1\",\"b\":\"2\",\"sign\":\"" + md5("12") + "\"})"), script());
    }

    @Test
    public void logoutResetsTheStateAndTellsTheScript() {
        sdk._Qdlogout("player1");
        assertEquals(Arrays.asList("10"), sdkNumbers());
        assertTrue(Host.logs("GamePlatform").contains("sdk do logout success"));
        assertEquals(Arrays.asList("logoutCallback()"), script());
    }

    @Test
    public void enterServerIsSentOncePerLogin() {
        // The second setUserInfo sends nothing. After a logout, setUserInfo sends 2101 again.
        setUserInfo();
        setUserInfo();
        sdk._Qdlogout("player1");
        setUserInfo();
        assertEquals(Arrays.asList("2101", "10", "2101"), sdkNumbers());
        // Server id 1 becomes the serverName "1服".
        assertTrue(sdkCalls().get(0).contains("serverName=1服"));
    }

    @Test
    public void payGoesToTheSdkUnpaidAndPayMessagesToTheScript() {
        // Pay sends 7: chargeId 3, a description joining 60 and gold, and exchange 10f printed as
        // 10.0. The SDK leaves the order unpaid.
        sdk._QdopenPay(3, 60, 6, 1, 1, 77, "p1", "u1", "S1", "gold", 10f, "Hero", "x", "", "", "");
        String pay = sdkCalls().get(0);
        assertTrue(pay, pay.startsWith("7 ") && pay.contains("chargeId=3") && pay.contains("description=60gold")
                && pay.contains("exchange=10.0"));
        assertTrue(Host.logs("CommonSdk").contains("pay 3: unpaid"));

        // Code 4000 with type 1 goes to Eject_PayMsg and type 2 to PayLimit_ToReal; type 3 reaches
        // the script nowhere.
        sdk.callback.commonCallFunc(4000, 0, "", Host.bundle("type", "1", "pay_msg", "first"));
        sdk.callback.commonCallFunc(4000, 0, "", Host.bundle("type", "2", "pay_msg", "limit"));
        sdk.callback.commonCallFunc(4000, 0, "", Host.bundle("type", "3", "pay_msg", "other"));
        assertEquals(Arrays.asList("Eject_PayMsg(first)", "PayLimit_ToReal(limit)"), script());
    }

    @Test
    public void statisticsGoToTheSdkByTypeAndActionTable() {
        // User info comes first, so 2101 leads the list. After it, each statistic type maps to one
        // number, and JSON arguments are passed as maps.
        setUserInfo();
        sdk._QdSendStatistic("EVENT_NAME_CHAT", "{\"EVENT_PARAM_SERVER_ID\":\"s1\"}");
        sdk._QdSendStatistic("Sdk_Statistic_Action", "{\"k\":\"v\"}");
        sdk._QdSendStatistic("Anti_Addiction_Action", "");
        sdk._QdSendStatistic("Sdk_4003_Action", "");
        sdk._QdSendStatistic("Sdk_4001_Action", "");
        assertEquals(Arrays.asList("2101", "93", "1100", "4002", "4003", "4001"), sdkNumbers());
        assertEquals("93 {EVENT_PARAM_SERVER_ID=s1}", sdkCalls().get(1));
        assertEquals("1100 {k=v}", sdkCalls().get(2));
    }

    @Test
    public void unknownTypesAndMissingKeysFallThroughToTheActionTable() {
        // A known type whose key is missing and an unknown type each log "have no this key" and
        // send nothing.
        sdk._QdSendStatistic("EVENT_NAME_CHAT", "{}");
        sdk._QdSendStatistic("NO_SUCH_TYPE", "");
        assertTrue(sdkCalls().isEmpty());
        assertEquals(2, Host.logs(PlatformSdk.class.getName()).stream()
                .filter("_QdSendStatistic have no this key"::equals).count());

        // The role create time given here is stored and shows up as roleCTime in the next 2101.
        sdk._QdSendStatistic("Role_Create_Time_Action", "1700000000");
        setUserInfo();
        assertTrue(sdkCalls().get(0).contains("roleCTime=1700000000"));
    }

    @Test
    public void createRoleWaitsForUserInfoAndLevelOneMeansCreate() {
        // Before user info is set, a level change sends nothing. Once setUserInfo runs, the held
        // level 1 goes out as 2001 after 2101.
        sdk._QdSendStatistic("Level_Change_Action", USER_INFO + "\"role_level\":\"1\"}");
        assertTrue(sdkCalls().isEmpty());
        setUserInfo();
        assertEquals(Arrays.asList("2101", "2001"), sdkNumbers());

        // Level 5 sends 2002 with roleLevel=5; level 1 sends 2001 again.
        sdk._QdSendStatistic("Level_Change_Action", USER_INFO + "\"role_level\":\"5\"}");
        sdk._QdSendStatistic("Level_Change_Action", USER_INFO + "\"role_level\":\"1\"}");
        assertEquals(Arrays.asList("2101", "2001", "2002", "2001"), sdkNumbers());
        assertTrue(sdkCalls().get(2).contains("roleLevel=5"));
    }

    @Test
    public void lifecycleCallsReachTheSdk() {
        sdk._QdonStart();
        sdk._QdonStop();
        sdk._QdonRestart();
        sdk._QdonResume();
        sdk._QdonPause();
        sdk._QdonNewIntent(new Intent("open"));
        sdk._QdonActivityResult(5, Activity.RESULT_OK, null);
        sdk._QdonDestory();
        // Each lifecycle call maps to one number in this order; onActivityResult (1003) carries
        // requestCode=5.
        assertEquals(Arrays.asList("1005", "1006", "1007", "1000", "1001", "1008", "1003", "1002"), sdkNumbers());
        assertTrue(sdkCalls().get(6).contains("requestCode=5"));
    }

    @Test
    public void quitShowsTheExitDialogFromTheStrings() {
        // Quit sends 17 and shows a dialog whose texts come from the app's strings.
        sdk._QddoSdkQuit(() -> { });
        assertEquals(Arrays.asList("17"), sdkNumbers());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Are you sure you want to exit the game?",
                shadowOf(dialog).getMessage().toString());
        assertEquals("Tip", shadowOf(dialog).getTitle().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The dialog only closes once the main looper has run the click.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exitFlagHandsTheExitToTheScriptAndCode142Exits() {
        // With exit_flag set, no dialog is shown and the script gets exit_game() instead.
        PlatformInterfaceDelegation.exit_flag = true;
        sdk._QddoSdkQuit(() -> { });
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("exit_game()"), script());

        SecurityManager previous = System.getSecurityManager();
        // This manager throws on System.exit rather than ending the test JVM. Its empty
        // checkPermission allows every other action, including putting the old manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Code 142 finishes the activity, sends 11 and calls System.exit(0), which surfaces
            // here as "exit 0".
            sdk.callback.commonCallFunc(142, 0, "", null);
            fail("the process should exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("17", "11"), sdkNumbers());
    }

    @Test
    public void sdkCallbacksReachTheScript() {
        // Each callback code is mapped to script functions built from bundle keys; 5001 produces
        // two calls, Anti and Anti_gift.
        sdk.callback.commonCallFunc(1200, 0, "", Host.bundle("webus_num", "3", "webus_callback", "webus_back"));
        sdk.callback.commonCallFunc(5001, 0, "", Host.bundle("user_type", "adult", "gift_qualification", "yes"));
        sdk.callback.commonCallFunc(2001, 0, "", Host.bundle("canselect", "1"));
        sdk.callback.commonCallFunc(6000, 0, "", Host.bundle("ip", "h", "tag", "t", "step", "2", "log", "ok"));
        assertEquals(Arrays.asList("webus_back(3)", "Anti(adult)", "Anti_gift(yes)", "selectS_call(1)",
                "LogBySDK((ip:h)(tag:t)(step:2)(log:ok))"), script());
    }

    @Test
    public void accountPanelsOpenInTheSdk() {
        sdk._QdQQVPlus();
        // FirstRecharge passes its JSON string through under the key json.
        sdk._QdFirstRecharge("{\"id\":1}");
        sdk._QdAssociateAccount();
        sdk._QdShowVipDialog("vip");
        sdk._QdLogoutOrBind();
        sdk._QdFirstLaunch();
        sdk._QdOfficialAccount();
        sdk._QdopenUserPanel();
        assertEquals(Arrays.asList("170", "166", "51", "167", "53", "55", "52", "9"), sdkNumbers());
        assertEquals("166 {json={\"id\":1}}", sdkCalls().get(1));
    }

    @Test
    public void notificationsAreCheckedAndOpenedThroughTheSdk() {
        // the host's notification service answers false; a failed look-up would give "true"
        assertEquals("false", sdk._QdCheckNotification());
        // Opening notifications sends 4101 with null data, and the guide sends 4100 with its url.
        // IsCheckPushNew asks through doReturnFunc 1 and answers false.
        sdk._QdOpenNotification();
        sdk._QdOpenGuideWebview("https://example.com/guide");
        assertEquals("false", sdk._QdIsCheckPushNew());
        assertEquals(Arrays.asList("4101 null", "4100 {url=https://example.com/guide}"), sdkCalls());
        assertTrue(Host.logs("CommonSdk").contains("doReturnFunc 1 "));
    }
}
