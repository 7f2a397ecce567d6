/*
 * Tests junk scanning and cleaning on external storage. setUp writes files of known sizes, one per
 * junk kind, plus a file of exactly LARGE_FILE_SIZE. It installs the one package whose cache
 * should be matched and opens the home screen with async tasks held and Rx computation timers on a
 * TestScheduler. The tests check the four groups the scan builds, that group checkboxes decide
 * what is cleaned, which paths are deleted, and the byte total on the result screen. They use real
 * sleeps for deletion off the main thread, then Robolectric clock and TestScheduler steps to reach
 * the result.
 */
package zenbevo.tool.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.text.format.Formatter;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import gp.zenbevo.tool.cleaner.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import zenbevo.tool.cleaner.bean.JunkGroup;
import zenbevo.tool.cleaner.bean.JunkInfo;

@RunWith(RobolectricTestRunner.class)
public class JunkTest {
    private TestScheduler timers;
    private File root;
    private MainActivity home;

    @Before
    public void setUp() throws IOException {
        // Rx-timed work waits for advanceTimeBy on this scheduler, and RxJavaHooks.reset in
        // tearDown removes the hook.
        timers = TestSupport.hookComputationScheduler();
        TestSupport.setDeviceFigures(4_000_000_000L, 1_000_000_000L, 400, 200);
        root = Environment.getExternalStorageDirectory();
        // pkgcache.db lists "<md5 of Facebook>+cache" for com.facebook.katana and
        // "tencent+MicroMsg+xlog" for com.tencent.mm, which is not installed here
        TestSupport.install("com.facebook.katana", 0, null);
        // The sizes are chosen so the totals can be traced: cache 1000 + 500 = 1500, ad 300, apk
        // 200. The 700-byte log belongs to a package that is not installed and is not counted.
        write("Facebook/cache/img.bin", 1000);
        write("tencent/MicroMsg/xlog/log.txt", 700);
        write("Android/data/com.facebook.katana/cache/c.tmp", 500);
        write("UnityAdsCache/ad.dat", 300);
        write("Download/old.apk", 200);
        File big = new File(root, "Movies/big.mp4");
        big.getParentFile().mkdirs();
        // setLength gives the file exactly LARGE_FILE_SIZE bytes without writing them, so it sits
        // right at that constant.
        RandomAccessFile file = new RandomAccessFile(big, "rw");
        file.setLength(JunkActivity.LARGE_FILE_SIZE);
        file.close();
        TestSupport.pauseAsyncTasks();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.runTasks();
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
    }

    private void write(String path, int size) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
    }

    /**
     * Returns the first group of the given type, or fails the test if the scan built none.
     */
    private static JunkGroup group(ExpandableListAdapter adapter, JunkGroup.JunkType type) {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            JunkGroup group = (JunkGroup) adapter.getGroup(i);
            if (group.getJunkType() == type) {
                return group;
            }
        }
        throw new AssertionError("no group " + type);
    }

    /**
     * Clicks the checkbox of every group of that type on a group view built fresh from the
     * adapter, and the click acts on the adapter's selection state.
     */
    private static void tapGroupBox(JunkActivity junk, JunkGroup.JunkType type) {
        ExpandableListView list = (ExpandableListView) junk.findViewById(R.id.lv_junk_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (((JunkGroup) adapter.getGroup(i)).getJunkType() == type) {
                adapter.getGroupView(i, false, null, (ViewGroup) list).findViewById(R.id.checkbox_junk).performClick();
            }
        }
    }

    @Test
    public void scansTheFourGroupsAndCleansTheSelectedJunk() throws Exception {
        home.findViewById(R.id.clean_btn).performClick();
        JunkActivity junk = TestSupport.follow(home, JunkActivity.class);
        TestSupport.runTasks();

        ExpandableListAdapter adapter = ((ExpandableListView) junk.findViewById(R.id.lv_junk_list)).getExpandableListAdapter();
        JunkGroup cache = group(adapter, JunkGroup.JunkType.CACHE);
        assertEquals(2, cache.getJunkList().size());
        // The matched app's cache comes first. The 500-byte file under Android/data is listed
        // second under the package "system", so the cache total is 1000 + 500 = 1500.
        JunkInfo facebook = cache.getJunkList().get(0);
        assertEquals("com.facebook.katana", facebook.getPkg());
        assertEquals("Cached files", facebook.getDesc());
        assertEquals(1000, facebook.getTempSize());
        assertEquals("system", cache.getJunkList().get(1).getPkg());
        assertEquals(1500, cache.getTotalSize());
        assertEquals(300, group(adapter, JunkGroup.JunkType.AD).getTotalSize());
        assertEquals("Unity ad cache", group(adapter, JunkGroup.JunkType.AD).getJunkList().get(0).getTitle());
        assertEquals(200, group(adapter, JunkGroup.JunkType.APK).getTotalSize());
        assertEquals(JunkActivity.LARGE_FILE_SIZE, group(adapter, JunkGroup.JunkType.LAGRE_FILE).getTotalSize());

        // nothing selected: no clean starts
        tapGroupBox(junk, JunkGroup.JunkType.CACHE);
        tapGroupBox(junk, JunkGroup.JunkType.AD);
        junk.findViewById(R.id.btn_junk_clean).performClick();
        // No activity started, so one tap each on cache and ad cleared the only selected groups;
        // apk and large file start unselected.
        assertNull(shadowOf(junk).getNextStartedActivity());

        // Tapping again selects both groups, so only cache and ad junk are cleaned.
        tapGroupBox(junk, JunkGroup.JunkType.CACHE);
        tapGroupBox(junk, JunkGroup.JunkType.AD);
        junk.findViewById(R.id.btn_junk_clean).performClick();
        JunkCleanActivity clean = TestSupport.follow(junk, JunkCleanActivity.class);
        // Deletion runs off the main thread. The test polls up to 100 × 50 ms, about five seconds,
        // for the ad folder to vanish, and allows 200 ms more. Only then does it step the
        // Robolectric clock and the Rx timers to reach the result.
        for (int i = 0; i < 100 && new File(root, "UnityAdsCache").exists(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        TestSupport.idleFor(2000);
        timers.advanceTimeBy(10, TimeUnit.SECONDS);
        TestSupport.idleFor(2500);

        assertFalse(new File(root, "Facebook/cache").exists());
        assertFalse(new File(root, "Android/data/com.facebook.katana/cache").exists());
        assertFalse(new File(root, "UnityAdsCache").exists());
        // Unselected groups and the unmatched log stay on disk.
        assertTrue(new File(root, "tencent/MicroMsg/xlog/log.txt").exists());
        assertTrue(new File(root, "Download/old.apk").exists());
        assertTrue(new File(root, "Movies/big.mp4").exists());
        ResultActivity result = TestSupport.follow(clean, ResultActivity.class);
        // The result shows the cleaned bytes: 1500 cache + 300 ad = 1800.
        assertEquals(Formatter.formatFileSize(result, 1800), AppStartTest.text(result, R.id.tv_result_text));

        // again within 5 minutes
        home.findViewById(R.id.btn_clean_junk).performClick();
        JunkActivity again = TestSupport.follow(home, JunkActivity.class);
        ResultActivity perfect = TestSupport.follow(again, ResultActivity.class);
        assertEquals("Perfect", AppStartTest.text(perfect, R.id.tv_result_text));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void namesFollowTheDeviceLanguage() {
        home.findViewById(R.id.btn_clean_junk).performClick();
        JunkActivity junk = TestSupport.follow(home, JunkActivity.class);
        TestSupport.runTasks();
        ExpandableListAdapter adapter = ((ExpandableListView) junk.findViewById(R.id.lv_junk_list)).getExpandableListAdapter();
        // With the zh-rCN qualifier, the cache description and the ad title come from the Chinese
        // resources.
        assertEquals("缓存文件", group(adapter, JunkGroup.JunkType.CACHE).getJunkList().get(0).getDesc());
        assertEquals("Unity 广告缓存", group(adapter, JunkGroup.JunkType.AD).getJunkList().get(0).getTitle());
    }

    /**
     * The first item lies on slow storage: each look at its path takes a second.
     */
    private ArrayList<JunkInfo> junks() {
        ArrayList<JunkInfo> junks = new ArrayList<>();
        // Overriding getJunkPath makes every read of the first item's path take one second of real
        // time.
        junks.add(new JunkInfo() {
            @Override
            public String getJunkPath() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return super.getJunkPath();
            }
        });
        junks.add(new JunkInfo());
        for (JunkInfo info : junks) {
            // Both items get the package "ad". Their sizes, 1000 and 800, add up to the 1800 the
            // result must show.
            info.setPkg("ad");
        }
        junks.get(0).setTempSize(1000);
        junks.get(0).setJunkPath(new File(root, "Facebook/cache").getPath());
        junks.get(1).setTempSize(800);
        junks.get(1).setJunkPath(new File(root, "Download/old.apk").getPath());
        return junks;
    }

    @Test
    public void theResultCountsEveryItemWhileTheDeletionRuns() throws Exception {
        // The clean screen is built straight from getStart with the two crafted items, so no scan
        // runs first.
        JunkCleanActivity clean = Robolectric.buildActivity(JunkCleanActivity.class,
                JunkCleanActivity.getStart(home, junks())).setup().get();
        Thread.sleep(50);
        TestSupport.idleFor(2000);
        timers.advanceTimeBy(10, TimeUnit.SECONDS);
        TestSupport.idleFor(2500);
        ResultActivity result = TestSupport.follow(clean, ResultActivity.class);
        // The total counts both items, 1000 + 800 = 1800, even though the first item's path
        // lookups are slow, and the second item's file must be deleted.
        assertEquals(Formatter.formatFileSize(result, 1800), AppStartTest.text(result, R.id.tv_result_text));
        assertFalse(new File(root, "Download/old.apk").exists());
    }

    @Test
    public void leavingTheCleanOpensNoResult() throws Exception {
        // With the choreographer paused, animations move only through playFor. The screen is left
        // mid-clean, and the later clock and Rx steps must not open the result.
        ShadowChoreographer.setPaused(true);
        ActivityController<JunkCleanActivity> clean = Robolectric.buildActivity(JunkCleanActivity.class,
                JunkCleanActivity.getStart(home, junks())).setup();
        TestSupport.playFor(1000);
        TestSupport.leave(clean);
        TestSupport.playFor(2000);
        timers.advanceTimeBy(10, TimeUnit.SECONDS);
        TestSupport.playFor(2500);
        assertNull(shadowOf(clean.get()).getNextStartedActivity());
    }
}
