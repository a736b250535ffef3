// The game's part, and no more: what Unity's activity does with these classes, run under
// Robolectric as the Android host, with the stand-ins of stubs/. Run: mvn -B -q test -Pexample
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;

import com.aldatia.eventserver.EventServer;
import com.aldatia.niceplayevent.AldaTiaEvent;
import com.melrenor.process.ReadAppInfo;
import com.obvifen.platform.PlatformSdk;
import com.obvifen.x3dgame.lib.qdKeyBoardHelper;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() throws Exception {
        // Robolectric creates and sets up the activity, so the SDK calls below have an
        // application, a package manager and a content resolver to use.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The server is started before the first event is posted and stopped only after its
        // received events have been printed.
        EventServer server = EventServer.start(activity);

        AldaTiaEvent.initAdjustSDK(activity.getApplication(), "adjsandbox01", "");
        AldaTiaEvent events = new AldaTiaEvent(activity);
        AldaTiaEvent.initcheckAdjustSDK(activity.getApplication(), "10001", "3f9c1d7a5be2");
        // settle() runs here so that background work these init calls queued on AsyncTask's serial
        // executor finishes, and its main-thread callbacks run, before the first event is logged.
        settle();
        events.logEvent("EventInit");
        events.logEvent("EventGameLogin");
        Bundle level = new Bundle();
        level.putString("Type", "0");
        level.putString("Amount", "2");
        events.logEvent("EventGetLevel", level);
        events.logstackEvent("EventToolListOpen");

        PlatformSdk platform = new PlatformSdk(activity);
        platform._QdopenLogin();
        platform._QdsetUserInfo(1, 7, 1001, "p1", "player", "S7", "Hero", 1, "");
        platform._QdSendStatistic("EVENT_NAME_CHAT", "{\"EVENT_PARAM_SERVER_ID\":\"7\"}");
        platform._QddoSdkQuit(null);

        System.out.println("app info: " + new ReadAppInfo(activity).getAppInfo());
        // The default input method is written before the keyboard helper is initialised and
        // opened, so anything those calls read from this setting is already present.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.example.ime/.Ime");
        qdKeyBoardHelper keyboard = qdKeyBoardHelper.getInstance();
        keyboard.init(activity);
        keyboard.qdKeyBoardOpen("hello", 0, true, false, false, true, "your name", 0);
        System.out.println("keyboard: active=" + keyboard.IsActive() + " text=" + keyboard.GetText());
        // A second settle lets the posts queued by the events, platform and keyboard calls finish
        // before the logs and the server's events are read.
        settle();

        // ShadowLog is read one tag at a time, so only these six tags are printed; lines logged
        // under other tags, such as AsyncTaskEvent's, do not appear.
        for (String tag : new String[]{"Adjust", "AppsFlyerLib", "AppEventsLogger", "FirebaseAnalytics", "CommonSdk", "UnityPlayer"}) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                System.out.println(tag + ": " + item.msg);
            }
        }
        for (JSONObject event : server.received()) {
            System.out.println("event server received: " + event);
        }
        server.stop();
    }

    /**
     * Lets the events' background posts finish and the main thread handle their answers.
     */
    private static void settle() throws InterruptedException {
        // A latch of count 1 is counted down by a task queued on the serial executor that
        // AsyncTask.execute uses by default, so await returns only after every task queued before
        // it has run; idleMainLooper then runs the main-thread work those tasks posted, such as
        // onPostExecute.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        ShadowLooper.idleMainLooper();
    }
}
