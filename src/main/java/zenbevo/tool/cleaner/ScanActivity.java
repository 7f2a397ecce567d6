/*
 * Runs a one-shot "depth scan" screen: it asks AppBatteryPresenter for per-app battery stats,
 * shows the app count, then plays an intro animation. The circle scales in, and then the pointer
 * spins a number of times that grows with the app count. While the pointer spins, four image slots
 * show app icons taken from the front of a working copy of the list, up to four per turn. When the
 * spin ends, the screen opens either SaveResultActivity or BatteryActivity, depending on how
 * recently "scan_app_up_time" was stored, and closes itself. Leaving the screen cancels every
 * animator it started, so none opens a screen afterwards.
 */
package zenbevo.tool.cleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import gp.zenbevo.tool.cleaner.R;

import java.util.ArrayList;
import java.util.List;

import zenbevo.tool.cleaner.bean.AppBatteryInfo;
import zenbevo.tool.cleaner.presenter.AppBatteryPresenter;
import zenbevo.tool.cleaner.util.AppBarUtil;
import zenbevo.tool.cleaner.util.Util;

import rx.functions.Action1;

public class ScanActivity extends AppCompatActivity {

    /**
     * Working copy of the stats list that getTopDrawable empties from the front as icons are
     * shown, so it shrinks with every turn of the pointer.
     */
    private List<AppBatteryInfo> showApps = null;
    private ImageView ivCircle;
    private ImageView ivPointer;
    private TextView tvAppSize;
    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;
    private ImageView iv4;
    /**
     * Untouched copy of the same list, handed whole to BatteryActivity when the scan ends.
     */
    private ArrayList<AppBatteryInfo> sendApps = null;
    private List<Animator> animators = new ArrayList<>();

    public static void start(Context context) {
        Intent starter = new Intent(context, ScanActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_battery);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        AppBarUtil.initBar(this, toolbar, "Depth Scanning");
        ivCircle = (ImageView) findViewById(R.id.iv_circle);
        ivPointer = (ImageView) findViewById(R.id.iv_pointer);
        tvAppSize = (TextView) findViewById(R.id.tv_app_size);
        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        iv3 = (ImageView) findViewById(R.id.iv3);
        iv4 = (ImageView) findViewById(R.id.iv4);
        AppBatteryPresenter mPresenter = new AppBatteryPresenter(ScanActivity.this);
        mPresenter.setMinPercentOfTotal(0.0);
        mPresenter.getBatteryStats().subscribe(new Action1<List<AppBatteryInfo>>() {
            @Override
            public void call(List<AppBatteryInfo> batteryInfos) {

                // Both copies assume the emitted list is an ArrayList, since the casts fail
                // otherwise. Two separate clones are needed because showApps is consumed while
                // sendApps must stay complete.
                showApps = (ArrayList<AppBatteryInfo>) ((ArrayList<AppBatteryInfo>) batteryInfos).clone();
                sendApps = (ArrayList<AppBatteryInfo>) ((ArrayList<AppBatteryInfo>) batteryInfos).clone();
                tvAppSize.setText(showApps.size() + "");
                playAnimRotate(ivCircle, ivPointer);
            }
        });
    }

    private void playAnimRotate(View circle, View pointer) {
        ObjectAnimator oaRotate = ObjectAnimator.ofFloat(pointer, "rotation", 0.0f, 360.0f);
        oaRotate.setInterpolator(new LinearInterpolator());
        oaRotate.setDuration(1200);
        int size = showApps.size();
        // fewer than four apps: no repeat; otherwise at least three repeats
        int cycleCount = 0;
        // Worked example: 10 apps gives 10/4 = 2, which is raised to 3 repeats, so 4 turns in all
        // (4800 ms). 20 apps gives 5 repeats, and 3 apps gives 0 repeats, so a single turn.
        if (size / 4 != 0) {
            cycleCount = (size / 4) < 3 ? 3 : size / 4;
        }

        oaRotate.setRepeatCount(cycleCount);
        oaRotate.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                ivPointer.setVisibility(View.VISIBLE);
                // The first batch of icons is shown as soon as the spin starts, and later batches
                // are shown on each repeat.
                setDrawIv();
                playAlpha(iv1);
                playAlpha(iv2);
                playAlpha(iv3);
                playAlpha(iv4);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A stored time within ResultActivity.INTERVAL_TIME of now leads to
                // SaveResultActivity. An older stored time leads to the battery list.
                if (System.currentTimeMillis() - Util.getLong(BatteryActivity.SCAN_APP_UP_TIME, ScanActivity.this) <= ResultActivity.INTERVAL_TIME) {
                    SaveResultActivity.start(ScanActivity.this, 0);
                } else {
                    BatteryActivity.start(ScanActivity.this,sendApps);
                }

                // Finishing removes the scan screen from the back stack, so going back from the
                // next screen does not replay the scan.
                ScanActivity.this.finish();

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                setDrawIv();
            }
        });

        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator oaScaleX = ObjectAnimator.ofFloat(circle, "scaleX", 0f, 1f);
        ObjectAnimator oaScaleY = ObjectAnimator.ofFloat(circle, "scaleY", 0f, 1f);
        animSet.play(oaScaleX).with(oaScaleY);
        oaScaleX.setDuration(1000);
        oaScaleY.setDuration(1000);
        AnimatorSet animRotate = new AnimatorSet();
        // The pointer spin starts only after the 1000 ms scale-in of the circle has finished,
        // because both are chained in one set.
        animRotate.play(oaRotate).after(animSet);
        animators.add(oaRotate);
        animators.add(animRotate);
        animRotate.start();
    }

    private void playAlpha(View view) {
        // Each slot fades 0 to 0.8 to 0.2 over one second and then restarts from 0, repeating
        // until the screen is destroyed.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0, 0.8f, 0.2f);
        alpha.setRepeatCount(ObjectAnimator.INFINITE);
        alpha.setDuration(1000);
        animators.add(alpha);
        alpha.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listeners go first, since a cancelled animator still calls onAnimationEnd.
        for (Animator animator : animators) {
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    /**
     * Each call fills slots from iv1 upward with the next icons. With 6 apps, the first call fills
     * all four slots and leaves 2 apps; the next call refills only iv1 and iv2, so iv3 and iv4
     * keep their old icons.
     */
    private void setDrawIv() {
        if (showApps == null || showApps.size() == 0) {
            return;
        }
        int appSize = showApps.size();
        if (appSize >= 4) {
            iv1.setImageDrawable(getTopDrawable());
            iv2.setImageDrawable(getTopDrawable());
            iv3.setImageDrawable(getTopDrawable());
            iv4.setImageDrawable(getTopDrawable());
        } else if (appSize == 3) {
            iv1.setImageDrawable(getTopDrawable());
            iv2.setImageDrawable(getTopDrawable());
            iv3.setImageDrawable(getTopDrawable());
        } else if (appSize == 2) {
            iv1.setImageDrawable(getTopDrawable());
            iv2.setImageDrawable(getTopDrawable());
        } else if (appSize == 1) {
            iv1.setImageDrawable(getTopDrawable());
        }

    }

    /**
     * This call needs showApps to be non-empty; setDrawIv makes sure of that by checking the size
     * before each call. Removing the first item makes the next call return the following app.
     */
    private Drawable getTopDrawable() {
        Drawable icon = showApps.get(0).getIcon();
        showApps.remove(0);
        return icon;
    }
}
