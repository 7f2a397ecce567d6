package zenbevo.tool.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * Runs the app's AsyncTasks when the test says so, and follows the screens it starts.
 */
class TestSupport {
    static final PausedExecutorService TASKS = new PausedExecutorService();

    static void pauseAsyncTasks() {
        ShadowPausedAsyncTask.overrideExecutor(TASKS);
    }

    /**
     * Runs the queued background work and what it posts back, until nothing is left.
     */
    static void runTasks() {
        do {
            TASKS.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (TASKS.hasQueuedTasks());
    }

    /**
     * Rx timers run on a scheduler the test moves forward; RxJavaHooks.reset() undoes it.
     */
    static TestScheduler hookComputationScheduler() {
        final TestScheduler testScheduler = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return testScheduler;
            }
        });
        return testScheduler;
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * With ShadowChoreographer paused, animations take one frame a step, so the clock moves in
     * steps of 100 ms.
     */
    static void playFor(long millis) {
        for (long time = 0; time < millis; time += 100) {
            idleFor(100);
        }
    }

    /**
     * The device's RAM and storage figures, which the home screen reads.
     */
    static void setDeviceFigures(long totalRam, long availableRam, int dataAvailableBlocks, int sdAvailableBlocks) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = totalRam;
        memoryInfo.availMem = availableRam;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(memoryInfo);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, dataAvailableBlocks, dataAvailableBlocks);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, sdAvailableBlocks, sdAvailableBlocks);
    }

    /**
     * The screen that the activity started last, created and shown.
     */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        return start(from, screen).get();
    }

    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * The user presses back, and the screen goes through to its end.
     */
    static void leave(ActivityController<? extends Activity> screen) {
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
    }

    static PackageInfo install(String packageName, int flags, String sharedUserId) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.sharedUserId = sharedUserId;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /**
     * Every process is given 10 MB, and every package whose background processes are killed is
     * recorded.
     */
    @Implements(ActivityManager.class)
    public static class RecordingActivityManager extends ShadowActivityManager {
        static final int PSS_KB = 10 * 1024;
        static final List<String> KILLED = new ArrayList<>();

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            KILLED.add(packageName);
        }

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPss = PSS_KB;
            }
            return infos;
        }
    }
}
