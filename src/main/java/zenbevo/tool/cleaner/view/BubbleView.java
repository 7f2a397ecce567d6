/*
 * Spawns short-lived bubble images and floats each one along a random cubic Bezier path while it
 * fades and scales. One of the startAnimation overloads schedules bubbleAnimation on the main
 * thread a set number of times, spaced by a timer delay. Each bubble is an ImageView added to this
 * layout and removed once its path ends. completeCount is shared by all bubbles of a run:
 * startAnimation sets it and each finished bubble lowers it. The registered AnimListener hears
 * when the last one finishes, so a second start before the first run ends overwrites the shared
 * count.
 */
package zenbevo.tool.cleaner.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class BubbleView extends RelativeLayout {

    /**
     * Each bubble takes one drawable from this list at random; when it is null or empty every
     * scheduled bubble step returns at once.
     */
    private List<Drawable> drawableList = new ArrayList<>();
    /**
     * The default item size is 30dp converted to pixels at construction; setItemViewWH later
     * replaces it with raw pixel values.
     */
    private int viewWidth = dp2pix(30);
    private int viewHeight = dp2pix(30);
    /**
     * These bounds are read only by the two-int startAnimation, whose count can reach minBubbleNum
     * but stays below maxBubbleNum.
     */
    private int maxBubbleNum = 15;
    private int minBubbleNum = 5;
    /**
     * One duration is shared by the path, fade and both scale animators, so all four finish
     * together.
     */
    private int riseDuration = 2000;
    /**
     * Subtracted from the endY passed in to get each bubble's starting translation height.
     */
    private int bottomPadding = 200;
    private int originsOffset = 60;
    private float maxScale = 1.0f;
    private float minScale = 1.0f;
    /**
     * This is the gap between bubbles for the first two startAnimation overloads; the
     * four-argument one uses its own delay instead.
     */
    private int innerDelay = 200;
    /**
     * Remaining bubbles in the current run, counted down on the main thread as each bubble's
     * animator set ends.
     */
    private int completeCount;

    private AnimListener listener;

    public AnimListener getListener() {
        return listener;
    }

    public void setListener(AnimListener listener) {
        this.listener = listener;
    }

    public interface AnimListener {
        void onEnd();
    }

    public BubbleView(Context context) {
        super(context);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BubbleView setDrawableList(List<Drawable> drawableList) {
        this.drawableList = drawableList;
        return this;
    }

    public BubbleView setRiseDuration(int riseDuration) {
        this.riseDuration = riseDuration;
        return this;
    }

    public BubbleView setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
        return this;
    }

    public BubbleView setOriginsOffset(int originsOffset) {
        this.originsOffset = originsOffset;
        return this;
    }

    public BubbleView setScaleAnimation(float maxScale, float minScale) {
        // The first argument is the end scale and the second the start scale, so each bubble grows
        // from minScale to maxScale; with both at the default 1 there is no visible scaling.
        this.maxScale = maxScale;
        this.minScale = minScale;
        return this;
    }

    public BubbleView setAnimationDelay(int delay) {
        this.innerDelay = delay;
        return this;
    }

    public void setMaxBubbleNum(int maxBubbleNum) {
        this.maxBubbleNum = maxBubbleNum;
    }

    public void setMinBubbleNum(int minBubbleNum) {
        this.minBubbleNum = minBubbleNum;
    }

    /**
     * 设置 item view的 宽高
     *
     * @param width
     * @param height
     * @return
     */
    public BubbleView setItemViewWH(int width, int height) {
        // Sizes are taken as pixels and are not converted from dp.
        this.viewHeight = height;
        this.viewWidth = width;
        return this;
    }

    /**
     * 设置礼物图片
     */
    public BubbleView setGiftBoxImage(Drawable drawable, int x, int y) {
        // The image is added at wrap-content size and then placed at absolute x and y with setX
        // and setY, so it ignores layout rules; it stays until removed elsewhere.
        ImageView giftImageView = new ImageView(getContext());
        giftImageView.setImageDrawable(drawable);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(giftImageView, params);
        giftImageView.setX(x);
        giftImageView.setY(y);
        return this;
    }




    /**
     * 开启动画
     */
    public void startAnimation(final int width, final int height) {
        // Picks a bubble count in [minBubbleNum, maxBubbleNum); with the defaults 5 and 15 that is
        // 5 to 14. If max equals min the count is min; the end listener fires only when this
        // reaches exactly zero.
        completeCount = (int) (Math.random() * (maxBubbleNum
                - minBubbleNum)) + minBubbleNum;
        // A one-shot timer repeated completeCount times emits once per delay, so bubbles appear
        // innerDelay apart; with a count of 0 no bubble is made and the listener is never called.
        Observable.timer(innerDelay, TimeUnit.MILLISECONDS)
                .repeat(completeCount)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        bubbleAnimation(width, height);
                    }
                });
    }

    /**
     * 开启动画
     */
    public void startAnimation(final int endX, final int endY, final int maxNum) {
        // The bubble count is given directly here instead of being drawn at random.
        completeCount = maxNum;
        Observable.timer(innerDelay, TimeUnit.MILLISECONDS)
                .repeat(maxNum)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        bubbleAnimation(endX, endY);
                    }
                });
    }

    /**
     * 开启动画
     */
    public void startAnimation(final int endX, final int endY, int delayMills, final int maxNum) {
        completeCount = maxNum;
        // delayMills sets the gap for this run only and does not change innerDelay.
        Observable.timer(delayMills, TimeUnit.MILLISECONDS)
                .repeat(maxNum)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        bubbleAnimation(endX, endY);
                    }
                });
    }

    /**
     * 主要动画
     *
     * @param endX
     * @param endY
     */
    private void bubbleAnimation(int endX, int endY) {
        // This return happens before the view is added, so completeCount is not lowered and the
        // end listener is not reached for this bubble.
        if (drawableList == null || drawableList.size() == 0) return;
        // For example endY 600 with the default padding 200 gives a start height of 400.
        int startY = endY - bottomPadding;

        //随机偏移起点
        switch ((int) (Math.random() * 3)) {
            // The three offsets are equally likely: widen or narrow the x range by originsOffset,
            // or raise the start by it. With endX 300 and case 0 the range becomes 240, so the
            // start x is 120.
            case 0:
                endX -= originsOffset;
                break;
            case 1:
                endX += originsOffset;
                break;
            case 2:
                startY -= originsOffset;
                break;
        }

        Log.e("AAA", "a---0");
        // Each bubble uses the configured item size in pixels, not the drawable's own size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        // The index is in [0, size), since Math.random never returns 1.
        int drawableIndex = (int) (drawableList.size() * Math.random());

        final ImageView imageView = new ImageView(getContext());

        Log.e("AAA", "a---1");

        imageView.setImageDrawable(drawableList.get(drawableIndex));
        Log.e("AAA", "a---2");

        // Bottom alignment makes the Bezier translations offsets from the bubble's resting spot at
        // the bottom-left of this layout.
        params.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        addView(imageView, params);

        //透明度
        ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, "alpha", 1f, 0f);
        alpha.setDuration(riseDuration);
        //x轴
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", minScale, maxScale);
        scaleX.setDuration(riseDuration);

        //y轴
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", minScale, maxScale);
        scaleY.setDuration(riseDuration);

        //路径
        ValueAnimator translation = getBezierAnimator(imageView, endX, startY);

        AnimatorSet animatorSet = new AnimatorSet();
        // All four animators run in parallel for riseDuration.
        animatorSet.play(translation).with(alpha).with(scaleX).with(scaleY);

        // Cleanup of the view is done by the path animator's own listener; this one handles only
        // the run's completion count.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Each finished bubble counts down the total set by startAnimation: a random count,
                // or the count given to the overloads that take one.
                completeCount--;
                if (completeCount == 0 && listener != null) {
                    listener.onEnd();
                }
            }
        });
        animatorSet.start();
    }


    /**
     * @param imageView 当前view
     * @param rangeX    x方向范围
     * @param startY    起点y
     * @return
     */
    private ValueAnimator getBezierAnimator(final ImageView imageView, int rangeX, int startY) {

        // The start x uses integer division before conversion, so a range of 301 gives 150, not
        // 150.5.
        float[] start = { rangeX / 2, startY};//起点
        // The first control point has x in [10%, 90%) of the range and y between half of startY
        // and startY.
        float [] controlPoint1 = new float[]{(float) (0.1 * rangeX) + (float) (Math.random() * rangeX * 0.8), (float) (startY - Math.random() * startY * 0.5)};
        // The second control point has y between 0 and the height gap between the start and the
        // first control point, so it sits lower than the first.
        float [] controlPoint2 = {(float) (Math.random() * rangeX), (float) (Math.random() * (start[1] - controlPoint1[1]))};
        // The end has y 0, so the bubble returns to its bottom-aligned spot, at a random x in the
        // left half of the range.
        float [] end = {(float) (Math.random() * rangeX / 2.0), 0};

        BezierEvaluator evaluator = new BezierEvaluator(controlPoint1
                , controlPoint2);
        // Each frame the evaluator turns the animated fraction into a point on the curve through
        // these four points.
        ValueAnimator animator = ValueAnimator.ofObject(evaluator, start, end);
        animator.setDuration(riseDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float[] point = (float[]) animation.getAnimatedValue();
                // The curve point is applied as translation, not position, so it is relative to
                // the bubble's laid-out spot.
                imageView.setTranslationX(point[0]);
                imageView.setTranslationY(point[1]);

            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the path ends the bubble is taken out of the layout and its drawable is
                // released from the view.
                removeView(imageView);
                imageView.setImageDrawable(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return animator;
    }


    /**
     * 贝塞尔曲线路径
     */
    public class BezierEvaluator implements TypeEvaluator<float[]> {

        /**
         * The two inner control points of the cubic curve; the start and end come from the
         * animator's values.
         */
        private float[] point1 = new float[2];
        private float[] point2 = new float[2];

        public BezierEvaluator(float[] point1, float[] point2) {
            this.point1 = point1;
            this.point2 = point2;
        }

        @Override
        public float[] evaluate(float fraction, float[] startValue, float[] endValue) {
            // A fresh array is returned on each call, so every frame gets its own point.
            float[] point = new float[2];
            float leftTime = 1 - fraction;

            // This is the cubic Bernstein form; at fraction 0.5 the weights are 0.125, 0.375,
            // 0.375 and 0.125 for start, control 1, control 2 and end.
            point[0] = startValue[0] * leftTime * leftTime * leftTime
                    + point1[0] * 3 * fraction * leftTime * leftTime
                    + point2[0] * 3 * leftTime * fraction * fraction
                    + endValue[0] * fraction * fraction * fraction;

            point[1] = startValue[1] * leftTime * leftTime * leftTime
                    + point1[1] * 3 * fraction * leftTime * leftTime
                    + point2[1] * 3 * leftTime * fraction * fraction
                    + endValue[1] * fraction * fraction * fraction;
            return point;
        }
    }

    /**
     * dp转换为 px
     *
     * @param dp
     * @return
     */
    private int dp2pix(int dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 30dp at density 1.5 is 45.5,
        // which becomes 45.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * px转换为dp
     *
     * @param px
     * @return
     */
    private int pix2dp(int px) {
        // This converts back with the same rounding: 90px at density 3 gives 30.
        return (int) (px / getResources().getDisplayMetrics().density + 0.5f);
    }
}
