/*
 * A titled group of memory boost entries; callers keep the selected count, and type defaults to
 * running apps.
 */
package zenbevo.tool.cleaner.bean;

import java.util.ArrayList;

public class MemoryBoostGroupInfo {
    public static final int TYPE_GROUP_RUNNING_APPS=0;
    public static final int TYPE_GROUP_RECOMMEND=1;
    public ArrayList<MemoryBoostAppInfo> mList = new ArrayList<MemoryBoostAppInfo>();
    public int mSelectedCount = 0;
    public String title;
    public int type = TYPE_GROUP_RUNNING_APPS;
}
