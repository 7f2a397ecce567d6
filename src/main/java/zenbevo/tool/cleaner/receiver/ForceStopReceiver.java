/*
 * Broadcast receiver that only writes a debug log line when it gets the force-close-complete
 * action.
 */
package zenbevo.tool.cleaner.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ForceStopReceiver extends BroadcastReceiver {

    /**
     * Action string compared in onReceive; a sender must use this exact value.
     */
    public static final String FORCE_CLOSE_COMPLETE_ACTION = "boost.phone.clean.junk.FORCE_CLOSE_COMPLETE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(FORCE_CLOSE_COMPLETE_ACTION)){
            Log.d("TAG", "强制关闭+1");
        }

    }
}
