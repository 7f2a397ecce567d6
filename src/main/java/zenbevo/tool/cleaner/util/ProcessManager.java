package zenbevo.tool.cleaner.util;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import zenbevo.tool.cleaner.bean.AndroidAppProcess;

/**
 * Lists what may be running, one way per Android level.
 */
public class ProcessManager {
    /**
     * How far back the usage statistics count an app as recently used.
     */
    private static final long RECENT_TIME = 24 * 60 * 60 * 1000L;

    /**
     * Android 7.1 and later, where other apps' processes can't be listed: the user apps with
     * recent foreground time in the usage statistics.
     */
    public static List<PackageInfo> getNeedTimeApps(Context context) {
        List<PackageInfo> apps = new ArrayList<>();
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        List<UsageStats> statsList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - RECENT_TIME, now);
        if (statsList == null) {
            return apps;
        }
        PackageManager pm = context.getPackageManager();
        Set<String> seen = new HashSet<>();
        for (UsageStats stats : statsList) {
            String pkg = stats.getPackageName();
            if (stats.getTotalTimeInForeground() <= 0 || !seen.add(pkg)) {
                continue;
            }
            try {
                PackageInfo info = pm.getPackageInfo(pkg, 0);
                if (!Util.isSystemApp(info.applicationInfo)) {
                    apps.add(info);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // not installed any more
            }
        }
        return apps;
    }

    /**
     * Android 7.0: other apps' processes are no longer listed, but their running services still
     * are, so each process is built from the services it runs.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessesForAndroid24(ActivityManager am, Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        Set<Integer> pids = new HashSet<>();
        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
            if (service.pid != 0 && pids.add(service.pid)) {
                processes.add(new ActivityManager.RunningAppProcessInfo(service.process, service.pid,
                        new String[]{service.service.getPackageName()}));
            }
        }
        return processes;
    }

    /**
     * Android 5 and 6: the processes read from /proc.
     */
    public static List<AndroidAppProcess> getRunningAppProcesses() {
        List<AndroidAppProcess> processes = new ArrayList<>();
        File[] files = new File("/proc").listFiles();
        if (files == null) {
            return processes;
        }
        for (File file : files) {
            if (!Util.isNumeric(file.getName())) {
                continue;
            }
            try {
                AndroidAppProcess process = new AndroidAppProcess(Integer.parseInt(file.getName()));
                if (!TextUtils.isEmpty(process.name)) {
                    processes.add(process);
                }
            } catch (IOException e) {
                // the process ended while it was read
            }
        }
        return processes;
    }
}
