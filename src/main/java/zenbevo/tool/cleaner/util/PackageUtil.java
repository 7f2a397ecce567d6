/*
 * Wraps PackageManager lookups for one package or for all installed packages, turning a package
 * that is not found into null or a fallback value instead of an exception. getAppName and
 * getAppIcon build on getAppInfo, so an unknown name yields the name itself or the default
 * activity icon. getLauncherApps gathers the distinct packages whose activities answer the
 * home-screen intent.
 */
package zenbevo.tool.cleaner.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class PackageUtil {

    /**
     * Returns null when the package is not found, after printing the stack trace. GET_META_DATA
     * asks for the package's meta-data bundle as well.
     */
    public static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return applicationInfo;
    }

    /**
     * GET_META_DATA requests meta-data with every returned entry. The list comes straight from the
     * package manager and is not filtered here.
     */
    public static List<PackageInfo> getInstalledPkgList(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
    }

    /**
     * Flags of 0 fetch only the basic package record. A NameNotFoundException becomes null, and
     * getAppName and getAppIcon test for that null.
     */
    public static PackageInfo getAppInfo(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * An unknown package name, for example one just removed, gives the package name itself.
     */
    public static String getAppName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = getAppInfo(context, packageName);
        // loadLabel returns a CharSequence, so toString turns it into the plain name.
        return packageInfo == null ? packageName : packageInfo.applicationInfo.loadLabel(packageManager).toString();
    }

    /**
     * An unknown package gets the package manager's default icon.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = getAppInfo(context, packageName);
        return packageInfo == null ? packageManager.getDefaultActivityIcon() : packageInfo.applicationInfo.loadIcon(packageManager);
    }

    /**
     * Matches activities declaring MAIN with the HOME and DEFAULT categories. A package with
     * several such activities is added once, in the order found. Any exception returns what was
     * collected so far, possibly an empty list.
     */
    public static ArrayList<String> getLauncherApps(Context context) {
        ArrayList<String> apps = new ArrayList<>();
        try {
            final Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            final List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
            // A null or empty query result leaves the list empty rather than failing.
            if (list != null && list.size() > 0) {
                for (ResolveInfo resolveInfo : list) {
                    String pkg = resolveInfo.activityInfo.packageName;
                    if (!apps.contains(pkg)) {
                        apps.add(pkg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apps;
    }
}
