/*
 * Static helpers for device memory and storage figures, a private preferences file holding long
 * values, elapsed-time text, dp-to-pixel conversion, and package checks for the home screen, the
 * input method, this app and system apps. Each call queries the system afresh; nothing is cached
 * between calls.
 */
package zenbevo.tool.cleaner.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Static helpers shared by the screens: device figures, stored times, package checks and text.
 */
public class Util {
    /**
     * putLong and getLong share this one file, so a key written by one screen is read by another.
     */
    private static final String PREFS_NAME = "cleaner_prefs";

    public static long getTotalRAM(Context context) {
        return getMemoryInfo(context).totalMem;
    }

    public static long getAvailableRAM(Context context) {
        return getMemoryInfo(context).availMem;
    }

    /**
     * A new MemoryInfo is filled on each call, so figures are current as of the call.
     */
    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * Size of the data partition in bytes.
     */
    public static long getRomTotalSpace() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getRomAvailableSpace() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    /**
     * Size of the external storage in bytes, 0 when it is not mounted.
     */
    public static long getSdcardTotalSize(Context context) {
        // When storage is not mounted, 0 is returned without touching StatFs.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
    }

    public static long getSDCardAvailableSpace(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }

    public static ArrayList<String> arrayToList(JSONArray array) throws JSONException {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Each element is read in order with getString, and a failure there is thrown out of
            // this method.
            list.add(array.getString(i));
        }
        return list;
    }

    public static DisplayMetrics getScreenSize(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Shows a running time, such as "01:05:30", from milliseconds.
     */
    public static String formatStartTime(Context context, long runningTime) {
        return formatElapsedTime(context, runningTime);
    }

    public static String formatElapsedTime(Context context, long millis) {
        // Integer division drops the leftover milliseconds, so 1999 ms shows as 1 second.
        return DateUtils.formatElapsedTime(millis / 1000);
    }

    public static void putLong(String key, long value, Context context) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    /**
     * A key never written reads as 0.
     */
    public static long getLong(String key, Context context) {
        // A missing key reads as 0, so a time never stored lies far in the past.
        return getPreferences(context).getLong(key, 0);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The package of the default home screen, or "" when there is none.
     */
    public static String getLauncherPackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // With no home activity resolved, "" is returned, so callers can compare strings without a
        // null check.
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            return "";
        }
        return resolveInfo.activityInfo.packageName;
    }

    /**
     * The package of the default input method, or "" when none is set.
     */
    public static String getInputMethodList(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        // The setting holds a component id such as "com.example.ime/.Service". The part before "/"
        // is the package.
        return id.split("/")[0];
    }

    public static boolean isSelf(ApplicationInfo info, Context context) {
        return context.getPackageName().equals(info.packageName);
    }

    public static boolean isSystemApp(ApplicationInfo info) {
        // Only the FLAG_SYSTEM bit is tested.
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static void openURL(String url, Context context) {
        // If no app can handle the URL, startActivity throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isNumeric(String str) {
        // TextUtils.isDigitsOnly is true for an empty string, so the isEmpty test is what rejects
        // "". A sign such as "-1" also fails the digit test.
        return !TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str);
    }
}
