/*
 * Holds one category of scan results with its icon, title, total size and selected flag, plus
 * static helpers that work on a list of such groups. getJunkGroupList builds the four empty
 * groups, and callers then fill their junk lists. getAllJunk flattens the selected entries into
 * one list, and getTypeJunkGroup finds the group of a given type.
 */
package zenbevo.tool.cleaner.bean;

import android.util.Log;

import gp.zenbevo.tool.cleaner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 垃圾组信息
 */
public class JunkGroup {
    /**
     * Group-level flag only; getAllJunk ignores it and checks each JunkInfo's own flag.
     */
    private boolean select;
    private int groupDrawable;
    private String title;
    /**
     * Stored as set; nothing here sums junkList into it.
     */
    private long totalSize;
    private List<JunkInfo> junkList = new ArrayList<>();
    private JunkType junkType;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getGroupDrawable() {
        return groupDrawable;
    }

    public void setGroupDrawable(int groupDrawable) {
        this.groupDrawable = groupDrawable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public List<JunkInfo> getJunkList() {
        return junkList;
    }

    /**
     * getAllJunk calls isEmpty on this list, so it must not be set to null.
     */
    public void setJunkList(List<JunkInfo> junkList) {
        this.junkList = junkList;
    }

    public JunkType getJunkType() {
        return junkType;
    }

    public void setJunkType(JunkType junkType) {
        this.junkType = junkType;
    }

    /**
     * 组类型
     */
    public enum JunkType {
        AD, CACHE, APK, LAGRE_FILE
    }

    /**
     * 返回垃圾组列表（缓存垃圾，广告类型，安装包类型，大文件类型）
     */
    public static List<JunkGroup> getJunkGroupList() {
        // Groups are created in one order but added cache-first, so the returned order is cache,
        // ad, apk, large file.
        JunkGroup adJunkGroup = new JunkGroup();
        adJunkGroup.setJunkType(JunkType.AD);
        adJunkGroup.setGroupDrawable(R.mipmap.ad_junk_icon);
        adJunkGroup.setTitle("Ad Junk");

        JunkGroup apkJunkGroup = new JunkGroup();
        apkJunkGroup.setJunkType(JunkType.APK);
        apkJunkGroup.setGroupDrawable(R.mipmap.apk_package_icon);
        apkJunkGroup.setTitle("Apk Junk");

        JunkGroup largeFileJunkGroup = new JunkGroup();
        largeFileJunkGroup.setJunkType(JunkType.LAGRE_FILE);
        largeFileJunkGroup.setGroupDrawable(R.mipmap.large_file_icon);
        largeFileJunkGroup.setTitle("Large File Junk");

        JunkGroup cacheJunkGroup = new JunkGroup();
        cacheJunkGroup.setJunkType(JunkType.CACHE);
        cacheJunkGroup.setGroupDrawable(R.mipmap.cache_icon);
        cacheJunkGroup.setTitle("Cache File Junk");

        List<JunkGroup> junkGroupList = new ArrayList<>();
        junkGroupList.add(cacheJunkGroup);
        junkGroupList.add(adJunkGroup);
        junkGroupList.add(apkJunkGroup);
        junkGroupList.add(largeFileJunkGroup);
        return junkGroupList;
    }


    /**
     * 返回所有选中的垃圾
     *
     * @return 垃圾列表 （子列表组中拆分出来）
     */
    public static List<JunkInfo> getAllJunk(List<JunkGroup> resultList) {
        ArrayList<JunkInfo> junkInfos = new ArrayList<>();
        for (JunkGroup junkGroup : resultList) {
            if (!junkGroup.getJunkList().isEmpty()) {
                for (JunkInfo junkInfo : junkGroup.getJunkList()) {
                    if (junkInfo.isSelect()) {
                        // A "system" entry stands for a bundle of system caches, so its children
                        // are added in its place. For example, a selected system entry with three
                        // children contributes three items. Children are added whatever their own
                        // select flag is, and every selected entry must have a non-null package.
                        if (junkInfo.getPkg().equals("system")) {
                            for (JunkInfo childInfo : junkInfo.getJunkInfos()) {
                                junkInfos.add(childInfo);
                            }
                        } else {
                            junkInfos.add(junkInfo);
                        }
                    }
                }
            }
        }
        Log.i("AAA", "junkInfos size:" + junkInfos.size());
        return junkInfos;
    }


    /**
     * 获得相应类型的组信息
     */
    public static JunkGroup getTypeJunkGroup(List<JunkGroup> resultList, JunkType junkType) {
        // Compares by enum identity and returns the first match, or null when no group has that
        // type, so callers must check for null.
        for (JunkGroup group : resultList) {
            if (group.junkType == junkType) {
                return group;
            }
        }
        return null;
    }

}
