/*
 * Scans running processes and lists them per app, with their memory use, in an expandable list. It
 * then either kills the selected apps' background processes (booster) or hands off to the cooling
 * screen (CPU cooler). onCreate wires the views, starts ScanRunningAppTask, and skips ahead to a
 * result screen if the same action ran within ResultActivity.INTERVAL_TIME. ScanRunningAppTask
 * fills the adapter's running-app group off the UI thread and reveals the boost button when done.
 * A tap, or the early CPU-cool path, runs BoostTask, whose onPostExecute routes to ResultActivity,
 * CoolResultActivity or CoolActivity; last-run times kept through Util.putLong and Util.getLong
 * link separate visits.
 */
package zenbevo.tool.cleaner;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import gp.zenbevo.tool.cleaner.R;

import java.util.ArrayList;
import java.util.List;

import zenbevo.tool.cleaner.adapter.CleanMemoryAdapter;
import zenbevo.tool.cleaner.anim.RocketAnimation;
import zenbevo.tool.cleaner.bean.AndroidAppProcess;
import zenbevo.tool.cleaner.bean.MemoryBoostAppInfo;
import zenbevo.tool.cleaner.bean.MemoryBoostGroupInfo;
import zenbevo.tool.cleaner.bean.OptimizerInfo;
import zenbevo.tool.cleaner.util.AppBarUtil;
import zenbevo.tool.cleaner.util.CpuWindowManager;
import zenbevo.tool.cleaner.util.PackageUtil;
import zenbevo.tool.cleaner.util.ProcessManager;
import zenbevo.tool.cleaner.util.ProcessUtil;
import zenbevo.tool.cleaner.util.Util;

/**
 * One screen serves both the memory booster and the CPU cooler; boostType, set from the
 * BOOST_TYPE_KEY extra, picks the flow.
 */
public class BoosterActivity extends AppCompatActivity {
    private ImageView ivAnimRocket;
    private CleanMemoryAdapter mListAdapter;
    private ExpandableListView listView;
    private ViewGroup mLayoutAnimBoost;
    /**
     * Created only in startBoost, which is also the only BOOSTER path that starts BoostTask, so it
     * is set whenever that task's result animates it.
     */
    private RocketAnimation mRocketAnimation;
    private ImageView ivAnimCloud;
    /**
     * Main-thread handler used for the one-second delays before leaving the screen or removing the
     * CPU overlay window.
     */
    private Handler mHandler = new Handler();
    private ImageView btnBooster;
    private TextView tvBoostedSize;
    private ProgressBar pbScanApp;
    private TextView tvCurrentApp;
    private ViewGroup appBarLayout;
    /**
     * Extra holding BOOSTER or CPU_COOL; a missing extra reads as 0, which matches neither, so a
     * tap then only hides the button.
     */
    public static final String BOOST_TYPE_KEY = "boost_type_key";

    public static final int BOOSTER = 1;
    public static final int CPU_COOL = 2;
    private int boostType;

    /**
     * Returns the intent rather than starting it, leaving the caller to launch it.
     */
    public static Intent getStart(Context context, int boostType) {
        Intent intent = new Intent(context, BoosterActivity.class);
        intent.putExtra(BOOST_TYPE_KEY, boostType);

        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booster);
        Intent intent = getIntent();
        boostType = intent.getIntExtra(BOOST_TYPE_KEY, 0);

        appBarLayout = (ViewGroup) findViewById(R.id.base_container);
        ivShadow = (ImageView) findViewById(R.id.iv_bg_shadow);
        tvBoostedSize = (TextView) findViewById(R.id.tv_app_boosted_size);
        pbScanApp = (ProgressBar) findViewById(R.id.pb_scan_file_progress);
        tvCurrentApp = (TextView) findViewById(R.id.tv_scan_current_file);
        mLayoutAnimBoost = (ViewGroup) findViewById(R.id.layout_anim_boost);
        btnBooster = (ImageView) findViewById(R.id.iv_btn_rock_booster);

        btnBooster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boostType == BOOSTER) {
                    // The boost time is stored before boosting, so reopening within INTERVAL_TIME
                    // sends the user straight to the completed result by the check near the end of
                    // onCreate.
                    Util.putLong(ResultActivity.BOOST_UP_TIME_CLEAN_KEY, System.currentTimeMillis(), BoosterActivity.this);
                    startBoost();
                } else if (boostType == CPU_COOL) {
                    Util.putLong(CoolResultActivity.CPU_COOL_TIME_CLEAN_KEY, System.currentTimeMillis(), BoosterActivity.this);
                    // The number of listed apps; appCount is set only by BoostTask, which has
                    // not run before this tap.
                    CoolActivity.start(BoosterActivity.this, mListAdapter.getRunningAppGroup().mList.size());
                    finish();
                }
                // The button hides on every tap, whichever branch ran.
                btnBooster.setVisibility(View.INVISIBLE);
            }
        });
        ivAnimRocket = (ImageView) findViewById(R.id.iv_anim_rocket);
        ivAnimCloud = (ImageView) findViewById(R.id.iv_anim_cloud);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        listView = (ExpandableListView) findViewById(R.id.lv_booster_list);
        mListAdapter = new CleanMemoryAdapter(this);
        listView.setAdapter(mListAdapter);
        mToolbar.setTitle("");
        appBarLayout.setBackgroundColor(getResources().getColor(R.color.app_main_color));
        if (boostType == BOOSTER) {
            AppBarUtil.initBar(this, mToolbar, "BOOSTER");
        } else {
            AppBarUtil.initBar(this, mToolbar, "CPU COLD");
            // CPU cooling swaps in the cold button and snow shadow images; any boostType other
            // than BOOSTER takes this branch.
            btnBooster.setImageResource(R.mipmap.btn_cold);
            ivShadow.setImageResource(R.mipmap.snow_shadow);
        }
        // On Lollipop and later the content is laid out under a transparent status bar, which
        // onResume, running after onCreate, then tints.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // The scan starts before the time checks below, so it runs even when one of them finishes
        // the activity at once.
        new ScanRunningAppTask().execute();
        if (boostType == BOOSTER) {
            // If the last boost was INTERVAL_TIME ms ago or less, ResultActivity opens in COMPLETE
            // mode with 0 bytes and this screen closes.
            if (System.currentTimeMillis() - Util.getLong(ResultActivity.BOOST_UP_TIME_CLEAN_KEY, this) <= ResultActivity.INTERVAL_TIME) {
                startActivity(ResultActivity.getStart(this, 0L, ResultActivity.COMPLETE));
                finish();
            }
        } else if (boostType == CPU_COOL) {
            // The overlay is shown on every CPU_COOL visit; it is removed one second after the
            // scan if cooling is due, or one second after BoostTask's result if cooling was
            // recent.
            CpuWindowManager.newInstance(this).showWindow();
            // checkTime is false when the last cooling was within INTERVAL_TIME; BoostTask then
            // runs without a tap, and since AsyncTask.execute runs tasks one after another, it
            // starts after the scan's background work.
            if (!checkTime()) {
                startAction(0);
            }
        }

    }

    private ImageView ivShadow;


    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Alpha 0x40 gives a roughly quarter-opaque black status bar over the laid-out-under
            // content.
            getWindow().setStatusBarColor(Color.parseColor("#40000000"));
        }
    }

    /**
     * Sums ramSize over every listed app, selected or not; entries of 1,000 and 2,000 bytes show
     * as 3,000 bytes formatted, then the adapter's progress state is switched off.
     */
    public void refreshHeaderInfo() {
        long totalSize = 0;
        MemoryBoostGroupInfo groupInfo = mListAdapter.getRunningAppGroup();
        if (groupInfo != null && groupInfo.mList.size() > 0) {
            for (MemoryBoostAppInfo info : groupInfo.mList) {
                totalSize += info.ramSize;
            }
        }
        tvBoostedSize.setText(Formatter.formatFileSize(BoosterActivity.this, totalSize));
        mListAdapter.changeProgressState(false);
    }

    /**
     * Reads the single pid's total PSS, which the API reports in kilobytes, and scales it to
     * bytes: 2,048 KB becomes 2,097,152. Any exception yields 0, so an unreadable process adds
     * nothing to the totals.
     */
    private long getUsageMemory(ActivityManager am, int processId) {
        int totalPss;
        try {
            android.os.Debug.MemoryInfo[] memInfo = am.getProcessMemoryInfo(new int[]{processId});
            totalPss = memInfo[0].getTotalPss();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return totalPss * 1024;
    }

    /**
     * The rocket layer is shown and the animation built before BoostTask runs, because the task's
     * BOOSTER result path starts mRocketAnimation.
     */
    public void startBoost() {
        mLayoutAnimBoost.setVisibility(View.VISIBLE);
        mRocketAnimation = new RocketAnimation(this, mLayoutAnimBoost,
                btnBooster, ivAnimRocket, ivAnimCloud);
        startAction(0);
    }

    private void startAction(int boostSize) {
        new BoostTask().execute(boostSize);
    }

    /**
     * Kills the selected apps on a background thread and returns the sum of their ramSize as the
     * freed amount.
     */
    private class BoostTask extends AsyncTask<Integer, String, Long> {

        @Override
        protected Long doInBackground(Integer... params) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

            long totalSize = 0;
            MemoryBoostGroupInfo groupInfo = mListAdapter.getRunningAppGroup();
            if (groupInfo != null) {
                // appCount is the size of the whole list, selected or not, and is what
                // CoolActivity later receives.
                appCount = groupInfo.mList.size();
                for (MemoryBoostAppInfo info : groupInfo.mList) {
                    // Only selected entries are killed and added to the freed total.
                    if (info.selected) {
                        am.killBackgroundProcesses(info.pkg);
                        totalSize += info.ramSize;
                        publishProgress(info.pkg);
                    }
                }
            }
            return totalSize;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final Long result) {
            super.onPostExecute(result);
            if (boostType == BOOSTER) {
                mRocketAnimation.startAnim();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLayoutAnimBoost.setVisibility(View.GONE);

                        startActivity(ResultActivity.getStart(BoosterActivity.this, result, ResultActivity.BOOSTER));
                        finish();
                    }
                }, 1000);
            } else {
                if (!checkTime()) {
                    CoolResultActivity.start(BoosterActivity.this, 0);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CpuWindowManager.newInstance(BoosterActivity.this).rmView();
                        }
                    }, 1000);
                } else {
                    CoolActivity.start(BoosterActivity.this, appCount);
                }
                finish();
            }

        }
    }

    /**
     * Written by BoostTask's background thread and read in its onPostExecute, which AsyncTask runs
     * after doInBackground returns.
     */
    private int appCount;

    @SuppressLint("StaticFieldLeak")
    private class ScanRunningAppTask extends AsyncTask<Void, String, String> {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // When CPU cooling is due, the app bar turns to the cold color and the overlay shown
            // in onCreate is removed after one second.
            if (boostType == CPU_COOL) {
                if (checkTime()) {
                    appBarLayout.setBackgroundColor(getResources().getColor(R.color.cpu_cold_color));
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CpuWindowManager.newInstance(BoosterActivity.this).rmView();
                        }
                    }, 1000);
                }
            }
            refreshHeaderInfo();
            mListAdapter.notifyDataSetChanged();
            // Expanding group 0 requires the adapter to expose at least one group.
            listView.expandGroup(0);
            btnBooster.setVisibility(View.VISIBLE);
            btnBooster.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_fly_up_into));
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // A single value is sent only by the final publishProgress("finish"), which fills the
            // bar to 100 and hides it along with the current-app label.
            if (values.length == 1) {
                tvCurrentApp.setVisibility(View.INVISIBLE);
                pbScanApp.setProgress(100);
                pbScanApp.setVisibility(View.INVISIBLE);
            } else {
                // Percent arrives as a float string such as "25.0" and is truncated to 25;
                // values[2] is the running byte total.
                float percent = Float.parseFloat(values[0]);
                pbScanApp.setProgress((int) percent);
                long boostedSize = Long.parseLong(values[2]);
                String boosted = Formatter.formatFileSize(BoosterActivity.this.getApplicationContext(), boostedSize);
                tvBoostedSize.setText(boosted);

                tvCurrentApp.setText(values[1]);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            final ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            final PackageManager pm = getPackageManager();
            List<?> runningAppProcesses = null;
            // The process source depends on API level: 25 and up uses getNeedTimeApps, exactly 24
            // the Android 24 helper, 21 to 23 ProcessManager.getRunningAppProcesses, and older
            // levels ActivityManager directly. The list is typed List<?> because these return
            // different element types.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                runningAppProcesses = ProcessManager.getNeedTimeApps(BoosterActivity.this);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                runningAppProcesses = ProcessManager.getRunningAppProcessesForAndroid24(am, BoosterActivity.this);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                runningAppProcesses = ProcessManager.getRunningAppProcesses();
            } else {
                runningAppProcesses = am.getRunningAppProcesses();
            }
            OptimizerInfo optiInfo = OptimizerInfo.getInstance();
            optiInfo.loadData(BoosterActivity.this);
            // start scan
            MemoryBoostGroupInfo groupInfo = mListAdapter.getRunningAppGroupInfo();
            // A long total, since an int of bytes would wrap past about 2 GB.
            long totalMemorySize = 0;

            ArrayList<String> launcherApps = PackageUtil.getLauncherApps(BoosterActivity.this);
            // A null source counts as empty, so the loop is skipped and only "finish" is
            // published.
            int amount = (runningAppProcesses == null ? 0 : runningAppProcesses.size());
            //过滤不需要管理的进程
            for (int index = 0; index < amount; index++) {
                // Any exception, such as getPackageInfo failing for an unknown package, drops just
                // that entry and the loop carries on.
                try {
                    Object target = runningAppProcesses.get(index);
                    int processId;
                    String processName;
                    String packageName = null;

                    // Anything that is neither AndroidAppProcess nor PackageInfo is cast to
                    // RunningAppProcessInfo, and its first listed package stands for the process.
                    if (target instanceof AndroidAppProcess) {
                        AndroidAppProcess processInfo = (AndroidAppProcess) target;
                        processId = processInfo.pid;
                        processName = processInfo.name;
                        packageName = processInfo.getPackageName();
                    } else if (target instanceof PackageInfo) {
                        processName = ((PackageInfo) target).packageName;
                        // A PackageInfo carries no pid, so this process's own pid is used and the
                        // memory read later is this process's.
                        processId = android.os.Process.myPid();
                        packageName = processName;
                    } else {
                        ActivityManager.RunningAppProcessInfo processInfo = (ActivityManager.RunningAppProcessInfo) target;
                        processId = processInfo.pid;
                        processName = processInfo.processName;
                        packageName = processInfo.pkgList[0];
                    }
                    // The system and phone processes are skipped by name before any package
                    // lookup.
                    if (processName.equals("system") || processName.equals("com.android.phone")) {
                        continue;
                    } else if (isFilterApps1(optiInfo, packageName)) {
                        continue;
                    }
                    MemoryBoostAppInfo bInfo = new MemoryBoostAppInfo();
                    PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                    // The second filter needs the PackageInfo, so it runs after the lookup; the
                    // first needs only the name.
                    if (isFilterApps2(pm, optiInfo, packageInfo, launcherApps)) {
                        continue;
                    }
                    // Several processes of one package are merged into a single entry whose RAM is
                    // the sum of theirs; the merged process's RAM also goes into the total.
                    MemoryBoostAppInfo existAppInfo = findExistingAppInfo(groupInfo.mList, packageInfo);
                    if (existAppInfo != null) {
                        bInfo.ramSize = getUsageMemory(am, processId);
                        existAppInfo.ramSize = existAppInfo.ramSize + bInfo.ramSize;
                    } else {
                        if (packageInfo != null) {
                            bInfo.pkg = packageInfo.packageName;
                            bInfo.icon = packageInfo.applicationInfo.loadIcon(pm);
                            bInfo.title = packageInfo.applicationInfo.loadLabel(pm).toString();
                            bInfo.ramSize = getUsageMemory(am, processId);
                            bInfo.runningTime = ProcessUtil.getUsageTime(processId);
                            groupInfo.mList.add(bInfo);
                            if (bInfo.selected) groupInfo.mSelectedCount++;
                        } else {
                            Log.d("test", "processName:" + processName);
                        }

                    }
                    // For a merged process bInfo.ramSize holds just that process's share, so the
                    // total grows by the same amount the existing entry did.
                    totalMemorySize += bInfo.ramSize;
                    // index is read before the entry is counted, so with 4 processes progress goes
                    // 0, 25, 50, 75, and only the "finish" message sets 100.
                    float percent = ((index + 0.0f) / (amount + 0.0f)) * 100f;
                    publishProgress("" + percent, bInfo.title, "" + totalMemorySize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            publishProgress("finish");
            return null;
        }

        /**
         * Linear match on package name; returns null when the package has no entry yet.
         */
        private MemoryBoostAppInfo findExistingAppInfo(ArrayList<MemoryBoostAppInfo> list, PackageInfo info) {
            for (MemoryBoostAppInfo app : list) {
                if (app.pkg.equals(info.packageName)) {
                    return app;
                }
            }
            return null;
        }

        // 进行第一关过滤
        private boolean isFilterApps1(OptimizerInfo optiInfo, String packageName) {
            if (TextUtils.isEmpty(packageName)) {
                return true;
            }
            if (getPackageName().equals(packageName)) {//自身包名
                return true;
            } else if (optiInfo.mGroupList.contains(packageName)) {
                return true;
            } else if (optiInfo.mMusicPkgList.contains(packageName)) {//音乐应用
                return true;
            } else if (optiInfo.mNoClear1List.contains(packageName)) {
                return true;
            } else if (optiInfo.mNoClear2List.contains(packageName)) {
                return true;
            } else if (optiInfo.mCriticalPackageList.contains(packageName)) {
                return true;
            }
            return false;
        }

        /**
         * Rejects packages whose sharedUserId is in the critical UID list and packages found among
         * the launcher apps.
         */
        private boolean isFilterApps2(PackageManager pm, OptimizerInfo optiInfo,
                                      PackageInfo packageInfo, ArrayList<String> launcherApps) {
            if (!TextUtils.isEmpty(packageInfo.sharedUserId) && optiInfo.mCriticalUidList
                    .contains(packageInfo.sharedUserId)) {
                return true;
            } else if (isLauncherApp(pm, packageInfo, launcherApps)) {
                return true;
            }
            return false;
        }

        /**
         * A null launcher list means no package counts as a launcher app.
         */
        private boolean isLauncherApp(PackageManager pm, PackageInfo packageInfo,
                                      ArrayList<String> launcherApps) {
            if (launcherApps != null) {
                if (launcherApps.contains(packageInfo.packageName)) {
                    return true;
                }
                return false;
            }

            return false;
        }
    }

    /**
     * True once more than INTERVAL_TIME ms have passed since the cooling time stored under
     * CPU_COOL_TIME_CLEAN_KEY, meaning cooling is due again.
     */
    private boolean checkTime() {
        return System.currentTimeMillis() - Util.getLong(CoolResultActivity.CPU_COOL_TIME_CLEAN_KEY, BoosterActivity.this) > ResultActivity.INTERVAL_TIME;
    }
}
