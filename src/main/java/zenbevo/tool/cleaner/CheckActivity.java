/*
 * Shows a scan animation by sweeping the level of a ClipDrawable on an image, then opens
 * BoosterActivity and closes itself. start launches it with no extras, and onCreate builds and
 * starts the animation at once. The animation's end callback is the only path forward; leaving
 * the screen cancels the animation without it.
 */
package zenbevo.tool.cleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import gp.zenbevo.tool.cleaner.R;

public class CheckActivity extends AppCompatActivity {
    private ImageView ivScan;
    private ClipDrawable scanDrawable;
    private ValueAnimator scanAnim;

    public static void start(Context context){
        Intent starter = new Intent(context, CheckActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_check);
        ivScan = findViewById(R.id.iv_cpu_scan);
        // The image's drawable must be a ClipDrawable in the layout, or this cast throws.
        scanDrawable = (ClipDrawable) ivScan.getDrawable();

        // Levels 0 to 10000 take a ClipDrawable from fully clipped to fully shown. Two reverse
        // repeats give three 1200 ms passes (up, down, up), so the scan lasts 3600 ms and ends
        // fully shown.
        scanAnim = ValueAnimator.ofInt(0,10000);
        scanAnim.setRepeatCount(2);
        scanAnim.setRepeatMode(ValueAnimator.REVERSE);
        scanAnim.setDuration(1200);
        scanAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Runs once, after the last pass; finishing here removes the scan screen from the
                // back stack.
                startActivity(BoosterActivity.getStart(CheckActivity.this, BoosterActivity.CPU_COOL));
                CheckActivity.this.finish();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }
        });
        scanAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scanDrawable.setLevel((int)animation.getAnimatedValue());
            }
        });
        scanAnim.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener goes first, since a cancelled animator still calls onAnimationEnd.
        scanAnim.removeAllListeners();
        scanAnim.cancel();
    }
}
