/*
 * Tests the depth-save flow. The scan screen counts running user apps, the battery screen lists
 * and force-stops them, and the save-result screen shows the outcome. The running apps are real
 * operating-system processes whose command name is set to a package name, so the tests need a
 * Linux host with bash and /proc. They wait in real time, then idle the main looper, for work that
 * runs off the main thread. Each started process is kept in a list and destroyed after the test.
 */
package zenbevo.tool.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import gp.zenbevo.tool.cleaner.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zenbevo.tool.cleaner.bean.AppBatteryInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RecordingActivityManager.class)
public class DepthSaveTest {
    /**
     * Processes started by run. tearDown destroys each one so no sleep outlives its test.
     */
    private final List<Process> processes = new ArrayList<>();
    private MainActivity home;

    @Before
    public void setUp() {
        // KILLED is static, so it is cleared before this test's force stop can add to it.
        TestSupport.RecordingActivityManager.KILLED.clear();
        TestSupport.setDeviceFigures(4_000_000_000L, 1_000_000_000L, 400, 200);
        TestSupport.pauseAsyncTasks();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.runTasks();
    }

    @After
    public void tearDown() {
        for (Process process : processes) {
            process.destroy();
        }
    }

    /**
     * A process of this machine whose command name is the package's.
     */
    private void run(String packageName) throws Exception {
        // exec -a replaces bash with sleep under the package name as argv[0], so
        // /proc/<pid>/cmdline begins with that name. Process.pid needs Java 9 or later.
        Process process = new ProcessBuilder("bash", "-c", "exec -a " + packageName + " sleep 60").start();
        processes.add(process);
        File cmdline = new File("/proc/" + process.pid() + "/cmdline");
        // The exec happens after start returns, so cmdline is polled up to 100 times at 20 ms,
        // about two seconds, until it shows the name. If it never does, the loop just ends.
        for (int i = 0; i < 100 && !new String(Files.readAllBytes(cmdline.toPath())).startsWith(packageName); i++) {
            Thread.sleep(20);
        }
    }

    private ScanActivity scan() throws InterruptedException {
        return scanning().get();
    }

    /**
     * Clicks depth save and builds the started ScanActivity. It then waits up to 250 × 20 ms,
     * about five seconds, for the app count to appear, idling the main looper after each sleep so
     * results posted from other threads are applied.
     */
    private ActivityController<ScanActivity> scanning() throws InterruptedException {
        home.findViewById(R.id.btn_depth_save).performClick();
        ActivityController<ScanActivity> scan = TestSupport.start(home, ScanActivity.class);
        for (int i = 0; i < 250 && AppStartTest.text(scan.get(), R.id.tv_app_size).isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return scan;
    }

    @Test
    public void stopsTheRunningUserAppsAndShowsTheTimeSaved() throws Exception {
        TestSupport.install("com.example.runner", 0, null);
        TestSupport.install("com.example.sysrunner", ApplicationInfo.FLAG_SYSTEM, null);
        run("com.example.runner");
        run("com.example.sysrunner");

        ScanActivity scan = scan();
        // Both processes run, but only the one without FLAG_SYSTEM is counted.
        assertEquals("1", AppStartTest.text(scan, R.id.tv_app_size));
        TestSupport.idleFor(2500);
        // After 2500 ms the scan moves on to the battery screen, which lists the same single app.
        BatteryActivity battery = TestSupport.follow(scan, BatteryActivity.class);
        assertEquals(1, ((RecyclerView) battery.findViewById(R.id.show_app_list)).getAdapter().getItemCount());

        battery.findViewById(R.id.btn_force_app).performClick();
        // The force stop kills from another thread. The test waits in real time until KILLED has
        // an entry, then 100 ms more plus a looper idle for the move to the result screen.
        for (int i = 0; i < 100 && TestSupport.RecordingActivityManager.KILLED.isEmpty(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the user app is killed; the system app's process keeps running.
        assertEquals(Collections.singletonList("com.example.runner"), TestSupport.RecordingActivityManager.KILLED);
        SaveResultActivity saved = TestSupport.follow(battery, SaveResultActivity.class);
        TestSupport.idleFor(3000);
        assertEquals("01:00", AppStartTest.text(saved, R.id.tv_result_text));

        // again within 5 minutes
        ScanActivity again = scan();
        TestSupport.idleFor(2500);
        SaveResultActivity perfect = TestSupport.follow(again, SaveResultActivity.class);
        TestSupport.idleFor(3000);
        assertEquals("Prefect", AppStartTest.text(perfect, R.id.tv_result_text));
    }

    @Test
    public void withNoAppRunningTheResultIsPerfect() throws Exception {
        ScanActivity scan = scan();
        assertEquals("0", AppStartTest.text(scan, R.id.tv_app_size));
        TestSupport.idleFor(2500);
        BatteryActivity battery = TestSupport.follow(scan, BatteryActivity.class);
        // With an empty list, the battery screen goes straight on to the save result.
        SaveResultActivity saved = TestSupport.follow(battery, SaveResultActivity.class);
        TestSupport.idleFor(3000);
        assertEquals("Prefect", AppStartTest.text(saved, R.id.tv_result_text));
    }

    @Test
    public void leavingTheScanStopsItsAnimationsAndOpensNoOtherScreen() throws Exception {
        ShadowChoreographer.setPaused(true);
        ActivityController<ScanActivity> scan = scanning();
        TestSupport.playFor(1800);
        TestSupport.leave(scan);
        View slot = scan.get().findViewById(R.id.iv1);
        // The alpha of one animated slot is read just after leaving. It must stay the same through
        // another 2500 ms, which shows that leaving stopped the animations.
        float alpha = slot.getAlpha();
        TestSupport.playFor(2500);
        assertEquals(alpha, slot.getAlpha(), 0f);
        assertNull(shadowOf(scan.get()).getNextStartedActivity());
    }

    @Test
    public void theGridStandsAMissingListAndAnAppRemovedSinceTheScan() throws Exception {
        // Started with no list extra at all, the battery screen must still move on to the save
        // result.
        BatteryActivity withoutList = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        TestSupport.follow(withoutList, SaveResultActivity.class);

        TestSupport.install("com.example.gone", 0, null);
        ArrayList<AppBatteryInfo> infos = new ArrayList<>();
        infos.add(new AppBatteryInfo(RuntimeEnvironment.getApplication(), "com.example.gone", 100));
        // The package is removed after its info was built, so the grid must bind an entry whose
        // app no longer exists. It still lays out one child.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.gone");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatteryActivity.class)
                .putParcelableArrayListExtra(BatteryActivity.KEY_APP_LIST, infos);
        BatteryActivity battery = Robolectric.buildActivity(BatteryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) battery.findViewById(R.id.show_app_list)).getChildCount());
    }
}
