/*
 * Scans external storage for junk in four groups (app caches, ad folders, APK files and large
 * files), shows each group and item with its size, and hands the selected items to
 * JunkCleanActivity. Caches and ad folders start selected; APK and large files are the user's to
 * pick.
 */
package zenbevo.tool.cleaner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import gp.zenbevo.tool.cleaner.R;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zenbevo.tool.cleaner.bean.JunkAdPathInfo;
import zenbevo.tool.cleaner.bean.JunkCachePathInfo;
import zenbevo.tool.cleaner.bean.JunkGroup;
import zenbevo.tool.cleaner.bean.JunkInfo;
import zenbevo.tool.cleaner.util.AppBarUtil;
import zenbevo.tool.cleaner.util.PackageUtil;
import zenbevo.tool.cleaner.util.Util;

/**
 * JunkActivity keeps one list, junkGroups, as its state. The scan task replaces it, the adapter
 * reads it, and the checkboxes change each item's select flag. The clean button later reads those
 * flags back through JunkGroup.getAllJunk.
 */
public class JunkActivity extends AppCompatActivity {
    /**
     * Files at or above 10 MB are large files.
     */
    public static final long LARGE_FILE_SIZE = 10 * 1024 * 1024;
    private ProgressBar pbScan;
    private TextView tvScanInfo;
    private Button btnClean;
    /**
     * This starts empty, so the list shows no rows until onPostExecute swaps in the scanned groups
     * on the main thread.
     */
    private List<JunkGroup> junkGroups = new ArrayList<>();
    private JunkAdapter adapter;

    public static Intent getStart(Context context) {
        return new Intent(context, JunkActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk);
        AppBarUtil.initBar(this, (Toolbar) findViewById(R.id.toolbar), "JUNK FILES");
        // A clean done within INTERVAL_TIME goes straight to the result screen instead of scanning.
        if (System.currentTimeMillis() - Util.getLong(ResultActivity.CLEAN_UP_TIME_CLEAN_KEY, this) <= ResultActivity.INTERVAL_TIME) {
            startActivity(ResultActivity.getStart(this, 0L, ResultActivity.COMPLETE));
            finish();
            // Returning here stops onCreate before the views are bound, so this path never starts
            // a scan task.
            return;
        }
        pbScan = (ProgressBar) findViewById(R.id.pb_scan_junk);
        tvScanInfo = (TextView) findViewById(R.id.tv_scan_junk_info);
        btnClean = (Button) findViewById(R.id.btn_junk_clean);
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.lv_junk_list);
        adapter = new JunkAdapter();
        listView.setAdapter(adapter);
        // The button stays off until onPostExecute enables it, so a click can't read the groups
        // while they are still unscanned.
        btnClean.setEnabled(false);
        btnClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<JunkInfo> selected = JunkGroup.getAllJunk(junkGroups);
                // JunkCleanActivity can't end on an empty list, so nothing selected starts no clean.
                if (selected.isEmpty()) {
                    return;
                }
                // The time is stored before the clean starts. A reopened JunkActivity within
                // INTERVAL_TIME then goes to the result screen rather than scanning again.
                Util.putLong(ResultActivity.CLEAN_UP_TIME_CLEAN_KEY, System.currentTimeMillis(), JunkActivity.this);
                startActivity(JunkCleanActivity.getStart(JunkActivity.this, selected));
                finish();
            }
        });
        // The scan runs off the main thread, so onCreate returns before any results exist.
        new ScanJunkTask().execute();
    }

    /**
     * The id of a package in pkgcache.db's pkg table: the first 15 hex digits of the MD5 of its
     * name.
     */
    public static long getPkgId(String packageName) {
        // Fifteen hex digits are 60 bits, so the value always fits in a positive long. Sixteen
        // digits could exceed Long.MAX_VALUE and make parseLong throw.
        return Long.parseLong(md5(packageName).substring(0, 15), 16);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // "%02x" keeps the leading zero and formats a negative byte within its own 8 bits.
                // A byte of 10 becomes "0a" and a byte of -1 becomes "ff", so a 16-byte digest
                // gives 32 lowercase characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Every Java platform must support MD5 and UTF-8, so this is not expected to be
            // reached.
            throw new IllegalStateException(e);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ScanJunkTask extends AsyncTask<Void, String, List<JunkGroup>> {

        @Override
        protected List<JunkGroup> doInBackground(Void... params) {
            File root = Environment.getExternalStorageDirectory();
            List<JunkGroup> groups = JunkGroup.getJunkGroupList();
            scanCache(root, JunkGroup.getTypeJunkGroup(groups, JunkGroup.JunkType.CACHE));
            scanAd(root, JunkGroup.getTypeJunkGroup(groups, JunkGroup.JunkType.AD));
            scanFiles(root, JunkGroup.getTypeJunkGroup(groups, JunkGroup.JunkType.APK),
                    JunkGroup.getTypeJunkGroup(groups, JunkGroup.JunkType.LAGRE_FILE));
            // Each group's total is the sum of its items' tempSize. The "system" entry already
            // carries the sum of its children, so their bytes count once here.
            for (JunkGroup group : groups) {
                long total = 0;
                for (JunkInfo info : group.getJunkList()) {
                    total += info.getTempSize();
                }
                group.setTotalSize(total);
            }
            return groups;
        }

        /**
         * The folders that pkgcache.db lists for the installed apps, and beside them one "system"
         * entry holding the apps' own cache folders on external storage.
         */
        private void scanCache(File root, JunkGroup group) {
            List<PackageInfo> installed = PackageUtil.getInstalledPkgList(JunkActivity.this);
            // This maps package ids to names, so rows that the database keys by id can be matched
            // to installed packages.
            HashMap<Long, String> pkgMap = new HashMap<>();
            for (PackageInfo info : installed) {
                pkgMap.put(getPkgId(info.packageName), info.packageName);
            }
            for (JunkCachePathInfo pathInfo : JunkCachePathInfo.getPathInfoWithPkgs(JunkActivity.this, pkgMap)) {
                // An entry with no path, or whose folders no longer exist, is skipped, so only
                // folders present on disk are listed.
                File dir = pathInfo.path == null ? null : resolvePath(root, pathInfo.path);
                if (dir == null) {
                    continue;
                }
                pathInfo.restoreLangName(JunkActivity.this);
                JunkInfo info = newJunkInfo(pathInfo.pkg, PackageUtil.getAppName(JunkActivity.this, pathInfo.pkg), dir, true);
                info.setDesc(pathInfo.langName);
                info.setJunkDrawable(PackageUtil.getAppIcon(JunkActivity.this, pathInfo.pkg));
                group.getJunkList().add(info);
            }
            // The entry is built with a null file, so newJunkInfo leaves it without a size or
            // path. Its size is filled from its children below, and those children sit in
            // getJunkInfos rather than as rows of the group.
            JunkInfo system = newJunkInfo("system", "System Cache", null, true);
            long size = 0;
            for (PackageInfo pkg : installed) {
                File cache = new File(root, "Android/data/" + pkg.packageName + "/cache");
                String[] names = cache.list();
                // A cache folder that is missing or unreadable (list returns null) or empty is
                // left out.
                if (names != null && names.length > 0) {
                    JunkInfo info = newJunkInfo(pkg.packageName, PackageUtil.getAppName(JunkActivity.this, pkg.packageName), cache, true);
                    system.getJunkInfos().add(info);
                    size += info.getTempSize();
                }
            }
            // The entry is added only when at least one app had a non-empty cache. It uses this
            // app's launcher icon.
            if (!system.getJunkInfos().isEmpty()) {
                system.setTempSize(size);
                system.setSize(Formatter.formatFileSize(JunkActivity.this, size));
                system.setJunkDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
                group.getJunkList().add(system);
            }
        }

        private void scanAd(File root, JunkGroup group) {
            for (JunkAdPathInfo pathInfo : JunkAdPathInfo.getAllPathInfo(JunkActivity.this)) {
                // Unlike cache paths, an ad path is taken literally under root, with no "+"
                // splitting or MD5 matching. It also publishes no progress.
                File dir = new File(root, pathInfo.path);
                if (dir.exists()) {
                    pathInfo.restoreLangName(JunkActivity.this);
                    group.getJunkList().add(newJunkInfo("ad", pathInfo.title, dir, true));
                }
            }
        }

        /**
         * APK and large files are this app's own finds, so they carry its package, which has an icon.
         */
        private void scanFiles(File dir, JunkGroup apkGroup, JunkGroup largeGroup) {
            // Walks all of external storage depth-first. A folder that can't be listed yields null
            // and is simply not descended into.
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    scanFiles(file, apkGroup, largeGroup);
                } else if (file.getName().toLowerCase().endsWith(".apk")) {
                    apkGroup.getJunkList().add(newJunkInfo(getPackageName(), file.getName(), file, false));
                } else if (file.length() >= LARGE_FILE_SIZE) {
                    largeGroup.getJunkList().add(newJunkInfo(getPackageName(), file.getName(), file, false));
                }
            }
        }

        /**
         * Follows a "+"-joined path of folder names, or MD5s of them, down from root; null when a
         * folder is missing.
         */
        private File resolvePath(File root, String path) {
            File dir = root;
            // For example, "a+b" descends root, then a, then b. A segment matches a folder whose
            // name equals it or whose name hashes to it.
            for (String segment : path.split("\\+")) {
                File next = null;
                File[] children = dir.listFiles();
                // The loop stops at the first matching child. An unreadable folder (children null)
                // leaves next null, and that ends the walk with null.
                for (int i = 0; children != null && i < children.length && next == null; i++) {
                    String name = children[i].getName();
                    if (children[i].isDirectory() && (name.equals(segment) || md5(name).equals(segment))) {
                        next = children[i];
                    }
                }
                if (next == null) {
                    return null;
                }
                dir = next;
            }
            // Only a fully resolved folder is reported. onProgressUpdate shows its path on the
            // main thread while the scan continues.
            publishProgress(dir.getPath());
            return dir;
        }

        private JunkInfo newJunkInfo(String pkg, String title, File file, boolean select) {
            JunkInfo info = new JunkInfo();
            info.setPkg(pkg);
            info.setTitle(title);
            info.setSelect(select);
            // A null file leaves tempSize, size and junkPath unset. The caller then sets them
            // itself, as the "system" entry does.
            if (file != null) {
                long size = getSize(file);
                info.setTempSize(size);
                info.setSize(Formatter.formatFileSize(JunkActivity.this, size));
                info.setJunkPath(file.getAbsolutePath());
            }
            return info;
        }

        private long getSize(File file) {
            File[] children = file.listFiles();
            if (children == null) {
                // listFiles is null for a plain file, so its own length is used. An empty folder
                // gives an empty array and therefore 0.
                return file.length();
            }
            long size = 0;
            for (File child : children) {
                // A folder's size is the sum of everything under it. For example, a 3 KB file plus
                // a subfolder holding 5 KB gives 8 KB.
                size += getSize(child);
            }
            return size;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Each call carries one path, passed in by resolvePath.
            tvScanInfo.setText(values[0]);
        }

        @Override
        protected void onPostExecute(List<JunkGroup> groups) {
            super.onPostExecute(groups);
            // Replacing the list here on the main thread keeps the adapter from seeing a
            // half-built list.
            junkGroups = groups;
            long total = 0;
            for (JunkGroup group : groups) {
                total += group.getTotalSize();
            }
            pbScan.setVisibility(View.GONE);
            // The text that showed scan paths now shows the grand total over all groups.
            tvScanInfo.setText(Formatter.formatFileSize(JunkActivity.this, total));
            adapter.notifyDataSetChanged();
            btnClean.setEnabled(true);
        }
    }

    /**
     * The adapter reads junkGroups directly. Its ids are plain positions, which is why
     * hasStableIds is false.
     */
    private class JunkAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return junkGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return junkGroups.get(groupPosition).getJunkList().size();
        }

        @Override
        public JunkGroup getGroup(int groupPosition) {
            return junkGroups.get(groupPosition);
        }

        @Override
        public JunkInfo getChild(int groupPosition, int childPosition) {
            return getGroup(groupPosition).getJunkList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final JunkGroup group = getGroup(groupPosition);
            // The group box is checked only when the group is non-empty and every item is
            // selected. For example, 2 of 3 selected shows unchecked, and an empty group also
            // shows unchecked.
            boolean allSelected = !group.getJunkList().isEmpty();
            for (JunkInfo info : group.getJunkList()) {
                allSelected &= info.isSelect();
            }
            View view = bindRow(convertView, parent, getResources().getDrawable(group.getGroupDrawable()),
                    group.getTitle(), Formatter.formatFileSize(JunkActivity.this, group.getTotalSize()), allSelected);
            // A click listener, unlike a checked-change listener, doesn't fire when bindRow calls
            // setChecked on a recycled row. Rebinding a row therefore never changes selections.
            view.findViewById(R.id.checkbox_junk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group box's new state is copied to every item. The redraw then makes the
                    // group and child boxes agree.
                    for (JunkInfo info : group.getJunkList()) {
                        info.setSelect(((CheckBox) v).isChecked());
                    }
                    notifyDataSetChanged();
                }
            });
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final JunkInfo info = getChild(groupPosition, childPosition);
            // Items with no drawable set, such as ad, APK and large-file entries, use their
            // group's icon.
            Drawable icon = info.getJunkDrawable() != null ? info.getJunkDrawable()
                    : getResources().getDrawable(getGroup(groupPosition).getGroupDrawable());
            View view = bindRow(convertView, parent, icon, info.getTitle(), info.getSize(), info.isSelect());
            view.findViewById(R.id.checkbox_junk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    info.setSelect(((CheckBox) v).isChecked());
                    // The redraw updates the group row too, whose box reflects whether every item
                    // is selected.
                    notifyDataSetChanged();
                }
            });
            return view;
        }

        private View bindRow(View convertView, ViewGroup parent, Drawable icon, String title, String size, boolean selected) {
            // A recycled row is reused as it is. Every field below is rewritten so that no value
            // from its last use remains.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(JunkActivity.this).inflate(R.layout.list_item_junk, parent, false);
            ((ImageView) view.findViewById(R.id.iv_junk_icon)).setImageDrawable(icon);
            ((TextView) view.findViewById(R.id.tv_junk_title)).setText(title);
            ((TextView) view.findViewById(R.id.tv_junk_size)).setText(size);
            ((CheckBox) view.findViewById(R.id.checkbox_junk)).setChecked(selected);
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
