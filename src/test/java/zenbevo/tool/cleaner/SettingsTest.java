/*
 * Tests two behaviours under Robolectric: opening settings from the home screen's menu, and
 * delivering a force-close broadcast to a receiver the test never registers itself. The settings
 * test sets the device figures, builds the home screen, then follows the intent its menu click
 * starts and checks the version text, the preference list's colour and the store link. The
 * broadcast test passes only if the receiver writes the expected debug log line.
 */
package zenbevo.tool.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.widget.ListView;

import gp.zenbevo.tool.cleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import zenbevo.tool.cleaner.receiver.ForceStopReceiver;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsShowTheVersionAndPreferencesAndOpenTheStore() {
        // The home screen reads these figures during setup, so they must be set before it is
        // built.
        TestSupport.setDeviceFigures(4_000_000_000L, 1_000_000_000L, 400, 200);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_setting);
        SettingsActivity settings = TestSupport.follow(home, SettingsActivity.class);
        // Runs work posted to the main looper during setup before any views are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1.0.0", AppStartTest.text(settings, R.id.tv_version));
        ListView preferences = (ListView) settings.findViewById(R.id.fl_layout_container).findViewById(android.R.id.list);
        assertEquals(settings.getResources().getColor(R.color.ui_main_color),
                ((ColorDrawable) preferences.getBackground()).getColor());

        settings.findViewById(R.id.tv_gp).performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=zenbevo.tool.cleaner"), store.getData());
    }

    @Test
    public void forceCloseBroadcastReachesTheManifestReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(ForceStopReceiver.FORCE_CLOSE_COMPLETE_ACTION);
        app.sendBroadcast(intent);
        // Broadcasts reach receivers through the main looper, so the log stays empty until it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG")) {
            // The |= lets any one matching entry pass, however many other entries the tag holds.
            logged |= item.type == Log.DEBUG && item.msg.equals("强制关闭+1");
        }
        assertTrue(logged);
    }
}
