/*
 * Shows the result of a saving run, either as an elapsed time or as fixed text, with the same
 * three-stage fly-in animation as ResultActivity. start launches the screen directly with the
 * count in an extra. onCreate reads it into appCount and runs playAnim once. Because the animation
 * starts from onCreate, returning to the screen does not replay it. Each animator carries its own
 * duration instead of one set for the whole group.
 */
package zenbevo.tool.cleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import gp.zenbevo.tool.cleaner.R;

import zenbevo.tool.cleaner.util.AppBarUtil;
import zenbevo.tool.cleaner.util.Util;

public class SaveResultActivity extends AppCompatActivity {

    public static final String SAVE_TIME_KEY = "save_time_key";
    /**
     * One minute in milliseconds, 60 × 1000 = 60,000, used to turn the received count into a
     * duration.
     */
    private static final long ONE_MINUTE = 60 * 1000;
    private ImageView line1;
    private ImageView line2;
    private ImageView starBig;
    private ImageView starSmall;
    /**
     * Holds the saveTime value passed to start; 0 selects the fixed text instead of a formatted
     * duration.
     */
    private int appCount;
    private TextView tvTextResult;
    private FrameLayout adContainer;
    private boolean isAdLoaded,isAnimated;
    /**
     * Starts the activity directly. saveTime is stored under SAVE_TIME_KEY and read back with 0 as
     * the default.
     */
    public static void start(Context context, int saveTime) {
        Intent intent = new Intent(context, SaveResultActivity.class);
        intent.putExtra(SAVE_TIME_KEY, saveTime);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depth_save_result);
        AppBarUtil.initBar(this, (Toolbar) findViewById(R.id.toolbar), "Saving Result");
        adContainer = findViewById(R.id.fb_ad_container);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        starBig = findViewById(R.id.iv_star_big);
        starSmall = findViewById(R.id.iv_star_small);
        tvTextResult = findViewById(R.id.tv_result_text);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives 0, which leads to the fixed text.
            appCount = intent.getIntExtra(SAVE_TIME_KEY, 0);
            playAnim();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Stage order: the lines slide and fade in for 1100 ms, then the stars fly and spin for 1100
     * ms, then the text rotates for 1500 ms. With the 200 ms start delay, the whole run lasts
     * about 3.9 s.
     */
    private void playAnim() {
        AnimatorSet allSet = new AnimatorSet();
        ObjectAnimator line1Alpha = ObjectAnimator.ofFloat(line1, "alpha", 0.0f, 1);
        line1Alpha.setDuration(1100);
        ObjectAnimator line2Alpha = ObjectAnimator.ofFloat(line2, "alpha", 0.0f, 1);
        line2Alpha.setDuration(1100);

        ObjectAnimator line1TransX = ObjectAnimator.ofFloat(line1, "translationX", -500, 0);
        line1TransX.setDuration(1100);
        ObjectAnimator line1TransY = ObjectAnimator.ofFloat(line1, "translationY", 500, 0);
        line1TransY.setDuration(1100);

        ObjectAnimator line2TransX = ObjectAnimator.ofFloat(line2, "translationX", -500, 0);
        line2TransX.setDuration(1100);
        ObjectAnimator line2TransY = ObjectAnimator.ofFloat(line2, "translationY", 500, 0);
        line2TransY.setDuration(1100);
        AnimatorSet moveSet = new AnimatorSet();
        moveSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                starBig.setVisibility(View.VISIBLE);
                starSmall.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator starBigTransX = ObjectAnimator.ofFloat(starBig, "translationX", -500, 0);
        starBigTransX.setDuration(1100);
        ObjectAnimator starBigTransY = ObjectAnimator.ofFloat(starBig, "translationY", 500, 0);
        starBigTransY.setDuration(1100);

        ObjectAnimator starSmallTransX = ObjectAnimator.ofFloat(starSmall, "translationX", -500, 0);
        ObjectAnimator starSmallTransY = ObjectAnimator.ofFloat(starSmall, "translationY", 500, 0);
        starSmallTransX.setDuration(1100);
        starSmallTransY.setDuration(1100);

        ObjectAnimator starBigRotation = ObjectAnimator.ofFloat(starBig, "rotation", 0, 360);
        starBigRotation.setDuration(1100);
        ObjectAnimator starSmallRotation = ObjectAnimator.ofFloat(starSmall, "rotation", 0, 360);
        starSmallRotation.setDuration(1100);

        ObjectAnimator textRotationAnim = ObjectAnimator.ofFloat(tvTextResult, "rotation", 0, -35, -15);
        textRotationAnim.setDuration(1500);
        textRotationAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The text is filled only when its rotation starts, so it appears together with
                // the motion.
                if (appCount == 0) {
                    tvTextResult.setText("Prefect");
                } else {
                    // appCount is multiplied by a long, so the product is computed in long
                    // arithmetic: 3 gives 3 × 60,000 = 180,000 ms for Util.formatElapsedTime.
                    tvTextResult.setText(Util.formatElapsedTime(SaveResultActivity.this, appCount * ONE_MINUTE));
                }

                tvTextResult.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Marks the end of the last stage.
                isAnimated =true;
            }
        });

        moveSet.play(starBigTransX).with(starBigTransY).with(starSmallTransX).with(starSmallTransY)
                .with(starBigRotation).with(starSmallRotation).before(textRotationAnim);
        allSet.play(line1TransX).with(line1TransY).with(line2TransX).with(line2TransY)
                .with(line1Alpha).with(line2Alpha).before(moveSet);

        // Only a start delay is set on the outer set, because a setDuration here would replace
        // every per-animator duration above.
        allSet.setStartDelay(200);
        allSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The lines stay hidden until the delayed set begins.
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
            }
        });
        allSet.start();
    }
}
