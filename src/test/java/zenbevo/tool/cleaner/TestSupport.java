package zenbevo.tool.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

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

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The screen that the activity started last, created and shown.
     */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
