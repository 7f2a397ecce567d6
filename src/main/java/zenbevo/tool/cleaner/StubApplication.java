/*
 * Starts the app through the Sophix hot-patch library, with MyApp named as the real application
 * class. Patch setup happens in attachBaseContext, before the rest of the app runs. It reads the
 * installed version name, sets the keys, leaves debug mode off so that patches stay verified,
 * turns on full logging, and then initializes. If the load callback reports code 12, the app
 * relaunches its own start screen and ends the current process.
 */
package zenbevo.tool.cleaner;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.util.Log;

import com.taobao.sophix.SophixApplication;
import com.taobao.sophix.SophixEntry;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

/**
 * 主要作用就是进行初始化 SophixManager 操作，继承自 SophixApplication。
 */

public class StubApplication extends SophixApplication {

    private final String TAG = "SophixStubApplication";

    // 此处SophixEntry指定真正的Application
    @SophixEntry(MyApp.class)
    @Keep
    static class RealApplicationStub {
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext is the earliest hook in the application's life, so patch loading is
        // set up before other app code runs.
        initSophix();
    }

    private void initSophix() {

        // If the package lookup throws, the exception is ignored and this default version string
        // is used instead.
        String appVersion = "0.0.0";
        try {
            appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }

        String idSecret = "YOUR_SOPHIX_ID_SECRET";
        String appSecret = "YOUR_SOPHIX_APP_SECRET";
        String rsaSecret = "YOUR_SOPHIX_RSA_SECRET";
        SophixManager.getInstance().setContext(this).
                setAppVersion(appVersion).
                setSecretMetaData(idSecret, appSecret, rsaSecret).
                setEnableDebug(false).
                setEnableFullLog().
                setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    @Override
                    public void onLoad(int mode, int code, String info, int handlerCode) {
                        // 补丁加载回调通知
                        if (code == 12) {
                            // 新补丁需重启应用才能生效
                            reopen();
                            Log.i(TAG, "sophix preload patch success. restart app to make effect.");
                        }

                    }
                }).initialize();
    }

    /**
     * The process has to end for the patch to be applied, so the app's launch activity is started
     * with CLEAR_TOP first to give the user a fresh screen.
     */
    private void reopen() {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchIntent);
        SophixManager.getInstance().killProcessSafely();
    }
}
