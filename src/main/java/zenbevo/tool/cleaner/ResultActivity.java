/*
 * Shows the end screen of a cleaning or boosting run. Callers build the launch Intent with
 * getStart, and onCreate reads the byte total and the type from it to set the text and images.
 * onResume builds a fresh AnimatorSet and starts it, so the sequence replays whenever the screen
 * returns to the foreground. The stages run in order: two lines slide and fade in, then the stars
 * fly in and spin, then the result text tilts into place.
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
import android.text.format.Formatter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import gp.zenbevo.tool.cleaner.R;

public class ResultActivity extends AppCompatActivity {

    /**
     * Values for the type extra. CLEAN is also the default when the extra is absent, BOOSTER swaps
     * the line images, and COMPLETE replaces the size with fixed text.
     */
    public static final int CLEAN = 0;
    public static final int BOOSTER = 1;
    public static final int COMPLETE = 3;
    public static String CLEAN_UP_TIME_CLEAN_KEY = "clean_up_time_clean_key";
    public static String BOOST_UP_TIME_CLEAN_KEY = "booster_up_time_clean_key";
    private ImageView line1;
    private ImageView line2;
    private ImageView starBig;
    private ImageView starSmall;
    private TextView tvTextResult;
    /**
     * Five minutes in milliseconds: 5 × 60 × 1000 = 300,000.
     */
    public static long INTERVAL_TIME = 5 * 60 * 1000;
    private FrameLayout adContainer;
    private boolean isAdLoaded;
    /**
     * Becomes true when the final text rotation ends, marking the whole sequence as finished.
     */
    private boolean isAnimated;

    /**
     * Only builds the Intent; the caller must start it. totalSize is a byte count shown through
     * Formatter.formatFileSize, and type should be CLEAN, BOOSTER or COMPLETE.
     */
    public static Intent getStart(Context context, long totalSize, int type) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra("totalSize", totalSize);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView titleTv = (TextView) toolbar.findViewById(R.id.tv_activity_title_center);
        titleTv.setText("Complete");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the screen when the toolbar's navigation icon is tapped.
                onBackPressed();
                finish();
            }
        });

        adContainer = findViewById(R.id.fl_ad_container);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        starBig = findViewById(R.id.iv_star_big);
        starSmall = findViewById(R.id.iv_star_small);
        tvTextResult = findViewById(R.id.tv_result_text);
        // The lines start fully transparent so they do not show during the 200 ms start delay; the
        // alpha animators then take them from 0 to 1.
        line1.setAlpha(0);
        line2.setAlpha(0);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing size defaults to 0 bytes and is still formatted and shown.
            long totalSize = intent.getLongExtra("totalSize", 0);
            int type = intent.getIntExtra("type", CLEAN);
            tvTextResult.setText(Formatter.formatFileSize(this, totalSize));
            if (type == BOOSTER) {
                line1.setImageDrawable(getResources().getDrawable(R.mipmap.huojian_xi));
                line2.setImageDrawable(getResources().getDrawable(R.mipmap.huojian_cu));
            } else if (type == COMPLETE) {
                titleTv.setText("Perfect");
                tvTextResult.setText("Perfect");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnimatorSet allSet = new AnimatorSet();
        ObjectAnimator line1Alpha = ObjectAnimator.ofFloat(line1, "alpha", 0.0f, 1);
        ObjectAnimator line2Alpha = ObjectAnimator.ofFloat(line2, "alpha", 0.0f, 1);

        // Each line starts 500 px left of and 500 px below its layout position and moves back to
        // it while fading in.
        ObjectAnimator line1TransX = ObjectAnimator.ofFloat(line1, "translationX", -500, 0);
        ObjectAnimator line1TransY = ObjectAnimator.ofFloat(line1, "translationY", 500, 0);

        ObjectAnimator line2TransX = ObjectAnimator.ofFloat(line2, "translationX", -500, 0);
        ObjectAnimator line2TransY = ObjectAnimator.ofFloat(line2, "translationY", 500, 0);

        AnimatorSet moveSet = new AnimatorSet();
        moveSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                starBig.setVisibility(View.VISIBLE);
                starSmall.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator starBigTransX = ObjectAnimator.ofFloat(starBig, "translationX", -500, 0);
        ObjectAnimator starBigTransY = ObjectAnimator.ofFloat(starBig, "translationY", 500, 0);

        ObjectAnimator starSmallTransX = ObjectAnimator.ofFloat(starSmall, "translationX", -500, 0);
        ObjectAnimator starSmallTransY = ObjectAnimator.ofFloat(starSmall, "translationY", 500, 0);

        // Each star turns one full circle while it flies in.
        ObjectAnimator starBigRotation = ObjectAnimator.ofFloat(starBig, "rotation", 0, 360);
        ObjectAnimator starSmallRotation = ObjectAnimator.ofFloat(starSmall, "rotation", 0, 360);

        // The text rotates past its final angle to -35 degrees and settles back at -15.
        ObjectAnimator textRotationAnim = ObjectAnimator.ofFloat(tvTextResult, "rotation", 0, -35, -15);
        textRotationAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                tvTextResult.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimated =true ;
            }
        });

        // The stars run together and the text rotation follows them. Placing moveSet after the
        // line animations in allSet gives three stages that run one after another.
        moveSet.play(starBigTransX).with(starBigTransY).with(starSmallTransX).with(starSmallTransY)
                .with(starBigRotation).with(starSmallRotation).before(textRotationAnim);
        allSet.play(line1TransX).with(line1TransY).with(line2TransX).with(line2TransY)
                .with(line1Alpha).with(line2Alpha).before(moveSet);
        // Applies 1000 ms to every child, including those nested in moveSet. After the 200 ms
        // delay, the three stages therefore take about 3.2 s in all.
        allSet.setDuration(1000);
        allSet.setStartDelay(200);
        allSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The lines are made visible only when the set actually starts, after the delay.
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
            }
        });
        allSet.start();
    }
}
