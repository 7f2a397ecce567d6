/*
 * Describes one scan result (package, labels, size and path) and can carry child results for
 * system caches. It is Parcelable, but only the paths, package and numeric size go into the
 * parcel. writeToParcel joins this path and each child's path with "::". createFromParcel puts
 * that joined text back into junkPath and restores no children, title, drawable or selection.
 */
package zenbevo.tool.cleaner.bean;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描结果信息类
 */
public class JunkInfo implements Parcelable {
    private String pkg;//包名
    private String title;//标题
    private String desc;//描述
    /**
     * Display text; tempSize holds the number that is parceled.
     */
    private String size;//大小
    private long tempSize;
    private Drawable junkDrawable;
    private String junkPath;
    private List<JunkInfo> appSystemCache = new ArrayList<>();//系统垃圾列表
    /**
     * Scratch buffer reused by each writeToParcel call.
     */
    private StringBuffer junkPaths = new StringBuffer();//系统垃圾路径缓存
    private boolean select;//选中标识
    public JunkInfo() {
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public List<JunkInfo> getAppSystemCache() {
        return appSystemCache;
    }

    public void setAppSystemCache(List<JunkInfo> appSystemCache) {
        this.appSystemCache = appSystemCache;
    }

    public long getTempSize() {
        return tempSize;
    }

    public void setTempSize(long tempSize) {
        this.tempSize = tempSize;
    }

    /**
     * getJunkInfos and getAppSystemCache read the same list, and both setters replace it.
     */
    public List<JunkInfo> getJunkInfos() {
        return appSystemCache;
    }

    public void setJunkInfos(List<JunkInfo> appSystemCache) {
        this.appSystemCache = appSystemCache;
    }

    public String getJunkPath() {
        return junkPath;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setJunkPath(String junkPath) {
        this.junkPath = junkPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Drawable getJunkDrawable() {
        return junkDrawable;
    }

    public void setJunkDrawable(Drawable junkDrawable) {
        this.junkDrawable = junkDrawable;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Clearing first keeps text from an earlier write out of this one. For example, path "/a"
        // with children "/b" and "/c" writes "/a::/b::/c"; a null child is skipped.
        junkPaths.setLength(0);
        junkPaths.append(junkPath);
        for (JunkInfo junkInfo : getAppSystemCache()) {
            if (junkInfo != null) {
                junkPaths.append("::");
                junkPaths.append(junkInfo.junkPath);
            }
        }
        dest.writeString(junkPaths.toString());
        dest.writeString(pkg);
        dest.writeLong(tempSize);
    }

    public static final Parcelable.Creator<JunkInfo> CREATOR = new Creator<JunkInfo>() {
        @Override
        public JunkInfo createFromParcel(Parcel in) {
            JunkInfo junkInfo = new JunkInfo();
            // Reads must follow writeToParcel's order: joined paths, package, then size.
            junkInfo.setJunkPath(in.readString());
            junkInfo.setPkg(in.readString());
            junkInfo.setTempSize(in.readLong());
            return junkInfo;
        }

        @Override
        public JunkInfo[] newArray(int size) {
            return new JunkInfo[size];
        }
    };
}
