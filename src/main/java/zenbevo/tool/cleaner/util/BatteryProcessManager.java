/*
 * Filters the processes that ProcessManager reads from /proc down to those whose package part
 * matches an installed package, and wraps each kept one in Process.
 */
package zenbevo.tool.cleaner.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import zenbevo.tool.cleaner.bean.AndroidAppProcess;

/**
 * The running processes of installed apps, from ProcessManager's reading of /proc.
 */
public class BatteryProcessManager {

    public static List<Process> getRunningApps(Context context) {
        Set<String> installed = new HashSet<>();
        for (PackageInfo info : PackageUtil.getInstalledPkgList(context)) {
            installed.add(info.packageName);
        }
        List<Process> apps = new ArrayList<>();
        for (AndroidAppProcess process : ProcessManager.getRunningAppProcesses()) {
            // The package part is the name before any ":", so a process "com.example:remote"
            // matches the installed "com.example".
            if (installed.contains(process.getPackageName())) {
                apps.add(new Process(process));
            }
        }
        return apps;
    }

    public static class Process extends AndroidAppProcess {
        /**
         * Copies the pid and name already read, without reading /proc again.
         */
        Process(AndroidAppProcess process) {
            super(process.pid, process.name);
        }
    }
}
