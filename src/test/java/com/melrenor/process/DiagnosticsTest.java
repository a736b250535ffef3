/*
 * Robolectric tests for the app-info reader and the logcat recorder. The first test checks the map
 * ReadAppInfo builds for the test app and device. The second polls for up to ten seconds until
 * ReadLogcat's private process field is set and its log file under the external files dir has
 * content. It then stops the recorder and checks that the end marker is logged and the process
 * ends.
 */
package com.melrenor.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    @Test
    public void appInfoNamesThePackageAppVersionAndDevice() {
        HashMap<String, String> info = new ReadAppInfo(RuntimeEnvironment.getApplication()).getAppInfo();
        assertEquals("com.obvifen.x3dgame", info.get("pkgName"));
        assertEquals("x3dgame", info.get("appName"));
        assertEquals("1.0(1)", info.get("appVersion"));
        // deviceInfo is the model and the release, joined by a single space.
        assertEquals(Build.MODEL + " " + Build.VERSION.RELEASE, info.get("deviceInfo"));
    }

    @Test
    public void logcatIsCollectedIntoTheLogFileUntilStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReadLogcat logcat = new ReadLogcat(app);
        File log = new File(logcat.getLogPath());
        assertEquals(new File(app.getExternalFilesDir(null), ReadLogcat.LOG_FILE_NAME), log);
        // The process field is private, so reflection is the only way to read it.
        Field processField = ReadLogcat.class.getDeclaredField("process");
        processField.setAccessible(true);
        // The deadline is ten seconds, checked every 20 ms; the loop ends early once the process
        // exists and the file is non-empty.
        long end = System.currentTimeMillis() + 10000;
        while ((processField.get(logcat) == null || !log.exists() || log.length() == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Process process = (Process) processField.get(logcat);
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("beginning of main"));
        assertTrue(process.isAlive());

        // Stopping logs the end marker and ends the process; both are checked below.
        logcat.stop();
        assertTrue(Host.logs("recordLogServiceLog").contains("============= END TYPING PROC LIST INFO =============="));
        assertTrue(process.waitFor(10, TimeUnit.SECONDS));
        assertFalse(process.isAlive());
    }
}
