/*
 * Makes a burst of flakes that spread out from the centre of this layout while they grow and fade.
 * startAnim sets up a timer that fires about every 20ms for a random count of ticks. On each tick
 * not paused by stop, the lazily decoded flake bitmap is added as a new centred ImageView. Each
 * flake animates to a random offset over two seconds and is removed when done. The width and
 * height used for the offsets are refreshed in onDraw, and detaching from the window ends the
 * ticks.
 */
package zenbevo.tool.cleaner.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import gp.zenbevo.tool.cleaner.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SnowViewGroup extends RelativeLayout{
    private int width;
    private int height;
    private boolean isStop;

    /**
     * This list is only stored and returned by its accessors; playSnow draws the single decoded
     * bitmap instead.
     */
    private List<Bitmap> snows = new ArrayList<>();
    private int  riseDuration = 2000;
    private float maxScale = 1.0f;
    /**
     * Flakes start at 40% size and grow to full size while fading out.
     */
    private float minScale = 0.4f;
    private Random random = new Random();


    private Bitmap bitmap;
    private Subscription subscription;

    public List<Bitmap> getSnows() {
        return snows;
    }

    public void setSnows(List<Bitmap> snows) {
        this.snows = snows;
    }

    public SnowViewGroup(Context context) {
        this(context,null);
    }

    public SnowViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SnowViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getWidth();
        height=getHeight();
    }

    public void startAnim() {
        // Gives 0 to 999 ticks; with 0 the timer makes no flakes.
        int flakeCount=(int) (Math.random()*1000);
        subscription = Observable.timer(20,TimeUnit.MILLISECONDS).repeat(flakeCount).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                // While paused, ticks still pass and are used up, so flakes skipped then are not
                // made up later.
                if(!isStop){
                    if (bitmap==null){
                        // The flake image is decoded once, on the first tick that is not paused,
                        // and reused for every flake.
                        bitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.snow_btm);
                    }
                    playSnow(bitmap);
                }


            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detached view takes no more flakes.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Passing true pauses adding flakes; false resumes it for any ticks that remain.
     */
    public void stop(boolean isStop){
        this.isStop=isStop;
    }

    private void playSnow(Bitmap bitmap) {
        // Each flake is sized to the bitmap's own pixel dimensions.
        LayoutParams params = new LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        params.addRule(CENTER_IN_PARENT, TRUE);

        final ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bitmap);
        addView(imageView, params);

        // Translations are taken from the centre, so targets lie in the width/2 plus or minus width
        // range; with width 400 that is -200 to 600, so some flakes leave the view.
        float endX = getVarianceAmount(0, width, random);
        // Until onDraw has stored a size, width and height are 0 and every flake stays at the
        // centre.
        float endY = getVarianceAmount(0, height, random);

        //透明度
        ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, "alpha", 1f, 0f);
        alpha.setDuration(riseDuration);
        //x轴
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", minScale, maxScale);
        scaleX.setDuration(riseDuration);
        //y轴
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", minScale, maxScale);
        scaleY.setDuration(riseDuration);

        // The view has not been laid out yet, so getX and getY give 0 here and the flake starts at
        // its centred spot.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(imageView, "translationX", imageView.getX(), endX);
        translationX.setDuration(riseDuration);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(imageView, "translationY", imageView.getY(), endY);
        translationY.setDuration(riseDuration);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alpha).with(scaleX).with(scaleY).with(translationX).with(translationY);
        // Each flake is removed once it has faded.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(imageView);
            }
        });
        animatorSet.start();

    }

    private float getVarianceAmount(float original, float howMuch, Random random)
    {
        // A factor of 2r - 1 maps r in [0, 1) to [-1, 1); with howMuch 400 and r 0.75 the result
        // is original plus 200.
        float amount = howMuch * (2 * random.nextFloat() - 1);
        return original + amount;
    }
}
