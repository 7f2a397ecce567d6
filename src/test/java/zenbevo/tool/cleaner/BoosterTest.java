/*
 * Drives the memory boost, CPU cooling and CPU check screens from the home activity, and tests the
 * Android 7 process list built from running services. Each test starts from the same setUp. It
 * installs packages and daily usage stats that leave exactly two boostable user apps, fixes the
 * device figures, holds async tasks, and routes Rx computation timers to a TestScheduler. The
 * recording activity manager shadow keeps a KILLED list of the packages that were stopped. Tests
 * move between screens by following the activity each click started. They then advance the
 * Robolectric clock, the Rx timers and the held tasks in the order each screen needs.
 */
package zenbevo.tool.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ClipDrawable;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import gp.zenbevo.tool.cleaner.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import zenbevo.tool.cleaner.adapter.CleanMemoryAdapter;
import zenbevo.tool.cleaner.bean.MemoryBoostAppInfo;
import zenbevo.tool.cleaner.util.ProcessManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RecordingActivityManager.class)
public class BoosterTest {
    private Context context;
    /**
     * Receives the Rx computation scheduler's work, so delayed Rx steps run only when a test calls
     * advanceTimeBy on it. RxJavaHooks.reset in tearDown removes the hook.
     */
    private TestScheduler timers;
    private MainActivity home;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // KILLED is static and outlives each test, so it is emptied before the screens under test
        // can add to it.
        TestSupport.RecordingActivityManager.KILLED.clear();
        timers = TestSupport.hookComputationScheduler();
        // two user apps used lately, and beside them apps the boost must leave alone
        TestSupport.install("com.example.notes", 0, null);
        TestSupport.install("com.example.game", 0, null);
        // Only notes and game are expected in the boost list, so each of the other packages is a
        // case the scan must drop. Those cases are: the system flag, the shared system user id,
        // the launcher registered below as home, zero foreground time, and usage stats for a
        // package that was never installed. The remaining install is a plain user app that the
        // list must also leave out.
        TestSupport.install("com.example.system", ApplicationInfo.FLAG_SYSTEM, null);
        TestSupport.install("com.spotify.music", 0, null);
        TestSupport.install("com.example.shared", 0, "android.uid.system");
        TestSupport.install("com.example.launcher", 0, null);
        TestSupport.install("com.example.unused", 0, null);
        // A MAIN filter with the HOME and DEFAULT categories makes this package resolve as the
        // home screen.
        ComponentName home = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(home, filter);
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // Every entry spans from an hour ago to a minute ago, so all fall in a recent daily window
        // and only the foreground time differs.
        long now = System.currentTimeMillis();
        for (String pkg : Arrays.asList("com.example.notes", "com.example.game", "com.example.system",
                "com.spotify.music", "com.example.shared", "com.example.launcher", "com.example.gone")) {
            used(usm, pkg, now, 60_000);
        }
        // Zero foreground time: this package has a stats entry but counts as unused.
        used(usm, "com.example.unused", now, 0);
        TestSupport.setDeviceFigures(4_000_000_000L, 1_000_000_000L, 400, 200);
        // Held until a test calls runTasks, so each scan result is checked only after the test
        // releases it.
        TestSupport.pauseAsyncTasks();
        this.home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void used(UsageStatsManager usm, String pkg, long now, long foreground) {
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(now - 3_600_000).setLastTimeStamp(now - 60_000)
                        .setTotalTimeInForeground(foreground).build());
    }

    @After
    public void tearDown() {
        // Puts Rx scheduling back to its default so the TestScheduler hook does not leak into
        // later tests.
        RxJavaHooks.reset();
    }

    /**
     * Clicks a home button and returns the BoosterActivity that the click started.
     */
    private BoosterActivity open(int buttonId) {
        home.findViewById(buttonId).performClick();
        return TestSupport.follow(home, BoosterActivity.class);
    }

    private static CleanMemoryAdapter adapter(BoosterActivity booster) {
        return (CleanMemoryAdapter) ((ExpandableListView) booster.findViewById(R.id.lv_booster_list)).getExpandableListAdapter();
    }

    /**
     * Package names of the running-app group in adapter order. Tests compare them as sets.
     */
    private static List<String> listed(BoosterActivity booster) {
        List<String> pkgs = new ArrayList<>();
        for (MemoryBoostAppInfo info : adapter(booster).getRunningAppGroup().mList) {
            pkgs.add(info.pkg);
        }
        return pkgs;
    }

    @Test
    public void memoryBoostListsRunningUserAppsKillsTheSelectedAndShowsTheFreedSize() {
        BoosterActivity booster = open(R.id.booster_btn);
        TestSupport.runTasks();
        // Of the seven packages with usage stats, only the two installed, recently used plain user
        // apps pass the filters.
        assertEquals(new HashSet<>(Arrays.asList("com.example.notes", "com.example.game")), new HashSet<>(listed(booster)));

        // select-all clears a selected group, then selects it again
        View group = adapter(booster).getGroupView(0, true, null, (ViewGroup) booster.findViewById(R.id.lv_booster_list));
        // The checkbox belongs to a group view built fresh from the adapter, and its click still
        // changes the adapter's selection state.
        group.findViewById(R.id.checkbox_group).performClick();
        for (MemoryBoostAppInfo info : adapter(booster).getRunningAppGroup().mList) {
            assertFalse(info.selected);
        }
        group.findViewById(R.id.checkbox_group).performClick();
        for (MemoryBoostAppInfo info : adapter(booster).getRunningAppGroup().mList) {
            assertTrue(info.selected);
        }

        // Boosting queues a held kill task for runTasks, and the 1100 ms idle lets the delayed
        // move to the result screen happen.
        booster.findViewById(R.id.iv_btn_rock_booster).performClick();
        TestSupport.runTasks();
        TestSupport.idleFor(1100);
        assertEquals(new HashSet<>(listed(booster)), new HashSet<>(TestSupport.RecordingActivityManager.KILLED));
        ResultActivity result = TestSupport.follow(booster, ResultActivity.class);
        assertEquals(ResultActivity.BOOSTER, result.getIntent().getIntExtra("type", -1));
        // Each killed app reports PSS_KB kilobytes, so two apps free 2 × PSS_KB × 1024 bytes,
        // formatted the same way the result screen formats it.
        assertEquals(Formatter.formatFileSize(result, 2L * TestSupport.RecordingActivityManager.PSS_KB * 1024),
                AppStartTest.text(result, R.id.tv_result_text));

        // again within 5 minutes: nothing to boost
        BoosterActivity again = open(R.id.btn_clean_memory);
        ResultActivity perfect = TestSupport.follow(again, ResultActivity.class);
        assertEquals("Perfect", AppStartTest.text(perfect, R.id.tv_result_text));
    }

    /**
     * Counts views in the window manager whose type is TYPE_APPLICATION_OVERLAY. The CPU cool scan
     * adds one such view and must remove it when it finishes.
     */
    private int overlays() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        int overlays = 0;
        for (View view : windowManager.getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays++;
            }
        }
        return overlays;
    }

    @Test
    public void cpuCoolShowsTheOverlayWhileScanningThenCoolsTheListedApps() {
        BoosterActivity booster = open(R.id.btn_cpu_cool);
        // The overlay is up as soon as the screen opens, before the held scan runs. After the scan
        // and 1100 ms it must be gone.
        assertEquals(1, overlays());
        TestSupport.runTasks();
        TestSupport.idleFor(1100);
        assertEquals(0, overlays());
        assertEquals(2, listed(booster).size());

        booster.findViewById(R.id.iv_btn_rock_booster).performClick();
        CoolActivity cool = TestSupport.follow(booster, CoolActivity.class);
        // Both clocks matter here. The TestScheduler releases Rx-timed work, and idleFor runs the
        // view animations. After 3600 ms only one child remains in the snow container.
        timers.advanceTimeBy(100, TimeUnit.MILLISECONDS);
        TestSupport.idleFor(3600);
        // the faded flakes are gone, the fan stays
        assertEquals(1, ((ViewGroup) cool.findViewById(R.id.rl_snow_container)).getChildCount());
        CoolResultActivity result = TestSupport.follow(cool, CoolResultActivity.class);
        TestSupport.idleFor(3000);
        assertEquals("3.0°C", AppStartTest.text(result, R.id.tv_result_text));

        // again within 5 minutes: straight to the result
        BoosterActivity again = open(R.id.btn_cpu_cool);
        TestSupport.runTasks();
        CoolResultActivity perfect = TestSupport.follow(again, CoolResultActivity.class);
        TestSupport.idleFor(3000);
        // A repeat inside the window skips cooling and shows fixed text instead of a temperature,
        // with no overlay left behind.
        assertEquals("Prefect", AppStartTest.text(perfect, R.id.tv_result_text));
        assertEquals(0, overlays());
    }

    @Test
    public void cpuCheckScansThenOpensTheCpuCooler() {
        CheckActivity.start(home);
        CheckActivity check = TestSupport.follow(home, CheckActivity.class);
        ImageView scan = (ImageView) check.findViewById(R.id.iv_cpu_scan);
        // The scan image is a ClipDrawable, and it must reach 10000, the full Drawable level,
        // within 3700 ms. Only then does the check open the booster in CPU cool mode.
        assertTrue(scan.getDrawable() instanceof ClipDrawable);
        TestSupport.idleFor(3700);
        assertEquals(10000, scan.getDrawable().getLevel());
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(BoosterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(BoosterActivity.CPU_COOL, next.getIntExtra(BoosterActivity.BOOST_TYPE_KEY, 0));
    }

    @Test
    public void leavingTheCheckOrTheCoolingOpensNoOtherScreen() {
        // With the choreographer paused, animations advance only as playFor moves the clock. The
        // test can leave each screen mid-animation and then check that nothing was started
        // afterwards.
        ShadowChoreographer.setPaused(true);
        CheckActivity.start(home);
        ActivityController<CheckActivity> check = TestSupport.start(home, CheckActivity.class);
        TestSupport.playFor(1000);
        TestSupport.leave(check);
        TestSupport.playFor(3000);
        assertNull(shadowOf(check.get()).getNextStartedActivity());

        CoolActivity.start(home, 2);
        ActivityController<CoolActivity> cool = TestSupport.start(home, CoolActivity.class);
        TestSupport.playFor(1000);
        TestSupport.leave(cool);
        TestSupport.playFor(3000);
        assertNull(shadowOf(cool.get()).getNextStartedActivity());
    }

    /**
     * Builds a running-service entry whose component is in pkg, hosted by the named process under
     * the given pid.
     */
    private static ActivityManager.RunningServiceInfo service(String pkg, String process, int pid) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(pkg, pkg + ".Service");
        info.process = process;
        info.pid = pid;
        return info;
    }

    @Test
    public void onAndroid7EachRunningProcessComesFromItsServices() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Four services: two identical entries for notes in pid 101, one for game in a separate
        // :remote process with pid 202, and one with pid 0. Two processes come back, so the
        // duplicate collapses into one entry and the pid 0 entry yields none.
        shadowOf(am).setServices(Arrays.asList(service("com.example.notes", "com.example.notes", 101),
                service("com.example.notes", "com.example.notes", 101),
                service("com.example.game", "com.example.game:remote", 202),
                service("com.example.unused", "com.example.unused", 0)));
        List<ActivityManager.RunningAppProcessInfo> processes = ProcessManager.getRunningAppProcessesForAndroid24(am, context);
        assertEquals(2, processes.size());
        // The second process takes the service's pid and process name, and its package list starts
        // with the package of the service's component.
        assertEquals(202, processes.get(1).pid);
        assertEquals("com.example.game:remote", processes.get(1).processName);
        assertEquals("com.example.game", processes.get(1).pkgList[0]);
    }
}
