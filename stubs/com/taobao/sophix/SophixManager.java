/*
 * Stand-in for the Sophix hot-patch library, which no registry here serves. The patch server is
 * not rebuilt: a patch is a file "<app version>.patch" in the folder "sophix" under the app's files
 * directory. A patch there for the version set with setAppVersion is reported with
 * CODE_LOAD_RELAUNCH and marked loaded, so it is new only once; otherwise CODE_NO_NEW_PATCH. No
 * keys are needed or checked.
 */
package com.taobao.sophix;

import android.app.Application;
import android.os.Process;

import com.taobao.sophix.listener.PatchLoadStatusListener;

import java.io.File;

public class SophixManager {
    public static final int CODE_NO_NEW_PATCH = 6;
    public static final int CODE_LOAD_RELAUNCH = 12;
    public static final String PATCH_DIR = "sophix";

    private static final SophixManager INSTANCE = new SophixManager();

    private Application context;
    private String appVersion;
    private PatchLoadStatusListener listener;
    private boolean initialized;

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Application context) {
        this.context = context;
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public SophixManager setSecretMetaData(String idSecret, String appSecret, String rsaSecret) {
        return this;
    }

    public SophixManager setEnableDebug(boolean enableDebug) {
        return this;
    }

    public SophixManager setEnableFullLog() {
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    public void initialize() {
        initialized = context != null && appVersion != null;
    }

    public void queryAndLoadNewPatch() {
        if (!initialized) {
            return;
        }
        File patch = new File(new File(context.getFilesDir(), PATCH_DIR), appVersion + ".patch");
        if (patch.isFile() && patch.renameTo(new File(patch.getPath() + ".loaded"))) {
            notifyListener(CODE_LOAD_RELAUNCH, "new patch loaded: " + patch.getName());
        } else {
            notifyListener(CODE_NO_NEW_PATCH, "no new patch for " + appVersion);
        }
    }

    public void killProcessSafely() {
        Process.killProcess(Process.myPid());
    }

    private void notifyListener(int code, String info) {
        if (listener != null) {
            listener.onLoad(0, code, info, 0);
        }
    }
}
