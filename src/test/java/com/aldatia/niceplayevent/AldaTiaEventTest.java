/*
 * Robolectric tests for AldaTiaEvent that drive it through its public calls and check where each
 * event ends up. Before each test, setUp resets the SDK's static fields and starts a local
 * EventServer that records every JSON event posted to it. Assertions read back the server's JSON
 * objects, which are filtered by EventCommand. They also read the log lines Host keeps per tag for
 * the Adjust, AppsFlyer, Facebook and Firebase classes, and values saved in shared preferences.
 * Host.settle runs between a batch of calls and any read of the server, and once more in tearDown
 * before the server stops.
 */
package com.aldatia.niceplayevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.aldatia.eventserver.EventServer;
import com.aldatia.qatool.IEventAidlInterface;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class AldaTiaEventTest {
    /**
     * The id and key pair the local server accepts in the Adjust check. With them the environment
     * becomes sandbox, while another id, an empty id or another key leaves it at production.
     */
    private static final String APP_ID = "10001";
    private static final String APP_KEY = "3f9c1d7a5be2";
    /**
     * Rebuilt in every setUp. The SDK sends this activity's package name, version code and the
     * ANDROID_ID set below.
     */
    private Activity activity;
    private Application application;
    /**
     * Replaced in everyOtherAdjustAnswerFallsBackToProduction after that test stops it, so
     * tearDown always has a running server to stop.
     */
    private EventServer server;

    @Before
    public void setUp() throws Exception {
        // a new process for each test: the SDK keeps its state in statics
        for (String name : new String[]{"AID", "ADJid", "appToken", "trackerToken"}) {
            // Resets these fields to the empty string, not null, so each test starts from the same
            // empty ids and tokens.
            Host.setStatic(AldaTiaEvent.class, name, "");
        }
        // Without this, the first event of a test would not be treated as the first one;
        // firstEventIsSentAsEventInit depends on that.
        Host.setStatic(AldaTiaEvent.class, "isEventInit", false);
        // Drops any QA tool service bound in an earlier test, so only tests that call
        // installQaTool see events reach it.
        Host.setStatic(AldaTiaEvent.class, "mService", null);
        Host.setStatic(NPParametersBuilder.class, "instance", null);
        // A null adid stands for Adjust having no adid yet; adidListenerIsToldTheAdid sets it to
        // the empty string instead.
        Host.setStatic(Adjust.class, "adid", null);
        // Public statics that tests change directly are put back to the values every test expects.
        AldaTiaEvent.isAdjustConfig = true;
        AldaTiaEvent.environment = "";
        AldaTiaEvent.onAdJidustCheckListener = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        application = activity.getApplication();
        // Gives the DeviceID field a known value, which
        // createTrackerReadsAdvertisingIdOnlyWithPlayStore checks as "device-1".
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        server = EventServer.start(activity);
    }

    @After
    public void tearDown() throws Exception {
        // Lets queued work finish while the server is still up, before it is stopped.
        Host.settle();
        server.stop();
    }

    /**
     * The order matters: tokens are stored first, then the listener is set before the check, so it
     * is told the adid once the check starts Adjust. With APP_ID and APP_KEY, Adjust starts with
     * appToken=adjtoken01 environment=sandbox defaultTracker=trk01.
     */
    private AldaTiaEvent startWithAdjust(AldaTiaEvent.OnAdJidustCheckListener listener) throws Exception {
        AldaTiaEvent.initAdjustSDK(application, "adjtoken01", "trk01");
        AldaTiaEvent event = new AldaTiaEvent(activity);
        event.setAdJidListener(listener);
        AldaTiaEvent.initcheckAdjustSDK(application, APP_ID, APP_KEY);
        Host.settle();
        return event;
    }

    private List<JSONObject> received(String command) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // Keeps the server's arrival order, so get(0) is the first event of that command.
        for (JSONObject event : server.received()) {
            if (event.getString("EventCommand").equals(command)) {
                events.add(event);
            }
        }
        return events;
    }

    /**
     * The event names that a stand-in logged with the given first word.
     */
    private static List<String> names(String tag, String call) {
        // Host log lines have the form "call name rest". For example, "logEvent level_up
        // Bundle[{level=12}]" gives "level_up"; lines of other calls, such as logPurchase, are
        // skipped.
        return Host.logs(tag).stream().filter(m -> m.startsWith(call + " "))
                .map(m -> m.split(" ")[1]).collect(Collectors.toList());
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Adds the package to the shadow package manager, which is how the tests make Google Play
        // or the QA tool appear installed.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Installs the QA tool app; the events that reach it are added to the list returned.
     */
    private List<String> installQaTool() {
        List<String> qaEvents = new ArrayList<>();
        install("com.aldatia.qatool");
        // Binding to ClientService in the QA tool package returns this stub. Each logEvent call
        // adds "package event" to qaEvents in call order.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName("com.aldatia.qatool", "com.aldatia.qatool.client.ClientService"),
                new IEventAidlInterface.Stub() {
                    @Override
                    public void logEvent(String packageName, String eventName, String json) {
                        qaEvents.add(packageName + " " + eventName);
                    }
                });
        return qaEvents;
    }

    @Test
    public void createTrackerReadsAdvertisingIdOnlyWithPlayStore() throws Exception {
        // Without the Play Store package, no advertising id is read and the AID field goes out
        // empty.
        new AldaTiaEvent(activity).logEvent("EventInit");
        Host.settle();
        assertEquals("", server.received().get(0).getString("AID"));

        // With com.android.vending installed, constructing the SDK makes exactly one
        // getAdvertisingIdInfo call, and its result is the AID sent with later events.
        install("com.android.vending");
        AldaTiaEvent event = new AldaTiaEvent(activity);
        Host.settle();
        event.logEvent("EventGameLogin");
        Host.settle();
        JSONObject sent = received("EventGameLogin").get(0);
        assertEquals(Host.logs("AdvertisingIdClient"), Arrays.asList("getAdvertisingIdInfo " + sent.getString("AID")));
        assertEquals("com.obvifen.x3dgame", sent.getString("PackageName"));
        assertEquals(1, sent.getInt("VersionCode"));
        assertEquals("device-1", sent.getString("DeviceID"));
    }

    @Test
    public void logEventGoesToServerQaToolAndMappedSdks() throws Exception {
        List<String> qaEvents = installQaTool();
        AldaTiaEvent event = startWithAdjust(null);
        event.logEvent("EventInit");
        Host.settle();
        event.logEvent("EventGameLogin");
        event.logEvent("EventGetLevel", Host.bundle("Type", "0", "Amount", "12"));
        Host.settle();

        // Only login events carry AdjustToken. The level event carries the live Adjust adid as
        // ADJID and an empty Email, passes Amount through, and has neither AdjustToken nor
        // AFAppID.
        JSONObject login = received("EventGameLogin").get(0);
        assertEquals("adjtoken01", login.getString("AdjustToken"));
        JSONObject level = received("EventGetLevel").get(0);
        assertEquals(Adjust.getAdid(), level.getString("ADJID"));
        assertEquals("", level.getString("Email"));
        assertEquals("12", level.getString("Amount"));
        assertFalse(level.has("AdjustToken") || level.has("AFAppID"));
        // Every logged event reaches the QA tool, EventInit included, as "package event" in order.
        assertEquals(Arrays.asList("com.obvifen.x3dgame EventInit", "com.obvifen.x3dgame EventGameLogin",
                "com.obvifen.x3dgame EventGetLevel"), qaEvents);
        // Facebook receives only the level event, while Firebase receives both. Firebase's
        // level_up takes its level from Amount, so Amount 12 becomes level=12.
        assertEquals(Arrays.asList("fb_mobile_level_achieved"), names("AppEventsLogger", "logEvent"));
        assertEquals(Arrays.asList("login", "level_up"), names("FirebaseAnalytics", "logEvent"));
        assertTrue(Host.logs("FirebaseAnalytics").contains("logEvent level_up Bundle[{level=12}]"));
    }

    @Test
    public void openIdListenerGetsTheServersAnswerToItsEvent() throws Exception {
        AldaTiaEvent event = new AldaTiaEvent(activity);
        List<String> answers = new ArrayList<>();
        // The listener is attached to EventInit only. It gets the server's answer, status 1 and
        // uid 100001, exactly once, although another event follows.
        event.logEvent("EventInit", new Bundle(), (status, uid) -> answers.add(status + " " + uid));
        event.logEvent("EventGameLogin");
        Host.settle();
        assertEquals(Arrays.asList("1 100001"), answers);
    }

    @Test
    public void stackEventsGoOutAsOneBatchOfTen() throws Exception {
        AldaTiaEvent event = new AldaTiaEvent(activity);
        // Stack events are held on the device: nine of them send nothing.
        for (int i = 1; i <= 9; i++) {
            event.logstackEvent("EventStack" + i);
        }
        Host.settle();
        assertTrue(server.received().isEmpty());
        // The tenth fills the batch. One EventStackEvent goes out whose StackData is a JSON array
        // of all ten in order, with bundle keys such as Amount merged into their entry.
        event.logstackEvent("EventStack10", Host.bundle("Amount", "10"));
        Host.settle();
        JSONArray stack = new JSONArray(received("EventStackEvent").get(0).getString("StackData"));
        assertEquals(10, stack.length());
        assertEquals("EventStack1", stack.getJSONObject(0).getString("EventCommand"));
        assertEquals("10", stack.getJSONObject(9).getString("Amount"));
    }

    @Test
    public void toolListSendsTheQueueAtOnceAndEachEventOnce() throws Exception {
        AldaTiaEvent event = new AldaTiaEvent(activity);
        // Opening and closing the tool list each send the queue at once, including the tool-list
        // event itself. The first batch is [EventStack1, open] and the second is [EventStack2,
        // close], so no event is sent twice.
        event.logstackEvent("EventStack1");
        event.logstackEvent(NPEventToollist.EVENT_NAME_TOOLLIST_OPEN);
        event.logstackEvent("EventStack2");
        event.logstackEvent(NPEventToollist.EVENT_NAME_TOOLLIST_CLOSE);
        Host.settle();
        List<JSONObject> batches = received("EventStackEvent");
        assertEquals(2, batches.size());
        JSONArray first = new JSONArray(batches.get(0).getString("StackData"));
        assertEquals(2, first.length());
        assertEquals(NPEventToollist.EVENT_NAME_TOOLLIST_OPEN, first.getJSONObject(1).getString("EventCommand"));
        assertEquals(2, new JSONArray(batches.get(1).getString("StackData")).length());
    }

    @Test
    public void appsFlyerConversionDataIsSavedEncryptedOnFirstLaunchOnly() throws Exception {
        // The first launch saves the AppsFlyer conversion data under af_info. The assertion below
        // checks that the words in that data do not appear in plain text.
        AldaTiaEvent.initAppsFlyerSDK(application);
        String saved = application.getSharedPreferences("aldatia_event_data", 0).getString("af_info", null);
        assertNotNull(saved);
        assertFalse(saved.contains("Organic") || saved.contains("is_first_launch"));

        // A second call leaves the saved value exactly as it was.
        AldaTiaEvent.initAppsFlyerSDK(application);
        assertEquals(saved, application.getSharedPreferences("aldatia_event_data", 0).getString("af_info", null));
    }

    @Test
    public void adjustCheckPicksEnvironmentStartsOnceAndFollowsTheActivities() throws Exception {
        startWithAdjust(null);
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, AldaTiaEvent.environment);
        // A second check with the same pair does not start Adjust again: only one onCreate is
        // logged.
        AldaTiaEvent.initcheckAdjustSDK(application, APP_ID, APP_KEY);
        Host.settle();
        List<String> starts = Host.logs("Adjust").stream().filter(m -> m.startsWith("onCreate")).collect(Collectors.toList());
        assertEquals(1, starts.size());
        assertTrue(starts.get(0).contains("appToken=adjtoken01 environment=sandbox defaultTracker=trk01"));

        // An activity created after the check reports its resume and pause to Adjust, so the SDK
        // follows all later activities.
        ActivityController<Activity> next = Robolectric.buildActivity(Activity.class).setup();
        next.pause();
        assertTrue(Host.logs("Adjust").containsAll(Arrays.asList("onResume", "onPause")));
    }

    @Test
    public void everyOtherAdjustAnswerFallsBackToProduction() throws Exception {
        new AldaTiaEvent(activity);
        // Each case holds an id, a key and the server's message, which the SDK logs as received.
        String[][] cases = {
                {"10002", "8e2b6c4d0a91", "AdjustConfig ENVIRONMENT_PRODUCTION"},
                {"", APP_KEY, "參數有空值"},
                {"10009", APP_KEY, "資料不存在"},
                {APP_ID, "wrong-key", "Sign憑證錯誤"},
        };
        for (String[] c : cases) {
            // Reset on every round so each case proves the fallback on its own, not by a value
            // left from the last round.
            AldaTiaEvent.environment = "";
            AldaTiaEvent.initcheckAdjustSDK(application, c[0], c[1]);
            Host.settle();
            assertEquals(c[0], AdjustConfig.ENVIRONMENT_PRODUCTION, AldaTiaEvent.environment);
            assertTrue(c[2], Host.logs("AldaTiaEvent").contains(c[2]));
        }
        // With the server down, the check cannot finish; it logs "not done !" and still falls back
        // to production.
        server.stop();
        AldaTiaEvent.environment = "";
        AldaTiaEvent.initcheckAdjustSDK(application, APP_ID, APP_KEY);
        Host.settle();
        assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, AldaTiaEvent.environment);
        assertTrue(Host.logs("AldaTiaEvent").contains("not done ! AdjustConfig ENVIRONMENT_PRODUCTION"));
        // Restarted so tearDown can stop it.
        server = EventServer.start(activity);
    }

    @Test
    public void adidListenerIsToldTheAdidWhichIsSavedAndSent() throws Exception {
        List<String> told = new ArrayList<>();
        new AldaTiaEvent(activity);
        // An empty adid from Adjust, together with no stored adid, makes the getAdjustid call
        // below ask again later.
        Host.setStatic(Adjust.class, "adid", "");
        AldaTiaEvent.getAdjustid();
        AldaTiaEvent event = startWithAdjust(told::add);
        String adid = Adjust.getAdid();
        // The listener is told the live adid, which is also saved locally.
        assertEquals(Arrays.asList(adid), told);
        assertEquals(adid, EventLocalData.getAdjustid(activity, true));
        // the call made while both adids were empty asks again a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(adid, adid), told);
        event.logEvent("EventInit");
        Host.settle();
        // The EventInit that follows carries the same adid as ADJID.
        assertEquals(adid, server.received().get(0).getString("ADJID"));
    }

    @Test
    public void storedAdidIsReportedFirstButTheLiveOneIsSent() throws Exception {
        // Adjust has no adid yet, as on a game's next start before Adjust has one
        List<String> qaEvents = installQaTool();
        // Before Adjust has an adid, the stored one is sent as ADJID.
        EventLocalData.saveAdjID(activity, "stored-adid");
        new AldaTiaEvent(activity).logEvent("EventInit");
        Host.settle();
        assertEquals("stored-adid", server.received().get(0).getString("ADJID"));
        assertEquals(Arrays.asList("com.obvifen.x3dgame EventInit"), qaEvents);

        List<String> told = new ArrayList<>();
        // The listener is told the stored adid, but the event logged after Adjust starts carries
        // the live Adjust adid.
        startWithAdjust(told::add).logEvent("EventGameLogin");
        Host.settle();
        assertEquals(Arrays.asList("stored-adid"), told);
        assertEquals(Adjust.getAdid(), received("EventGameLogin").get(0).getString("ADJID"));
    }

    @Test
    public void savedUidAndAdjustTokensAreReadBack() throws Exception {
        AldaTiaEvent event = new AldaTiaEvent(activity);
        // The user id is saved through the instance, while the Adjust tokens are saved through
        // static calls; all three read back unchanged.
        event.SaveUserID("42");
        AldaTiaEvent.SaveUserAdjustToken("adjust-token");
        AldaTiaEvent.SaveUserAdjustTrackerToken("tracker-token");
        assertEquals("42", event.GetAldaTiaUID());
        assertEquals("adjust-token", AldaTiaEvent.GetAdjustToken());
        assertEquals("tracker-token", AldaTiaEvent.GetAdjustTrackerToken());
        event.logEvent("EventInit");
        Host.settle();
        // The saved user id goes out as UID.
        assertEquals("42", server.received().get(0).getString("UID"));
    }

    @Test
    public void attributionIdComesFromTheFacebookApp() throws Exception {
        new AldaTiaEvent(activity);
        // With no provider at the Facebook authority, there is no attribution id.
        assertNull(AldaTiaEvent.getAttributionId());
        // The provider registered here answers at that authority with a single row.
        Robolectric.setupContentProvider(AttributionProvider.class, "com.facebook.katana.provider.AttributionIdProvider");
        assertEquals("fb-attribution-1", AldaTiaEvent.getAttributionId());
    }

    @Test
    public void firstEventIsSentAsEventInitWithAppsFlyerIdsWithoutAdjust() throws Exception {
        AldaTiaEvent event = new AldaTiaEvent(activity);
        // A first event sent without EventInit goes to the server as EventInit and the second goes
        // as itself, while Firebase logs both calls as login.
        event.logEvent("EventGameLogin");
        event.logEvent("EventGameLogin");
        Host.settle();
        List<JSONObject> sent = server.received();
        assertEquals("EventInit", sent.get(0).getString("EventCommand"));
        assertEquals("EventGameLogin", sent.get(1).getString("EventCommand"));
        // Without Adjust configured, EventInit carries AppsFlyer ids: AFAppID is the package name,
        // and AppsFlyerID is not empty.
        assertEquals("com.obvifen.x3dgame", sent.get(0).getString("AFAppID"));
        assertFalse(sent.get(0).getString("AppsFlyerID").isEmpty());
        assertEquals(Arrays.asList("login", "login"), names("FirebaseAnalytics", "logEvent"));
    }

    @Test
    public void storeCoinPurchaseNeedsACurrencyAndAValue() throws Exception {
        AldaTiaEvent event = new AldaTiaEvent(activity);
        event.logEvent("EventInit");
        Bundle coin = Host.bundle("Currency", "USD", "Type", "gem", "Amount", "60");
        // Of these four calls, only the first reaches AppsFlyer and Facebook as a purchase. The
        // zero value, the missing Currency and EventFirstPay are each left out.
        event.logEvent("EventGetStoreCoin", 4.99, coin);
        event.logEvent("EventGetStoreCoin", 0, coin);
        event.logEvent("EventGetStoreCoin", 4.99, Host.bundle("Type", "gem", "Amount", "60"));
        event.logEvent("EventFirstPay", 4.99, coin);
        List<String> tracked = Host.logs("AppsFlyerLib").stream().filter(m -> m.startsWith("trackEvent")).collect(Collectors.toList());
        assertEquals(1, tracked.size());
        // The value 4.99 appears both as af_revenue and as af_content_id.
        for (String value : new String[]{"af_purchase", "af_revenue=4.99", "af_content_id=4.99", "af_currency=USD"}) {
            assertTrue(tracked.get(0), tracked.get(0).contains(value));
        }
        assertEquals(Arrays.asList("logPurchase 4.99 USD"), Host.logs("AppEventsLogger"));
    }

    @Test
    public void facebookAndFirebaseMappingsFollowTypeAndStatus() throws Exception {
        AldaTiaEvent event = new AldaTiaEvent(activity);
        event.logEvent("EventInit");
        // Facebook gets only mission m2 (Type 0, Status 1), as fb_mobile_tutorial_completion with
        // its MID as fb_content_id. Firebase gets two tutorial_complete events and one
        // EventRoleCreate under its own name; the other calls log nothing to Firebase.
        event.logEvent("EventGetLevel", Host.bundle("Type", "1", "Amount", "3"));
        event.logEvent("EventMission", Host.bundle("Type", "0", "Status", "0", "MID", "m1"));
        event.logEvent("EventMission", Host.bundle("Type", "0", "Status", "1", "MID", "m2"));
        event.logEvent("EventMission", Host.bundle("Type", "1", "Status", "1", "MID", "m3"));
        event.logEvent("EventRoleCreate", Host.bundle("Type", "1"));
        event.logEvent("EventRoleCreate", Host.bundle("Type", "2"));
        assertEquals(Arrays.asList("fb_mobile_tutorial_completion"), names("AppEventsLogger", "logEvent"));
        assertTrue(Host.logs("AppEventsLogger").get(0).contains("fb_content_id=m2"));
        assertEquals(Arrays.asList("tutorial_complete", "tutorial_complete", "EventRoleCreate"),
                names("FirebaseAnalytics", "logEvent"));
    }

    /**
     * Answers every query with a one-row cursor in the column AldaTiaEvent reads. Its write
     * methods change nothing.
     */
    public static class AttributionProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{AldaTiaEvent.ATTRIBUTION_ID_COLUMN_NAME});
            cursor.addRow(new Object[]{"fb-attribution-1"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
