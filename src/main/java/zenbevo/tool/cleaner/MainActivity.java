/*
 * Shows the home screen with RAM and storage usage and sends each feature button to another
 * screen. Every onResume launches a RefreshPhoneInfoTask. Its onPreExecute creates an empty
 * PhoneInfo on the UI thread, doInBackground fills it with sizes read through Util plus computed
 * percentages, and onPostExecute hands it to setViewValue, which writes the four text views.
 * Because the task is started again on each resume, the figures are read again every time this
 * screen comes back into view. onClick maps each button id to an activity start, and the two junk
 * buttons also call loadProperties, which only writes to the log.
 */
package zenbevo.tool.cleaner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import gp.zenbevo.tool.cleaner.R;

import java.util.Iterator;

import zenbevo.tool.cleaner.bean.PhoneInfo;
import zenbevo.tool.cleaner.font.DroidTypeface;
import zenbevo.tool.cleaner.util.Util;
import zenbevo.tool.cleaner.view.IrregularView;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView tvMemoryInfo;
    private TextView btnCpuCool;
    private TextView btnDepthSaving;
    private ImageView ivRock;
    private TextView tvUsedMemoryInfo;
    private IrregularView btnClean;
    private IrregularView btnBooster;
    private TextView btnCleanJunk;
    private TextView btnCleanMemory;
    private TextView tvUsedStorageInfo;
    private TextView tvStorageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        tvMemoryInfo = findViewById(R.id.tv_memory_info);
        btnDepthSaving = findViewById(R.id.btn_depth_save);
        btnCpuCool = findViewById(R.id.btn_cpu_cool);
        ivRock = findViewById(R.id.iv_rock);
        tvUsedMemoryInfo = findViewById(R.id.tv_used_memory);
        btnClean = findViewById(R.id.clean_btn);
        btnBooster = findViewById(R.id.booster_btn);
        tvUsedStorageInfo = findViewById(R.id.tv_used_storage_info);
        tvStorageInfo = findViewById(R.id.tv_phone_storage_info);
        btnCleanJunk = findViewById(R.id.btn_clean_junk);
        btnCleanMemory = findViewById(R.id.btn_clean_memory);
        // Plays the rock fly-in once per creation of the activity, not on every resume.
        ivRock.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rock_fly_in));
        // All six buttons share this activity as their listener, so onClick tells them apart only
        // by view id.
        btnClean.setOnClickListener(this);
        btnBooster.setOnClickListener(this);
        btnCleanMemory.setOnClickListener(this);
        btnCleanJunk.setOnClickListener(this);
        btnCpuCool.setOnClickListener(this);
        btnDepthSaving.setOnClickListener(this);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.app_name);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void onResume() {
        super.onResume();
        // A new instance is needed every time because an AsyncTask can be executed only once.
        new RefreshPhoneInfoTask().execute();
    }

    /**
     * Only logs. It writes the build type, then logs each key with its string value from the JSON
     * object saved under savedProperties in the named private preferences file. If nothing is
     * stored, it does nothing more. A JSONException from parsing or reading ends the logging
     * silently, so the caller is never affected.
     */
    public void loadProperties(Context context) {
        Log.d("TAG", Build.TYPE);
        SharedPreferences dataStore = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String propertiesStr = dataStore.getString("savedProperties",null);
        if (propertiesStr != null) {
            try {
                JSONObject root = new JSONObject(propertiesStr);
                Iterator<String> keys = root.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Log.d("TAG", key + "value:" + root.getString(key));
                }
            } catch (JSONException e) {

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Several ids lead to the same screen. clean_btn and btn_clean_junk both open JunkActivity
        // and then call loadProperties. booster_btn and btn_clean_memory both open BoosterActivity
        // with BOOSTER, and btn_cpu_cool passes CPU_COOL instead. An id not listed here does
        // nothing.
        switch (v.getId()) {
            case R.id.clean_btn:
                startActivity(JunkActivity.getStart(this));
                loadProperties(this);
                break;
            case R.id.booster_btn:
                startActivity(BoosterActivity.getStart(this, BoosterActivity.BOOSTER));
                break;
            case R.id.btn_cpu_cool:
                startActivity(BoosterActivity.getStart(this, BoosterActivity.CPU_COOL));
                break;
            case R.id.btn_depth_save:
                // ScanActivity.start launches the activity itself, unlike the other cases, which
                // start an Intent built by a getStart helper.
                ScanActivity.start(this);
                break;
            case R.id.btn_clean_memory:
                startActivity(BoosterActivity.getStart(this, BoosterActivity.BOOSTER));
                break;
            case R.id.btn_clean_junk:
                startActivity(JunkActivity.getStart(this));
                loadProperties(this);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here; the call still goes on to super, whose result is
        // returned.
        if (item.getItemId() == R.id.menu_setting) {
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs on the UI thread from onPostExecute. The spans assume the percent digits begin at
     * offset 7 of the formatted memory string and at offset 14 of the storage string. The end
     * offset is that start plus the digit count: a RAM percent of 5 spans 7..8, 36 spans 7..9 and
     * 100 spans 7..10. Any change to the resource text before the number moves these offsets.
     */
    private void setViewValue(PhoneInfo phoneInfo) {
        // Enlarge the percentage digits; the span width follows the digit count.
        SpannableString memorySPStr = new SpannableString(String.format(getString(R.string.used_memory_36_str), phoneInfo.getRamPercent()));
        if (phoneInfo.getRamPercent() < 10) {
            memorySPStr.setSpan(new RelativeSizeSpan(2.5f), 7, 8, 0);
        } else if (phoneInfo.getRamPercent() >= 10 && phoneInfo.getRamPercent()  < 100) {
            memorySPStr.setSpan(new RelativeSizeSpan(2.5f), 7, 9, 0);
        } else {
            memorySPStr.setSpan(new RelativeSizeSpan(2.5f), 7, 10, 0);

        }
        tvUsedMemoryInfo.setText(memorySPStr);
        tvUsedMemoryInfo.setTypeface(DroidTypeface.getType(this));
        // The format receives available RAM first, then total RAM, both already human-readable
        // strings from the task.
        tvMemoryInfo.setText(String.format(getString(R.string.memory_info_str),
                phoneInfo.getAvailableRAM(),
                phoneInfo.getTotalRAM()));
        tvMemoryInfo.setTypeface(DroidTypeface.getType(this));
        SpannableString storageSPStr = new SpannableString(String.format(getString(R.string.used_storage_info_str),
                phoneInfo.getStoragePercent()));

        // Follows the same digit-count rule as memory, starting at 14: a storage percent of 82
        // spans 14..16.
        if (phoneInfo.getStoragePercent() < 10) {
            storageSPStr.setSpan(new RelativeSizeSpan(2.5f), 14, 15, 0);
        } else if (phoneInfo.getStoragePercent()  >= 10 &&phoneInfo.getStoragePercent() < 100) {
            storageSPStr.setSpan(new RelativeSizeSpan(2.5f), 14, 16, 0);

        } else {
            storageSPStr.setSpan(new RelativeSizeSpan(2.5f), 14, 17, 0);
        }

        tvUsedStorageInfo.setText(storageSPStr);
        tvUsedStorageInfo.setTypeface(DroidTypeface.getType(this));
        tvStorageInfo.setTypeface(DroidTypeface.getType(this));
        // Available storage, then total; each is the sum of the internal and SD card figures from
        // the task.
        tvStorageInfo.setText(String.format(getString(R.string.phone_storage_info_str),
                phoneInfo.getAvailableStorage(),
                phoneInfo.getTotalStorage()));

    }

    /**
     * Declared as an inner class so it can call setViewValue and pass MainActivity.this as the
     * Context to Util and Formatter.
     */
    @SuppressLint("StaticFieldLeak")
    private class RefreshPhoneInfoTask extends AsyncTask<Void, Void, PhoneInfo> {
        /**
         * Created in onPreExecute and filled in doInBackground; the same object is returned and
         * then passed to onPostExecute.
         */
        private PhoneInfo phoneInfo = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            phoneInfo = new PhoneInfo();
        }

        @Override
        protected void onPostExecute(PhoneInfo phoneInfo) {
            super.onPostExecute(phoneInfo);
            // onPostExecute runs on the UI thread, so the views can be updated directly.
            setViewValue(phoneInfo);
        }

        @Override
        protected PhoneInfo doInBackground(Void... params) {
            long memoryTotal = Util.getTotalRAM(MainActivity.this);
            long memoryAvailable = Util.getAvailableRAM(MainActivity.this);
            // Storage adds internal space and SD card space, so one percentage covers both
            // together.
            long storageTotal = Util.getRomTotalSpace() + Util.getSdcardTotalSize(MainActivity.this);
            long storageAvailable = Util.getRomAvailableSpace() + Util.getSDCardAvailableSpace(MainActivity.this);
            // The value is multiplied by 100 before dividing, in long arithmetic, and the result
            // is truncated. For example, a total of 4,000,000,000 and 1,000,000,000 available give
            // 100 × 3,000,000,000 / 4,000,000,000 = 75.
            int ramPercent = (int) (100 * (memoryTotal - memoryAvailable) / memoryTotal);
            int storagePercent = (int) (100 * (storageTotal - storageAvailable) / storageTotal);

            // formatFileSize turns byte counts into localized readable sizes; trim removes
            // surrounding whitespace before the text goes into the format strings.
            phoneInfo.setTotalRAM(Formatter.formatFileSize(MainActivity.this, memoryTotal).trim());
            phoneInfo.setAvailableRAM(Formatter.formatFileSize(MainActivity.this, memoryAvailable).trim());
            phoneInfo.setTotalStorage(Formatter.formatFileSize(MainActivity.this, storageTotal).trim());
            phoneInfo.setAvailableStorage(Formatter.formatFileSize(MainActivity.this, storageAvailable).trim());
            phoneInfo.setRamPercent(ramPercent);
            phoneInfo.setStoragePercent(storagePercent);
            return phoneInfo;
        }

    }
}
