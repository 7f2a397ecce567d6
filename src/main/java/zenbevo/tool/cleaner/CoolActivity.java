/*
 * Plays a cooling screen in which a fan image spins while a snow view animates, then opens
 * CoolResultActivity and finishes. The app count given to start travels in the intent extra and is
 * forwarded unchanged. The fan animator's start and end callbacks drive the snow view, so the snow
 * runs exactly as long as the spin. Leaving the screen cancels the spin without opening the
 * result.
 */
package zenbevo.tool.cleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import gp.zenbevo.tool.cleaner.R;

import zenbevo.tool.cleaner.util.AppBarUtil;
import zenbevo.tool.cleaner.view.SnowViewGroup;

public class CoolActivity extends AppCompatActivity{
    public static final String APP_COUNT_KEY = "app_count_key";
    private SnowViewGroup snowViewGroup=null;
    private ImageView ivCircle;
    private ImageView ivFan;
    private ObjectAnimator rotateAnim;

    public static void start(Context context, int appCount){
        Intent starter = new Intent(context, CoolActivity.class);
        starter.putExtra(APP_COUNT_KEY,appCount);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooling);

        ivFan = findViewById(R.id.iv_fan);
        // This must be set before the animator starts, since the animator's callbacks use it.
        snowViewGroup = (SnowViewGroup)findViewById(R.id.rl_snow_container);
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppBarUtil.initBar(this,toolbar,"CPU COOLING");

        // Linear timing keeps the fan at a constant speed across repeats; nine repeats of 350 ms
        // make ten full turns lasting 3500 ms.
        rotateAnim = ObjectAnimator.ofFloat(ivFan,"rotation",0f,360f);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                snowViewGroup.startAnim();

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                snowViewGroup.stop(false);
                // The count falls back to 2 when the extra is missing, and it is passed as the
                // result screen's saveTime argument.
                CoolResultActivity.start(CoolActivity.this,CoolActivity.this.getIntent().getIntExtra(APP_COUNT_KEY,2));
                CoolActivity.this.finish();

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }
        });
        rotateAnim.setRepeatCount(9);
        rotateAnim.setDuration(350L);
        rotateAnim.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener goes first, since a cancelled animator still calls onAnimationEnd.
        rotateAnim.removeAllListeners();
        rotateAnim.cancel();
    }
}
