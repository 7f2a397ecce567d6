/*
 * Shows the cooling result: two line images, then two star images, then a tilted text label fly in
 * one after another. The label shows either a fixed word or a temperature figure derived from the
 * count passed in. onCreate reads the count from the intent and calls playAnim once. playAnim
 * chains nested AnimatorSet objects so that each group starts when the previous group finishes,
 * and each view is made visible from its group's start callback.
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

public class CoolResultActivity extends AppCompatActivity {
    /**
     * Key under which start stores its int argument; onCreate reads the same key back into
     * appCount.
     */
    public static final String SAVE_TIME_KEY = "save_time_key";
    private ImageView line1;
    private ImageView line2;
    private ImageView starBig;
    private ImageView starSmall;
    private TextView tvTextResult;
    public static String CPU_COOL_TIME_CLEAN_KEY ="cpu_cool_up_time_clean_key";
    public static String CPU_COOL_APP_COUNT_CLEAN_KEY ="cpu_cool_up_time_clean_key";
    private FrameLayout adContainer;
    private boolean isAdLoaded;
    private static final long ONE_MINUTE=60000;
    private int appCount;
    /**
     * Set true only when the text animation finishes.
     */
    private boolean isAnimated;

    public static void start(Context context,int saveTime){
        Intent starter = new Intent(context, CoolResultActivity.class);
        starter.putExtra(SAVE_TIME_KEY,saveTime);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cool_result);
        AppBarUtil.initBar(this, (Toolbar) findViewById(R.id.toolbar),"Cooling Result");
        adContainer = findViewById(R.id.fl_ad_container);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        starBig = findViewById(R.id.iv_star_big);
        starSmall = findViewById(R.id.iv_star_small);
        tvTextResult = findViewById(R.id.tv_result_text);
        Intent starter = getIntent();
        if (starter!=null){
            // A missing extra gives 0, which selects the fixed text instead of a temperature.
            appCount = starter.getIntExtra(SAVE_TIME_KEY,0);
            playAnim();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void playAnim() {
        AnimatorSet animatorSet = new AnimatorSet();
        // The full sequence is a 200 ms delay, then the lines fade in and slide for 1100 ms, then
        // the stars slide and spin for 1100 ms, then the text turns for 1500 ms, about 3900 ms in
        // all.
        ObjectAnimator leftAlpha = ObjectAnimator.ofFloat(line1, "alpha", 0f, 1f).setDuration(1100);
        ObjectAnimator rightAlpha = ObjectAnimator.ofFloat(line2, "alpha", 0f, 1f).setDuration(1100);

        // Each line starts 500 px left of and 500 px below its layout position and slides back to
        // it, arriving just as it becomes fully opaque.
        ObjectAnimator leftTranslationX = ObjectAnimator.ofFloat(line1, "translationX", -500,0f).setDuration(1100);
        ObjectAnimator leftTranslationY = ObjectAnimator.ofFloat(line1, "translationY",500,0).setDuration(1100);
        ObjectAnimator rightTranslationX = ObjectAnimator.ofFloat(line2, "translationX", -500,0).setDuration(1100);
        ObjectAnimator rightTranslationY = ObjectAnimator.ofFloat(line2, "translationY",500,0).setDuration(1100);
        AnimatorSet resultSet = new AnimatorSet();
        resultSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                starBig.setVisibility(View.VISIBLE);
                starSmall.setVisibility(View.VISIBLE);
            }
        });
        ObjectAnimator bigTranslationX = ObjectAnimator.ofFloat(starBig, "translationX", -500,0).setDuration(1100);
        ObjectAnimator bigTranslationY = ObjectAnimator.ofFloat(starBig, "translationY",500,0).setDuration(1100);
        ObjectAnimator smallTranslationX = ObjectAnimator.ofFloat(starSmall, "translationX", -500f,0f);
        ObjectAnimator smallTranslationY = ObjectAnimator.ofFloat(starSmall, "translationY",500f,0f);
        smallTranslationX.setDuration(1100);
        smallTranslationY.setDuration(1100);
        ObjectAnimator bigRotation = ObjectAnimator.ofFloat(starBig, "rotation", 0f, 360f).setDuration(1100);
        ObjectAnimator smallRotation = ObjectAnimator.ofFloat(starSmall, "rotation", 0f, 360f).setDuration(1100);
        // Turns the text from 0 to -35 degrees and back to -15, so it comes to rest tilted.
        ObjectAnimator textRotationAnim = ObjectAnimator.ofFloat(tvTextResult, "rotation", 0f,
                -35f, -15f).setDuration(1500);
        textRotationAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (appCount == 0){
                    tvTextResult.setText("Prefect");
                }else{
                    // The count times 1.5 is a double, so 4 shows as "6.0°C" and 3 as "4.5°C".
                    tvTextResult.setText(appCount * 1.5 + "°C");
                }
                tvTextResult.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimated = true;
            }
        });
        // The six star animations run together, and the text animation starts only after all of
        // them end.
        resultSet.play(bigTranslationX).with(bigTranslationY)
                .with(smallTranslationX).with(smallTranslationY).with(bigRotation).with(smallRotation).before(textRotationAnim);
        // resultSet is placed after the line group, so its start callback, and with it the stars
        // becoming visible, waits until the lines have arrived.
        animatorSet.play(leftTranslationX).with(leftTranslationY).with(rightTranslationX).with(rightTranslationY).
                with(leftAlpha).with(rightAlpha).before(resultSet);
        animatorSet.setStartDelay(200);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.start();
    }

}
