/*
 * Robolectric tests drive MainActivity through its buttons against NeptuneLiteUser, which plays
 * the terminal and its base. Each test docks a base or leaves it undocked, creates empty package
 * files in the activity's external files folder, and clicks a button. The click runs the queued
 * AsyncTask, then idles the main looper, so the test sees the results. It then checks the firmware
 * text, the toasts or the day's log file.
 */
package com.example.firmwareinstall;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.pax.neptunelite.api.NeptuneLiteUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * File names the base buttons look for; the failure test shows updateBase resolving V103
     * inside the external files folder.
     */
    private static final String V103 = "BP60A_Release_20181119(V1.03)_45821bf_SIG.bin";
    private static final String V104 = "BP60A_Release_20190819(V1.04)_365e370_SIG.bin";
    /**
     * Tail the day's log must end with once a task has finished, whether it succeeded or failed.
     */
    private static final String FINISHED = "Finished\n-------------------\n";

    private final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void setUp() {
        // The docked base is static in NeptuneLiteUser, so undocking here keeps a base docked by
        // one test from carrying into the next.
        NeptuneLiteUser.dockBase(null, null);
        // Background work then waits in this executor until click calls runAll, so each test
        // decides when the task runs.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    private static String firmwareText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.firmwareInfo)).getText().toString();
    }

    private static File inFilesFolder(MainActivity activity, String name) {
        return new File(activity.getExternalFilesDir(null), name);
    }

    private static File dayLog(MainActivity activity) {
        // Name is "Log", today's date as yyyyMMdd and ".txt", computed when called.
        return inFilesFolder(activity, "Log" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt");
    }

    /** Starts MainActivity with the named package files in its files folder. */
    private static MainActivity startWith(String... packages) throws IOException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // createNewFile returns false if the file already exists, so this asserts a fresh file;
        // the terminal only checks that the file exists, so empty content is enough.
        for (String name : packages) assertTrue(inFilesFolder(activity, name).createNewFile());
        return activity;
    }

    /** Clicks the button and lets the AsyncTask it starts run to its end. */
    private void click(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        // runAll runs the background step first; idling the looper afterwards delivers the results
        // posted to the main thread, and swapping the order would leave them undelivered.
        executor.runAll();
        shadowOf(getMainLooper()).idle();
    }

    private static String log(MainActivity activity) throws IOException {
        return new String(Files.readAllBytes(dayLog(activity).toPath()));
    }

    @Test
    public void mainScreenShowsTheDockedBase() {
        assertEquals("No base detected\n", firmwareText(Robolectric.setupActivity(MainActivity.class)));

        NeptuneLiteUser.dockBase("BP60A", "V1.02");
        assertEquals("Base Model: BP60A\nBase Firmware Version: V1.02\n",
                firmwareText(Robolectric.setupActivity(MainActivity.class)));
    }

    @Test
    public void updateFirmwareInstallsTheOtaZip() throws IOException {
        MainActivity activity = startWith("PayDroid_5.1.1_Aquarius_V02.3.22_V02.3.23_OTA_DIFF.zip");
        click(activity, R.id.updateFirmware);
        String log = log(activity);
        assertTrue(log, log.contains("Action taken: " + Constants.INSTALL_FIRMWARE));
        assertTrue(log, log.endsWith("AsyncFirmwareUpdate: installFirmware\n" + FINISHED));
    }

    @Test
    public void installApkLogsTheResultCode() throws IOException {
        MainActivity activity = startWith("PAXSTORE_7.0.1.apk");
        click(activity, R.id.installAPK);
        assertTrue(log(activity).endsWith("install APK result: 0\n" + FINISHED));
    }

    private void assertBaseUpdate(int button, String pkg, String completed) throws IOException {
        NeptuneLiteUser.dockBase("BP60A", "V1.02");
        MainActivity activity = startWith(pkg);
        click(activity, button);
        assertTrue(ShadowToast.showedToast("Starting Update"));
        assertEquals(completed, ShadowToast.getTextOfLatestToast());
        // A base update makes the base report the package file name as its version, so the screen
        // shows that name rather than a version number.
        assertEquals("Base Model: BP60A\nBase Firmware Version: " + pkg + "\n", firmwareText(activity));
    }

    @Test
    public void updateBaseInstallsV103() throws IOException {
        assertBaseUpdate(R.id.updateBase, V103, "Update V1.03 Completed");
    }

    @Test
    public void updateBaseNewInstallsV104() throws IOException {
        assertBaseUpdate(R.id.updateBase_new, V104, "Update V1.04 Completed");
    }

    @Test
    public void failedBaseUpdateToastsItsMessageAndFinishes() throws IOException {
        NeptuneLiteUser.dockBase("BP60A", "V1.02");
        // No package is created, so the base update throws "Package not found: " plus the path.
        // The toast carries that text, yet "Completed" still comes last and the version stays
        // V1.02.
        MainActivity activity = startWith();
        click(activity, R.id.updateBase);
        assertTrue(ShadowToast.showedToast("Package not found: " + inFilesFolder(activity, V103)));
        assertEquals("Update V1.03 Completed", ShadowToast.getTextOfLatestToast());
        assertTrue(log(activity).endsWith(FINISHED));
        assertEquals("Base Model: BP60A\nBase Firmware Version: V1.02\n", firmwareText(activity));
    }

    @Test
    public void baseButtonsStartNothingOffTheBase() throws IOException {
        MainActivity activity = startWith(V103, V104);
        click(activity, R.id.updateBase);
        click(activity, R.id.updateBase_new);
        // With no base docked, neither button shows a toast or writes the day's log, even though
        // both packages exist.
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(dayLog(activity).exists());
    }
}
