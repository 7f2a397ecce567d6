/*
 * Runs the junk cleaning screen, which receives a list of JunkInfo items. One background thread
 * deletes the items' files while another loads each item's icon into a BubbleView, and meanwhile a
 * UFO descent animation plays. When the UFO and its light finish, the bubble animation starts, and
 * its end callback opens ResultActivity with the summed size and finishes this screen. onCreate
 * does the loading and deleting, onResume schedules the animation once, and junkTotalSize is
 * filled by the delete thread and read by the final callback after that thread has ended.
 */
package zenbevo.tool.cleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import gp.zenbevo.tool.cleaner.R;

import java.util.ArrayList;
import java.util.List;

import zenbevo.tool.cleaner.bean.JunkInfo;
import zenbevo.tool.cleaner.util.FileUtil;
import zenbevo.tool.cleaner.util.PackageUtil;
import zenbevo.tool.cleaner.view.BubbleView;

public class JunkCleanActivity extends AppCompatActivity {
    private ImageView ivUfo;
    private ImageView ivUfoLight;
    private BubbleView junkIconContainer;
    private ImageView ivJunkIcon;
    /**
     * Read from the "junks" extra in onCreate; both worker threads iterate over it.
     */
    private List<JunkInfo> junkInfos;
    private long junkTotalSize;
    private Thread deleteThread;
    private boolean animPlayed;
    private AnimatorSet animatorSet;

    public static Intent getStart(Context context, List<JunkInfo> junkInfos){
        Intent starter = new Intent(context, JunkCleanActivity.class);
        // The list passed in must really be an ArrayList, because it is cast for the extra.
        starter.putParcelableArrayListExtra("junks",(ArrayList<? extends Parcelable>)junkInfos);
        return starter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_junk);
        // On API 21 and up the layout is drawn under a transparent status bar, so the toolbar sits
        // at the very top.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        junkIconContainer = (BubbleView)findViewById(R.id.bu_junk_icon_container);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ivUfo = (ImageView)findViewById(R.id.iv_ufo_head);
        ivUfoLight = (ImageView)findViewById(R.id.iv_ufo_light);
        Intent intent = getIntent();
        if (intent!=null){
            junkInfos = intent.getParcelableArrayListExtra("junks");


            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Icons are collected in the same order as junkInfos, then handed to the
                    // bubble view from this worker thread.
                    List<Drawable> drawables = new ArrayList<>();
                    for (int i = 0;i<junkInfos.size();i++){
                        JunkInfo junkInfo = junkInfos.get(i);
                        drawables.add(getAppIcon(junkInfo.getPkg()));
                    }
                    junkIconContainer.setDrawableList(drawables);
                }
            }).start();

            deleteThread = new Thread(new Runnable() {
                public void run() {
                    for (JunkInfo junkInfo : junkInfos) {
                        // Each item's size is added before its files are deleted, so the total
                        // counts every item whether or not deletion succeeds.
                        junkTotalSize += junkInfo.getTempSize();
                        String junkPath = junkInfo.getJunkPath();
                        // several paths may be joined with "::"
                        if (junkPath.contains("::")){
                            String[] split = junkPath.split("::");
                            for (String s : split) {
                                FileUtil.deleteDir(s);
                            }
                        }else{
                            FileUtil.deleteDir(junkPath);
                        }
                    }
                }
            });
            deleteThread.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Runs on every resume and replaces the transparent color set in onCreate with a
            // translucent dark one.
            getWindow().setStatusBarColor(Color.parseColor("#40000000"));
        }
        // Posting defers playAnim until the views are laid out, so that the light's window
        // position and the UFO's height are known; this happens on the first resume only.
        if (animPlayed) {
            return;
        }
        animPlayed = true;
        ivUfoLight.post(new Runnable() {
            @Override
            public void run() {
                playAnim();
            }
        });
    }

    private void playAnim(){
        ivUfoLight.setAlpha(0.8f);
        AnimatorSet ufoAnimatorSet = new AnimatorSet();
        animatorSet = new AnimatorSet();
        // This is where the UFO comes to rest: the light's top in window coordinates minus the
        // UFO's height. With the light at 800 and a UFO 300 tall, Y runs 0, then 600, then 500,
        // overshooting by 100 before settling.
        int yHeight = getPosition(ivUfoLight)-ivUfo.getHeight();
        ObjectAnimator translationY = ObjectAnimator.ofFloat(ivUfo, "Y", 0, yHeight + 100, yHeight);
        ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(ivUfo, "scaleX", 0, 1.0f);
        ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(ivUfo, "scaleY", 0, 1.0f);
        // After the UFO lands, the light's drawable level goes from 0 to 10000 over 500 ms.
        ValueAnimator lightAnimator = ValueAnimator.ofInt(0,10000).setDuration(500);
        lightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ivUfoLight.getDrawable().setLevel((int)animation.getAnimatedValue());
            }
        });
        translationY.setDuration(1300);
        scaleAnimatorX.setDuration(1300);
        scaleAnimatorY.setDuration(1300);
        // An interpolator set on the AnimatorSet is applied to all of its children, including the
        // light animation.
        ufoAnimatorSet.setInterpolator(new AccelerateInterpolator());
        ufoAnimatorSet.play(scaleAnimatorX).with(scaleAnimatorY).with(translationY).before(lightAnimator);

        animatorSet.play(ufoAnimatorSet);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The listener is attached before startAnimation, so that the end of the bubble
                // animation can open the result screen with junkTotalSize, once the deletion has
                // ended, and 0.
                junkIconContainer.setListener(new BubbleView.AnimListener() {
                    @Override
                    public void onEnd() {
                        try {
                            deleteThread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        startActivity(ResultActivity.getStart(JunkCleanActivity.this,junkTotalSize,ResultActivity.CLEAN));
                        JunkCleanActivity.this.finish();
                    }
                });
                junkIconContainer.startAnimation(junkIconContainer.getWidth(),junkIconContainer.getHeight());
            }
        });
        animatorSet.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen opens no result screen; a cancelled animator still calls
        // onAnimationEnd, so its listeners go first. The deletion runs to its end.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
        junkIconContainer.setListener(null);
    }

    private Drawable getAppIcon(String pkg){
        Drawable drawable;
        // Items tagged "ad" or "system" use this app's own launcher icon; every other value is
        // looked up as a package name through PackageUtil.
        if (pkg.equals("ad")||pkg.equals("system")){
            drawable = getResources().getDrawable(R.mipmap.ic_launcher);
        }else{
            drawable =PackageUtil.getAppIcon(this,pkg);
        }
        return drawable;
    }

    /**
     * Returns the view's top edge in window coordinates, the y half of getLocationInWindow.
     */
    private int getPosition(View view) {
        int [] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }
}
