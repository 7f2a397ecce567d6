/*
 * Checks how the app starts under Robolectric. On the first start the stub application finds no
 * patch file and does nothing else. A fresh instance started once a patch file exists relaunches
 * MainActivity and kills its own process. A second test checks that the home screen fills its
 * memory and storage labels from device figures fixed through TestSupport. The static text helper
 * reads a TextView and is reused by the other test classes.
 */
package zenbevo.tool.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Process;
import android.text.format.Formatter;
import android.widget.TextView;

import gp.zenbevo.tool.cleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsMyAppThroughSophixAndRelaunchesForANewPatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The application Robolectric set up must be the stub class, because its start-up logic is
        // what is under test.
        assertTrue(app instanceof StubApplication);
        // Robolectric started the app with no patch waiting: nothing else happened.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        File patches = new File(app.getFilesDir(), "sophix");
        patches.mkdirs();
        assertTrue(new File(patches, "1.0.0.patch").createNewFile());
        // A new instance stands for the next process start. attachBaseContext is protected in
        // ContextWrapper, so reflection hands it the running app's base context. Without that, its
        // Context calls would have no base to delegate to.
        StubApplication restarted = new StubApplication();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, restarted, "attachBaseContext",
                ClassParameter.from(Context.class, app.getBaseContext()));
        restarted.onCreate();

        Intent relaunch = shadowOf(app).getNextStartedActivity();
        // The relaunch must target MainActivity with FLAG_ACTIVITY_CLEAR_TOP set, and the process
        // must also be killed, so the patched start begins in a new process.
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void homeShowsRamAndStorageFromTheDeviceFigures() {
        // The asserted labels follow from these figures: (4,000,000,000 − 1,000,000,000) /
        // 4,000,000,000 gives 75% memory used, and (2000 − 600) / 2000 gives 70% storage used.
        TestSupport.setDeviceFigures(4_000_000_000L, 1_000_000_000L, 400, 200);
        // Async tasks are held, so the figures are loaded only when runTasks drains them after
        // setup and before the labels are read.
        TestSupport.pauseAsyncTasks();

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.runTasks();

        assertEquals("Memory 75% used", text(home, R.id.tv_used_memory));
        assertEquals(Formatter.formatFileSize(home, 1_000_000_000L) + " available of "
                + Formatter.formatFileSize(home, 4_000_000_000L), text(home, R.id.tv_memory_info));
        // internal and SD card together: 600 of 2000 blocks available
        assertEquals("Storage space 70% used", text(home, R.id.tv_used_storage_info));
        // Byte sizes are block counts times the shadow's fixed block size, so 600 and 2000 blocks
        // become the available and total sizes shown.
        long block = ShadowStatFs.BLOCK_SIZE;
        assertEquals(Formatter.formatFileSize(home, 600 * block) + " available of "
                + Formatter.formatFileSize(home, 2000 * block), text(home, R.id.tv_phone_storage_info));
    }

    /**
     * Casts the view with that id to TextView. A missing id ends in a NullPointerException and
     * another view type in a ClassCastException, and either one fails the calling test.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
