/*
 * Adds and removes a full-screen overlay, inflated from the CPU scan layout, through the window
 * manager. The view is held in a static field, so every instance sees the same window. showWindow
 * does nothing while one is shown, and rmView does nothing when none is. Drawing over other apps
 * needs the overlay permission. The window type is chosen by Android level.
 */
package zenbevo.tool.cleaner.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import gp.zenbevo.tool.cleaner.R;

/**
 * The overlay window shown over the screen while the CPU is scanned. Every instance reaches the
 * same window, so one instance can show it and another remove it.
 */
public class CpuWindowManager {
    /**
     * This field is static, so it tells all instances whether the overlay is on screen.
     */
    private static View windowView;
    private final Context context;
    private final WindowManager windowManager;

    private CpuWindowManager(Context context) {
        this.context = context.getApplicationContext();
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static CpuWindowManager newInstance(Context context) {
        return new CpuWindowManager(context);
    }

    public void showWindow() {
        if (windowView != null) {
            return;
        }
        // The overlay fills the screen and does not take key focus. Android O and later require
        // TYPE_APPLICATION_OVERLAY; TYPE_PHONE is used only below O.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        windowView = LayoutInflater.from(context).inflate(R.layout.window_cpu_scan, null);
        windowManager.addView(windowView, params);
    }

    public void rmView() {
        if (windowView == null) {
            return;
        }
        windowManager.removeView(windowView);
        // Clearing the field lets a later showWindow add the window again.
        windowView = null;
    }
}
