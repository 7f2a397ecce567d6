/*
 * Holds one app's label and icon, which the constructor loads from the package manager, plus a
 * numeric value and a percentage set afterwards. The parcel carries the package, name, value and
 * percentage in that order, and the parcel constructor must read them in the same order. The icon
 * is not written, so a copy rebuilt from a parcel has a null icon.
 */
package zenbevo.tool.cleaner.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app's CPU time and its share of the total. The icon does not cross a parcel.
 */
public class AppBatteryInfo implements Parcelable {
    public String packageName;
    private String name;
    private Drawable icon;
    private long value;
    /**
     * This stays 0 until setPercent is called, and the code enforces no range.
     */
    private double percentOfTotal;

    /**
     * This throws NameNotFoundException when the package isn't installed, so callers must handle a
     * missing app.
     */
    public AppBatteryInfo(Context context, String packageName, long value) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
        this.packageName = packageName;
        this.name = info.loadLabel(pm).toString();
        this.icon = info.loadIcon(pm);
        this.value = value;
    }

    /**
     * The reads mirror writeToParcel's order. Any change to one must be made to the other.
     */
    protected AppBatteryInfo(Parcel in) {
        packageName = in.readString();
        name = in.readString();
        value = in.readLong();
        percentOfTotal = in.readDouble();
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public void setPercent(double percent) {
        this.percentOfTotal = percent;
    }

    public double getPercentOfTotal() {
        return percentOfTotal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(name);
        dest.writeLong(value);
        dest.writeDouble(percentOfTotal);
    }

    public static final Creator<AppBatteryInfo> CREATOR = new Creator<AppBatteryInfo>() {
        @Override
        public AppBatteryInfo createFromParcel(Parcel in) {
            return new AppBatteryInfo(in);
        }

        @Override
        public AppBatteryInfo[] newArray(int size) {
            return new AppBatteryInfo[size];
        }
    };
}
