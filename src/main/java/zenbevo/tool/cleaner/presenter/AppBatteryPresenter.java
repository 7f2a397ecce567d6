/*
 * Measures how much CPU time each running third-party app has used and turns it into a ranked list
 * of AppBatteryInfo entries, each with its share of the total. getBatteryStats picks the process
 * source by Android version: BatteryProcessManager on Lollipop and later, or ActivityManager's
 * running processes matched to installed non-system apps on older releases. Both paths read
 * per-process CPU ticks through getAppProcessTime and sum them per package in a map. They then
 * turn each sum into a percentage of the grand total, drop entries below mMinPercentOfTotal and
 * sort largest first. The threshold is read during that work, so setMinPercentOfTotal must be
 * called before subscribing.
 */
package zenbevo.tool.cleaner.presenter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenbevo.tool.cleaner.bean.AppBatteryInfo;
import zenbevo.tool.cleaner.util.BatteryProcessManager;
import zenbevo.tool.cleaner.util.JobExecutor;
import zenbevo.tool.cleaner.util.PackageUtil;
import zenbevo.tool.cleaner.util.Util;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppBatteryPresenter {

    private static final String TAG = "zenbevo.tool.cleaner.presenter.AppBatteryPresenter";

    /**
     * Used for package lookups, system services and AppBatteryInfo construction, all on the worker
     * thread.
     */
    private Context mContext;
    /**
     * Threshold in percentage points on a 0 to 100 scale, since shares are computed as value times
     * 100 over the total; entries below it are removed. The default 0 keeps every entry with a
     * non-negative share.
     */
    private double mMinPercentOfTotal = 0;

    public AppBatteryPresenter(Context context) {
        mContext = context;
    }

    public void setMinPercentOfTotal(double percent) {
        mMinPercentOfTotal = percent;
    }

    /**
     * Builds a cold Observable, so nothing is read until subscription. The work then runs on a
     * thread from JobExecutor.newInstance(), and the single list plus onCompleted are delivered on
     * the Android main thread.
     */
    public Observable<List<AppBatteryInfo>> getBatteryStats() {
        return Observable.create(new Observable.OnSubscribe<List<AppBatteryInfo>>() {
            @Override
            public void call(Subscriber<? super List<AppBatteryInfo>> subscriber) {
                // Lollipop and later take processes from BatteryProcessManager; older versions use
                // getUserDataApp, which filters the ActivityManager process list against installed
                // apps.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    List<BatteryProcessManager.Process> runningApps = BatteryProcessManager.getRunningApps(mContext);
                    List<AppBatteryInfo> appListHigherCpuTime = getAppListHigherCpuTime(runningApps);
                    subscriber.onNext(appListHigherCpuTime);
                } else {
                    List<ActivityManager.RunningAppProcessInfo> allUserApp = getUserDataApp();
                    List<AppBatteryInfo> appListCpuTime = getAppListCpuTime(allUserApp);
                    subscriber.onNext(appListCpuTime);
                }
                subscriber.onCompleted();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.from(JobExecutor.newInstance()));
    }

    /**
     * Returns the CPU time of one process in clock ticks, or 0 when the stat file cannot be read
     * or has fewer than 17 space-separated fields. The whole file is buffered before it is parsed.
     */
    private long getAppProcessTime(int pid) {
        String cpuTime = null;
        FileInputStream inputStream = null;
        try {

            inputStream = new FileInputStream("/proc/" + pid + "/stat");
            byte[] buff = new byte[1024];
            int length = 0;

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            while ((length = inputStream.read(buff)) != -1) {
                output.write(buff, 0, length);
            }
            cpuTime = output.toString();
            output.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (cpuTime == null) {
            return 0;
        }

        // Fields 13 to 16 (zero-based) of /proc/<pid>/stat are utime, stime, cutime and cstime, so
        // the sum covers the process and its waited-for children. Example: fields of 120, 30, 0
        // and 5 give 155.
        String[] periodStr = cpuTime.split(" ");
        long time = 0;
        if (periodStr != null && periodStr.length >= 17) {
            time = string2Long(periodStr[13]) + string2Long(periodStr[14])
                    + string2Long(periodStr[15]) + string2Long(periodStr[16]);
        }
        return time;
    }

    /**
     * Any unparsable field counts as 0 instead of aborting the whole sum.
     */
    private long string2Long(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Get all the data of the user's APP
     * @return List<ActivityManager.RunningAppProcessInfo>
     */
    private List<ActivityManager.RunningAppProcessInfo> getUserDataApp() {
        // Collects running processes of installed apps that are not this app, not system apps, not
        // the launcher and not equal to the string from getInputMethodList. A process is kept only
        // when its processName equals the package name exactly, so secondary processes with a
        // suffix after the package name do not match.
        String launcherPackageName = Util.getLauncherPackageName(mContext);
        String inputMethodList = Util.getInputMethodList(mContext);
        PackageManager pm = mContext.getPackageManager();
        ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ApplicationInfo> allInstallApp = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        List<ActivityManager.RunningAppProcessInfo> runningApp
                = activityManager.getRunningAppProcesses();
        List<ActivityManager.RunningAppProcessInfo> result = new ArrayList<>();
        for (ApplicationInfo info : allInstallApp) {
            // Filter out this app
            if (Util.isSelf(info, mContext)) {
                continue;
            }
            // Filter out system apps
            if (Util.isSystemApp(info)) {
                continue;
            }
            // 过滤掉 launcherPackageName
            if (launcherPackageName.equals(info.packageName)) {
                continue;
            }
            // Filter out the input method package name
            if (inputMethodList.equals(info.packageName)) {
                continue;
            }
            // The scan is installed apps times running processes; every process whose name matches
            // is added.
            for (ActivityManager.RunningAppProcessInfo processInfo : runningApp) {
                // 找到运行的非系统应用进程
                if (info.packageName.equals(processInfo.processName)) {
                    result.add(processInfo);
                }
            }
        }
        return result;
    }

    /**
     * Aggregates Lollipop-era processes per package name and ranks them. Processes with no
     * ApplicationInfo, the com.android.systemui package, system apps and this app are skipped
     * before their time counts toward the total.
     */
    private  List<AppBatteryInfo> getAppListHigherCpuTime(List<BatteryProcessManager.Process> runningApps) {
        List<AppBatteryInfo> appBatteryInfoList = new ArrayList<>();
        Map<String, AppBatteryInfo> appBatteryInfoHashMap = new HashMap<>();
        long totalTime = 0;
        for (BatteryProcessManager.Process info : runningApps) {
            // CPU time is read before the filter below, so a skipped process still costs a /proc
            // read but adds nothing.
            long cpuTime = getAppProcessTime(info.pid);
            final String processName = info.getPackageName();
            ApplicationInfo applicationInfo = PackageUtil.getApplicationInfo(mContext, processName);
            if (applicationInfo == null
                    || processName.equals("com.android.systemui")
                    || Util.isSystemApp(applicationInfo)
                    || Util.isSelf(applicationInfo, mContext))
                continue;
            if (processName == null) {
                if (appBatteryInfoHashMap.containsKey(processName)) {
                    AppBatteryInfo batteryInfo = appBatteryInfoHashMap.get(processName);
                    long time = batteryInfo.getValue() + cpuTime;
                    batteryInfo.setValue(time);
                } else {
                    try {
                        AppBatteryInfo batteryInfo = new AppBatteryInfo(mContext, processName, cpuTime);
                        appBatteryInfoHashMap.put(processName, batteryInfo);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                totalTime += cpuTime;
            } else {
                    // The first process of a package creates its entry, and later ones add their
                    // ticks to it. If the AppBatteryInfo constructor throws NameNotFoundException,
                    // no entry is made but the ticks still go into totalTime, which lowers every
                    // other app's percentage.
                    if (appBatteryInfoHashMap.containsKey(processName)) {
                        AppBatteryInfo batteryInfo = appBatteryInfoHashMap.get(processName);
                        long time = batteryInfo.getValue() + cpuTime;
                        batteryInfo.setValue(time);
                    } else {
                        try {
                            AppBatteryInfo batteryInfo = new AppBatteryInfo(mContext, processName, cpuTime);
                            appBatteryInfoHashMap.put(processName, batteryInfo);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    totalTime += cpuTime;
            }
        }
        // totalTime maybe zero. Prevent divisor from being zero, and crash may occur
        if (totalTime == 0) {
            // With a total of 1, every entry whose value is 0 gets 0%, which a threshold of 0
            // keeps.
            totalTime = 1;
        }
        // get percent of total
        appBatteryInfoList.addAll(appBatteryInfoHashMap.values());
        // Walks backwards so remove(i) only shifts elements already visited. Example: a value of
        // 250 out of a total of 1000 is 25.0%; with mMinPercentOfTotal at 30 it is removed, and
        // with 20 it is kept and stored via setPercent.
        for (int i = appBatteryInfoList.size() - 1; i >= 0; i--) {
            AppBatteryInfo batteryInfo = appBatteryInfoList.get(i);
            // The 100.0 literal forces floating-point division, so 1 tick out of 3 gives 33.33
            // rather than a truncated integer.
            double percent = batteryInfo.getValue() * 100.0 / totalTime;
            if (percent < mMinPercentOfTotal) {
                appBatteryInfoList.remove(i);
            } else {
                batteryInfo.setPercent(percent);
            }
        }
        // Sort from large to small
        Collections.sort(appBatteryInfoList, new Comparator<AppBatteryInfo>() {
            @Override
            public int compare(AppBatteryInfo lhs, AppBatteryInfo rhs) {
                // The more time you use, the more consumed
                double value = lhs.getPercentOfTotal() - rhs.getPercentOfTotal();
                // Returning 1 when lhs has the smaller share puts larger shares first. Equal
                // shares compare as 0, and since Collections.sort is stable they keep the
                // HashMap's iteration order.
                if (value < 0)
                    return 1;
                else if (value > 0)
                    return -1;
                else
                    return 0;
            }
        });

        return appBatteryInfoList;
    }

    /**
     * Pre-Lollipop counterpart that takes processes already filtered by getUserDataApp and keys
     * entries by package rather than by process.
     */
    private List<AppBatteryInfo> getAppListCpuTime(List<ActivityManager.RunningAppProcessInfo> runningApps) {
        List<AppBatteryInfo> appBatteryInfoList = new ArrayList<>();
        Map<String, AppBatteryInfo> appBatteryInfoHashMap = new HashMap<>();
        long totalTime = 0;
        for (ActivityManager.RunningAppProcessInfo info : runningApps) {
            long cpuTime = getAppProcessTime(info.pid);
            // Without a package list, the process name is the key. Otherwise each package in
            // pkgList is credited with the full time of the process, and totalTime grows once per
            // package. Example: a 400-tick process listing two packages gives each 400 and adds
            // 800 to the total.
            if (info.pkgList == null) {
                if (appBatteryInfoHashMap.containsKey(info.processName)) {
                    AppBatteryInfo batteryInfo = appBatteryInfoHashMap.get(info.processName);
                    long time = batteryInfo.getValue() + cpuTime;
                    batteryInfo.setValue(time);
                } else {
                    try {
                        AppBatteryInfo batteryInfo = new AppBatteryInfo(mContext, info.processName, cpuTime);
                        appBatteryInfoHashMap.put(info.processName, batteryInfo);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                totalTime += cpuTime;
            } else {
                for (String pkgPortion : info.pkgList) {
                    if (appBatteryInfoHashMap.containsKey(pkgPortion)) {
                        AppBatteryInfo batteryInfo = appBatteryInfoHashMap.get(pkgPortion);
                        long time = batteryInfo.getValue() + cpuTime;
                        batteryInfo.setValue(time);
                    } else {
                        try {
                            AppBatteryInfo batteryInfo = new AppBatteryInfo(mContext, pkgPortion, cpuTime);
                            appBatteryInfoHashMap.put(pkgPortion, batteryInfo);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    totalTime += cpuTime;
                }
            }
        }
        // totalTime maybe zero. Prevent divisor from being zero, and crash may occur
        if (totalTime == 0) {
            totalTime = 1;
        }
        // get percent of total
        appBatteryInfoList.addAll(appBatteryInfoHashMap.values());
        // Same backward filter-and-store pass as in getAppListHigherCpuTime, run against the
        // per-package total built above.
        for (int i = appBatteryInfoList.size() - 1; i >= 0; i--) {
            AppBatteryInfo batteryInfo = appBatteryInfoList.get(i);
            double percent = batteryInfo.getValue() * 100.0 / totalTime;
            if (percent < mMinPercentOfTotal) {
                appBatteryInfoList.remove(i);
            } else {
                batteryInfo.setPercent(percent);
            }
        }
        // Sort from large to small
        Collections.sort(appBatteryInfoList, new Comparator<AppBatteryInfo>() {
            @Override
            public int compare(AppBatteryInfo lhs, AppBatteryInfo rhs) {
                // 使用时间越多，说明耗电
                double value = lhs.getPercentOfTotal() - rhs.getPercentOfTotal();
                // Descending by getPercentOfTotal, as in the other ranking method.
                if (value < 0)
                    return 1;
                else if (value > 0)
                    return -1;
                else
                    return 0;
            }
        });

        return appBatteryInfoList;
    }

    /**
     * Declares a single constant, APP.
     */
    public enum DrainType { APP }

}
