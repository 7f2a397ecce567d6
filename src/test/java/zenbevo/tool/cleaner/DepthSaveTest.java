package zenbevo.tool.cleaner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import gp.zenbevo.tool.cleaner.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RecordingActivityManager.class)
public class DepthSaveTest {
    private final List<Process> processes = new ArrayList<>();
    private MainActivity home;

    @Before
    public void setUp() {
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
        Process process = new ProcessBuilder("bash", "-c", "exec -a " + packageName + " sleep 60").start();
        processes.add(process);
        File cmdline = new File("/proc/" + process.pid() + "/cmdline");
        for (int i = 0; i < 100 && !new String(Files.readAllBytes(cmdline.toPath())).startsWith(packageName); i++) {
            Thread.sleep(20);
        }
    }

    private ScanActivity scan() throws InterruptedException {
        home.findViewById(R.id.btn_depth_save).performClick();
        ScanActivity scan = TestSupport.follow(home, ScanActivity.class);
        for (int i = 0; i < 250 && AppStartTest.text(scan, R.id.tv_app_size).isEmpty(); i++) {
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
        assertEquals("1", AppStartTest.text(scan, R.id.tv_app_size));
        TestSupport.idleFor(2500);
        BatteryActivity battery = TestSupport.follow(scan, BatteryActivity.class);
        assertEquals(1, ((RecyclerView) battery.findViewById(R.id.show_app_list)).getAdapter().getItemCount());

        battery.findViewById(R.id.btn_force_app).performClick();
        for (int i = 0; i < 100 && TestSupport.RecordingActivityManager.KILLED.isEmpty(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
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
        SaveResultActivity saved = TestSupport.follow(battery, SaveResultActivity.class);
        TestSupport.idleFor(3000);
        assertEquals("Prefect", AppStartTest.text(saved, R.id.tv_result_text));
    }
}
