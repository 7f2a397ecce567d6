/*
 * One app entry in the memory boost list, selected by default, whose type is one of the two
 * constants below.
 */
package zenbevo.tool.cleaner.bean;

import android.graphics.drawable.Drawable;

public class MemoryBoostAppInfo {
    public String pkg;//包名
    public String title;//标题
    public long ramSize;
    public int temp;
    public int type;
    public Drawable icon;
    public boolean selected = true;
    public long runningTime;

    public static final int TYPE_RUNNING_APP=0;
    public static final int TYPE_RECOMMEND=1;


}
