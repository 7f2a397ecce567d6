/*
 * Feeds an ExpandableListView for a memory-boost screen with groups of app rows, each row showing
 * an icon, title, run time, RAM size and a checkbox. The list starts with a running-apps group,
 * and the group getters hand groups to callers, who fill them. Calling changeProgressState(false)
 * then hides each header's spinner and shows the running-apps count and select-all box. That box
 * routes to onClick, which flips the selection of every child in the group and asks
 * BoosterActivity to refresh its header. refreshCpuTemp edits one child of the recommend group in
 * place and rebinds.
 */
package zenbevo.tool.cleaner.adapter;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import gp.zenbevo.tool.cleaner.R;

import java.util.ArrayList;

import zenbevo.tool.cleaner.BoosterActivity;
import zenbevo.tool.cleaner.bean.MemoryBoostAppInfo;
import zenbevo.tool.cleaner.bean.MemoryBoostGroupInfo;
import zenbevo.tool.cleaner.util.Util;

public class CleanMemoryAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
    private static final String TAG = "CleanMemoryAdapter";
    private static final int ANIM_DURATION_APPEND = 100;
    private LayoutInflater mLayoutInflater;
    /**
     * Backing list of groups: a group's position in the list view is its index here, and each
     * group's own mList holds its children in display order.
     */
    private ArrayList<MemoryBoostGroupInfo> mList = new ArrayList<MemoryBoostGroupInfo>();
    private BoosterActivity mActivity;
    @SuppressWarnings("unused")
    private int mTempType;
    /**
     * True from construction, so every header shows its progress bar until
     * changeProgressState(false) is called.
     */
    private boolean mLoading = true;

    /**
     * Seeds the list with only the running-apps group, titled from resources; no recommend group
     * is added here, so getRecommendGroupInfo returns null until one is placed in mList.
     */
    public CleanMemoryAdapter(BoosterActivity activity) {
        this.mActivity = activity;
        mLayoutInflater = LayoutInflater.from(mActivity);
        MemoryBoostGroupInfo runningGroup = new MemoryBoostGroupInfo();
        runningGroup.type = MemoryBoostGroupInfo.TYPE_GROUP_RUNNING_APPS;
        runningGroup.title = mActivity.getString(R.string.title_list_group_running_apps);
        mList.add(runningGroup);
    }

    public void refreshCpuTemp(int temp){
        // Returns null when no type 1 group exists, and then there is no temp to change.
        MemoryBoostGroupInfo group = getRecommendGroupInfo();
        if (group == null) {
            return;
        }
        // Matches the CPU temperature row by comparing its title with the localized resource
        // string; only the first match is updated, and with no match the data is unchanged but the
        // list still rebinds.
        for (MemoryBoostAppInfo app : group.mList) {
            if (app.title.equals(mActivity.getString(R.string.title_list_child_cpu_temp))) {
                app.temp = temp;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sets the flag that getGroupView reads for every header, then rebinds all rows so spinner,
     * count and select-all box switch together.
     */
    public void changeProgressState(boolean state) {
        mLoading = state;
        notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first group of the recommend type, or null when none is in the
     * list.
     */
    public MemoryBoostGroupInfo getRecommendGroupInfo() {
        MemoryBoostGroupInfo group = null;
        for (MemoryBoostGroupInfo info : mList) {
            if (info.type == MemoryBoostGroupInfo.TYPE_GROUP_RECOMMEND) {
                group = info;
                break;
            }
        }
        return group;
    }

    /**
     * Same scan for the running-apps type: returns the first such group, or null.
     */
    public MemoryBoostGroupInfo getRunningAppGroupInfo() {
        MemoryBoostGroupInfo group = null;
        for (MemoryBoostGroupInfo info : mList) {
            if (info.type == MemoryBoostGroupInfo.TYPE_GROUP_RUNNING_APPS) {
                group = info;
                break;
            }
        }
        return group;
    }

    /**
     * Gives the same result as getRunningAppGroupInfo; the size check only skips the loop on an
     * empty list, where the result is null either way.
     */
    public MemoryBoostGroupInfo getRunningAppGroup() {
        MemoryBoostGroupInfo group = null;
        if (mList.size() > 0) {
            for (MemoryBoostGroupInfo info : mList) {
                if (info.type == MemoryBoostGroupInfo.TYPE_GROUP_RUNNING_APPS) {
                    group = info;
                    break;
                }
            }
        }
        return group;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    /**
     * Positions come straight from the list view; an out-of-range groupPosition throws
     * IndexOutOfBoundsException from ArrayList.get.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return mList.get(groupPosition).mList.size();
    }

    @Override
    public MemoryBoostGroupInfo getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public MemoryBoostAppInfo getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).mList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        // Only new views are inflated and get a GroupHolder; recycled views reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_group_memory_boost, parent, false);
            holder = new GroupHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvChildCount = (TextView) convertView.findViewById(R.id.tv_child_count);
            holder.mSelectedAll = (CheckBox) convertView.findViewById(R.id.checkbox_group);
            holder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        if (mLoading) {
            holder.mProgressBar.setVisibility(View.VISIBLE);
        }else {
            holder.mProgressBar.setVisibility(View.GONE);
        }

        MemoryBoostGroupInfo group = getGroup(groupPosition);
        holder.tvTitle.setText(group.title);
        // Only the running-apps header gets a live count and select-all box, removed with GONE
        // while loading; other group types use INVISIBLE, which keeps their space in the layout
        // but shows nothing.
        if (group.type == MemoryBoostGroupInfo.TYPE_GROUP_RUNNING_APPS) {
            if (mLoading) {
                holder.mSelectedAll.setVisibility(View.GONE);
                holder.tvChildCount.setVisibility(View.GONE);
            }else {
                holder.mSelectedAll.setVisibility(View.VISIBLE);
                holder.tvChildCount.setVisibility(View.VISIBLE);
            }
            holder.tvChildCount.setText(String.valueOf(group.mList.size()));
            // The tag carries the group position so onClick can find the group; the listener is
            // set on every bind because a recycled header may have shown another group before.
            holder.mSelectedAll.setTag(groupPosition);
            holder.mSelectedAll.setOnClickListener(this);
        } else {
            holder.tvChildCount.setVisibility(View.INVISIBLE);
            holder.mSelectedAll.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        getChildType(groupPosition, childPosition);
        // Every child, whatever its group, is drawn with the running-app row layout.
        return createRunningAppView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    private View createRunningAppView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_child_memory_boost, parent, false);
            holder = new ChildHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvRuntime = (TextView) convertView.findViewById(R.id.tv_runtime);
            holder.tvSize = (TextView) convertView.findViewById(R.id.tv_size);
            holder.mSelected = (CheckBox) convertView.findViewById(R.id.checkbox_child);
            convertView.setTag(holder);

            // Staggered slide-in: each later child takes a little longer
            Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_left);
            // For example childPosition 3 runs for the base duration plus 300 ms; only newly
            // inflated rows animate, so rows reused while scrolling appear without sliding.
            anim.setDuration(anim.getDuration() + ANIM_DURATION_APPEND * childPosition);
            convertView.startAnimation(anim);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        MemoryBoostAppInfo info = getChild(groupPosition, childPosition);
        holder.ivIcon.setImageDrawable(info.icon);
        holder.tvTitle.setText(info.title);
        holder.tvRuntime.setText(Util.formatStartTime(mActivity, info.runningTime));
        // ramSize is taken as a byte count and turned into a human-readable size by Android's
        // Formatter.
        holder.tvSize.setText(Formatter.formatFileSize(mActivity, info.ramSize));
        // Selection state lives in MemoryBoostAppInfo, so a recycled row shows the checkbox state
        // of the child it now holds.
        holder.mSelected.setChecked(info.selected);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.checkbox_group:
            // Group position stored by getGroupView, unboxed from Integer.
            int index = (Integer) v.getTag();
            MemoryBoostGroupInfo group = getGroup(index);
            // Any partial selection clears rather than completes: with 5 children and 2 selected,
            // the count resets to 0 and all five are cleared; a second click sets the count to 5
            // and selects all five.
            if (group.mSelectedCount > 0) {
                group.mSelectedCount = 0;
            } else {
                group.mSelectedCount = group.mList.size();
            }
            for (MemoryBoostAppInfo info : group.mList) {
                info.selected = group.mSelectedCount != 0;
            }

            // Rebinds so child checkboxes follow the new flags, then calls the activity's
            // refreshHeaderInfo so its header reflects the change.
            notifyDataSetChanged();
            mActivity.refreshHeaderInfo();
            break;
        }
    }

    /**
     * View-holder kept in a child row's tag so binds skip repeated findViewById lookups.
     */
    class ChildHolder {
        ImageView ivIcon;
        TextView tvTitle;
        TextView tvRuntime;
        TextView tvSize;
        CheckBox mSelected;
    }

    /**
     * View-holder kept in a group header's tag, same purpose as ChildHolder.
     */
    class GroupHolder {
        TextView tvTitle;
        TextView tvChildCount;
        CheckBox mSelectedAll;
        ProgressBar mProgressBar;
    }

}
