/*
 * Shows the apps passed in by start in a three-column grid, each with its label and icon, plus a
 * button that kills their background processes. onCreate first records when the screen opened,
 * then reads the parcelable list from the intent. If that list is empty, it hands off to
 * SaveResultActivity with a count of zero. Tapping the button kills the apps on a new thread, then
 * posts back through the main-thread handler to open SaveResultActivity with the app count and
 * close this screen. forceClose and showAccessDialog take a separate route through system settings
 * and ForceCloseService.
 */
package zenbevo.tool.cleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import gp.zenbevo.tool.cleaner.R;

import java.util.ArrayList;
import java.util.List;

import zenbevo.tool.cleaner.bean.AppBatteryInfo;
import zenbevo.tool.cleaner.service.ForceCloseService;
import zenbevo.tool.cleaner.util.AccessibilityUtil;
import zenbevo.tool.cleaner.util.AppBarUtil;
import zenbevo.tool.cleaner.util.PackageUtil;
import zenbevo.tool.cleaner.util.Util;

public class BatteryActivity extends AppCompatActivity {
    private Button btnForceApp;
    /**
     * Created with the activity on the main thread, so runnables the worker thread posts to it run
     * on the UI thread, where starting an activity and calling finish belong.
     */
    private Handler handler = new Handler();
    public static final String TAG = "BatteryActivity";
    private TextView tvAppSelectedCount;
    private RecyclerView recyclerView;
    private TextView tvCountApp;
    /**
     * Intent extra key under which start stores the AppBatteryInfo list and onCreate reads it
     * back.
     */
    public static final String KEY_APP_LIST = "key_app_list";
    /**
     * Preference key, written through Util.putLong, holding the wall-clock time in milliseconds
     * when this screen was last opened.
     */
    public static final String SCAN_APP_UP_TIME = "scan_app_up_time";

    /**
     * The list travels as parcelables inside the intent, so the receiving activity gets its own
     * unparcelled list, not the caller's object.
     */
    public static void start(Context context, ArrayList<AppBatteryInfo> infos) {
        Intent intent = new Intent(context, BatteryActivity.class);
        intent.putParcelableArrayListExtra(KEY_APP_LIST, infos);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_battery);
        // Stamped before the list is read, so even an empty list that leaves at once is recorded
        // as a scan.
        Util.putLong(SCAN_APP_UP_TIME, System.currentTimeMillis(), this);
        btnForceApp = (Button) findViewById(R.id.btn_force_app);
        tvAppSelectedCount = (TextView) findViewById(R.id.tv_count);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.show_app_list);
        tvCountApp = (TextView) findViewById(R.id.tv_count_app);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        AppBarUtil.initBar(this, mToolbar, "Depth Saving");

        Intent intent = getIntent();
        if (intent != null) {
            // A missing list reads as an empty one: nothing to kill.
            ArrayList<AppBatteryInfo> extra = intent.getParcelableArrayListExtra(KEY_APP_LIST);
            final ArrayList<AppBatteryInfo> infos = extra != null ? extra : new ArrayList<AppBatteryInfo>();
            if (infos != null) {
                // An empty list opens the result screen with 0 and finishes this activity, though
                // the rest of onCreate still runs on the finishing instance.
                if (infos.size() == 0) {
                    SaveResultActivity.start(this, infos.size());
                    finish();
                }
            }
            if (infos.size() != 0) {
                // With 5 apps, tv_count shows the bare "5" and the second view fills the
                // select_count_app format's placeholder with 5.
                tvAppSelectedCount.setText(infos.size() + "");
                tvCountApp.setText(String.format(getString(R.string.select_count_app), infos.size()));
                AppsAdapter adapter = new AppsAdapter(infos);
                recyclerView.setAdapter(adapter);
            } else {
                tvCountApp.setText(String.format(getString(R.string.select_count_app), 0));
            }
            btnForceApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The kill calls run off the UI thread so the screen stays responsive while
                    // each listed package is handled.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            for (int i = 0; i < infos.size(); i++) {
                                ActivityManager am=(ActivityManager) getSystemService(ACTIVITY_SERVICE);
                                for (AppBatteryInfo appInfo:infos){
                                    // Asks the system to end the package's background processes;
                                    // the call returns nothing, so no per-app outcome is
                                    // collected.
                                    am.killBackgroundProcesses(appInfo.packageName);
                                }
                            }
                            // Control returns to the UI thread only after all calls finish; with 4
                            // listed apps SaveResultActivity receives 4.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    SaveResultActivity.start(BatteryActivity.this, infos.size());
                                    finish();
                                }
                            });
                        }
                    }.start();
                }
            });

        }
    }

    /**
     * Sets the shared static INVOKE_TYPE to 1 before opening the system app-details page for a URI
     * such as "package:com.example.app", so the flag is already in place when the settings screen
     * appears.
     */
    private void forceClose(String packageName) {
        ForceCloseService.INVOKE_TYPE = 1;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri data = Uri.parse("package:" + packageName);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Binds each AppBatteryInfo to an app_selected_item cell; it keeps the same list reference the
     * button's worker thread walks.
     */
    private class AppsAdapter extends RecyclerView.Adapter {
        private List<AppBatteryInfo> infos;

        public AppsAdapter(List<AppBatteryInfo> infos) {
            this.infos = infos;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(BatteryActivity.this).inflate(R.layout.app_selected_item, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough when
            // views are looked up on each bind.
            return new RecyclerView.ViewHolder(itemView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Views are found by id on every bind rather than cached in the holder; only the label
            // and icon are set from the item.
            CheckBox ckCheckApp = (CheckBox) holder.itemView.findViewById(R.id.ck_check_app);
            TextView tvAppName = (TextView) holder.itemView.findViewById(R.id.tv_app_name);
            ImageView ivAppIcon = (ImageView) holder.itemView.findViewById(R.id.iv_app_icon);
            AppBatteryInfo info = infos.get(position);
            tvAppName.setText(info.getName());
            ivAppIcon.setImageDrawable(PackageUtil.getAppIcon(BatteryActivity.this, info.packageName));
        }

        @Override
        public int getItemCount() {
            return infos.size();
        }
    }

    /**
     * The confirm button opens accessibility settings for ForceCloseService, named by its full
     * class name; the dismiss handler is empty, so tapping it only closes the dialog.
     */
    private void showAccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.icon_app);
        builder.setTitle("开启辅助权限");
        builder.setMessage("Pure Cleaner 需要开启辅助安全权限");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccessibilityUtil.openAccessibility("zenbevo.tool.cleaner.service.ForceCloseService", BatteryActivity.this);
            }
        });
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
}
