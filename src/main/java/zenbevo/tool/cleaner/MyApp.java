/*
 * Asks SophixManager to query for and load a new patch each time the application process is
 * created.
 */
package zenbevo.tool.cleaner;

import android.app.Application;
import android.support.annotation.Keep;

import com.taobao.sophix.SophixManager;

@Keep
public class MyApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SophixManager.getInstance().queryAndLoadNewPatch();
    }
}
