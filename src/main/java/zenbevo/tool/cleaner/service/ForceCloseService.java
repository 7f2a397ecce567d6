package zenbevo.tool.cleaner.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import zenbevo.tool.cleaner.receiver.ForceStopReceiver;

/**
 * While INVOKE_TYPE is 1, taps "Force stop" and then "OK" on the app details screen that
 * BatteryActivity opened, and reports the end with the force-close broadcast.
 */
public class ForceCloseService extends AccessibilityService {
    public static int INVOKE_TYPE = 0;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (INVOKE_TYPE != 1 || root == null) {
            return;
        }
        // The details screen's button opens a dialog; its "OK" ends the request.
        if (!click(root, "Force stop") && click(root, "OK")) {
            INVOKE_TYPE = 0;
            sendBroadcast(new Intent(ForceStopReceiver.FORCE_CLOSE_COMPLETE_ACTION).setPackage(getPackageName()));
        }
    }

    private boolean click(AccessibilityNodeInfo root, String text) {
        for (AccessibilityNodeInfo node : root.findAccessibilityNodeInfosByText(text)) {
            if (node.isEnabled() && node.isClickable()) {
                return node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            }
        }
        return false;
    }

    @Override
    public void onInterrupt() {
    }
}
