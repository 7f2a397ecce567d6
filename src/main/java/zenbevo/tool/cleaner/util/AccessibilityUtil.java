/*
 * Checks the system's list of enabled accessibility services and, when the named service is
 * absent, sends the user to the accessibility settings.
 */
package zenbevo.tool.cleaner.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class AccessibilityUtil {

    /**
     * Opens the accessibility settings unless the named service is already enabled there.
     */
    public static void openAccessibility(String serviceName, Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The setting is a colon-separated string of component names, and null when none are
        // enabled. The match is a substring test on that string.
        if (enabled == null || !enabled.contains(serviceName)) {
            context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        }
    }
}
